/*
 * Feeds a RecyclerView with downloadable sticker packs interleaved with native ad rows, and runs
 * the download-and-unzip flow when a sticker is tapped. The constructor builds a mixed list of
 * stickers and "ad" placeholder entries, and binding picks one of two holder types from each
 * entry's type. A tap either offers a rewarded video first, when one is loaded, or goes straight
 * to a progress dialog and a background DownloadTask; the rewarded callbacks start that same
 * download only after a reward. Adapter fields carry the selected entry, the current progress
 * dialog and the cancel flag between the tap, the ad callbacks and the task. A finished download
 * is unzipped into a per-sticker folder, and its name is returned to the calling activity as the
 * result before that activity finishes.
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
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;

import ads.AdManager;
import data.StickerItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own rewarded-video listener, so the ad callbacks below share the selection and
 * dialog fields with the tap handlers.
 */
public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RewardedVideoAdListener {

    /**
     * Created non-cancelable in the constructor; the rewarded-close callback and
     * DownloadTask.onPreExecute dismiss it only while it is added.
     */
    LoadingDialogFragment loadingFragment;
    /**
     * Mixed list of real stickers and "ad" placeholder entries; adapter positions index this list,
     * so a position is not a sticker index.
     */
    List<StickerItem> items = new ArrayList<>();

    Activity activity;
    /**
     * Cleared by the cancel button on the main thread and polled by the download loop on the
     * worker thread; volatile makes that write visible to the loop. onPostExecute sets it back to
     * true so the next download can run.
     */
    volatile boolean downloadActive = true;
    /**
     * Position of the tapped row, read again by showDownloadDialog and onPostExecute for the pack
     * name.
     */
    int selectedIndex;
    /**
     * Both are replaced on each showDownloadDialog call, and each DownloadTask takes the values
     * current at its construction, so showDownloadDialog must run before the task is built.
     */
    private TextView progressText;
    private Dialog progressDialog;
    /**
     * Tapped entry kept for onRewardedVideoAdClosed, which starts its download after the rewarded
     * ad.
     */
    private StickerItem selectedItem;

    /**
     * Ad container inside the most recently built progress dialog.
     */
    private LinearLayout dialogAdLayout;

    public StickerAdapter(Activity activity, List<StickerItem> stickers) {
        Log.e("asdsakjhdjsakd", " --- ww");
        List<StickerItem> newList = new ArrayList<>();

        // Insert an ad placeholder every adInterval stickers, or one at the end for short lists
        if (stickers.size() > MyApplication.adInterval) {
            // With adInterval 3 and seven stickers s0..s6 this yields s0 s1 s2 ad s3 s4 s5 ad s6:
            // an ad goes before each index that is a multiple of the interval, except index 0
            // because the list is still empty then. No ad follows the final sticker.
            for (int i = 0; i < stickers.size(); i++) {
                if (newList.size() != 0 && i % MyApplication.adInterval == 0) {
                    StickerItem adItem = new StickerItem();
                    adItem.type = "ad";
                    newList.add(adItem);
                }
                newList.add(stickers.get(i));
            }

        } else {
            // With adInterval 3 and two stickers the list is s0 s1 ad; an empty input gives a list
            // holding only the ad row.
            newList.addAll(stickers);
            StickerItem adItem = new StickerItem();
            adItem.type = "ad";
            newList.add(adItem);
        }


        items.clear();
        items.addAll(newList);

        this.activity = activity;

        // Registers this adapter as the rewarded-ad listener so the callbacks below receive the
        // first ad's events.
        AdManager.loadAdWithListener(activity, this);


        loadingFragment = new LoadingDialogFragment();
        loadingFragment.setCancelable(false);
    }

    @Override
    public final void onRewardedVideoAdLoaded() {

    }

    /**
     * Returns 0 for ad placeholders and 1 for stickers; onCreateViewHolder switches on these same
     * two values, so they must stay in step. The type match ignores case.
     */
    @Override
    public final int getItemViewType(int position) {
        if (items.get(position).type.equalsIgnoreCase("ad")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.google_nativebanner_recycleview, viewGroup, false);
                viewHolder = new AdViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_sticker, viewGroup, false);
                viewHolder = new StickerViewHolder(view);
                break;
            default:
                return null;
        }
        view.setTag(viewHolder);

        return viewHolder;

    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        boolean isAdRow = holder instanceof AdViewHolder;
        Log.e("sadshjdkjshdajs", " --- " + isAdRow + " posss- > " + position);
        if (holder instanceof AdViewHolder) {

            try {
                AdViewHolder adHolder = (AdViewHolder) holder;

                // When no native ad is available the row shows only its fallback text and returns
                // before any ad view is touched.
                UnifiedNativeAd nativeAd = AdManager.getNativeAd();
                if (nativeAd == null) {
                    adHolder.mainLayout.setVisibility(View.GONE);
                    adHolder.adText.setVisibility(View.VISIBLE);
                    return;
                } else {
                    adHolder.mainLayout.setVisibility(View.VISIBLE);
                    adHolder.adText.setVisibility(View.GONE);
                }
                // Asset views are registered again on the same ad view before they are filled.
                UnifiedNativeAdView containerNative = adHolder.adView;
                containerNative.setMediaView(containerNative.findViewById(R.id.ad_media));
                containerNative.setHeadlineView(containerNative.findViewById(R.id.ad_headline));
                containerNative.setBodyView(containerNative.findViewById(R.id.ad_body));
                containerNative.setCallToActionView(containerNative.findViewById(R.id.ad_call_to_action));
                containerNative.setIconView(containerNative.findViewById(R.id.ad_app_icon));
                containerNative.setPriceView(containerNative.findViewById(R.id.ad_price));
                containerNative.setStarRatingView(containerNative.findViewById(R.id.ad_stars));
                containerNative.setStoreView(containerNative.findViewById(R.id.ad_store));
                containerNative.setAdvertiserView(containerNative.findViewById(R.id.ad_advertiser));

                ((TextView) containerNative.getHeadlineView()).setText(nativeAd.getHeadline());

                // Each optional asset is hidden when the ad lacks it: most use INVISIBLE, which
                // keeps their space in the layout, while the icon uses GONE and collapses.
                if (nativeAd.getBody() == null) {
                    containerNative.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    containerNative.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) containerNative.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    containerNative.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    containerNative.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) containerNative.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                if (nativeAd.getIcon() == null) {
                    containerNative.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) containerNative.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    containerNative.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    containerNative.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    containerNative.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) containerNative.getPriceView()).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    containerNative.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    containerNative.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) containerNative.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    containerNative.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) containerNative.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    containerNative.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    containerNative.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) containerNative.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    containerNative.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Hands the ad object to the view once all asset views are filled.
                containerNative.setNativeAd(nativeAd);

                VideoController vc = nativeAd.getVideoController();

                // Video callbacks are attached only when the ad carries video; the end handler
                // just defers to the default.
                if (vc.hasVideoContent()) {
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public final void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                }

                try {
                    // Hides the fallback text inside the ad view; a failure here is logged without
                    // undoing the binding above.
                    containerNative.findViewById(R.id.ad_nativeTxt).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                // Any exception while binding an ad row is logged, leaving the row as far as it
                // got.
                e.printStackTrace();
            }
            return;
        }

        // Sticker rows load their thumbnail through Glide with full disk caching, so a row bound
        // again can be served from cache.
        Glide.with(activity).load(items.get(position).imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(((StickerViewHolder) holder).stickerImage);
        ((StickerViewHolder) holder).stickerName.setText(items.get(position).getName());
        // The listener captures this bind's position, which indexes the mixed list including ad
        // rows.
        holder.itemView.setOnClickListener(v -> {
            showStickerDialog(position, v);
        });

    }

    /**
     * Records the tapped entry, then branches: with a rewarded ad loaded it shows a confirm
     * dialog, otherwise it starts the download at once.
     */
    private void showStickerDialog(int position, View v) {

        selectedIndex = position;
        selectedItem = items.get(position);

        if (MyApplication.rewardedAd.isLoaded()) {
            Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_rander);

            LinearLayout adLayout = dialog.findViewById(R.id.nativeAdll);

            AdManager.loadNativeAd(activity, adLayout, true);
            TextView DialogTitle = dialog.findViewById(R.id.txtTitle);
            TextView DialogMsg = dialog.findViewById(R.id.txtMsg);
            DialogTitle.setText("Premium Stickers");
            DialogMsg.setText("Please Watch full video ad to use this Sticker");
            RelativeLayout watchBt = dialog.findViewById(R.id.rl_watch);
            RelativeLayout cancelBt = dialog.findViewById(R.id.rl_cancel);

            cancelBt.setOnClickListener(view -> dismissDialog(dialog, view));

            // Watch hands off to onWatchAdClick; cancel only closes the dialog and leaves the
            // selection fields set.
            watchBt.setOnClickListener(view -> onWatchAdClick(dialog, adLayout, view));

            dialog.show();
        } else {

            // showDownloadDialog must come first: it assigns progressText and progressDialog,
            // which the task below captures. The file path is the download directory joined
            // directly with the sticker name.
            showDownloadDialog();
            String downloadDirectory = FilePaths.getDownloadDirectory(activity);
            String downloadFileName = selectedItem.getName();
            AdManager.loadNativeAd(activity, dialogAdLayout, true);

            DownloadTask downloadTask = new DownloadTask(selectedItem.downloadUrl, downloadDirectory + downloadFileName, progressText, selectedItem.size, progressDialog);
            // The task shows the dialog in onPreExecute and downloads on a background thread.
            downloadTask.execute(new String[0]);
        }

    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Checks isLoaded again because the ad's state may change while the confirm dialog is open; if
     * none is ready it falls back to the same direct download as showStickerDialog. When the ad is
     * shown, the download waits for onRewarded and then onRewardedVideoAdClosed.
     */
    private void onWatchAdClick(Dialog dialog, LinearLayout adLayout, View view) {
        dialog.dismiss();
        if (MyApplication.rewardedAd.isLoaded()) {
            MyApplication.rewardedAd.show();
        } else {

            showDownloadDialog();
            String downloadDirectory = FilePaths.getDownloadDirectory(activity);
            String downloadFileName = selectedItem.getName();

            AdManager.loadNativeAd(activity, adLayout, true);

            DownloadTask downloadTask = new DownloadTask(selectedItem.downloadUrl, downloadDirectory + downloadFileName, progressText, selectedItem.size, progressDialog);
            downloadTask.execute(new String[0]);
        }
    }


    /**
     * Only raises the stop flag and closes the dialog; the worker finishes its current read,
     * leaves the loop, and onPostExecute deletes the partial file and resets the flag.
     */
    private void onCancelClick(View v) {
        downloadActive = false;
        progressDialog.cancel();
    }

    /**
     * Builds a fresh, non-cancelable progress dialog for the selected entry without showing it;
     * DownloadTask.onPreExecute shows it. The title is read from items at selectedIndex, so that
     * index must be set before this call.
     */
    private void showDownloadDialog() {
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_download_sticker);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(false);

        // dialogAdLayout and the adLayout below both look up the same id in this dialog.
        dialogAdLayout = progressDialog.findViewById(R.id.nativeAdll);

        LottieAnimationView animation = progressDialog.findViewById(R.id.iv_Loading);
        animation.setAnimation("loading.json");
        animation.playAnimation();
        progressDialog.setCancelable(false);
        ((TextView) progressDialog.findViewById(R.id.tv_effect_name)).setText((items.get(selectedIndex)).getName());
        progressText = progressDialog.findViewById(R.id.download_progress);
        LinearLayout adLayout = progressDialog.findViewById(R.id.nativeAdll);
        AdManager.loadNativeAd(activity, adLayout, true);

        progressDialog.findViewById(R.id.bt_cancel).setOnClickListener(v -> onCancelClick(v));
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }


    /**
     * Opened, started, completed and load-failure callbacks all clear resumeDownload, and only
     * onRewarded sets it. The download therefore starts on close only if onRewarded is the last of
     * these to run before the ad closes.
     */
    @Override
    public final void onRewardedVideoAdOpened() {
        resumeDownload = false;

    }

    @Override
    public final void onRewardedVideoStarted() {
        resumeDownload = false;

    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
        resumeDownload = false;

    }

    @Override
    public final void onRewardedVideoAdClosed() {
        // Loads the next rewarded ad with this adapter as listener before handling the outcome, so
        // a later tap can find one loaded.
        AdManager.loadAdWithListener(activity, this);
        // Start the download only if the reward was granted before the ad closed
        if (resumeDownload) {
            try {
                if (loadingFragment != null && loadingFragment.isAdded()) {
                    loadingFragment.dismiss();
                }

                // Same ordering as showStickerDialog: the dialog fields are set before the task
                // captures them.
                showDownloadDialog();
                String downloadDirectory = FilePaths.getDownloadDirectory(activity);
                String downloadFileName = selectedItem.getName();
                AdManager.loadNativeAd(activity, dialogAdLayout, true);

                DownloadTask downloadTask = new DownloadTask(selectedItem.downloadUrl, downloadDirectory + downloadFileName, progressText, selectedItem.size, progressDialog);
                downloadTask.execute(new String[0]);

            } catch (Exception e) {
                // Any exception while starting the download is logged and swallowed.
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
        resumeDownload = false;

    }

    @Override
    public final void onRewardedVideoCompleted() {
        resumeDownload = false;
    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        resumeDownload = true;
    }

    /**
     * Set by onRewarded and read once the ad closes.
     */
    private boolean resumeDownload = false;

    /**
     * Resolves both paths canonically, which removes .. segments and follows links, then requires
     * the target to start with the base plus a separator. For base /data/dl, /data/dl/a.zip
     * passes, /data/dl2/a.zip fails since it lacks the /data/dl/ prefix, and /data/dl itself
     * fails. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Raw AsyncTask holding the adapter through its inner-class reference, hence the lint
     * suppression; it reads downloadActive, activity, items and selectedIndex from the adapter.
     */
    @SuppressLint("StaticFieldLeak")
    final class DownloadTask extends AsyncTask {
        /**
         * Values captured at construction; progressText and dialog stay tied to the dialog that
         * existed then.
         */
        String filePath;
        /**
         * Expected byte count from the sticker item, used as the 100% mark.
         */
        int totalSize;
        TextView progressText;
        Dialog dialog;
        String url;

        DownloadTask(String url, String filePath, TextView progressText, int totalSize, Dialog dialog) {
            this.filePath = filePath;
            this.url = url;
            this.progressText = progressText;
            this.totalSize = totalSize;
            this.dialog = dialog;
        }

        /**
         * Streams the URL into filePath in 1024-byte chunks and always returns null; the outcome
         * is judged later from whether the file exists and from downloadActive.
         */
        private String downloadFile() {
            long total = 0;
            try {
                // Refuses to write outside the download directory; returning before any file is
                // created lets onPostExecute treat it as a failure.
                if (!isInsideDirectory(FilePaths.getDownloadDirectory(activity), filePath)) {
                    return null;
                }
                URL downloadUrl = new URL(url);
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                connection.getContentLength();
                InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                byte[] data = new byte[1024];
                OutputStream output = new FileOutputStream(filePath);
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    // Stop when the user cancelled the download
                    if (!downloadActive) {
                        break;
                    }
                    total += count;
                    // Percent is 100 * total / totalSize in long arithmetic; 512000 bytes of a
                    // 1024000 size gives 50. The value can pass 100 when the file is larger than
                    // totalSize, and a zero totalSize makes the division throw, which lands in the
                    // catch.
                    publishProgress(new String[]{"" + ((int) ((100 * total) / totalSize))});
                    output.write(data, 0, count);
                }
                // A cancelled loop also reaches here, so the partial file is closed and left for
                // onPostExecute to delete.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Any failure removes the partial file, so onPostExecute finds no file and takes
                // its failure branch.
                new File(filePath).delete();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return downloadFile();
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {

            try {
                // The varargs array is the String[] built in downloadFile, so the cast holds; "57"
                // shows as (57%), while 130 is clamped to (100%).
                if (Integer.parseInt(((String[]) progress)[0]) <= 100) {
                    progressText.setText("Downloading Pack...(" + Integer.parseInt(((String[]) progress)[0]) + "%)");
                } else {
                    progressText.setText("Downloading Pack...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parsed again outside the try for the log line.
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(((String[]) progress)[0]));
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread. The path check repeats the worker's and closes the dialog
            // when the file was never written.
            if (!isInsideDirectory(FilePaths.getDownloadDirectory(activity), filePath)) {
                dialog.dismiss();
                return;
            }
            File file = new File(filePath);
            // A missing file means the worker failed or was refused; a cleared flag means the user
            // cancelled.
            if (!file.exists() || !downloadActive) {
                // Cancelled download: reset state and remove the partial file
                if (new File(filePath).exists()) {
                    downloadActive = true;
                    progressText.setText("Downloading Pack...(0%)");
                    progressText.setText("0 %");
                    new File(filePath).delete();
                    dialog.dismiss();
                    return;
                }
                // No file left (the download failed): reset state and close the dialog too
                downloadActive = true;
                dialog.dismiss();
                return;
            }
            try {
                String unzipFileDirectory = FilePaths.getStickerDirectory(activity);
                // Each pack unzips into its own folder, such as the sticker directory plus
                // "hearts" plus a separator; the check rejects names that resolve outside the
                // sticker directory and deletes the zip.
                String unzipTarget = unzipFileDirectory + items.get(selectedIndex).getName() + File.separator;
                if (!isInsideDirectory(unzipFileDirectory, unzipTarget)) {
                    new File(filePath).delete();
                    dialog.dismiss();
                    return;
                }
                FileZipUtils.unzipFile(filePath, unzipTarget);
                // The zip is removed after extraction; the delete result is only logged.
                boolean isDeleted = new File(filePath).delete();
                Log.d("DELETED ", " " + isDeleted);
                dialog.dismiss();
                Intent intent = new Intent();
                // The pack name goes back to the caller under the "result" extra, and finishing
                // the activity ends the flow.
                intent.putExtra("result", items.get(selectedIndex).getName());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Error e) {
                // Only Error subclasses reach this handler; an Exception from the steps above is
                // not caught here.
                Log.e("IOEXCEPTION: ", e.toString());
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Clears the loading fragment, then shows the progress dialog prepared by
            // showDownloadDialog, all before the background work begins.
            if (loadingFragment != null && loadingFragment.isAdded()) {
                loadingFragment.dismiss();
            }
            dialog.show();
        }
    }

    /**
     * Holds the thumbnail and name views of a sticker row.
     */
    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        TextView stickerName;

        StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.effectItem);
            stickerName = itemView.findViewById(R.id.stickerName);
        }
    }

    /**
     * Looks up the ad row's views once and registers each asset view on the native ad view;
     * mainLayout and adText switch between the ad and its fallback text.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private TextView adText;
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);

            adText = view.findViewById(R.id.ad_nativeTxt);
            mainLayout = view.findViewById(R.id.relMain);

            adView = view.findViewById(R.id.ad_view);

            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

}
