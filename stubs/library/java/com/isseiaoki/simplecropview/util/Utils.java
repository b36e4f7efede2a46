// Stand-in for SimpleCropView 1.1.8 (com.isseiaoki:simplecropview), for this build: a crop view whose
// frame the user moves and resizes, and a crop of the source image to that frame.
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

public class Utils {

    private Utils() {
    }

    /** The clockwise turn in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for. */
    public static int getExifOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
