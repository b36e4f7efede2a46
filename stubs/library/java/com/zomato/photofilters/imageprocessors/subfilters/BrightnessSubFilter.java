// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds brightness (-255..255) to each of red, green and blue. */
public class BrightnessSubFilter implements SubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        int[] table = Channels.shift(brightness);
        return Channels.map(inputImage, table, table, table);
    }
}
