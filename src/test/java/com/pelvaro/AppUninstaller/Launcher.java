/*
 * Runs as a test only to show the app. It fills the emulated device from the apps system property
 * and starts MainActivity through MainActivityTest.start. It then prints the storage line, the
 * counts and one line per list row. Finally it draws the window's decor view into a bitmap and
 * writes that bitmap as a PNG. Native graphics mode and the fixed screen qualifiers make the
 * drawing real and its size repeatable.
 */
package com.pelvaro.AppUninstaller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: installs the apps named by -Dapps on the emulated device, launches
 * MainActivity, prints what its screen shows and saves it as target/main-screen.png.
 * Left out of the normal test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        String[] apps = System.getProperty("apps", "com.example.notes,com.example.chess,com.example.weather").split(",");
        // 16,777,216 blocks of 4096 bytes make 64 GB in all, and 6,123,456 free blocks come to
        // about 23.36 GB.
        Device.setDataPartition(16_777_216, 6_123_456);
        long now = System.currentTimeMillis();
        for (int i = 0; i < apps.length; i++) {
            String name = apps[i].trim();
            String last = name.substring(name.lastIndexOf('.') + 1);
            // The name's hash picks a stable age of 0 to 299 days, and the index is added to it,
            // so the same apps list always gives the same dates.
            long daysAgo = Math.floorMod(name.hashCode(), 300) + i;
            // The label is the last name segment capitalised. For example, com.example.notes at
            // index 0 gives Notes with 17 × 2,750,000 = 46,750,000 bytes, which formats as 44.58
            // MB.
            Device.install(name, Character.toUpperCase(last.charAt(0)) + last.substring(1),
                    now - daysAgo * Device.DAY, (name.length() * 2_750_000L) + i * 123_456L, 0);
        }
        MainActivity activity = MainActivityTest.start();

        System.out.println(MainActivityTest.screenText(activity, R.id.storage_size));
        System.out.println(MainActivityTest.screenText(activity, R.id.app_totalcount) + "    "
                + MainActivityTest.screenText(activity, R.id.app_selectedcount));
        ListView list = activity.findViewById(R.id.main_applist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(String.format("%-12s %-28s %-10s %s", MainActivityTest.text(row, R.id.list_app_name),
                    MainActivityTest.text(row, R.id.list_app_package_name), MainActivityTest.text(row, R.id.list_app_date),
                    MainActivityTest.text(row, R.id.list_app_size)));
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view was laid out by setup, so its width and height give the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }
}
