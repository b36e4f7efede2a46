package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

/**
 * Photo files for the photo-choosing tests, a wait for work done off the main thread, and the
 * downloads (AsyncTasks) a test holds back until it runs them.
 */
final class PhotoTestSupport {

    static final ArrayDeque<Runnable> downloads = new ArrayDeque<>();

    private PhotoTestSupport() {
    }

    /** From now on every AsyncTask waits in downloads. */
    static void holdDownloads() {
        downloads.clear();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    }

    static void runDownloads() {
        while (!downloads.isEmpty()) {
            downloads.poll().run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A w x h photo of one colour, JPEG or PNG by its name, dated secondsAgo in the past. */
    static File photo(File dir, String name, int w, int h, int color, int secondsAgo) throws IOException {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
        return file;
    }

    /** Runs the main looper, letting time pass, until done holds (5 s at most). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(done, 5);
    }

    /** Runs the main looper, letting time pass, until done holds (the given seconds at most). */
    static void waitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
