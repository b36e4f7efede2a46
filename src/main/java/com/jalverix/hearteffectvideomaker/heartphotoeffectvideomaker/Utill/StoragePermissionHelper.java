/*
 * Checks at runtime whether external storage write access is granted. If it is not, shows a
 * non-cancelable dialog whose OK button asks for both storage permissions with request code 1. The
 * answer arrives asynchronously in the Activity's onRequestPermissionsResult. The context must be
 * an Activity, because the click handler casts it to one.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

public final class StoragePermissionHelper {
    /**
     * Both permissions are requested together, but isPermissionNeeded checks only the write
     * permission.
     */
    public static final String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private Context context;
    private SharedPreferences preferences;

    public StoragePermissionHelper(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Before API 23, permissions are granted at install time, so a runtime request is never needed
     * there.
     */
    public final boolean isPermissionNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the permission dialog when the permission is still needed; returns whether it was.
     */
    public final boolean requestPermissionsIfNeeded() {
        boolean needed = isPermissionNeeded();
        if (needed) {
            showPermissionDialog();
        }
        return needed;
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.Theme_MovieMaker_AlertDialog);
        builder.setTitle(R.string.permission_check_title)
                .setMessage(R.string.permission_check_message)
                .setPositiveButton(R.string.ok, new PermissionDialogClickListener());
        // Back presses and outside taps do not dismiss it, so OK is the only way to close the
        // dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
        PermissionDialogClickListener() {
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) StoragePermissionHelper.this.context).requestPermissions(StoragePermissionHelper.storagePermissions, 1);
            }
            // Written on every OK press and on any API level, before the user has answered the
            // system prompt, so it does not record whether access was granted.
            StoragePermissionHelper.this.preferences.edit().putBoolean("marshmallow_permission_check", false).commit();
        }
    }
}
