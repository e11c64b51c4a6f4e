/*
 * Checks the rate prompt through the MyPrefsFile preferences. MainActivity's start opens
 * DialogRate once nRateCount is high enough, unless bRate is set. DialogRate's buttons either
 * reset the count, or set bRate and open the store. Each test gets fresh preferences in a new
 * Robolectric application.
 */
package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);

    private boolean startOpensPrompt() {
        // Clears earlier started activities so that only the one launched by this start is
        // inspected.
        shadowOf(app).clearNextStartedActivities();
        MainActivityTest.start();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && DialogRate.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void promptOpensFromTheSixthStartUntilRated() {
        // With four starts already counted, the next start shows no prompt and the two after it
        // do.
        prefs.edit().putInt("nRateCount", 4).commit();

        assertFalse(startOpensPrompt());
        assertTrue(startOpensPrompt());
        assertTrue(startOpensPrompt());
        // Once bRate is set, starts stop prompting whatever the count is.
        prefs.edit().putBoolean("bRate", true).commit();
        assertFalse(startOpensPrompt());
    }

    private DialogRate prompt() {
        return Robolectric.buildActivity(DialogRate.class).setup().get();
    }

    @Test
    public void laterResetsCountRateOpensStoreAndBackIsSwallowed() {
        prefs.edit().putInt("nRateCount", 7).commit();
        DialogRate dialog = prompt();
        // onKeyDown returns true for back, so the prompt stays open.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());
        // The later button zeroes the count and closes the prompt, so it waits for another run of
        // starts.
        dialog.findViewById(R.id.dlg_okbutton).performClick();
        assertEquals(0, prefs.getInt("nRateCount", -1));
        assertTrue(dialog.isFinishing());

        dialog = prompt();
        // The rate button sets bRate and opens the market: URI for this package.
        dialog.findViewById(R.id.dlg_anybutton).performClick();
        assertTrue(prefs.getBoolean("bRate", false));
        assertEquals("market://details?id=com.pelvaro.AppUninstaller", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void rateWithoutStoreAppStillSetsFlagAndSaysSo() {
        // Makes startActivity fail when nothing resolves the intent, as on a device without a
        // store app.
        shadowOf(app).checkActivities(true);
        DialogRate dialog = prompt();

        dialog.findViewById(R.id.dlg_anybutton).performClick();

        assertTrue(prefs.getBoolean("bRate", false));
        // Note the leading space in the toast text.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
