package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays a theme's numbered frames (d1.png, d2.png, ...) in a loop on an ImageView, at the 9 frames
 * a second the exports use (-r 9). Frames are decoded off the UI thread.
 */
public final class FrameAnimatorFactory {
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FrameAnimator");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;

    private FrameAnimatorFactory(Activity activity) {
        this.activity = activity;
    }

    public static FrameAnimatorFactory with(Activity activity) {
        return new FrameAnimatorFactory(activity);
    }

    public FrameAnimator createAnimator(ImageView target, ArrayList<String> pngPaths) {
        return new FrameAnimator(activity, target, pngPaths);
    }

    public static final class FrameAnimator {
        static final long FRAME_MILLIS = 1000 / 9;

        private final Activity activity;
        private final ImageView target;
        private final ArrayList<String> paths;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::decodeNext;
        private boolean running;
        // A new start makes frames decoded for an earlier run stale.
        private int run;
        private int index;

        FrameAnimator(Activity activity, ImageView target, ArrayList<String> paths) {
            this.activity = activity;
            this.target = target;
            this.paths = new ArrayList<>(paths);
        }

        /** Starts or resumes the loop at the frame it stopped on. */
        public void start() {
            if (running || paths.isEmpty()) {
                return;
            }
            running = true;
            run++;
            handler.post(tick);
        }

        /** Halts the loop; the frame shown stays. */
        public void stop() {
            running = false;
            handler.removeCallbacks(tick);
        }

        private void decodeNext() {
            if (!running || activity.isDestroyed()) {
                running = false;
                return;
            }
            final int thisRun = run;
            final String path = paths.get(index);
            decoder.execute(() -> {
                Bitmap frame = BitmapFactory.decodeFile(path);
                handler.post(() -> show(thisRun, frame));
            });
        }

        private void show(int thisRun, Bitmap frame) {
            if (!running || thisRun != run) {
                return;
            }
            // A frame that does not decode is skipped.
            if (frame != null) {
                target.setImageBitmap(frame);
            }
            index = (index + 1) % paths.size();
            handler.postDelayed(tick, FRAME_MILLIS);
        }
    }
}
