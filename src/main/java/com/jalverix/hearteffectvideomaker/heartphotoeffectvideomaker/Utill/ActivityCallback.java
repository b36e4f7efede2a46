package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.app.Activity;

/**
 * Hands the chosen photos from the folder screen back to the gallery, which goes on from there.
 */
public interface ActivityCallback {
    void createVideo(Activity activity);
}
