/*
 * Checks AppItem.USER_FILTER against an ApplicationInfo that has only its flags set. An app with
 * no flags and an updated system app pass, while a plain system app is rejected.
 */
package com.pelvaro.AppUninstaller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppItemTest {

    private static boolean accepts(int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.flags = flags;
        return AppItem.USER_FILTER.accept(info);
    }

    @Test
    public void userFilterKeepsUserAndUpdatedSystemAppsAndDropsSystemApps() {
        assertTrue(accepts(0));
        // An updated system app carries both flags and is still kept.
        assertTrue(accepts(ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
        // FLAG_SYSTEM on its own is dropped.
        assertFalse(accepts(ApplicationInfo.FLAG_SYSTEM));
    }
}
