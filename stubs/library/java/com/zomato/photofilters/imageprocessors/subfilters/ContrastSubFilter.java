// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Scales each channel's distance from mid-grey by contrast; 1 leaves the image as it is. */
public class ContrastSubFilter implements SubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            int c = Math.round((v - 127.5f) * contrast + 127.5f);
            table[v] = c < 0 ? 0 : Math.min(c, 255);
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | table[(p >> 16) & 0xff] << 16
                    | table[(p >> 8) & 0xff] << 8
                    | table[p & 0xff];
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }
}
