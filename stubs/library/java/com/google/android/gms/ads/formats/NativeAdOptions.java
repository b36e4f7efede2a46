// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads), for this build:
// an ad service that never serves an ad. Nothing loads, a load reports a failure, show does nothing.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
