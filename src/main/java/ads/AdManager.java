/*
 * Provides AdMob helpers as static methods for the app's screens: banner loading, loading and
 * rendering native ads, preparing rewarded and interstitial ads, and a small press animation.
 * Native ads follow a cache-then-render path. loadNativeAd either renders the cached ad or
 * requests one, and the loader callback onNativeAdLoaded stores that ad and renders it through
 * populateNativeAdView. The rewarded and interstitial objects live in static fields of
 * MyApplication and are created on first use, so every caller shares one instance of each. An
 * interstitial must be loaded by an earlier call before it can appear, because showInterstitial
 * only shows an ad that is already loaded and otherwise starts a load.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class AdManager {

    /**
     * Native ad shared by every screen. Once onNativeAdLoaded sets it, later loadNativeAd calls
     * that pass a layout reuse it. It is replaced only when a later load runs and succeeds.
     */
    private static UnifiedNativeAd nativeAd;

    /**
     * Used by animateView. The overshoot makes a view pass its target scale slightly before it
     * settles.
     */
    public static Interpolator scaleInterpolator = new OvershootInterpolator();

    /**
     * Set true when the native ad loader reports success, reset to false on failure or on
     * onAdLeftApplication().
     */
    public static boolean adLoaded = false;
    public static int interstitialCount;
    public static int nativeAdCount;

    public static UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Returns true as soon as the active network reports connected or connecting. Only when there
     * is no such active network does it scan every network for a Wi-Fi or mobile one that is both
     * connected and available. The Boolean comes from autoboxed literals or comparisons, so the
     * paths shown never return null.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if ((activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
                || (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && connectivityManager.getActiveNetworkInfo().isAvailable())) {
            return true;
        } else if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (connectivityManager != null) {
            // Fall back to any connected Wi-Fi or mobile network
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            // Type names are compared ignoring case, so any network named WIFI or MOBILE
            // qualifies. An empty array ends the loop and returns false.
            for (NetworkInfo ni : allNetworkInfo) {
                System.out.println("get network type :::" + ni.getTypeName());
                if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName()
                        .equalsIgnoreCase("MOBILE")) && ni.isConnected() && ni.isAvailable()) {
                    return true;
                }
            }
            return false;
        }
        return false;


    }

    /**
     * Replaces the layout's contents with a new smart banner and starts its request at once. The
     * activity must contain a txtNoSpace view, which is hidden when the banner loads and stays
     * visible if loading fails.
     */
    public static void loadBannerAd(Activity context, LinearLayout layout) {
        TextView textView = context.findViewById(R.id.txtNoSpace);
        // Clearing first means repeated calls leave only one banner in the layout.
        layout.removeAllViews();
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

        });
    }

    /**
     * Renders into nativeAdLayout using either the compact layout (loadSmallAd true, native_ad1)
     * or the banner layout (native_banner_ad). With a cached ad and a non-null layout it renders
     * at once. Otherwise it requests a new ad, and rendering happens later in onNativeAdLoaded.
     * Exceptions are caught and only printed.
     */
    public static void loadNativeAd(Activity activity, LinearLayout nativeAdLayout, boolean loadSmallAd) {

        try {
            // Example: a second screen that calls this with the ad already cached and a layout
            // renders with no network request. A call with a null layout falls to the else branch
            // and requests a fresh ad even when one is cached.
            if (nativeAd != null && nativeAdLayout != null) {

                if (loadSmallAd) {
                    try {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad1, null);
                        adView.isHardwareAccelerated();
                        populateNativeAdView(nativeAd, adView);
                        // Old children are removed only after inflating and populating succeed, so
                        // a populate failure keeps the previous content on screen.
                        nativeAdLayout.removeAllViews();
                        nativeAdLayout.addView(adView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                        adView.isHardwareAccelerated();

                        populateNativeAdView(nativeAd, adView);
                        nativeAdLayout.removeAllViews();
                        nativeAdLayout.addView(adView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                String adUnit = "YOUR_NATIVE_AD_UNIT_ID";
                // The loader's native callback passes the ad to onNativeAdLoaded together with
                // this call's layout and size choice. The listener only updates adLoaded and logs
                // the error code on failure.
                AdLoader.Builder builder = new AdLoader.Builder(activity, adUnit)
                        .forUnifiedNativeAd(nativeAd -> onNativeAdLoaded(nativeAdLayout, loadSmallAd, activity, nativeAd)).withAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                adLoaded = true;
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.i("onAdFailedToLoad", String.valueOf(errorCode));
                                adLoaded = false;
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();

                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                                adLoaded = false;
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                        });

                NativeAdOptions nativeAdOptions =
                        new NativeAdOptions.Builder().build();
                builder.withNativeAdOptions(nativeAdOptions);
                AdLoader adLoader = builder.build();
                // The request names a test device, so that device receives test ads.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();


                // Loading is asynchronous, so this returns before any ad arrives, and nativeAd
                // stays as it was until the callback runs.
                adLoader.loadAd(adRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the shared rewarded instance on first use and starts a load only when none is loaded
     * yet. It then attaches the listener. A null listener leaves any listener set by an earlier
     * call in place.
     */
    public static void loadAdWithListener(Context context, RewardedVideoAdListener listener) {
        if (MyApplication.rewardedAd == null) {
            MyApplication.rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        }
        if (!MyApplication.rewardedAd.isLoaded()) {
            String rewardID = "YOUR_REWARDED_AD_UNIT_ID";
            MyApplication.rewardedAd.loadAd(rewardID, new AdRequest.Builder().build());
        }
        if (listener != null) {
            MyApplication.rewardedAd.setRewardedVideoAdListener(listener);
        }

    }

    /**
     * Gives quick press feedback: the view snaps to 90% scale, then grows back to full size over
     * 40 ms, briefly going past 1.0 because of scaleInterpolator. A null view is ignored.
     */
    public static void animateView(final View view) {
        if (view == null) {
            return;
        }
        view.setScaleY(0.9f);
        view.setScaleX(0.9f);
        view.animate().scaleY(1f).scaleX(1f).setDuration(40).setInterpolator(scaleInterpolator).start();
    }

    /**
     * Loader callback. It stores the ad in the shared cache first, so the ad is kept for later
     * loadNativeAd calls even when no layout was given. It then makes the layout visible and
     * renders the ad the same way loadNativeAd renders a cached one.
     */
    private static void onNativeAdLoaded(final LinearLayout nativeAdLayout, boolean showSmallAd,
                                         Activity context, UnifiedNativeAd ad) {
        Log.e("onUnifiedNativeAdLoaded", " native ad loaded " + ad);
        nativeAd = ad;
        if (nativeAdLayout != null) {


            nativeAdLayout.setVisibility(View.VISIBLE);

            if (showSmallAd) {
                try {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) context.getLayoutInflater().inflate(R.layout.native_ad1, null);
                    adView.isHardwareAccelerated();
                    populateNativeAdView(nativeAd, adView);
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) context.getLayoutInflater().inflate(R.layout.native_banner_ad, null);
                    adView.isHardwareAccelerated();
                    populateNativeAdView(nativeAd, adView);
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Binds each asset view of the inflated layout by id, so both native layouts must contain all
     * nine ids with the view types the casts expect: TextView, Button, ImageView, RatingBar and
     * MediaView. The headline is always set, and each other asset is hidden when the ad lacks it.
     */
    private static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing text assets use INVISIBLE, which keeps their space so the layout does not shift.
        // Only the icon uses GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // getStarRating returns a Double. A null rating hides the bar, otherwise the value goes to
        // the RatingBar as a float, for example 4.5 becomes 4.5f.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Registers the ad with the view after all asset views are bound, so the SDK knows which
        // views belong to the ad for impressions and clicks.
        adView.setNativeAd(nativeAd);

        // Video callbacks are attached only when the ad has video content.
        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Target of the delayed task posted from showInterstitial. Dismissing the dialog and showing
     * the ad both run on the UI thread, whichever thread the handler ran on.
     */
    private static void showInterstitialOnUiThread(Activity activity, LoadingDialogFragment dialog) {
        activity.runOnUiThread(() -> dismissAndShowInterstitial(dialog));
    }

    /**
     * Dismisses with state loss allowed, so the call does not throw if the activity has already
     * saved its state. It then shows the shared interstitial.
     */
    private static void dismissAndShowInterstitial(LoadingDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
        MyApplication.interstitialAd.show();
    }

    /**
     * Returns true only when showWithLoader is true and the shared interstitial is already loaded.
     * Every other path returns false, after starting a load if none is loaded. With showWithLoader
     * false it never shows an ad and only preloads. Example: a first call with (activity, true)
     * finds nothing loaded, requests an ad and returns false. A later identical call, after the
     * load finishes, shows the loader and returns true.
     */
    public static boolean showInterstitial(Context context, boolean showWithLoader) {
        Log.e("adssahdsajd", " dsas --- " + context + " ffff " + showWithLoader);


        // Using the application context keeps the shared ad from holding a reference to whichever
        // activity first created it.
        if (MyApplication.interstitialAd == null) {
            // Created once with the application context and kept in MyApplication for later calls.
            MyApplication.interstitialAd = new InterstitialAd(context.getApplicationContext());
            MyApplication.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }


        if (showWithLoader) {
            if (MyApplication.interstitialAd.isLoaded()) {
                Log.e("InterstitialAd", "====>>>isLoaded");

                // An activity gets a non-cancelable loading dialog for 800 ms before the ad
                // appears. Any other context shows the ad at once.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    try {
                        LoadingDialogFragment dialog = new LoadingDialogFragment();
                        dialog.setCancelable(false);
                        dialog.show(activity.getFragmentManager(), "");
                        // new Handler() binds to the calling thread's Looper, so this branch must
                        // run on a thread that has one, normally the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> showInterstitialOnUiThread(activity, dialog), 800);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyApplication.interstitialAd.show();
                }
                // Returns true as soon as showing is scheduled, before the ad actually appears.
                return true;

            } else {
                Log.e("InterstitialAd", "====>>>isNotLoaded");
                // Each call made while nothing is loaded starts a new request, so the caller can
                // retry later.
                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                return false;
            }
        } else {
            // Without the loader this only preloads. An ad that is already loaded is left for a
            // later call with showWithLoader true.
            if (MyApplication.interstitialAd.isLoaded()) {
                return false;
            } else {
                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                return false;
            }
        }

    }


}
