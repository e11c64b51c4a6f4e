/*
 * Tests the Setting screen. It shows the DirPath saved in MyPrefsFile, and each button either
 * opens InfoDialog with a message and an optional action button or starts an activity directly.
 * click and infoAction both return the next started activity, so null means nothing was launched.
 */
package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.pelvaro.AppUninstaller";

    private Intent click(Setting setting, int id) {
        setting.findViewById(id).performClick();
        // Returns null if the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens InfoDialog with the button and clicks its action button, if shown. */
    private Intent infoAction(Setting setting, int id, int message) {
        setting.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text must be the message resource for that button.
        assertEquals(setting.getString(message), MainActivityTest.text(dialog.getWindow().getDecorView(), R.id.dlg_text));
        View action = dialog.findViewById(R.id.dlg_anybutton);
        // A hidden action button is not clicked, so nothing starts and the result is null.
        if (action.getVisibility() == View.VISIBLE) {
            action.performClick();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsShowSavedFolderAndOpenEachAction() {
        // Written before the activity is built, so setup reads it.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putString("DirPath", "/sdcard/Backup").commit();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        View screen = setting.getWindow().getDecorView();
        assertEquals(setting.getString(R.string.save_text), MainActivityTest.text(screen, R.id.tvsave));
        assertEquals("/sdcard/Backup", MainActivityTest.text(screen, R.id.tvsavedir));

        // The rate action here opens the https store page, not the market: URI that DialogRate
        // uses.
        assertEquals(STORE, infoAction(setting, R.id.setting_btn_start, R.string.ratestar_text).getDataString());
        Intent mail = infoAction(setting, R.id.setting_btn_feedback, R.string.feedback_text);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // About has no visible action, so nothing starts. Its dialog shows only OK, which
        // dismisses it.
        assertEquals(null, infoAction(setting, R.id.setting_btn_about, R.string.about_text));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("OK", MainActivityTest.text(about.getWindow().getDecorView(), R.id.dlg_okbutton));
        about.findViewById(R.id.dlg_okbutton).performClick();
        assertTrue(shadowOf(about).hasBeenDismissed());

        Intent share = click(setting, R.id.setting_btn_Share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share text ends with this app's store link.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        assertTrue(click(setting, R.id.setting_btn_more).getDataString().contains("/store/apps/developer?id="));
        // Opening history also finishes Setting.
        assertEquals(HistoryActivity.class.getName(), click(setting, R.id.setting_btn_history).getComponent().getClassName());
        assertTrue(setting.isFinishing());

        setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The back button only finishes the screen.
        click(setting, R.id.setting_btn_back);
        assertTrue(setting.isFinishing());

        // With unresolved intents now failing, the feedback action starts nothing and shows a
        // toast instead.
        shadowOf(app).checkActivities(true);
        setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(null, infoAction(setting, R.id.setting_btn_feedback, R.string.feedback_text));
        assertEquals("unable to find mail app", ShadowToast.getTextOfLatestToast());
    }
}
