/*
 * Holds the app's working directory paths and helpers for creating, copying and deleting files
 * under them. All paths are resolved once, when the class is first used, but only the temp
 * directory and its temp_vid child are created then. The other temp subdirectories are created on
 * demand by getTempSubDir and getNumberedImageDir. Deletion goes through deleteRecursively, which
 * adds the length of each removed entry to the shared bytesCounted total; clearTempDir runs it on
 * one thread per temp entry.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.os.Environment;
import android.util.Log;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageFiles {

    public static File externalRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

    /**
     * MyApplication.filesDir is read only once, here, so it must already hold its value when this
     * class is first loaded.
     */
    public static File appDir = new File(MyApplication.filesDir, "HeartEffectVideoMaker");

    public static File externalAppDir = new File(StorageFiles.externalRoot, MyApplication.appFolderName);

    public static File dcimAppDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), MyApplication.appFolderName);
    public static long bytesCounted;
    public static final File tempAudioAltDir;
    public static final File tempAudioDir;
    public static final File tempDir;
    public static final File tempImageDir;
    public static final File tempTitlesDir;
    public static final File croppedTempDir;
    public static final File selectedImageDir;
    public static final File tempVideoDir;
    public static final File tempVideoPartDir;

    static {
        tempDir = new File(appDir, "temp");
        tempVideoPartDir = new File(tempDir, "temp_vid");
        tempAudioDir = new File(appDir, "temp_audio");
        tempTitlesDir = new File(appDir, "temp_titles");
        tempImageDir = new File(tempDir, "temp_image");
        croppedTempDir = new File(appDir, "cropped_temp");
        selectedImageDir = new File(tempDir, "selected_image");
        tempVideoDir = new File(tempDir, "temp_video");
        tempAudioAltDir = new File(tempDir, "temp_audio");
        // mkdirs also creates missing parents, so tempDir exists after either call; tempAudioDir,
        // tempTitlesDir, croppedTempDir and the other paths are not created here.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        if (!tempVideoPartDir.exists()) {
            tempVideoPartDir.mkdirs();
        }
        bytesCounted = 0;
    }

    public static File getTempSubDir(String name) {
        File file = new File(tempDir, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getNumberedImageDir(String name, int i) {
        // The number is zero-padded to three digits: name "frames" with i = 7 gives
        // tempDir/frames/IMG_007, while 1234 gives IMG_1234.
        File file = new File(getTempSubDir(name), String.format("IMG_%03d", i));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /** Deletes every entry of the temp directory, each on its own thread. */
    public static void clearTempDir() {
        File[] files = tempDir.listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            new DeleteThread(file).start();
        }
    }

    /**
     * Creates or overwrites the target and copies in 1024-byte chunks; the nested finally blocks
     * close the output and then the input, even when a read or write throws.
     */
    public static void copyFile(File file, File target) throws IOException {
        Log.e("adasdkjsda", " source-- > " + file + " --- dest " + target);
        InputStream fileInputStream = new FileInputStream(file);
        try {
            OutputStream fileOutputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // read returns -1 at end of stream, and the loop stops on any count that is
                    // not above zero.
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        break;
                    }
                }
            } finally {
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * Deletes the file or directory tree, adding the sizes seen to bytesCounted.
     * Returns true for null, false when the file does not exist.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return true;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                // Children go first because File.delete fails on a directory that still has
                // entries.
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        deleteRecursively(child);
                    }
                }
            }
            // The length is read before deleting, since a removed file reports 0; each directory's
            // own length is added as well.
            bytesCounted += file.length();
            return file.delete();
        }
        return false;
    }

    /**
     * getTempSubDir creates the directory when it is absent, so a missing subdirectory is first
     * made and then removed.
     */
    public static boolean deleteTempSubDir(String name) {
        return deleteRecursively(getTempSubDir(name));
    }

    /**
     * Runs one deleteRecursively call on its own thread; the boolean result is dropped.
     */
    static final class DeleteThread extends Thread {
        private final File file;

        DeleteThread(File file) {
            this.file = file;
        }

        @Override
        public final void run() {
            StorageFiles.deleteRecursively(this.file);
        }
    }
}
