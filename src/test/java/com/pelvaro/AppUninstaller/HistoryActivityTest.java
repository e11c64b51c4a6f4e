/*
 * Drives HistoryActivity against real History rows written through HistoryDbHelper. Rows inserted
 * before start appear newest first, and a tap opens that app's store page. The delete button
 * either confirms and then empties both the list and the table, or, when history is empty, only
 * shows a toast. Each test runs on a fresh Robolectric application, so the table starts empty.
 */
package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import history.HistoryDbHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private HistoryActivity start() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Idles the main looper so work posted during setup has run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsNewestFirstOpensStorePageAndDeletesAll() {
        HistoryDbHelper db = new HistoryDbHelper(app);
        db.insertHistory("Old", "com.example.old", new byte[] { 1 }, "2026-12-01 10:00", "");
        // New is inserted after Old and is also dated later, so it is expected at position 0.
        db.insertHistory("New", "com.example.new", new byte[] { 2 }, "2026-12-14 09:30", "");
        HistoryActivity activity = start();
        ListView list = activity.findViewById(R.id.list_history);

        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New", MainActivityTest.text(row, R.id.history_name));
        assertEquals("com.example.new", MainActivityTest.text(row, R.id.history_package));
        assertEquals("2026-12-14 09:30", MainActivityTest.text(row, R.id.history_date));

        list.performItemClick(row, 0, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.new", store.getDataString());

        // In the confirm dialog that follows, the negative button is the one that deletes.
        activity.findViewById(R.id.history_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the deletion's posted work finish before the list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        // Checks that the table itself is empty, not just the adapter.
        assertEquals(0, db.getReadableDatabase().rawQuery("SELECT id FROM History", null).getCount());
    }

    @Test
    public void deleteOnEmptyHistoryOnlySaysSo() {
        HistoryActivity activity = start();

        activity.findViewById(R.id.history_delete).performClick();

        assertEquals("No history", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
