package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import data.AudioFormat;
import data.FileCallback;

/**
 * Converts sourceFile into format beside it (same name, new extension) with ffmpeg on a worker
 * thread, then hands the new file to callback on the main thread. A failed conversion calls back
 * nothing.
 */
public final class AudioConverter {

    public File sourceFile;
    public AudioFormat format;
    public FileCallback callback;
    private final Context context;

    public AudioConverter(Context context) {
        this.context = context;
    }

    public void convert() {
        String name = sourceFile.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(sourceFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + format.name().toLowerCase());
        new Thread(() -> {
            if (FFmpeg.execute(new String[]{"-y", "-i", sourceFile.getAbsolutePath(), target.getAbsolutePath()}) == 0) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFileReady(target));
            }
        }).start();
    }
}
