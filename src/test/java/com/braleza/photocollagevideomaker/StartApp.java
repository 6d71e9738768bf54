/*
 * Launches the launcher activity once under Robolectric, draws its decor view into a bitmap and
 * saves that as a PNG. A device id is stored first, then the activity is set up, rendered and
 * written out, and the test waits for AsyncTask work to drain before returning.
 */
package com.braleza.photocollagevideomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import com.braleza.photocollagevideomaker.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The README's start example, not part of the test suite: launches the launcher activity as the
 * host does and writes a PNG of its screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's id, which a real device has and Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b7c9e1a3d4e60");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // setup() has laid the window out, so the decor view has a non-zero size for the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/launcher.png");
        // Lets the device registration that onCreate started reach the server before the run ends.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 100 × 50 ms = 5 seconds and stops early once the pool has nothing running
        // and nothing queued.
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }
}
