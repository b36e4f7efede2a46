/*
 * Shows a list of downloadable effects, with native-ad rows mixed in, and downloads and unpacks
 * the effect the user taps. Each tap records the chosen item, then either offers a rewarded video
 * first or starts the download at once. The rewarded-ad callbacks set and clear rewardEarned, and
 * the close callback reads it to decide whether to download. A download runs in DownloadTask,
 * which streams the zip into the download directory, shows its progress in a dialog and unzips it
 * into the theme directory. When the unzip succeeds, the effect name goes back as the activity
 * result and the activity finishes.
 */
package app.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;

import ads.AdManager;
import data.EffectItem;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public final class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RewardedVideoAdListener {
    Activity activity;
    private ArrayList<EffectItem> effects;

    /**
     * Not cancelable by the user; it is dismissed in onRewardedVideoAdClosed and onPreExecute, and
     * only when it is attached (isAdded).
     */
    LoadingDialogFragment loadingDialog;
    private boolean rewardEarned = false;

    /**
     * Registers this adapter as the rewarded-ad listener at once, so the ad callbacks below can
     * drive the reward flow from the first tap on.
     */
    public EffectAdapter(Activity activity, ArrayList<EffectItem> effects) {
        this.activity = activity;
        this.effects = effects;
        Log.e("dshjshjs", " --- " + this.effects.size());

        AdManager.loadAdWithListener(activity, this);
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose type matches "ad" in any letter case map to view type 0 (ad row); every other
        // row maps to 1 (effect row). onCreateViewHolder relies on exactly these two values.
        if (effects.get(position).type.equalsIgnoreCase("ad")) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // The default case returns null, which the values from getItemViewType never reach.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.google_nativebanner_recycleview, viewGroup, false);
                viewHolder = new AdViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_theme, viewGroup, false);
                viewHolder = new EffectViewHolder(view);
                break;
            default:
                return null;
        }
        // The holder is stored as the view's tag so code holding only the view can get its holder
        // back.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnifiedNativeAd nativeAd;
        UnifiedNativeAdView unifiedNativeAdView;
        boolean isAdRow = holder instanceof AdViewHolder;
        Log.e("sadshjdkjshdajs", " --- " + isAdRow + " posss- > " + position);

        if (isAdRow) {
            try {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                nativeAd = AdManager.getNativeAd();

                // With no native ad available, the ad layout is hidden and the placeholder text is
                // shown instead, so the row still has content.
                if (nativeAd == null) {
                    adViewHolder.mainLayout.setVisibility(View.GONE);
                    adViewHolder.nativeAdText.setVisibility(View.VISIBLE);
                    return;
                }

                adViewHolder.mainLayout.setVisibility(View.VISIBLE);
                adViewHolder.nativeAdText.setVisibility(View.GONE);

                unifiedNativeAdView = adViewHolder.adView;
                // Each asset view is registered before setNativeAd is called, so the ad view knows
                // which child shows which asset.
                unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
                unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
                unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
                unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                // Each optional asset that is null is hidden; INVISIBLE keeps its space, GONE for the
                // icon drops it.
                if (nativeAd.getBody() == null) {
                    unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
                }
                if (nativeAd.getCallToAction() == null) {
                    unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                if (nativeAd.getIcon() == null) {
                    unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getPrice() == null) {
                    unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
                }
                if (nativeAd.getStore() == null) {
                    unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
                }
                if (nativeAd.getStarRating() == null) {
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (nativeAd.getAdvertiser() == null) {
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Called after the assets are filled, so the ad is attached to a view that already
                // shows its content.
                unifiedNativeAdView.setNativeAd(nativeAd);
                VideoController controller = nativeAd.getVideoController();
                // Lifecycle callbacks are set only for ads with video; the end callback does
                // nothing beyond the default.
                if (controller.hasVideoContent()) {
                    controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                }
                try {
                    // Hides the placeholder text inside the ad view; both this path and its catch
                    // end the bind for the ad row.
                    unifiedNativeAdView.findViewById(R.id.ad_nativeTxt).setVisibility(View.GONE);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }

            } catch (Exception bindException) {
                bindException.printStackTrace();
                return;
            }
        }


        EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
        EffectItem effectItem = effects.get(position);
        // Glide fetches the thumbnail and caches it on disk, so scrolling back to the row doesn't
        // download it again.
        Glide.with(activity).load(effectItem.thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(effectViewHolder.thumbImage);
        effectViewHolder.nameText.setText(effectItem.getName());
        // The lambda keeps this bind's position and item, so a tap acts on the row as it was when
        // it was bound.
        effectViewHolder.itemView.setOnClickListener(view -> EffectAdapter.this.startDownload(position, effectItem, view));


    }


    /**
     * onRewarded and onRewardedVideoCompleted set rewardEarned to mark that the reward flow ran; the other
     * callbacks clear it.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
        rewardEarned = true;
    }

    private void startDownload(int position, EffectItem effectItem, View view) {
        // selectedPosition and selectedItem are kept so showDownloadDialog and onRewardedVideoAdClosed
        // can find the item after the ad returns.
        selectedPosition = position;
        selectedItem = effectItem;
        Log.e("dsadkjhkjsdhj", " --- loadedd " + MyApplication.rewardedAd.isLoaded());
        // When the reward video reports it is ready, the user first sees a dialog asking to watch
        // it; the download starts later from onRewardedVideoAdClosed, once an ad callback has set
        // rewardEarned.
        if (MyApplication.rewardedAd.isLoaded()) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rander);

            LinearLayout adLayout = dialog.findViewById(R.id.nativeAdll);
            AdManager.loadNativeAd(activity, adLayout, true);




            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            RelativeLayout rl_cancel = dialog.findViewById(R.id.rl_cancel);
            TextView txtTitle = dialog.findViewById(R.id.txtTitle);
            TextView txtMsg = dialog.findViewById(R.id.txtMsg);
            txtTitle.setText("Premium Effects");
            txtMsg.setText("Please Watch full video ad to use this Effects");
            rl_cancel.setOnClickListener(v -> dialog.dismiss());
            dialog.findViewById(R.id.rl_watch)
                    .setOnClickListener(view1 -> EffectAdapter.this.onWatchAdClicked(dialog, effectItem, adLayout, view1));
            dialog.show();
            return;
        }
        // Without a loaded rewarded video, the download begins at once. The effect name is
        // appended directly to the download directory path, and that string becomes the zip's file
        // path.
        showDownloadDialog();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(FilePaths.getDownloadDirectory(activity));
        stringBuilder.append(effectItem.getName());
        // Rejects a name that would resolve outside the download directory; nothing is downloaded
        // then.
        if (!staysInside(String.valueOf(FilePaths.getDownloadDirectory(activity)), stringBuilder.toString())) {
            Log.e("sadhsakjdhja", " --- invalid effect name");
            return;
        }
        Log.e("sadhsakjdhja", " --- " + stringBuilder.toString());
        // adContainer was just set by showDownloadDialog, so the ad loads into the new download
        // dialog.
        AdManager.loadNativeAd(activity, adContainer, true);
        // The task reads progressText and downloadDialog now, so showDownloadDialog must run
        // before this line.
        new DownloadTask(effectItem.downloadUrl, stringBuilder.toString(), progressText, effectItem.fileSize, downloadDialog).execute(new String[0]);
    }

    /**
     * Handles the Watch button of the reward dialog. If the video is still loaded it is shown, and
     * the download waits for onRewardedVideoAdClosed.
     */
    private void onWatchAdClicked(Dialog dialog, EffectItem effectItem, LinearLayout adLayout, View view) {
        dialog.dismiss();
        if (MyApplication.rewardedAd.isLoaded()) {
            MyApplication.rewardedAd.show();
            return;
        }
        // If the video stopped being loaded after the dialog opened, the download starts directly,
        // on the same path as in startDownload.
        showDownloadDialog();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(FilePaths.getDownloadDirectory(activity));
        stringBuilder.append(effectItem.getName());
        if (!staysInside(String.valueOf(FilePaths.getDownloadDirectory(activity)), stringBuilder.toString())) {
            Log.e("sadhsakjdhja", " --- invalid effect name");
            return;
        }
        Log.e("sadhsakjdhja", " --- " + stringBuilder.toString());
        AdManager.loadNativeAd(activity, adLayout, true);
        new DownloadTask(effectItem.downloadUrl, stringBuilder.toString(), progressText, effectItem.fileSize, downloadDialog).execute(new String[0]);
    }

    /**
     * Clearing downloadActive makes the download loop stop at its next chunk; onPostExecute then
     * deletes the partial file.
     */
    private void onCancelClicked(View view) {
        downloadActive = false;
        downloadDialog.cancel();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        this.rewardEarned = false;
        Log.e("dfsafdsjf hdsj", " = failed" + errorCode);
    }

    /**
     * Builds a new download dialog on each call and points adContainer, progressText and
     * downloadDialog at its views. The task and the later ad loads read those fields. The title
     * shows effects.get(selectedPosition), so selectedPosition must be set before this runs.
     */
    private void showDownloadDialog() {
        Log.e("dasjdlksajdka", " --- showing download dialog");
        downloadDialog = new Dialog(activity);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialog_download);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        // adContainer and nativeAdll below both look up the same R.id.nativeAdll view in this
        // dialog.
        adContainer = downloadDialog.findViewById(R.id.nativeAdll);
        LottieAnimationView lottieAnimationView = downloadDialog.findViewById(R.id.iv_Loading);
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.playAnimation();

        LinearLayout nativeAdll = downloadDialog.findViewById(R.id.nativeAdll);
        AdManager.loadNativeAd(activity, nativeAdll, true);



        ((TextView) downloadDialog.findViewById(R.id.tv_effect_name)).setText(effects.get(selectedPosition).getName());
        // progressText is the label that DownloadTask updates with the percentage.
        progressText = downloadDialog.findViewById(R.id.download_progress);
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> onCancelClicked(view));
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e("dfsafdsjf hdsj", " = loaded");
        rewardEarned = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        rewardEarned = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        rewardEarned = false;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        rewardEarned = false;
    }

    /**
     * Called when the rewarded video closes; the download starts only when rewardEarned was set by
     * onRewarded or onRewardedVideoCompleted, so a close without reward just reloads the ad.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // A new rewarded ad is requested on every close, whether or not a reward was earned, so
        // the next tap can offer one.
        AdManager.loadAdWithListener(activity, this);
        Log.e("sadhsadjhsad ", " --- " + rewardEarned);
        // rewardEarned is cleared here, so a later close without a new reward starts nothing.
        if (rewardEarned) {
            rewardEarned = false;

            try {
                // Dismissed only if it is attached, since dismissing a fragment that isn't added
                // would fail.
                if (loadingDialog != null && loadingDialog.isAdded()){
                    loadingDialog.dismiss();
                }
                showDownloadDialog();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(FilePaths.getDownloadDirectory(activity));
                // Uses selectedItem stored by startDownload, because this callback gets no item of
                // its own.
                stringBuilder.append(selectedItem.getName());
                if (!staysInside(String.valueOf(FilePaths.getDownloadDirectory(activity)), stringBuilder.toString())) {
                    Log.e("dasakdhjsahda", " --- invalid effect name");
                    return;
                }
                AdManager.loadNativeAd(activity,adContainer,true);
                Log.e("dasakdhjsahda", " --- "+stringBuilder.toString());
                new DownloadTask(selectedItem.downloadUrl, stringBuilder.toString(), progressText, selectedItem.fileSize, downloadDialog).execute(new String[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
    }

    @Override
    public int getItemCount() {
        return this.effects.size();
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check. Example:
     * base "/d/dl" and path "/d/dl/../x" give target "/d/x", which doesn't start with "/d/dl/", so
     * the result is false. An IOException from resolving either path also yields false.
     */
    private static boolean staysInside(String baseDirectory, String path) {
        try {
            String base = new File(baseDirectory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A separator is appended to the base before the prefix test, so a sibling such as
            // "/d/dl2/a" doesn't pass as inside "/d/dl".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @SuppressLint("StaticFieldLeak")
    final class DownloadTask extends AsyncTask {
        Dialog dialog;
        int fileSize;
        String filePath;
        TextView progressLabel;
        String url;

        DownloadTask(String url, String filePath, TextView progressLabel, int fileSize, Dialog dialog) {
            this.filePath = filePath;
            this.url = url;
            this.progressLabel = progressLabel;
            this.fileSize = fileSize;
            this.dialog = dialog;
            Log.e("sadhsakjdhja", " --- " + this.filePath);
        }

        /**
         * Streams the URL into filePath in 1024-byte chunks through an 8192-byte buffer. It
         * returns null in every case; onPostExecute judges the outcome from the file's existence
         * and downloadActive.
         */
        private String downloadFile() {
            try {
                URL url = new URL(this.url);
                url.openConnection().connect();
                // A second connection is opened here by openStream; the connect call above doesn't
                // supply this stream.
                InputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(this.filePath);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // stops early when the user cancelled the download
                    if (read == -1 || !EffectAdapter.this.downloadActive) {
                        break;
                    }
                    total += read;
                    // The percentage is computed in long arithmetic so 100 * total cannot overflow
                    // int; a fileSize of 0 throws ArithmeticException, whose catch below deletes
                    // the partial file. Example: 52,000 bytes read of a fileSize of
                    // 200,000 publishes "26".
                    publishProgress(new String[]{"" + ((int) ((100 * total) / this.fileSize))});
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                // On a cancel the loop has broken early, so the file written so far is only
                // partial; onPostExecute deletes it because downloadActive is false.
                return null;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Deletes the partial file after any failure, so onPostExecute sees no file and
                // takes its cleanup branch.
                new File(this.filePath).delete();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return downloadFile();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Only a file that exists and was not cancelled is unzipped; any other download takes
            // the else branch, which resets downloadActive to true for the next attempt.
            if (new File(this.filePath).exists() && EffectAdapter.this.downloadActive) {
                try {
                    String themeDirectory = String.valueOf(FilePaths.getThemeZipDirectory(EffectAdapter.this.activity));
                    // The unzip target is the theme directory plus selectedItem's name plus a
                    // separator, checked with staysInside before anything is written.
                    String targetDirectory = themeDirectory + selectedItem.getName() + File.separator;
                    if (!staysInside(themeDirectory, targetDirectory)) {
                        new File(this.filePath).delete();
                        dialog.dismiss();
                        return;
                    }
                    // The zip is deleted only after unzipWithRename returns; its delete result is
                    // just logged.
                    FileZipUtils.unzipWithRename(this.filePath, targetDirectory);
                    Log.d("DELETED ", " " + new File(this.filePath).delete());
                    dialog.dismiss();

                    // The effect name goes back under "result" with RESULT_OK, and the activity
                    // finishes so the caller receives it.
                    Intent intent = new Intent();
                    intent.putExtra("result", selectedItem.getName());
                    EffectAdapter.this.activity.setResult(Activity.RESULT_OK, intent);
                    EffectAdapter.this.activity.finish();

                } catch (Error error) {
                    Log.e("IOEXCEPTION: ", error.toString());
                }
            } else {

                EffectAdapter.this.downloadActive = true;
                this.progressLabel.setText("Download Effect...(0%)");
                this.progressLabel.setText("0 %");
                new File(this.filePath).delete();
                dialog.dismiss();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
            dialog.show();
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;
            try {
                // Percentages above 100 are shown as 100. Example: a fileSize of 100,000 with
                // 120,000 bytes read publishes "120", and the label shows 100%.
                if (Integer.parseInt(progress[0]) <= 100) {
                    this.progressLabel.setText("Download Effect...(" + Integer.parseInt(progress[0]) + "%)");
                } else {
                    this.progressLabel.setText("Download Effect...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parses the value again outside the try for the log line.
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
        }
    }

    /**
     * Volatile because the UI thread writes it (cancel and reset) while the download thread reads
     * it in its loop. It starts true and is set back to true after every unfinished download.
     */
    volatile boolean downloadActive = true;

    /**
     * Holds a native ad row: relMain wraps the ad, and ad_nativeTxt is the text shown when no ad
     * is available.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        private TextView nativeAdText;
        private RelativeLayout mainLayout;
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            nativeAdText = view.findViewById(R.id.ad_nativeTxt);
            mainLayout = view.findViewById(R.id.relMain);
            this.adView = view.findViewById(R.id.ad_view);
            // The asset views are registered once here and again on each bind.
            this.adView.setMediaView(this.adView.findViewById(R.id.ad_media));
            this.adView.setHeadlineView(this.adView.findViewById(R.id.ad_headline));
            this.adView.setBodyView(this.adView.findViewById(R.id.ad_body));
            this.adView.setCallToActionView(this.adView.findViewById(R.id.ad_call_to_action));
            this.adView.setIconView(this.adView.findViewById(R.id.ad_app_icon));
            this.adView.setPriceView(this.adView.findViewById(R.id.ad_price));
            this.adView.setStarRatingView(this.adView.findViewById(R.id.ad_stars));
            this.adView.setStoreView(this.adView.findViewById(R.id.ad_store));
            this.adView.setAdvertiserView(this.adView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Holds an effect row: a thumbnail loaded with Glide and the effect name.
     */
    public final class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView thumbImage;

        EffectViewHolder(View view) {
            super(view);
            this.thumbImage = view.findViewById(R.id.effectItem);
            this.nameText = view.findViewById(R.id.themeName);
        }
    }


    /**
     * Set by startDownload and read after the rewarded video closes and when the task finishes.
     * progressText, downloadDialog and adContainer are replaced by each showDownloadDialog call.
     */
    EffectItem selectedItem;
    private int selectedPosition;
    private TextView progressText;
    private Dialog downloadDialog;
    private LinearLayout adContainer;


}
