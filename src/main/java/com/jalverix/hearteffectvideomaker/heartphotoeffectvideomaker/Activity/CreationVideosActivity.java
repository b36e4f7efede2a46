/*
 * Shows the files in the app's DCIM folder as a two-column grid, newest first, with native ad
 * slots mixed into the same list. A tap opens a video for preview, and a long press starts a
 * multi-select that can delete files. onCreate builds `videos` from the folder listing and inserts
 * ad items into it. It then wires click callbacks that read and change `videos`, `selectedVideos`
 * and `selectionMode`. The nested VideoAdapter reads those same outer fields to pick view types
 * and draw selection ticks, so each change to them is followed by notifyDataSetChanged. Deleting
 * rebuilds `videos` from the folder with the same ad placement.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.RecyclerItemClickListener;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import ads.AdManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CreationVideosActivity extends AppCompatActivity {
    LinearLayout emptyLayout;
    ImageView deleteButton;
    ImageView cancelButton;
    VideoAdapter adapter;
    /**
     * Display list holding both video items and ad slots in grid order; adapter positions and
     * click positions index it directly.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Items picked in selection mode; membership is checked by filePath, compared
     * case-insensitively, not by object identity.
     */
    ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * True while the delete and cancel buttons are shown; taps then toggle selection instead of
     * opening a preview.
     */
    boolean selectionMode = false;
    /**
     * Number of direct previews opened since the last interstitial attempt; starts at 0 and is
     * compared with MyApplication.interstitialInterval.
     */
    int previewCount;

    @Override
    public void onBackPressed() {
        // When PreviewVideoActivity has set openDashboardOnBack, the flag is cleared, the
        // dashboard is started and finishAffinity closes the whole task; otherwise only this
        // screen finishes. super.onBackPressed still runs after either branch.
        if (!PreviewVideoActivity.openDashboardOnBack) {
            finish();
        } else {
            PreviewVideoActivity.openDashboardOnBack = false;
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            finishAffinity();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_videos);

        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));
        AdManager.showInterstitial(this, false);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        RecyclerView recyclerView = findViewById(R.id.gridview);
        ImageView imgBack = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btndelete);
        cancelButton = findViewById(R.id.btncancel);
        emptyLayout = findViewById(R.id.tv_no_data);
        // Empty state and both selection buttons start hidden; the listing below decides whether
        // the empty layout becomes visible.
        emptyLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        imgBack.setOnClickListener(this::onBackClicked);

        // A null listFiles means the path is not a readable directory, which falls through to the
        // empty layout.
        File videoDir = StorageFiles.dcimAppDir;
        if (videoDir.listFiles() != null) {
            emptyLayout.setVisibility(View.GONE);
            // No extension filter is applied, so every entry in the folder becomes a "video" item,
            // in newest-first order.
            File[] files = listVideoFiles(videoDir);
            videos = new ArrayList<>();
            try {
                if (files != null) {
                    for (File video : files) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.fileName = video.getName();
                        videoItem.filePath = video.getAbsolutePath();
                        // Size text is computed once here and stored in the item.
                        videoItem.fileSize = formatFileSize(video);
                        videoItem.itemType = "video";
                        videos.add(videoItem);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("sdsdjsaddsa", " ---> " + videos.size());

            // Insert a native ad slot every adInterval items, or one at the end for short lists
            ArrayList<VideoItem> itemsWithAds = new ArrayList<>();
            // Ad slots are interleaved into videos itself. Adapter positions therefore index this
            // one list, and ads take up positions like any item. For example, with adInterval 4
            // and 10 videos, an ad goes before original indices 4 and 8, giving 12 items. With
            // 1 to adInterval videos, a single ad is appended at the end.
            if (videos.size() > MyApplication.adInterval) {
                for (int i = 0; i < videos.size(); i++) {
                    // Checking itemsWithAds.size() keeps an ad from being placed before the first
                    // video when i is 0.
                    if (itemsWithAds.size() != 0) {
                        // The modulo uses the index in the original video list, not the position
                        // in itemsWithAds, so ads fall every adInterval videos.
                        if ((i % MyApplication.adInterval == 0)) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.itemType = "ad";
                            itemsWithAds.add(videoItem);
                        }
                    }
                    itemsWithAds.add(videos.get(i));
                }
            } else if (videos.size() > 0) {
                itemsWithAds.addAll(videos);
                VideoItem videoItem = new VideoItem();
                videoItem.itemType = "ad";
                itemsWithAds.add(videoItem);
            }
            // Contents are copied back into `videos` rather than replacing the reference, so it
            // stays the list the adapter reads.
            videos.clear();
            videos.addAll(itemsWithAds);

            // An empty folder adds no ad slot, so it shows the empty-state layout.
            if (videos.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                adapter = new VideoAdapter(this);
                // Two columns; the span lookup gives ad slots (view type 0) the full width and
                // videos (type 1) one column each, so each ad sits on its own row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (adapter.getItemViewType(position)) {
                            case 0:
                                return 2;
                            case 1:
                                return 1;
                            // getItemViewType returns only 0 or 1, so this branch is not reached.
                            default:
                                return -1;
                        }

                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                // Positions passed to these callbacks index `videos`, including ad slots.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        // Taps on ad slots do nothing.
                        if (videos.get(position).itemType.equalsIgnoreCase("ad")) {
                            return;
                        }
                        // In selection mode a tap toggles the item: if its path is already
                        // selected it is removed, otherwise it is added.
                        if (selectionMode) {
                            Log.e("shdjsahdjsa", " --- " + position + " size -> " + selectedVideos.size());
                            String selectedVideoPath = videos.get(position).filePath;
                            boolean isSelected = false;
                            if (selectedVideos.size() != 0) {
                                for (int indexVideo = 0; indexVideo < selectedVideos.size(); indexVideo++) {
                                    if (selectedVideos.get(indexVideo).filePath.equalsIgnoreCase(selectedVideoPath)) {
                                        isSelected = true;
                                        selectedVideos.remove(indexVideo);
                                        break;
                                    }
                                }
                                if (!isSelected) {
                                    selectedVideos.add(videos.get(position));
                                }
                            } else {
                                selectedVideos.add(videos.get(position));
                            }
                            for (int l = 0; l < selectedVideos.size(); l++) {
                                Log.e("Adsdkjhsjad", " --- " + selectedVideos.get(l).filePath);
                            }
                            // Full redraw so onBindViewHolder shows or hides each tick from the
                            // new selection.
                            adapter.notifyDataSetChanged();
                            // Deselecting the last item ends selection mode and hides both
                            // buttons.
                            if (selectedVideos.size() <= 0) {
                                deleteButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                selectionMode = false;
                            }
                        } else {
                            // With interstitialInterval 3, taps one to three raise the count to 3
                            // and open directly, and the fourth tap resets it to 0 and tries an
                            // interstitial. An ad attempt therefore comes on every (interval +
                            // 1)th preview.
                            if (previewCount == MyApplication.interstitialInterval) {
                                previewCount = 0;
                                // When showInterstitial with true reports the ad as shown, the
                                // preview opens only from onAdClosed. showInterstitial is then
                                // called again with false, as in onCreate.
                                if (AdManager.showInterstitial(CreationVideosActivity.this, true)) {
                                    MyApplication.interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            Intent intent = new Intent(getApplicationContext(), PreviewVideoActivity.class);
                                            // `position` is captured as final, so the item is
                                            // looked up when the ad closes, not when it was
                                            // tapped.
                                            intent.putExtra("filepath", videos.get(position).filePath);
                                            intent.putExtra("backpressed", true);
                                            startActivity(intent);
                                            AdManager.showInterstitial(CreationVideosActivity.this, false);
                                        }
                                    });
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), PreviewVideoActivity.class);
                                    intent.putExtra("filepath", videos.get(position).filePath);
                                    intent.putExtra("backpressed", true);
                                    startActivity(intent);
                                }
                            } else {
                                previewCount++;
                                Intent intent = new Intent(getApplicationContext(), PreviewVideoActivity.class);
                                intent.putExtra("filepath", videos.get(position).filePath);
                                intent.putExtra("backpressed", true);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // A long press on a video starts selection mode with that video selected.
                        if (selectionMode || videos.get(position).itemType.equalsIgnoreCase("ad")) {
                            return;
                        }
                        selectionMode = true;
                        deleteButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        // Reuses the tap path. Selection is empty whenever selection mode starts,
                        // so this adds the pressed video and shows the buttons' purpose at once.
                        onItemClick(position);
                    }
                }));
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Both buttons become visible only after a long press, which needs the grid and its
        // adapter to exist.
        deleteButton.setOnClickListener(this::showDeleteConfirmation);
        cancelButton.setOnClickListener(this::clearSelection);
    }

    /**
     * Leaves selection mode and redraws so every tick is hidden; selectedVideos is replaced by a
     * new empty list rather than cleared.
     */
    private void clearSelection(View view) {
        AdManager.animateView(cancelButton);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectionMode = false;
        selectedVideos = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting. Yes runs deleteSelectedVideos and Cancel just cancels the dialog.
     */
    private void showDeleteConfirmation(View v) {
        AdManager.animateView(deleteButton);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Your video will be deleted permanently.\n\nAre you sure want to Delete ?").setTitle("Confirmation");
        dialogBuilder.setPositiveButton("Yes", (dialog, which) -> deleteSelectedVideos(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // AlertDialog creates its buttons when shown, so their colours can only be set after
        // show().
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Deletes each selected file and then rebuilds the grid from what is left on disk. It ends
     * selection mode and asks the media scanner to rescan the folder.
     */
    private void deleteSelectedVideos(DialogInterface dialog, int which) {
        if (selectedVideos.size() == 0) {
            Toast.makeText(this, "Please Select Video", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < selectedVideos.size(); i++) {
            // Three attempts per file: the stored path, then its canonical path, then
            // Context.deleteFile by bare name, which works in the app's private files directory.
            File fdelete = new File(selectedVideos.get(i).filePath);
            fdelete.delete();
            if (fdelete.exists()) {
                try {
                    fdelete.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fdelete.exists()) {
                    Log.e("jzxvcjbxjv", "file not Deleted :" + selectedVideos.get(i).filePath);
                    getApplicationContext().deleteFile(fdelete.getName());
                }
            }
            Log.e("jzxvcjbxjv", (fdelete.exists() ? "file not Deleted :" : "file Deleted :")
                    + selectedVideos.get(i).filePath);

            // VideoItem does not override equals, so this removes by identity; the list is rebuilt
            // from disk below in any case.
            videos.remove(selectedVideos.get(i));
        }
        selectionMode = false;
        selectedVideos = new ArrayList<>();


        // Same listing and ad placement as onCreate, so the grid matches the files still on disk.
        File videoDir = StorageFiles.dcimAppDir;
        if (videoDir.listFiles() != null) {
            emptyLayout.setVisibility(View.GONE);
            File[] files = listVideoFiles(videoDir);
            // The adapter reads the outer `videos` field on each call, so assigning a new list
            // here is picked up by the notifyDataSetChanged below.
            videos = new ArrayList<>();
            try {
                if (files != null) {

                    for (File video : files) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.fileName = video.getName();
                        videoItem.filePath = video.getAbsolutePath();
                        videoItem.fileSize = formatFileSize(video);
                        videoItem.itemType = "video";
                        videos.add(videoItem);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<VideoItem> itemsWithAds = new ArrayList<>();
            if (videos.size() > MyApplication.adInterval) {
                for (int i = 0; i < videos.size(); i++) {
                    if (itemsWithAds.size() != 0) {
                        if ((i % MyApplication.adInterval == 0)) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.itemType = "ad";
                            itemsWithAds.add(videoItem);
                        }
                    }
                    itemsWithAds.add(videos.get(i));
                }
            } else if (videos.size() > 0) {
                itemsWithAds.addAll(videos);
                VideoItem videoItem = new VideoItem();
                videoItem.itemType = "ad";
                itemsWithAds.add(videoItem);
            }
            videos.clear();
            videos.addAll(itemsWithAds);

            adapter.notifyDataSetChanged();
            // Shows the empty layout once no files remain, since an empty list gets no ad slot.
            emptyLayout.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // INVISIBLE keeps the buttons' layout space, unlike the GONE used elsewhere; they show
        // again on the next long press.
        deleteButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        // The whole folder path is scanned so the media store can drop entries for the deleted
        // files; the callback only logs the result.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoDir.getAbsolutePath()}, null
                , new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }

                });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Returns null when the path is not a directory. Otherwise it returns every entry, sorted
     * newest first by compareByModifiedDate.
     */
    private static File[] listVideoFiles(File filePath) {
        if (filePath.isDirectory()) {
            File[] allFiles = filePath.listFiles();
            Arrays.sort(allFiles, (o1, o2) -> compareByModifiedDate(o1, o2));
            return allFiles;
        }
        return null;
    }

    /**
     * Descending by modification time. For files changed at 100 and 200, compare(100-file,
     * 200-file) is Long.compare(200, 100) = 1, so the 200 file sorts first. Below KITKAT every
     * pair ties, and the stable object sort keeps listFiles order.
     */
    private static int compareByModifiedDate(File o1, File o2) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Long.compare(o2.lastModified(), o1.lastModified()) : 0;
    }

    /**
     * Sizes are shown with the unit appended and no space. Under 1024 bytes the size is shown in
     * bytes, up to 1 MiB in KB, up to 1 GiB in MB and up to 1 TiB in GB. For example, 1536 bytes
     * gives "1.5KB" and 5242880 bytes gives "5.0MB". Anything that is not a regular file gives
     * "Unknown".
     */
    private static String formatFileSize(File file) {
        String stringFormattedLength;
        if (file.isFile()) {
            // The length is held as a double, so small files show as e.g. "512.0Bytes".
            double length = file.length();
            if (length < 1024) {
                stringFormattedLength = String.valueOf(length) + "Bytes";
            } else if (length >= 1024 && length < 1048576) {
                stringFormattedLength = String.valueOf(roundToTwoDecimals(length / 1024)) + "KB";
            } else if (length > 1024 && length < 1073741824) {
                stringFormattedLength = String.valueOf(roundToTwoDecimals(length / 1048576)) + "MB";
            } else if (length > 1024 && length < 1099511627776.0) {
                stringFormattedLength = String.valueOf(roundToTwoDecimals(length / 1073741824)) + "GB";
            } else {
                stringFormattedLength = String.valueOf(roundToTwoDecimals(length / 1099511627776.0)) + "TB";
            }
        } else {
            stringFormattedLength = "Unknown";
        }
        return stringFormattedLength;
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros. DecimalFormat rounds half-even
     * by default. So 1.23456 gives "1.23" and 1.23, and 5.0 gives "5", which parses back to 5.0.
     * On any parse failure the result is 1.0.
     */
    private static double roundToTwoDecimals(double value) {
        double rounded;
        try {
            // A point as the separator whatever the device's language, so that valueOf reads it.
            DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            rounded = Double.valueOf(twoDForm.format(value));
        } catch (Exception e) {
            e.printStackTrace();
            rounded = 1.0;
        }
        return rounded;
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * One grid entry. itemType is "video" or "ad". Ad slots leave the name, path and size null, so
     * code must check itemType before reading filePath, as the click handler does.
     */
    final class VideoItem {
        String fileName;
        String filePath;
        String fileSize;
        String itemType;
    }

    /**
     * Has no list of its own and reads the activity's `videos` and `selectedVideos` directly, so
     * it must be notified after either changes.
     */
    public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;

        VideoAdapter(Context context) {
            this.context = context;
        }

        /**
         * These values match the cases in the span lookup in onCreate: 0 spans both columns and 1
         * takes one.
         */
        final int AD_VIEW_TYPE = 0;
        final int VIDEO_VIEW_TYPE = 1;

        @Override
        public int getItemViewType(int position) {
            // Any itemType other than "ad" is treated as a video.
            String type = videos.get(position).itemType;
            if (type.equalsIgnoreCase("ad")) {
                return AD_VIEW_TYPE;
            } else {
                return VIDEO_VIEW_TYPE;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case AD_VIEW_TYPE:
                    View recyclerViewItem = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.google_nativebanner, parent, false);

                    viewHolder = new AdViewHolder(recyclerViewItem);
                    break;
                case VIDEO_VIEW_TYPE:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_video_creation, parent, false);
                    viewHolder = new VideoViewHolder(view);
                    break;
                default:
                    return null;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Video items bind from their VideoItem, while ad slots and any other type share the
            // native ad binding.
            switch (getItemViewType(position)) {
                case VIDEO_VIEW_TYPE:
                    VideoItem videoItem = videos.get(position);
                    final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                    // Holders are recycled, so the tick is hidden first and then shown only if
                    // this item's path is in selectedVideos.
                    videoHolder.selectIcon.setVisibility(View.GONE);
                    for (int i = 0; i < selectedVideos.size(); i++) {
                        if (selectedVideos.get(i).filePath.equalsIgnoreCase(videoItem.filePath)) {
                            videoHolder.selectIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    // Glide loads straight from the local file path. DiskCacheStrategy.ALL caches
                    // both the source data and the decoded result for later binds.
                    Glide.with(this.context).load(videoItem.filePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(videoHolder.thumbnail);
                    videoHolder.fileNameText.setText(videoItem.fileName);
                    break;
                case AD_VIEW_TYPE:
                    // fall through

                default:

                    AdViewHolder adHolder = (AdViewHolder) holder;

                    // Populates the UnifiedNativeAdView with the loaded native ad.
                    try {
                        // Any exception while binding is caught by the outer catch, which leaves
                        // the slot as it was inflated.
                        UnifiedNativeAd nativeAd = AdManager.getNativeAd();
                        UnifiedNativeAdView adView = adHolder.adView;
                        adView.setMediaView(adView.findViewById(R.id.ad_media));

                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


                        // The headline has its own try, so a failure there still lets the
                        // remaining assets be bound.
                        try {
                            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Missing optional assets are made INVISIBLE and keep their space. The
                        // icon alone uses GONE when absent.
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


                        // This tells the Google Mobile Ads SDK that the native ad view is populated.
                        adView.setNativeAd(nativeAd);

                        // Get the video controller for the ad.
                        VideoController vc = nativeAd.getVideoController();

                        // The lifecycle callback only calls the super method, so video ads need no
                        // extra handling here.
                        if (vc.hasVideoContent()) {
                            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                        }
                        // The placeholder text is hidden only when AdManager.adLoaded is set;
                        // otherwise it stays visible over the slot.
                        if (AdManager.adLoaded) {
                            adHolder.nativeText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }
        }

        @Override
        public int getItemCount() {
            // The count includes ad slots, since they are stored in `videos` like videos.
            return videos.size();
        }

        /**
         * Caches the thumbnail, file name and selection tick views of one grid cell.
         */
        final class VideoViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private TextView fileNameText;
            private ImageView selectIcon;
            private RelativeLayout itemLayout;

            VideoViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.ll_listitem);
                thumbnail = view.findViewById(R.id.squreimageview);
                selectIcon = view.findViewById(R.id.imgSelect);
                fileNameText = view.findViewById(R.id.tv_filename);
            }
        }

        /**
         * Looks up the native ad container and its placeholder text once per holder and registers
         * each asset view with the UnifiedNativeAdView.
         */
        final class AdViewHolder extends RecyclerView.ViewHolder {
            UnifiedNativeAdView adView;
            TextView nativeText;

            AdViewHolder(View view) {
                super(view);
                nativeText = view.findViewById(R.id.ad_nativeTxt);
                adView = view.findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));

                // Set other ad assets.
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
}
