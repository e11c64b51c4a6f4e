/*
 * Fakes installed apps and the data partition on Robolectric's shadow services. install registers
 * a PackageInfo with the shadow package manager and a matching StorageStats entry for the current
 * user. setDataPartition sizes the StatFs results for the data directory. Callers install apps
 * before starting MainActivity, so its first load sees them.
 */
package com.pelvaro.AppUninstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Plays the device's part for the launcher and the tests: installs apps with their storage stats. */
final class Device {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86_400_000L;

    /** Sizes the data partition, in blocks of ShadowStatFs.BLOCK_SIZE (4096 bytes). */
    static void setDataPartition(int totalBlocks, int freeBlocks) {
        // Free and available blocks get the same count, so getAvailableBytes reports freeBlocks ×
        // 4096.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, freeBlocks, freeBlocks);
    }

    static void install(String packageName, String label, long installTime, long bytes, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = flags;
        info.sourceDir = "/data/app/" + packageName + "/base.apk";
        // storageUuid matches the volume that the stats below are filed under.
        info.storageUuid = StorageManager.UUID_DEFAULT;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = installTime;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        StorageStats stats = new StorageStats();
        // Only codeBytes is set; MainActivityTest's 700,000 here is shown as 683.59 KB.
        stats.codeBytes = bytes;
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }
}
