package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import history.HistoryDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Device.install("com.example.alpha", "Alpha", now - 30 * Device.DAY, 5_000_000L, 0);
        Device.install("com.example.beta", "beta", now - 10 * Device.DAY, 700_000L, 0);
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
            names.add(text(list.getAdapter().getView(i, null, list), R.id.list_app_package_name));
        }
        return names;
    }

    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUserAppsNewestFirstWithoutSystemAppsOrItself() {
        MainActivity activity = start();

        assertEquals(Arrays.asList("com.example.beta", "com.example.gamma", "com.example.alpha"), rows(activity));
        ListView list = activity.findViewById(R.id.main_applist);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("beta", text(row, R.id.list_app_name));
        assertEquals("683.59 KB", text(row, R.id.list_app_size));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                new java.util.Date(System.currentTimeMillis() - 10 * Device.DAY)), text(row, R.id.list_app_date));
        assertEquals("Total : 3", text(activity.getWindow().getDecorView(), R.id.app_totalcount));
        assertEquals("Selected : 0", text(activity.getWindow().getDecorView(), R.id.app_selectedcount));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.storage_size).contains(" free / "));
    }

    @Test
    public void consentLetsOneBannerLoadAndPrivacyFormReloadsIt() {
        int initialised = MobileAds.initializeCount;
        MainActivity activity = start();

        FrameLayout container = activity.findViewById(R.id.adView);
        assertEquals(initialised + 1, MobileAds.initializeCount);
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());

        activity.findViewById(R.id.main_btn_privacy_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        assertNotSame(banner, container.getChildAt(0));
        assertEquals(initialised + 1, MobileAds.initializeCount);
    }

    @Test
    public void serviceHandsRemovalsToTheListAndHistory() {
        MainActivity activity = start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceClass.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        ServiceController<ServiceClass> service = Robolectric.buildService(ServiceClass.class, started).create();
        Cursor history = new HistoryDbHelper(app).getReadableDatabase()
                .rawQuery("SELECT AppName, PackageName, Icon, DeleteDate FROM History", null);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.unlisted")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(activity).size());
        history.requery();
        assertEquals(0, history.getCount());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.beta", "com.example.alpha"), rows(activity));
        assertEquals("Total : 2", text(activity.getWindow().getDecorView(), R.id.app_totalcount));
        history.requery();
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("Gamma", history.getString(0));
        assertEquals("com.example.gamma", history.getString(1));
        byte[] icon = history.getBlob(2);
        assertEquals(0xFF, icon[0] & 0xFF);
        assertEquals(0xD8, icon[1] & 0xFF);
        assertTrue(history.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        history.close();
        service.destroy();
    }
}
