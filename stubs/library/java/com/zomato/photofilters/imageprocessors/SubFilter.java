// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** One step of a Filter; it changes the mutable bitmap it is given and returns it. */
public interface SubFilter {

    Bitmap process(Bitmap inputImage);
}
