// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Lays a colour over the image: each channel gains depth times its own factor (red, green and
 * blue, usually 0..1), so (100, .2f, .2f, 0f) adds 20 to red and green and nothing to blue.
 */
public class ColorOverlaySubFilter implements SubFilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return Channels.map(inputImage, Channels.shift(Math.round(depth * red)),
                Channels.shift(Math.round(depth * green)), Channels.shift(Math.round(depth * blue)));
    }
}
