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
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = Channels.clamp(Math.round((v - 127.5f) * contrast + 127.5f));
        }
        return Channels.map(inputImage, table, table, table);
    }
}
