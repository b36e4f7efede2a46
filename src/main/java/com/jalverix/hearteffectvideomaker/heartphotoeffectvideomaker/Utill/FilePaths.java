/*
 * Builds file-system paths for the app's output video and for its theme, music, sticker,
 * title-frame and download folders. Each folder getter makes its folder with mkdir when it is
 * missing, which creates only the last level. It returns the absolute path with a trailing
 * separator, so a file name can be appended directly. The three static fields are process-wide
 * state that any class can read or change.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FilePaths {
    public static boolean themeApplied = false;
    public static boolean updatePromptPending = true;
    public static String themeFramePattern = null;

    public static String getVideoFilePath() {
        // Day, month and year, then hours, minutes and seconds with no separator, so two videos
        // started within the same second get the same path. Locale.ENGLISH keeps the digits ASCII
        // whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("dd_MM_yyyy_HHmmss", Locale.ENGLISH);
        Date date = new Date();
        String strDate = format.format(date);
        // The parent of StorageFiles.dcimAppDir must already exist, because mkdir below does not
        // create missing ancestors.
        File appDirectory = StorageFiles.dcimAppDir;
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        String file_name = "hearteffectvideo" + "_" + strDate;
        String mVideoPath = appDirectory.getAbsolutePath() + File.separator
                + file_name + ".mp4";
        return mVideoPath;
    }

    public static String getThemeZipDirectory(Activity mActivity) {
        // Lives under internal app storage from getFilesDir, which needs no storage permission to
        // write.
        String themeZipDir = mActivity.getFilesDir().getAbsolutePath()
                + File.separator
                + "Theme_Zip";
        File mFile = new File(themeZipDir);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        // Example: with files dir /data/data/pkg/files this returns
        // /data/data/pkg/files/Theme_Zip/ ending in the separator.
        return mFile.getAbsolutePath() + File.separator;


    }
    public static String getOnlineMusicDirectory(Context mContext){
        String musicDir = mContext.getFilesDir().getAbsolutePath()
                + File.separator
                + "OnlineMusic";
        File mFile = new File(musicDir);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        return mFile.getAbsolutePath() + File.separator;

    }

    public static String getStickerDirectory(Activity mActivity) {
        String stickerDir = mActivity.getFilesDir().getAbsolutePath()
                + File.separator
                + "Sticker";
        File mFile = new File(stickerDir);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        return mFile.getAbsolutePath() + File.separator;


    }

    public static String getTitleFramesDirectory(Activity mActivity) {
        String titleFramesDir = mActivity.getFilesDir().getAbsolutePath()
                + File.separator
                + "Titleframes";
        File mFile = new File(titleFramesDir);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        return mFile.getAbsolutePath() + File.separator;


    }

    /**
     * Unlike the getters that use getFilesDir, this one is based on StorageFiles.tempDir,
     * and the folder name comes from a string resource.
     */
    public static String getDownloadDirectory(Activity mActivity) {
        String ming_downloads_zip_path = StorageFiles.tempDir.getAbsolutePath()
                + File.separator
                + mActivity.getResources().getString(R.string.download_directory);
        File mFile = new File(ming_downloads_zip_path);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        Log.e("SAdsadjsahdj", " --- " + mFile.getAbsolutePath() + File.separator);
        return mFile.getAbsolutePath() + File.separator;
    }
}
