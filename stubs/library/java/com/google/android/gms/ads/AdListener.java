// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads), for this build:
// an ad service that never serves an ad. Nothing loads, a load reports a failure, show does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
