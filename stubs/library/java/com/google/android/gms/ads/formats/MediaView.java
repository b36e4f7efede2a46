// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads), for this build:
// an ad service that never serves an ad. Nothing loads, a load reports a failure, show does nothing.
// The ad's media area: a plain, empty FrameLayout, so that layouts inflate.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
