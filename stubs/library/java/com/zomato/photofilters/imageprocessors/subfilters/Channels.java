// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

/** The pixel loop the sub-filters share: every pixel's red, green and blue looked up in a 256-entry table each. */
final class Channels {

    private Channels() {
    }

    /** The table that maps v to clamp(v + add). */
    static int[] shift(int add) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = clamp(v + add);
        }
        return table;
    }

    static Bitmap map(Bitmap image, int[] red, int[] green, int[] blue) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | red[(p >> 16) & 0xff] << 16
                    | green[(p >> 8) & 0xff] << 8
                    | blue[p & 0xff];
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
