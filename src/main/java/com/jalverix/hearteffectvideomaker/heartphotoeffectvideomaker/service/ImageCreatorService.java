package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.IBinder;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.ProgressActivity;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.BitmapUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.EffectMath;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameRenderer;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import timing.TimingConfig;
import transition.TransitionPreset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Renders the frames of a transition preset for MultipleActivity's preview and ProgressActivity's
 * export. Started with "selected_theme" = the preset's name. A worker thread draws, for each pair
 * of neighbouring photos in MyApplication's selectedItems, TimingConfig.transitionFrames frames of
 * the preset's effects in turn at the video size, as JPEGs in temp/<preset>/IMG_nnn/, and adds
 * each frame's path to videoImages, which the preview plays as they come. It waits while
 * pauseCreation is set and gives up when stopCreation is set or the service is stopped. When all
 * frames are written, both ready flags are set and a waiting ProgressActivity starts its export.
 */
public class ImageCreatorService extends Service {
    public static volatile boolean isImageComplete;
    public static volatile boolean imagesReady;
    public static volatile ProgressActivity progressActivity;

    private Worker worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopWorker();
        isImageComplete = false;
        imagesReady = false;
        // A start asks for frames: a stop left from an earlier run does not hold for this one.
        MyApplication.stopCreation = false;
        worker = new Worker(TransitionPreset.valueOf(intent.getStringExtra("selected_theme")));
        worker.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWorker();
        super.onDestroy();
    }

    /** FrameRenderer's state is static, so the old worker has ended before a new one starts. */
    private void stopWorker() {
        if (worker != null) {
            worker.cancelled = true;
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }

    /**
     * Effects with a row are drawn by the editor's code for that row; Whole3D_BT and Whole3D_LR
     * are its cube (rows 1 and 2) turned the other way.
     */
    static void drawFrame(TimingConfig.Effect effect, Bitmap prev, Bitmap cur, float progress,
                          Canvas canvas) {
        if (effect.row >= 0) {
            FrameRenderer.drawEffect(effect.row, prev, cur, progress, canvas);
            return;
        }
        int step = Math.round(progress * FrameRenderer.frameCount);
        FrameRenderer.mode = 8;
        FrameRenderer.camera = new Camera();
        FrameRenderer.matrix = new Matrix();
        if (effect == TimingConfig.Effect.Whole3D_BT) {
            FrameRenderer.direction = 1;
            FrameRenderer.setBitmaps(prev, cur);
            FrameRenderer.prepare(step);
        } else {
            FrameRenderer.direction = 0;
            FrameRenderer.setBitmaps(cur, prev);
            FrameRenderer.prepare(FrameRenderer.frameCount - step);
        }
        FrameRenderer.drawCube(canvas);
    }

    final class Worker extends Thread {
        volatile boolean cancelled;
        private final TransitionPreset preset;

        Worker(TransitionPreset preset) {
            this.preset = preset;
        }

        /** Waits while creation is paused; false once it is to end. */
        private boolean carryOn() {
            while (MyApplication.pauseCreation && !cancelled && !MyApplication.stopCreation) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !cancelled && !MyApplication.stopCreation;
        }

        @Override
        public void run() {
            MyApplication app = MyApplication.getInstance();
            String name = preset.toString();
            ArrayList<TimingConfig.Effect> effects = preset.getTransitions();
            int frames = (int) TimingConfig.transitionFrames;
            int w = MyApplication.videoWidth;
            int h = MyApplication.videoHeight;
            // Frames of an earlier run, with more photos perhaps, must not get into the export.
            StorageFiles.deleteTempSubDir(name);
            Bitmap prev = null;
            // The list is read anew for each photo: photos edited during a pause count.
            for (int i = 0; i < app.selectedItems.size(); i++) {
                if (!carryOn()) {
                    return;
                }
                Bitmap photo = BitmapUtils.loadBitmap(app.selectedItems.get(i).imagePath);
                Bitmap cur = BitmapUtils.resizeBitmap(photo, w, h);
                photo.recycle();
                if (prev != null) {
                    File dir = StorageFiles.getNumberedImageDir(name, i - 1);
                    TimingConfig.Effect effect = effects.get((i - 1) % effects.size());
                    EffectMath.startTransition();
                    Bitmap frame = null;
                    int lastStep = -1;
                    for (int f = 0; f < frames; f++) {
                        if (!carryOn()) {
                            return;
                        }
                        // The first frame is the earlier photo, the last the later one.
                        float progress = frames > 1 ? f / (float) (frames - 1) : 1.0F;
                        // A mask (row 19 on) is drawn once per step of its way: more calls than
                        // steps would find no new cell for the random squares.
                        int step = Math.round(progress * EffectMath.stepCount);
                        if (frame == null || effect.row < 19 || step != lastStep) {
                            if (frame != null) {
                                frame.recycle();
                            }
                            frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            drawFrame(effect, prev, cur, progress, new Canvas(frame));
                            lastStep = step;
                        }
                        File file = new File(dir, String.format(Locale.ENGLISH, "img%03d.jpg", f));
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (cancelled) {
                            return;
                        }
                        app.videoImages.add(file.getAbsolutePath());
                    }
                    frame.recycle();
                    prev.recycle();
                }
                prev = cur;
            }
            isImageComplete = true;
            imagesReady = true;
            // Handed over once: a finished export screen is not started again by a later run.
            ProgressActivity waiting = progressActivity;
            progressActivity = null;
            if (waiting != null && !waiting.isFinishing()) {
                waiting.startExport();
            }
        }
    }
}
