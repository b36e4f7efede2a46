// Stand-in for EasyImage 1.3 (com.github.jkwiecien:EasyImage), for this build: opens the gallery for
// a result and turns the result into a file in the app's cache, handed to the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class EasyImage {

    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQ_PICK_PICTURE_FROM_DOCUMENTS = 7457;
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    private static final int REQ_TAKE_PICTURE = 7459;
    private static final int REQ_SOURCE_CHOOSER = 7460;

    private static final String KEY_LAST_CAMERA_PHOTO = "pl.aprilapps.easyphotopicker.last_photo";
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";

    /** Opens the gallery for a result; type comes back in the callbacks. */
    public static void openGallery(Activity activity, int type) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(KEY_TYPE, type).commit();
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** The photo of a camera shot that was cancelled, or null. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LAST_CAMERA_PHOTO, null);
        File file = path == null ? null : new File(path);
        return file != null && file.exists() ? file : null;
    }

    /** Handles the results of the picker's own requests; other request codes are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode < REQ_PICK_PICTURE_FROM_DOCUMENTS || requestCode > REQ_SOURCE_CHOOSER) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        Uri picked = data == null ? null : data.getData();
        ImageSource source;
        if (requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
            source = ImageSource.GALLERY;
        } else if (requestCode == REQ_PICK_PICTURE_FROM_DOCUMENTS || (requestCode == REQ_SOURCE_CHOOSER && picked != null)) {
            source = ImageSource.DOCUMENTS;
        } else {
            source = ImageSource.CAMERA;
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                // This stub has no camera opener, so nothing here ever stores this key and a
                // camera result always ends in onImagePickerError; EasyImage itself offers
                // openCamera, which records where the shot is saved.
                String path = prefs.getString(KEY_LAST_CAMERA_PHOTO, null);
                if (path == null) {
                    throw new IllegalStateException("Unable to get the picture returned from camera");
                }
                file = new File(path);
                prefs.edit().remove(KEY_LAST_CAMERA_PHOTO).apply();
            } else {
                file = copyToCache(activity, picked);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No picture in the result");
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
