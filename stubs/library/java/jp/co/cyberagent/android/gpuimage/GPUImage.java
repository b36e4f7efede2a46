// Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), for this build: the GPU
// renderer cannot run here, so filters only hold their parameters and the filtered bitmap is the
// image given.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A mutable copy of the image given (null before setImage): no filter is drawn here. */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the filtered image as a JPEG to Pictures/folderName/fileName, then tells the listener
     * on the main looper with the file's Uri.
     */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            getBitmapWithFilterApplied().compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e("GPUImage", "saveToPictures", e);
            return;
        }
        if (listener != null) {
            Uri uri = Uri.fromFile(file);
            new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(uri));
        }
    }

    public interface OnPictureSavedListener {

        void onPictureSaved(Uri uri);
    }
}
