/*
 * Shows a list of downloadable songs from a server, keeps that list cached, and hands a chosen
 * song's local file path to a listener. onCreateView either posts a request for a fresh list (when
 * a refresh is due and Wi-Fi is on) or reads the cached JSON. loadItems turns that JSON into song
 * rows with ad placeholders mixed in, then builds the adapter. Tapping a song whose file is
 * already on disk selects it at once. Otherwise a rewarded video ad is offered, and its callbacks,
 * through flags shared with the tap handlers, decide when a DownloadTask writes the file into the
 * online music directory and passes its path on with a mode of 0 or 1.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;

import ads.AdManager;

import data.ExportSettings;

import nl.changer.audiowife.AudioWife;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineMusicFragment extends Fragment {

    /**
     * Receives the absolute path of a song file on disk and a mode: 0 when the row body started
     * the selection, 1 when the play/pause area did.
     */
    public interface MusicSelectListener {
        void onMusicSelected(String path, int mode);
    }

    /**
     * Binds song and ad rows and drives the tap, ad and download sequence. It is both the list
     * adapter and the rewarded ad's listener, so the ad callbacks read and write the same flags
     * and pendingPosition that the tap handlers set.
     */
    public final class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> implements RewardedVideoAdListener {

        /**
         * Holds the views of both row kinds, the song row and the ad area; onBindViewHolder shows
         * one and hides the other.
         */
        public final class MusicViewHolder extends RecyclerView.ViewHolder {
            LinearLayout main;
            ImageView music;
            ImageView musicPause;
            RelativeLayout playPause;
            ImageView play;
            TextView musicName;
            TextView musicDuration;
            RelativeLayout row;

            LinearLayout adLayout;
            TextView adSpace;

            public MusicViewHolder(View view) {
                super(view);
                this.main = view.findViewById(R.id.rl_main);
                this.play = view.findViewById(R.id.iv_play);
                this.music = view.findViewById(R.id.iv_music);
                this.playPause = view.findViewById(R.id.playpauese);
                this.musicPause = view.findViewById(R.id.iv_music_pause);
                this.musicName = view.findViewById(R.id.tv_musicname);
                this.musicDuration = view.findViewById(R.id.tv_musicduaration);
                this.row = view.findViewById(R.id.relRow);

                this.adLayout = view.findViewById(R.id.llAd);
                this.adSpace = view.findViewById(R.id.txtSpaceForAd);
            }
        }

        /**
         * Streams one song to disk off the main thread, shows percent progress in the given
         * dialog, and hands the file to the listener when it ends well. It reads the adapter's
         * downloadActive flag, which the dialog's cancel button clears, and sets it back once the
         * task is over.
         */
        final class DownloadTask  extends AsyncTask {
            String url;
            TextView progressText;
            Dialog dialog;
            String path;
            /**
             * Expected size in bytes from the song list; it is used only to turn bytes read into a
             * percentage.
             */
            int fileSize;

            DownloadTask(String url, String path, TextView progressText, int fileSize, Dialog dialog) {
                this.path = path;
                this.url = url;
                this.progressText = progressText;
                this.fileSize = fileSize;
                this.dialog = dialog;
            }

            @Override
            protected final Object doInBackground(Object[] params) {
                try {
                    // The target must resolve inside the online music directory, or nothing is
                    // fetched and onPostExecute takes its cleanup branch.
                    File baseDir = new File(FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity));
                    String basePath = baseDir.getCanonicalPath();
                    // The trailing separator stops a sibling folder whose name merely begins with
                    // the same text from passing the prefix test below.
                    if (!basePath.endsWith(File.separator)) {
                        basePath = basePath + File.separator;
                    }
                    if (!new File(this.path).getCanonicalPath().startsWith(basePath)) {
                        Log.e("Error: ", "Invalid music file name: " + this.path);
                        return null;
                    }
                    URL url = new URL(this.url);
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    // The stream is read through an 8 KB buffer, and each write to the file is at
                    // most 1024 bytes.
                    InputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                    FileOutputStream fileOutputStream = new FileOutputStream(this.path);
                    byte[] buffer = new byte[1024];
                    long downloaded = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        // The loop ends at end of stream or once cancel has cleared
                        // downloadActive. Either way the bytes written so far are flushed and
                        // closed, and onPostExecute decides whether the file is kept.
                        if (read == -1 || !downloadActive) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            bufferedInputStream.close();
                            break;
                        } else {
                            downloaded += read;
                            // A size of 0 gives no percentage, but the file is still fetched.
                            if (this.fileSize > 0) {
                                // The product is a long, so large files do not overflow before the
                                // division: 500,000 of 2,000,000 bytes gives 25. The value passes
                                // 100 when more bytes arrive than assetSize states, and
                                // onProgressUpdate caps the text at 100.
                                publishProgress(new String[]{"" + ((int) ((100 * downloaded) / this.fileSize))});
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                    }
                } catch (Exception e) {
                    // A broken download is no song: onPostExecute drops its part file as on cancel.
                    downloadActive = false;
                    Log.e("Error: ", "" + e.getMessage());
                }
                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                // Success needs both a file on disk and downloadActive still set. A cancelled or
                // failed download therefore lands in the else branch even though a part file
                // exists.
                if (new File(this.path).exists() && downloadActive) {
                    try {
                        this.dialog.dismiss();
                        File file = new File(FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity));
                        file.mkdirs();
                        // The path is rebuilt from the adapter's currentFileName, and the mode is
                        // the one set by the tap that started this download.
                        File internalMediaFile = new File(file, MusicAdapter.this.currentFileName.replaceAll(" ", ""));
                        OnlineMusicFragment.this.listener.onMusicSelected(internalMediaFile.getAbsolutePath(), MusicAdapter.this.mode);
                    } catch (Error e) {
                        Log.e("IOEXCEPTION: ", e.toString());
                    }
                } else {
                    // Sets the shared flag back so the next download is not stopped at its first
                    // read, then deletes the part file and closes the dialog.
                    downloadActive = true;
                    this.progressText.setText("Download Music...(0%)");
                    this.progressText.setText("0 %");
                    new File(this.path).delete();
                    this.dialog.dismiss();
                }
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                this.dialog.show();
            }

            @Override
            protected final void onProgressUpdate(Object[] values) {
                // publishProgress is given a String array, so values arrive as that array with the
                // percent as text in slot 0.
                String[] progress = (String[]) values;
                try {
                    // Values above 100 are shown as 100.
                    if (Integer.parseInt(progress[0]) <= 100) {
                        this.progressText.setText("Download Music...(" + Integer.parseInt(progress[0]) + "%)");
                    } else {
                        this.progressText.setText("Download Music...(100%)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(progress[0]));
            }
        }

        /**
         * The song's title with its spaces removed plus ".mp3", set by each tap. It names the file
         * on disk and the download dialog, and it is read again when a download ends.
         */
        String currentFileName;
        /**
         * 0 after a tap on the row body and 1 after a tap on the play/pause area; it is passed to
         * the listener once a download succeeds.
         */
        int mode;
        private Dialog downloadDialog;
        private TextView progressText;
        /**
         * The row last tapped through its body. It starts at 0, and the play/pause area of any
         * other row does nothing.
         */
        int selectedPosition = 0;
        boolean adOpen = false;
        /**
         * Set by onRewarded and onRewardedVideoCompleted. When the ad closes with it set, the song
         * at pendingPosition is downloaded.
         */
        boolean downloadPending = false;
        /**
         * Set when the user chose to watch but no ad was loaded yet; onRewardedVideoAdLoaded then
         * shows the ad as soon as it arrives.
         */
        boolean waitingForAd = false;
        /**
         * True while the loading dialog waits for the ad. If that load fails,
         * onRewardedVideoAdFailedToLoad starts the download instead.
         */
        boolean loadingShown = false;
        /**
         * Set after a failed ad load, so the next watch tap downloads at once instead of waiting
         * for an ad.
         */
        boolean readyToDownload = false;
        boolean premiumReady = false;
        private RewardedVideoAd rewardedAd;
        LoadingDialogFragment loadingDialog;
        /**
         * Shared by every DownloadTask. The cancel button or a failed download clears it, and
         * onPostExecute's cleanup branch sets it again.
         */
        boolean downloadActive = true;
        /**
         * The row whose song the ad callbacks download, since they run later and receive no
         * position.
         */
        private int pendingPosition;

        /**
         * The rewarded ad starts loading as soon as the adapter exists, so it may be ready by the
         * first tap. The loading dialog is made non-cancellable, so back presses and outside taps
         * do not close it.
         */
        MusicAdapter() {
            this.rewardedAd = MobileAds.getRewardedVideoAdInstance(OnlineMusicFragment.this.activity);
            this.rewardedAd.setRewardedVideoAdListener(this);
            loadRewardedAd();
            this.loadingDialog = new LoadingDialogFragment();
            this.loadingDialog.setCancelable(false);
        }

        @Override
        public final MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(MusicViewHolder musicViewHolder, int position) {
            // Ad rows carry only the type "ad". They hide the song row and fill the ad area only
            // when AdManager already holds a native ad.
            if (OnlineMusicFragment.this.musicItems.get(position).type.equalsIgnoreCase("ad")) {
                musicViewHolder.adLayout.setVisibility(View.GONE);
                musicViewHolder.row.setVisibility(View.GONE);
                musicViewHolder.adSpace.setVisibility(View.VISIBLE);
                if (AdManager.getNativeAd() == null) {
                    musicViewHolder.adLayout.setVisibility(View.GONE);
                } else {
                    AdManager.loadNativeAd(OnlineMusicFragment.this.getActivity(), musicViewHolder.adLayout, false);
                    musicViewHolder.adLayout.setVisibility(View.VISIBLE);
                }
            } else {
                musicViewHolder.adSpace.setVisibility(View.GONE);
                musicViewHolder.adLayout.setVisibility(View.GONE);
                musicViewHolder.row.setVisibility(View.VISIBLE);
                musicViewHolder.musicName.setText(OnlineMusicFragment.this.musicItems.get(position).title + ".mp3");
                musicViewHolder.musicDuration.setText("( " + OnlineMusicFragment.this.musicItems.get(position).duration + " )");
            }
            // Both click listeners are set on every row kind and capture the bound position.
            musicViewHolder.playPause.setOnClickListener(view -> onDownloadClicked(position, view));
            musicViewHolder.main.setOnClickListener(view -> onPlayClicked(position, view));
        }

        @Override
        public final int getItemCount() {
            return OnlineMusicFragment.this.musicItems.size();
        }

        /**
         * Acts only on the row last selected through onPlayClicked. A file already on disk is
         * passed on at once with mode 1. Otherwise the preview player is stopped and the premium
         * dialog is shown whether or not a rewarded ad is loaded, with mode 1 kept for the later
         * download.
         */
        private void onDownloadClicked(int position, View view) {
            if (this.selectedPosition == position) {
                File file = new File(FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity));
                file.mkdirs();
                this.currentFileName = OnlineMusicFragment.this.musicItems.get(position).title.replaceAll(" ", "") + ".mp3";
                File internalMediaFile = new File(file, this.currentFileName);
                if (internalMediaFile.exists()) {
                    OnlineMusicFragment.this.listener.onMusicSelected(internalMediaFile.getAbsolutePath(), 1);
                    return;
                }
                AudioWife.getInstance().pause();
                AudioWife.getInstance().release();
                this.pendingPosition = position;

                mode = 1;
                Dialog dialog = new Dialog(OnlineMusicFragment.this.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rander);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                TextView textView = dialog.findViewById(R.id.txtTitle);
                ((TextView) dialog.findViewById(R.id.txtMsg)).setText("Please Watch full video ad to use this Music");
                textView.setText("Premium Music");
                LinearLayout nativeAdLayout = dialog.findViewById(R.id.nativeAdll);
                AdManager.loadNativeAd(OnlineMusicFragment.this.getActivity(), nativeAdLayout, true);
                RelativeLayout cancelButton = dialog.findViewById(R.id.rl_cancel);
                RelativeLayout watchButton = dialog.findViewById(R.id.rl_watch);
                cancelButton.setOnClickListener(view2 -> onDismissDialog(dialog, view2));
                watchButton.setOnClickListener(view2 -> onWatchAdForDownload(dialog, position, view2));
                dialog.show();
            }
        }

        /**
         * Marks the row as selected and, when its file is already on disk, passes it on with mode
         * 0. Otherwise the preview player is stopped. With no loaded rewarded ad the download
         * starts right away; with one, the premium dialog lets the user watch it or cancel. Every
         * path rebinds the rows through notifyDataSetChanged.
         */
        private void onPlayClicked(int position, View view) {
            this.selectedPosition = position;
            File file = new File(FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity));
            file.mkdirs();
            this.currentFileName = OnlineMusicFragment.this.musicItems.get(position).title.replaceAll(" ", "") + ".mp3";
            File internalMediaFile = new File(file, this.currentFileName);
            if (internalMediaFile.exists()) {
                OnlineMusicFragment.this.listener.onMusicSelected(internalMediaFile.getAbsolutePath(), 0);
                notifyDataSetChanged();
                return;
            }
            AudioWife.getInstance().pause();
            AudioWife.getInstance().release();
            this.pendingPosition = position;
            this.mode = 0;
            // With no ad ready there is no gate, and the song downloads without the dialog.
            if (this.rewardedAd == null || !this.rewardedAd.isLoaded()) {
                startDownload(position);
                notifyDataSetChanged();
                return;
            }
            Dialog dialog = new Dialog(OnlineMusicFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rander);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView textView = dialog.findViewById(R.id.txtTitle);
            ((TextView) dialog.findViewById(R.id.txtMsg)).setText("Please Watch full video ad to use this Music");
            textView.setText("Premium Music");
            LinearLayout nativeAdLayout = dialog.findViewById(R.id.nativeAdll);
            AdManager.loadNativeAd(OnlineMusicFragment.this.getActivity(), nativeAdLayout, true);
            RelativeLayout cancelButton = dialog.findViewById(R.id.rl_cancel);
            RelativeLayout watchButton = dialog.findViewById(R.id.rl_watch);
            cancelButton.setOnClickListener(view2 -> onCancelDialogClicked(dialog, view2));
            watchButton.setOnClickListener(view2 -> onWatchAdClicked(dialog, position, view2));
            dialog.show();
            notifyDataSetChanged();
        }

        private void onDismissDialog(Dialog dialog, View view) {
            dialog.dismiss();
        }

        /**
         * With an ad loaded, it is shown and the download waits for onRewardedVideoAdClosed.
         * Without one, an earlier load failure (readyToDownload) downloads at once. Otherwise the
         * loading dialog waits for the ad's next load result.
         */
        private void onWatchAdForDownload(Dialog dialog, int position, View view) {
            dialog.dismiss();
            if (this.rewardedAd.isLoaded()) {
                this.rewardedAd.show();
                return;
            }
            waitingForAd = true;
            if (this.readyToDownload) {
                this.readyToDownload = false;
                showDownloadDialog();
                String directory = FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity);
                String fileName = this.currentFileName.replaceAll(" ", "");
                // The path joins the directory string and the file name directly; DownloadTask
                // refuses it when it resolves outside that directory.
                new DownloadTask(OnlineMusicFragment.this.musicItems.get(position).assetUrl, directory + fileName, this.progressText, OnlineMusicFragment.this.musicItems.get(position).assetSize, this.downloadDialog).execute(new String[0]);
                return;
            }
            this.loadingDialog.show(OnlineMusicFragment.this.activity.getFragmentManager(), "");
            this.loadingShown = true;
        }

        /**
         * Takes the same steps as onWatchAdForDownload, but its direct download goes through
         * startDownload.
         */
        private void onWatchAdClicked(Dialog dialog, int position, View view) {
            dialog.dismiss();
            if (this.rewardedAd.isLoaded()) {
                this.rewardedAd.show();
                return;
            }
            this.waitingForAd = true;
            if (this.readyToDownload) {
                this.readyToDownload = false;
                startDownload(position);
                return;
            }
            this.loadingDialog.show(OnlineMusicFragment.this.activity.getFragmentManager(), "");
            this.loadingShown = true;
        }

        /**
         * showDownloadDialog must run first, because the task takes the dialog and the progress
         * text from the fields it sets.
         */
        private void startDownload(int position) {
            showDownloadDialog();
            new DownloadTask(OnlineMusicFragment.this.musicItems.get(position).assetUrl, FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity) + this.currentFileName.replaceAll(" ", ""), this.progressText, OnlineMusicFragment.this.musicItems.get(position).assetSize, this.downloadDialog).execute(new String[0]);
        }

        /**
         * Builds a new dialog for each download and replaces downloadDialog and progressText, so
         * these fields always point at the latest download's views.
         */
        private void showDownloadDialog() {
            this.downloadDialog = new Dialog(OnlineMusicFragment.this.activity);
            this.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.downloadDialog.setContentView(R.layout.dialog_download);
            this.downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.downloadDialog.setCanceledOnTouchOutside(false);
            this.downloadDialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = this.downloadDialog.findViewById(R.id.iv_Loading);
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.playAnimation();
            LinearLayout nativeAdLayout = this.downloadDialog.findViewById(R.id.nativeAdll);
            AdManager.loadNativeAd(OnlineMusicFragment.this.activity, nativeAdLayout, true);
            ((TextView) this.downloadDialog.findViewById(R.id.tv_effect_name)).setText(this.currentFileName);
            ((TextView) this.downloadDialog.findViewById(R.id.tv_dialog_title)).setText("Download Music...");
            ((TextView) this.downloadDialog.findViewById(R.id.download_progress)).setText("Download Music...");
            this.progressText = this.downloadDialog.findViewById(R.id.download_progress);
            this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(view -> onDownloadCancelClicked(view));
        }

        /**
         * Only clears the flag and closes the dialog. The running task stops at its next read, and
         * onPostExecute deletes the part file.
         */
        private void onDownloadCancelClicked(View view) {
            this.downloadActive = false;
            this.downloadDialog.cancel();
        }

        private void onCancelDialogClicked(Dialog dialog, View view) {
            dialog.dismiss();
        }

        /**
         * Called when the adapter is built and again after each ad closes, so that a new ad is
         * ready for the next song.
         */
        private void loadRewardedAd() {
            this.rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
        }

        /**
         * Clears the session flags. If the user tapped watch while no ad was loaded, the loading
         * dialog is closed and the ad is shown at once.
         */
        @Override
        public final void onRewardedVideoAdLoaded() {
            this.adOpen = false;
            this.downloadPending = false;
            this.loadingShown = false;
            this.readyToDownload = false;
            if (this.waitingForAd) {
                this.waitingForAd = false;
                if (this.loadingDialog != null && this.loadingDialog.isAdded()) {
                    this.loadingDialog.dismiss();
                }
                this.rewardedAd.show();
            }
        }

        /**
         * Clears downloadPending when the ad opens, so only a reward during this showing can start
         * the download.
         */
        @Override
        public final void onRewardedVideoAdOpened() {
            this.adOpen = true;
            this.downloadPending = false;
            this.waitingForAd = false;
        }

        /**
         * A failed load lets the song download without an ad. readyToDownload makes the next watch
         * tap download at once, and a user already waiting on the loading dialog gets the song at
         * pendingPosition now.
         */
        @Override
        public final void onRewardedVideoAdFailedToLoad(int errorCode) {
            this.adOpen = false;
            this.downloadPending = false;
            this.waitingForAd = false;
            this.readyToDownload = true;
            if (this.loadingShown) {
                this.loadingShown = false;
                showDownloadDialog();
                String directory = FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity);
                String fileName = this.currentFileName.replaceAll(" ", "");
                new DownloadTask(OnlineMusicFragment.this.musicItems.get(this.pendingPosition).assetUrl, directory + fileName, this.progressText, OnlineMusicFragment.this.musicItems.get(this.pendingPosition).assetSize, this.downloadDialog).execute(new String[0]);
            }
        }

        /**
         * Reloads first, then downloads pendingPosition only if a reward arrived. Closing early
         * leaves downloadPending false, so nothing is fetched.
         */
        @Override
        public final void onRewardedVideoAdClosed() {
            loadRewardedAd();
            this.adOpen = false;
            this.waitingForAd = false;
            this.loadingShown = false;
            this.readyToDownload = false;
            if (this.downloadPending) {
                showDownloadDialog();
                String directory = FilePaths.getOnlineMusicDirectory(OnlineMusicFragment.this.activity);
                String fileName = this.currentFileName.replaceAll(" ", "");
                new DownloadTask(OnlineMusicFragment.this.musicItems.get(this.pendingPosition).assetUrl, directory + fileName, this.progressText, OnlineMusicFragment.this.musicItems.get(this.pendingPosition).assetSize, this.downloadDialog).execute(new String[0]);
            }
        }

        /**
         * Takes the same reset as onRewardedVideoAdOpened and also clears the loading and
         * failed-load flags.
         */
        @Override
        public final void onRewardedVideoStarted() {
            this.adOpen = true;
            this.downloadPending = false;
            this.waitingForAd = false;
            this.loadingShown = false;
            this.readyToDownload = false;
        }

        /**
         * Leaving the app through the ad clears downloadPending, so closing the ad afterwards
         * starts no download.
         */
        @Override
        public final void onRewardedVideoAdLeftApplication() {
            this.adOpen = false;
            this.downloadPending = false;
            this.waitingForAd = false;
            this.loadingShown = false;
            this.readyToDownload = false;
        }

        /**
         * Marks the download to run once the ad is closed.
         */
        @Override
        public final void onRewarded(RewardItem adEvent) {
            this.adOpen = false;
            this.downloadPending = true;
            this.waitingForAd = false;
        }

        @Override
        public final void onRewardedVideoCompleted() {
            this.adOpen = false;
            this.downloadPending = true;
            this.waitingForAd = false;
            this.loadingShown = false;
            this.readyToDownload = false;
        }
    }


    /**
     * Set by the second constructor or, when that constructor was not used, taken from the host
     * activity in onCreateView.
     */
    private MusicSelectListener listener;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The rows the adapter shows, songs and ad placeholders together. loadItems replaces its
     * contents, and the adapter reads it by position.
     */
    private ArrayList<ExportSettings> musicItems = new ArrayList<>();
    private TextView noInternetView;
    /**
     * Set in onCreateView; the adapter and its download code use it for dialogs, paths and ads.
     */
    Activity activity;

    /**
     * Used when the system recreates the fragment; the listener then comes from the host activity.
     */
    public OnlineMusicFragment() {

    }

    @SuppressLint("ValidFragment")
    public OnlineMusicFragment(MusicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_online_music, viewGroup, false);

        this.recyclerView = inflate.findViewById(R.id.gridview);
        this.noInternetView = inflate.findViewById(R.id.noInternet);
        this.progressBar = inflate.findViewById(R.id.onlinProgressbar);

        activity=getActivity();
        // A fragment the system recreates (rotation, restore) has no listener: the host is it.
        if (listener == null) {
            listener = (MusicSelectListener) activity;
        }

        // The network is used only when AppPrefs says a refresh is due and Wi-Fi is connected.
        // Otherwise the cached JSON is shown, or the no-connection view when nothing is cached.
        if (AppPrefs.isRefreshDue(AppPrefs.getLastFetchTime(activity)) && JZUtils.isWifiConnected(activity)) {
            musicItems = new ArrayList<>();
            String packageName = activity.getPackageName();
            StringRequest httpRequest = new StringRequest(Request.Method.POST, MyApplication.apiUrl + "Get_Music", new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    if (json != null && !json.equals("")) {
                        Log.e("onResponsemore", json);
                        try {
                            // A "false" flag from the server keeps the old cache and shows it. Any
                            // other answer replaces the cache before it is shown.
                            if (new JSONObject(json).getString("flag").equalsIgnoreCase("false")) {
                                String cachedJson = AppPrefs.getCachedMusicJson(getActivity());
                                loadItems(cachedJson);
                                return;
                            }
                            AppPrefs.clearMusicCache(activity);
                            AppPrefs.saveMusicJson(activity, json);
                            loadItems(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or lacks the flag, falls back to the
                            // cached list.
                            loadItems(AppPrefs.getCachedMusicJson(activity));
                        }
                    } else {
                        loadItems(AppPrefs.getCachedMusicJson(activity));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("API", error.toString());
                    // Without an answer the cached list, or the no-connection view, is shown.
                    loadItems(AppPrefs.getCachedMusicJson(activity));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("package_name", packageName);
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }
            };
            Volley.newRequestQueue(activity).add(httpRequest);
        } else if (AppPrefs.getCachedMusicJson(activity).equalsIgnoreCase("")) {
            progressBar.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            loadItems(AppPrefs.getCachedMusicJson(activity));
        }
        return inflate;
    }

    /**
     * Turns the JSON's data array into song items, mixes in ad rows and installs a new adapter.
     * Null or empty text shows the no-connection view. A parse error or a missing key is only
     * logged, and no adapter is set.
     */
    private void loadItems(String json) {
        progressBar.setVisibility(View.GONE);
        if (json == null || json.equals("")) {
            noInternetView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray songs = jsonObject.getJSONArray("data");
            musicItems = new ArrayList<>();

            for (int i = 0; i < songs.length(); i++) {
                JSONObject obj = songs.getJSONObject(i);
                ExportSettings data = new ExportSettings();
                data.id = obj.getInt("id");
                data.title = obj.getString("title");
                data.assetUrl = obj.getString("assets");
                data.assetSize = obj.getInt("assets_size");
                data.duration = obj.getString("duration");
                data.type = "audio";
                musicItems.add(data);
            }
            Log.e("dsahdjksahdnja", " --- " + musicItems.size());

            ArrayList<ExportSettings> rows = new ArrayList<>();
            int songCount = musicItems.size();
            // With adInterval 3 and 7 songs: adCount is 2 and rowCount is 9, and the loop below
            // places songs in slots 1–3, 5–7 and 9 and ads in slots 4 and 8. adInterval must be
            // above zero, or this division throws and the catch below leaves the list without an
            // adapter.
            int adCount = musicItems.size() / MyApplication.adInterval;
            int rowCount = songCount + adCount;
            Log.e("Dsadsadjsahda", " total -> " + rowCount);
            // A list of at most adInterval songs, including an empty one, gets a single ad row at
            // its end instead.
            if (musicItems.size() > MyApplication.adInterval) {
                // an ad placeholder follows every adInterval songs
                int count = 1;
                for (int i = 1; i <= rowCount; i++) {
                    // count runs in step with i, so every slot that is a multiple of adInterval +
                    // 1 becomes an ad.
                    if (count % (MyApplication.adInterval + 1) == 0) {
                        ExportSettings adItem = new ExportSettings();
                        adItem.type = "ad";
                        rows.add(adItem);
                    } else {
                        // Songs are taken in order from the front. The number of non-ad slots
                        // equals songCount, so the song list is empty when the loop ends.
                        rows.add(musicItems.get(0));
                        musicItems.remove(0);
                    }
                    count++;
                }
            } else {
                rows.addAll(musicItems);
                ExportSettings adItem = new ExportSettings();
                adItem.type = "ad";
                rows.add(adItem);
            }
            // From here on musicItems holds the mixed rows in display order.
            musicItems.clear();
            musicItems.addAll(rows);
            progressBar.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The adapter is created only here, after activity is set, and its constructor starts
            // loading the rewarded ad.
            recyclerView.setAdapter(new MusicAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
