// Stand-in for SimpleCropView 1.1.8 (com.isseiaoki:simplecropview), for this build: a crop view whose
// frame the user moves and resizes, and a crop of the source image to that frame.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Gets the result of a crop on the main thread. */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
