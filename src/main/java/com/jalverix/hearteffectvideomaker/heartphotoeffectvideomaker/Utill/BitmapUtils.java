package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Loads, resizes and combines the photo editor's bitmaps.
 */
public final class BitmapUtils {

    /**
     * Decodes the whole file as a mutable bitmap, so a photo filter can work on it in place; null
     * when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to cover width x height, centred, cutting what spills over, the same way
     * the editor scales its captured overlay. The result is a new mutable bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float ratio = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float finalWidth = ratio * bitmap.getWidth();
        float finalHeight = ratio * bitmap.getHeight();
        float left = (width - finalWidth) / 2f;
        float top = (height - finalHeight) / 2f;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, new RectF(left, top, left + finalWidth, top + finalHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Draws the photo stretched to width x height and the overlay (the captured stickers) over it.
     */
    public static Bitmap combineBitmaps(Bitmap overlay, Bitmap photo, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect target = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, null, target, paint);
        canvas.drawBitmap(overlay, null, target, paint);
        return result;
    }
}
