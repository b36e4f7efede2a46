// Stand-in for SimpleCropView 1.1.8 (com.isseiaoki:simplecropview), for this build: a crop view whose
// frame the user moves and resizes, and a crop of the source image to that frame.
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.CropCallback;

/** A crop of one source image to the frame the view shows. */
public class CropRequest {

    private final CropImageView cropImageView;
    private final Uri sourceUri;

    public CropRequest(CropImageView cropImageView, Uri sourceUri) {
        this.cropImageView = cropImageView;
        this.sourceUri = sourceUri;
    }

    /** Crops off the main thread and reports to the callback on the main thread. */
    public void execute(CropCallback callback) {
        cropImageView.cropAsync(sourceUri, callback);
    }
}
