/*
 * Exercises MainActivity on a Robolectric device that installApps fills with three user apps and
 * one system app. The tests cover listing and sizes, ads consent, removals passing through
 * ServiceClass into History, selection, search, sorting, uninstall, long-press actions and back
 * handling. start, rows, text and screenText are shared with Launcher and the other tests. start
 * idles the main looper so anything MainActivity posts during setup has run before a test reads
 * the screen.
 */
package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import history.HistoryDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Ages of 30, 10 and 20 days put beta, gamma and alpha in newest-first order. Clock
        // carries FLAG_SYSTEM, so the user filter hides it. beta's lowercase label sits among
        // capitalised ones for the name sorts and the search.
        Device.install("com.example.alpha", "Alpha", now - 30 * Device.DAY, 5_000_000L, 0);
        Device.install("com.example.beta", "beta", now - 10 * Device.DAY, 700_000L, 0);
        // 12,000,000,000 exceeds the int range, hence the L suffix; this size formats as about
        // 11.18 GB.
        Device.install("com.example.gamma", "Gamma", now - 20 * Device.DAY, 12_000_000_000L, 0);
        Device.install("com.android.clock", "Clock", now, 9_000L, ApplicationInfo.FLAG_SYSTEM);
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The package name of each shown row, top to bottom. */
    static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.main_applist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so every row
            // is read, not just those on screen.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.list_app_package_name));
        }
        return names;
    }

    static String text(View parent, int id) {
        // The cast fails the test at once if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUserAppsNewestFirstWithoutSystemAppsOrItself() {
        MainActivity activity = start();

        // Newest install first: beta (10 days), then gamma (20), then alpha (30).
        assertEquals(Arrays.asList("com.example.beta", "com.example.gamma", "com.example.alpha"), rows(activity));
        ListView list = activity.findViewById(R.id.main_applist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("beta", text(row, R.id.list_app_name));
        // 700,000 / 1024 = 683.59, which is already below 1024, so the unit stays KB.
        assertEquals("683.59 KB", text(row, R.id.list_app_size));
        // Only the install day is shown, in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(
                new Date(System.currentTimeMillis() - 10 * Device.DAY)), text(row, R.id.list_app_date));
        assertEquals("Total : 3", screenText(activity, R.id.app_totalcount));
        assertEquals("Selected : 0", screenText(activity, R.id.app_selectedcount));
        // No partition is registered in this test, so only the separator between free and total is
        // checked.
        assertTrue(screenText(activity, R.id.storage_size).contains(" free / "));
    }

    @Test
    public void consentLetsOneBannerLoadAndPrivacyFormReloadsIt() {
        // The counter is read before start, since earlier tests in the same JVM may already have
        // raised it.
        int initialised = MobileAds.initializeCount;
        MainActivity activity = start();

        FrameLayout container = activity.findViewById(R.id.adView);
        assertEquals(initialised + 1, MobileAds.initializeCount);
        assertEquals(1, container.getChildCount());
        // Exactly one banner child exists, and it carries the unit id from resources.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());

        activity.findViewById(R.id.main_btn_privacy_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The privacy form swaps in a new banner instead of adding a second one, and
        // initialisation still happened only once.
        assertEquals(1, container.getChildCount());
        assertNotSame(banner, container.getChildAt(0));
        assertEquals(initialised + 1, MobileAds.initializeCount);
    }

    @Test
    public void serviceHandsRemovalsToTheListAndHistory() {
        // Gamma's icon is a plain colour, neither bitmap nor vector, adaptive or wrapped.
        shadowOf(app.getPackageManager()).addDrawableResolution("com.example.gamma", 0, new ColorDrawable(Color.RED));
        MainActivity activity = start();
        // MainActivity starts a service during setup; resolving that intent confirms it targets
        // ServiceClass.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceClass.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The controller's create registers the removal receiver, and destroy at the end
        // unregisters it.
        ServiceController<ServiceClass> service = Robolectric.buildService(ServiceClass.class, started).create();
        // The cursor is opened once and refreshed with requery after each broadcast.
        Cursor history = new HistoryDbHelper(app).getReadableDatabase()
                .rawQuery("SELECT AppName, PackageName, Icon, DeleteDate FROM History", null);

        // A removal for a package that was never listed leaves the three rows alone and writes no
        // history.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.unlisted")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(activity).size());
        history.requery();
        assertEquals(0, history.getCount());

        // Removing a listed app drops its row, lowers the total from 3 to 2 and records exactly
        // one history entry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.beta", "com.example.alpha"), rows(activity));
        assertEquals("Total : 2", screenText(activity, R.id.app_totalcount));
        history.requery();
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("Gamma", history.getString(0));
        assertEquals("com.example.gamma", history.getString(1));
        byte[] icon = history.getBlob(2);
        // Checking the first two bytes shows that gamma's plain colour icon was still encoded into
        // an image blob.
        assertEquals(0xFF, icon[0] & 0xFF);
        assertEquals(0xD8, icon[1] & 0xFF);
        // DeleteDate is stored as yyyy-MM-dd HH:mm.
        assertTrue(history.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        history.close();
        service.destroy();
    }

    private static void tapRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.main_applist);
        // A null view is enough, because the position alone reaches the item click listener.
        list.performItemClick(null, position, 0);
    }

    static String screenText(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void tapTogglesRowAndCounts() {
        MainActivity activity = start();

        // Row 1 is gamma. The button label shows the checked count in parentheses and drops it
        // when the count returns to zero.
        tapRow(activity, 1);
        assertEquals("Uninstall (1)", screenText(activity, R.id.main_uninstall));
        assertEquals("Selected : 1", screenText(activity, R.id.app_selectedcount));
        tapRow(activity, 1);
        assertEquals("Uninstall", screenText(activity, R.id.main_uninstall));
        assertEquals("Selected : 0", screenText(activity, R.id.app_selectedcount));
    }

    @Test
    public void checkAllClearsWhenAnyIsCheckedElseChecksAll() {
        MainActivity activity = start();
        ImageButton checkAll = activity.findViewById(R.id.list_all_check);

        // With one row checked, the check-all button clears everything rather than checking the
        // rest.
        tapRow(activity, 0);
        checkAll.performClick();
        assertEquals("Selected : 0", screenText(activity, R.id.app_selectedcount));
        assertEquals(R.drawable.btn_custom_check_off, shadowOf(checkAll.getDrawable()).getCreatedFromResId());

        // With nothing checked, the same button checks all three and switches to the on drawable.
        checkAll.performClick();
        assertEquals("Selected : 3", screenText(activity, R.id.app_selectedcount));
        assertEquals("Uninstall (3)", screenText(activity, R.id.main_uninstall));
        assertEquals(R.drawable.btn_custom_check_on, shadowOf(checkAll.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchFiltersByLabelIgnoringCase() {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.linear_addressInput);
        TextView input = activity.findViewById(R.id.search_input);

        // main_btn_dellist opens the search bar.
        activity.findViewById(R.id.main_btn_dellist).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // BET matches the label beta ignoring case.
        input.setText("BET");
        assertEquals(Arrays.asList("com.example.beta"), rows(activity));
        // The clear button empties the input and restores all rows.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(3, rows(activity).size());
        // mm matches only Gamma. Closing the bar then drops the filter too, so all three rows
        // return.
        input.setText("mm");
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void sortDialogOffersSixOrdersAndTheChoiceIsKept() {
        MainActivity activity = start();
        String alpha = "com.example.alpha", beta = "com.example.beta", gamma = "com.example.gamma";
        // The expected lists show the positions: 0 and 1 sort by name ascending and descending, 2
        // and 3 by size smallest and largest first, and 4 and 5 by install date oldest and newest
        // first. Position 5 is checked before any choice, matching the newest-first start.
        int[] choices = { 0, 1, 2, 4, 5, 3 };
        List<List<String>> expected = Arrays.asList(Arrays.asList(alpha, beta, gamma), Arrays.asList(gamma, beta, alpha),
                Arrays.asList(beta, alpha, gamma), Arrays.asList(alpha, gamma, beta), Arrays.asList(beta, gamma, alpha),
                Arrays.asList(gamma, alpha, beta));
        int saved = 5;
        for (int i = 0; i < choices.length; i++) {
            activity.findViewById(R.id.btn_listview_orderby).performClick();
            ListView orders = ShadowDialog.getLatestDialog().findViewById(R.id.list_popup);
            assertEquals(6, orders.getCount());
            // The dialog marks the last choice, so each round confirms that the previous choice
            // was kept.
            assertEquals(saved, orders.getCheckedItemPosition());
            orders.performItemClick(null, choices[i], 0);
            assertEquals(expected.get(i), rows(activity));
            saved = choices[i];
        }

        // The next start reads the saved order (size, largest first), which updateHandler sorts again.
        activity = start();
        assertEquals(Arrays.asList(gamma, alpha, beta), rows(activity));

        // A choice made while a search narrows the list sorts the whole list, and the search stays.
        TextView input = activity.findViewById(R.id.search_input);
        input.setText("mm");
        activity.findViewById(R.id.btn_listview_orderby).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(gamma), rows(activity));
        input.setText("");
        // After the search is cleared, all three rows appear in the name order chosen during the
        // search.
        assertEquals(Arrays.asList(alpha, beta, gamma), rows(activity));
    }

    @Test
    public void uninstallAsksOnceForEachCheckedApp() {
        MainActivity activity = start();
        // Rows 0 and 2 are beta and alpha in newest-first order.
        tapRow(activity, 0);
        tapRow(activity, 2);

        activity.findViewById(R.id.main_uninstall).performClick();

        List<String> asked = new ArrayList<>();
        // Each checked app gets its own ACTION_DELETE intent, and the loop drains every started
        // activity.
        for (Intent delete; (delete = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            asked.add(delete.getDataString());
        }
        // The order of the requests is not asserted, so they are sorted before comparing.
        asked.sort(null);
        assertEquals(Arrays.asList("package:com.example.alpha", "package:com.example.beta"), asked);
    }

    @Test
    public void longPressOffersFiveActions() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.main_applist);
        String store = "https://play.google.com/store/apps/details?id=com.example.beta";
        // Positions 0 to 4 are uninstall, an item that only shows the no_display toast, app
        // details settings, the share chooser and the store page.
        String[] actions = { Intent.ACTION_DELETE, null, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Intent.ACTION_CHOOSER, Intent.ACTION_VIEW };
        String[] data = { "package:com.example.beta", null, "package:com.example.beta", null, store };

        // A held touch opens the dialog and the release doesn't also toggle the row.
        View row = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Holding for a second outlasts the long-press timeout before the release arrives.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainActivity.AppActionDialog);
        // The release after the long press did not toggle the row.
        assertEquals("Selected : 0", screenText(activity, R.id.app_selectedcount));

        for (int i = 0; i < actions.length; i++) {
            // The listener is called directly, opening a fresh dialog for row 0 (beta) in each
            // round.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("beta", text(dialog.getWindow().getDecorView(), R.id.popup_click_title_name));
            ListView items = dialog.findViewById(R.id.list_popup);
            assertEquals(5, items.getCount());
            items.performItemClick(null, i, 0);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Position 1 starts nothing and shows the no_display text instead.
            if (actions[i] == null) {
                assertNull(intent);
                assertEquals(activity.getString(R.string.no_display), ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals(actions[i], intent.getAction());
            assertEquals(data[i], intent.getDataString());
            // The chooser itself has no data; the intent it wraps carries the store link as its
            // text.
            if (data[i] == null) {
                assertEquals(store, ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void backClosesSearchThenWarnsThenFinishes() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_btn_dellist).performClick();
        ((TextView) activity.findViewById(R.id.search_input)).setText("gam");

        // The first back press closes the search bar and drops the filter without a toast.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.linear_addressInput).getVisibility());
        assertEquals(3, rows(activity).size());
        assertEquals(0, ShadowToast.shownToastCount());

        // The second back press only warns, and the third finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
