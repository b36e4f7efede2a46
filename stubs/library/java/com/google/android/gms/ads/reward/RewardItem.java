// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads), for this build:
// an ad service that never serves an ad. Nothing loads, a load reports a failure, show does nothing.
package com.google.android.gms.ads.reward;

/** The reward a watched video earns; the app reads none of its members. */
public interface RewardItem {
}
