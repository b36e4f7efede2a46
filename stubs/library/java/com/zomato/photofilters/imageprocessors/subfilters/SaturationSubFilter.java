// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Scales each pixel's colour away from its grey by level: 1 leaves the image as it is, 0 or
 * below gives grey, above 1 gives stronger colour.
 */
public class SaturationSubFilter implements SubFilter {

    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        float k = Math.max(level, 0f);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000)
                    | clamp(grey + (r - grey) * k) << 16
                    | clamp(grey + (g - grey) * k) << 8
                    | clamp(grey + (b - grey) * k);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private static int clamp(float v) {
        int c = Math.round(v);
        return c < 0 ? 0 : Math.min(c, 255);
    }
}
