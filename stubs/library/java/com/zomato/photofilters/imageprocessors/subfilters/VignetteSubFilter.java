// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Darkens the image towards its corners: none at the centre, growing with the square of the
 * distance, up to alpha/255 of full black at the corners (alpha 0..255).
 */
public class VignetteSubFilter implements SubFilter {

    private final int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        float maxSquared = cx * cx + cy * cy;
        float strength = Math.max(0, Math.min(alpha, 255)) / 255f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float keep = maxSquared == 0 ? 1f : 1f - strength * (dx * dx + dy * dy) / maxSquared;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = (p & 0xff000000)
                        | Math.round(((p >> 16) & 0xff) * keep) << 16
                        | Math.round(((p >> 8) & 0xff) * keep) << 8
                        | Math.round((p & 0xff) * keep);
            }
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
