/*
 * Lets the user build a start title: pick a title frame from a horizontal list, lay image and text
 * stickers over a preview, then render that preview to a PNG sized to the frame and go on to
 * EndTitleActivity. Start and end frame lists are fetched by POST into static MyApplication lists,
 * and the frame adapter reads the start lists. Frames past row 0 must be downloaded into the title
 * frames folder. When a rewarded ad is loaded, it plays first, and the reward callbacks decide
 * through pendingDownload whether closing it starts DownloadTask. Sticker packs are folders under
 * the sticker directory, and the static currentFolder chooses the pack shown and the category
 * highlighted.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effects.ImagePathAdapter;

import ads.AdManager;

import cn.jzvd.JZUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.ClgSingleFingerView;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerTag;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import data.FilterItem;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartTitleActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private MyApplication app;
    private RecyclerView frameRecycler;
    private ImageView nextButton;
    /**
     * Paths of the current pack's stickers. loadStickerFolder clears and refills this same list
     * rather than replacing it, and showStickerTab hands it to each new ImagePathAdapter.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private RecyclerView stickerSelectRecycler;
    private LoadingDialogFragment loadingFragment;
    public static StartTitleActivity instance;
    /**
     * Output size of the rendered title. It starts as the built-in frame drawable's size and
     * changes when a downloaded frame decodes or row 0 is chosen again.
     */
    int frameWidth;
    int frameHeight;
    private RelativeLayout previewLayout;
    private LayoutInflater inflater;
    public RecyclerView categoryRecycler;
    private CategoryAdapter categoryAdapter;
    private RelativeLayout stickerMoreButton;
    private ImageView frameIcon;
    private ImageView stickerIcon;
    private ImageView framePreview;
    /**
     * Row index of the chosen frame. Binding reads it to show the selection icon, and it is sent
     * to EndTitleActivity as "selectedPos".
     */
    private int selectedFrame = 0;
    private ProgressBar saveProgress;
    private TextView downloadingText;
    private Dialog downloadDialog;
    private FrameAdapter frameAdapter;
    /**
     * Row waiting for its frame download, read by onWatchAdClick and onRewardedVideoAdClosed once
     * the ad flow ends.
     */
    private int pendingIndex;
    private LinearLayout textTab;
    private LinearLayout stickerTab;
    private ImagePathAdapter stickerAdapter;
    /**
     * One FilterItem per entry in the sticker directory, with thumbPath set to that entry's
     * "thumb.png"; isEnabled marks the highlighted category.
     */
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    // Alternates whether an interstitial is shown before opening the sticker store
    private int stickerToggle;
    private FrameLayout stickerContainer;
    private ClgSingleFingerView stickerView;
    private ClgSingleFingerView textStickerView;
    private ImageView textStickerIcon;
    private LinearLayout titlesTab;
    private TextView titlesLabel;
    private TextView textLabel;
    private TextView stickerLabel;
    private LinearLayout stickerLayout;

    /**
     * Static, so it carries over to later instances of this screen. It names the pack whose
     * stickers fill the grid.
     */
    public static String currentFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_end_title);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        inflater = LayoutInflater.from(this);
        instance = this;

        AdManager.showInterstitial(StartTitleActivity.this, false);
        AdManager.loadBannerAd(StartTitleActivity.this, findViewById(R.id.llAdBanner));
        AdManager.loadNativeAd(StartTitleActivity.this, null, true);
        AdManager.loadAdWithListener(StartTitleActivity.this, this);

        loadingFragment = new LoadingDialogFragment();
        loadingFragment.setCancelable(false);

        app = MyApplication.getInstance();
        // Cleared again in goToMultipleActivity and in every onActivityResult.
        app.showAdOnResume = true;

        frameRecycler = findViewById(R.id.rvFrames);

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackClick(v));

        previewLayout = findViewById(R.id.scaleRelLayout);

        stickerSelectRecycler = findViewById(R.id.rvselect_strickers);
        // Sticker picks show as a five-column grid.
        stickerSelectRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        stickerContainer = findViewById(R.id.llContainer);
        ((TextView) findViewById(R.id.txtTitle)).setText("Select Start Title");

        stickerLayout = findViewById(R.id.stickerLayout);
        // The sticker grid starts hidden; the Titles tab is the one shown first.
        stickerSelectRecycler.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);

        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        stickerTab = findViewById(R.id.llStickerMain);
        textTab = findViewById(R.id.llTextStickerMain);
        titlesTab = findViewById(R.id.llTitles);

        titlesLabel = findViewById(R.id.txtTitles);
        textLabel = findViewById(R.id.txtText);
        stickerLabel = findViewById(R.id.txtSticker);

        textStickerIcon = findViewById(R.id.imgTextSticker);
        stickerIcon = findViewById(R.id.imgSticker);
        frameIcon = findViewById(R.id.imgFrame);

        framePreview = findViewById(R.id.imgFramePreview);

        // Every tab is reset to white and black, then the Titles tab alone is highlighted.
        resetTabColors();

        titlesLabel.setTextColor(getResources().getColor(R.color.white));
        titlesLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));

        // The default output size comes from the built-in start frame, so Next works before any
        // frame is picked. The cast needs this resource to be a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
        frameHeight = drawable.getBitmap().getHeight();
        frameWidth = drawable.getBitmap().getWidth();

        // The adapter must exist before loading, because the response callback calls
        // frameAdapter.notifyDataSetChanged().
        frameAdapter = new FrameAdapter();
        frameRecycler.setAdapter(frameAdapter);
        loadTitleList(MyApplication.startImageKey, MyApplication.startImages, MyApplication.thumbnails);
        // The end lists are fetched here for EndTitleActivity; this screen's adapter reads only
        // the start image list and thumbnails.
        loadTitleList(MyApplication.endImageKey, MyApplication.endImages, MyApplication.titleThumbUrls);

        nextButton = findViewById(R.id.imgNext);
        saveProgress = findViewById(R.id.ProgressBarsaveData);

        saveProgress.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(v -> onNextClick(v));

        titlesTab.setOnClickListener(v -> onTitlesTabClick(v));
        textTab.setOnClickListener(v -> onTextTabClick(v));
        stickerTab.setOnClickListener(v -> onStickerTabClick(v));

        titlesLabel.setOnClickListener(v -> onTitlesLabelClick(v));
        textLabel.setOnClickListener(v -> onTextLabelClick(v));
        stickerLabel.setOnClickListener(v -> onStickerLabelClick(v));

        // A dialog that can't be cancelled, so one button must be tapped: "No" moves to
        // MultipleImagesActivity and closes this screen, "Yes" only closes the dialog.
        Dialog addTitleDialog = new Dialog(this);
        addTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addTitleDialog.setContentView(R.layout.dialog_add_title);

        AdManager.loadNativeAd(this, addTitleDialog.findViewById(R.id.nativeAdll), true);

        TextView txtNo = addTitleDialog.findViewById(R.id.btnCancel);
        TextView txtYes = addTitleDialog.findViewById(R.id.btnYes);

        addTitleDialog.setCanceledOnTouchOutside(false);
        addTitleDialog.setCancelable(false);

        txtNo.setOnClickListener(v -> goToMultipleActivity(addTitleDialog, v));
        txtYes.setOnClickListener(v -> dismissOnClick(addTitleDialog, v));
        addTitleDialog.show();

        // Order matters: the bundled pack is unzipped first so the categories listed next include
        // it. Then the "stiker" pack fills the grid and sets currentFolder.
        extractStickerZip();
        loadStickerCategories();
        loadStickerFolder("stiker");
        // Enables whichever category listFiles returned first. This relies on at least one
        // category folder existing; with none, get(0) throws.
        stickerCategories.get(0).isEnabled = true;
        setupCategoryRecycler();
    }

    /**
     * With a rewarded ad loaded, the download waits until the ad closes and runs only if
     * pendingDownload was set. With no ad loaded, the frame at pendingIndex downloads at once.
     */
    private void onWatchAdClick(Dialog dialog, View v) {
        dialog.dismiss();
        if (MyApplication.rewardedAd.isLoaded()) {
            MyApplication.rewardedAd.show();
            return;
        }
        dialog.dismiss();
        String fileName = MyApplication.startImages.get(pendingIndex).substring(MyApplication.startImages.get(pendingIndex).lastIndexOf("/"));
        new DownloadTask(fileName).execute(new String[]{MyApplication.startImages.get(pendingIndex)});
    }

    private void onStickerLabelClick(View v) {
        showStickerTab();
    }

    private void onStickerSelected(View v, String file) {
        // Inflating with the container as root attaches the new sticker view and returns the
        // container, so the new view is its last child.
        Bitmap selectedBitmap = BitmapFactory.decodeFile(new File(file).getAbsolutePath());
        stickerContainer = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
        stickerView = (ClgSingleFingerView) this.stickerContainer.getChildAt(this.stickerContainer.getChildCount() - 1);
        // The tag and StickerItem get the index the sticker will hold in StickerManager.stickers.
        // With 2 stickers already added, both use 2, the list grows to 3, and selectedIndex
        // becomes 2.
        stickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));

        StickerManager.stickers.add(new StickerItem(stickerView, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;

        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), selectedBitmap);
        stickerView.setDrawable(drawable);
        stickerView.select();
        // The loop covers every sticker, the new one included, so after select() all stickers end
        // with controls hidden.
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onTextLabelClick(View v) {
        showTextTab();
    }

    private static void dismissOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onTitlesLabelClick(View v) {
        showTitlesTab();
    }

    private void goToMultipleActivity(Dialog dialog, View v) {
        // Showing progress also blocks tab switches and frame taps, which return early while it is
        // visible.
        nextButton.setVisibility(View.GONE);
        saveProgress.setVisibility(View.VISIBLE);
        app.showAdOnResume = false;

        startActivity(new Intent(this, MultipleImagesActivity.class));
        dialog.dismiss();
        finish();
    }

    private void onStickerTabClick(View v) {
        showStickerTab();
    }

    private void onTextTabClick(View v) {
        showTextTab();
    }

    private void onTitlesTabClick(View v) {
        showTitlesTab();
    }

    /**
     * Progress stays visible until onResume, so tabs and frame taps are ignored while the render
     * and navigation run.
     */
    private void onNextClick(View v) {
        saveProgress.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);

        // Only the most recently added image and text stickers are referenced here. Earlier ones
        // already had their controls hidden when later stickers were added.
        if (stickerView != null) {
            stickerView.hideControls();
        }

        if (textStickerView != null) {
            textStickerView.hideControls();
        }

        // Draws previewLayout at its measured size, so the layout must already have been laid out.
        Bitmap captured = Bitmap.createBitmap(previewLayout.getMeasuredWidth(), previewLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        previewLayout.draw(new Canvas(captured));

        // Scale the captured layout to cover the frame size, centered
        int targetWidth = this.frameWidth;
        int targetHeight = this.frameHeight;
        float targetW = targetWidth;
        float targetH = targetHeight;
        float sourceW = captured.getWidth();
        float sourceH = captured.getHeight();
        // Example: frame 720x1280 and capture 1080x1080. Then scale = max(0.667, 1.185) = 1.185,
        // giving 1280x1280 drawn, with tx = (720 - 1280) / 2 = -280 and ty = 0. So 280 px are cut
        // from each side and nothing is stretched.
        float scale = Math.max(targetW / sourceW, targetH / sourceH);
        float tx = (targetW - (sourceW * scale)) / 2.0f;
        float ty = (targetH - (sourceH * scale)) / 2.0f;
        RectF rectF = new RectF(tx, ty, (sourceW * scale) + tx, (scale * sourceH) + ty);
        // The output bitmap is exactly frame-sized, and anything drawn outside the RectF bounds is
        // clipped.
        Bitmap titleBitmap = Bitmap.createBitmap(targetWidth, targetHeight, captured.getConfig());
        new Canvas(titleBitmap).drawBitmap(captured, null, rectF, null);

        if (!StorageFiles.tempTitlesDir.exists()) {
            StorageFiles.tempTitlesDir.mkdirs();
        }

        // Fixed name, replaced on every Next. A write error is only logged, and navigation still
        // goes ahead.
        File outputFile = new File(StorageFiles.tempTitlesDir, "start_title.png");
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream out = new FileOutputStream(outputFile);
            titleBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the interstitial shows, opening EndTitleActivity waits for onAdClosed; otherwise it
        // opens at once below. This screen is not finished, so back returns here.
        if (AdManager.showInterstitial(StartTitleActivity.this, true)) {
            MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdClosed() {
                    Intent intent = new Intent(StartTitleActivity.this, EndTitleActivity.class);
                    intent.putExtra("selectedPos", selectedFrame);
                    startActivity(intent);
                    AdManager.showInterstitial(StartTitleActivity.this, false);
                }
            });
            return;
        }

        Intent intent = new Intent(this, EndTitleActivity.class);
        intent.putExtra("selectedPos", this.selectedFrame);
        startActivity(intent);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Fills one title list and its thumbnails from the store, once: the start titles for this
     * screen, the end titles for EndTitleActivity.
     */
    private void loadTitleList(String key, ArrayList<String> images, ArrayList<String> thumbs) {
        // The lists live statically in MyApplication, so later visits reuse them. A failed or
        // empty response leaves thumbs empty, so the next onCreate tries again.
        if (!thumbs.isEmpty()) {
            return;
        }
        // POSTs package_name to storeUrl plus the key. It expects
        // {"data":[{"assets":..,"thumbnail":..}]}, and errors in the request or the JSON are only
        // printed.
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, MyApplication.storeUrl + key, response -> {
            try {
                JSONArray array = new JSONObject(response).getJSONArray("data");
                images.clear();
                thumbs.clear();
                // Both lists are filled in the same pass, so index i in each refers to the same
                // title; the adapter depends on this pairing.
                for (int i = 0; i < array.length(); i++) {
                    images.add(array.getJSONObject(i).getString("assets"));
                    thumbs.add(array.getJSONObject(i).getString("thumbnail"));
                }
                frameAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace) {
            @Override
            public final Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("package_name", getPackageName());
                return map;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the Next button after onNextClick or goToMultipleActivity showed the progress
        // bar, which also unblocks tabs and frame taps.
        if (saveProgress != null && nextButton != null) {
            saveProgress.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // Categories are rebuilt on every resume, so packs added from the store appear. The pack
        // shown in the grid stays shown and highlighted.
        extractStickerZip();
        loadStickerCategories();
        loadStickerFolder(currentFolder);
        setupCategoryRecycler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String folderName;
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result also recreates and loads MyApplication's interstitial.
        app.showAdOnResume = false;
        MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
        MyApplication.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
        // Request 444 comes from the sticker store and returns a folder name in "result". The
        // category whose thumbnail path contains that name becomes the only enabled one.
        if (resultCode == RESULT_OK) {
            if (requestCode == 444) {
                loadStickerCategories();
                folderName = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    // The match uses contains, so a name also found inside other thumb paths
                    // enables each match in turn. The last match in list order ends enabled.
                    if (stickerCategories.get(i).thumbPath.contains(folderName)) {
                        for (int j = 0; j < stickerCategories.size(); j++) {
                            stickerCategories.get(j).isEnabled = false;
                        }
                        stickerCategories.get(i).isEnabled = true;
                        loadStickerFolder(folderName);
                        stickerAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 5555) {
                // Result 5555 comes from TextActivity, which leaves the rendered text in
                // TextActivity.textBitmap. It is added as a sticker the same way as in
                // onStickerSelected.
                stickerContainer = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                textStickerView = (ClgSingleFingerView) this.stickerContainer.getChildAt(this.stickerContainer.getChildCount() - 1);
                textStickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));
                StickerManager.stickers.add(new StickerItem(textStickerView, StickerManager.stickers.size()));
                StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
                BitmapDrawable textDrawable = new BitmapDrawable(getResources(), TextActivity.textBitmap);
                textStickerView.setDrawable(textDrawable);
                textStickerView.select();
                for (int i = 0; i < StickerManager.stickers.size(); i++) {
                    StickerManager.stickers.get(i).view.hideControls();
                }
            }
        }
    }

    /**
     * Runs on every create and resume, but unzips the bundled "stiker.zip" only while its target
     * folder is missing.
     */
    private void extractStickerZip() {
        File stickerDir = new File(FilePaths.getStickerDirectory(this) + "/stiker");
        if (!stickerDir.exists()) {
            try {
                FileZipUtils.unzipFromStream(getAssets().open("stiker.zip"), FilePaths.getStickerDirectory(this) + "/stiker");
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * stickerToggle alternates taps. A tap at 0 sets it to 1 and tries an interstitial first,
     * opening the store after the ad closes; the next tap resets it to 0 and opens directly. Only
     * a Wi-Fi connection, as JZUtils.isWifiConnected reports it, opens the store for result 444.
     */
    private void onStickerStoreClick(View v) {
        if (this.stickerToggle == 0) {
            this.stickerToggle = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(StartTitleActivity.this, false);
                        if (JZUtils.isWifiConnected(StartTitleActivity.this)) {
                            StartTitleActivity.this.startActivityForResult(new Intent(StartTitleActivity.this, StickerStoreActivity.class), 444);
                            return;
                        }else {
                            Toast.makeText(StartTitleActivity.this.app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (JZUtils.isWifiConnected(this)) {
                startActivityForResult(new Intent(this, StickerStoreActivity.class), 444);
            }else {
                Toast.makeText(this.app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        } else {
            this.stickerToggle = 0;
            if (JZUtils.isWifiConnected(this)) {
                startActivityForResult(new Intent(this, StickerStoreActivity.class), 444);
            }else {
                Toast.makeText(this.app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        @Override
        public final CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows for the sticker categories listed in stickerCategories.
            return new CategoryViewHolder(StartTitleActivity.this.inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(CategoryViewHolder holder, int position) {
            // The thumbnail is decoded from disk on the UI thread at every bind.
            Bitmap bmp = BitmapFactory.decodeFile(new File(StartTitleActivity.this.stickerCategories.get(position).thumbPath).getAbsolutePath());
            holder.icon.setImageBitmap(bmp);
            // The listener captures the position at bind time, and each bind replaces it.
            holder.itemView.setOnClickListener(categoryClickListener(position));
            // The highlight background marks the one category with isEnabled set.
            holder.icon.setBackgroundResource(StartTitleActivity.this.stickerCategories.get(position).isEnabled ? R.drawable.bg_pink_rounded : R.drawable.bgtrans);
        }

        @Override
        public final int getItemCount() {
            return StartTitleActivity.this.stickerCategories.size();
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            CategoryViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.item_sticker_category);
            }
        }

        private View.OnClickListener categoryClickListener(int position) {
            return v -> {
                // The pack folder is the parent of the thumb path: "<sticker dir>/love/thumb.png"
                // gives "love".
                String name = StartTitleActivity.this.stickerCategories.get(position).thumbPath;
                String folder = new File(name).getParentFile().getName();
                Log.e("onClick: ", folder);
                // Clears every flag and then sets only the tapped one, so exactly one category is
                // highlighted. The grid then shows that pack and both adapters refresh.
                for (int i = 0; i < StartTitleActivity.this.stickerCategories.size(); i++) {
                    StartTitleActivity.this.stickerCategories.get(i).isEnabled = false;
                }
                StartTitleActivity.this.stickerCategories.get(position).isEnabled = true;
                StartTitleActivity.this.loadStickerFolder(folder);
                notifyDataSetChanged();
                StartTitleActivity.this.stickerAdapter.notifyDataSetChanged();
            };
        }
    }

    /**
     * Called from onCreate and every onResume. Each call builds a new CategoryAdapter over the
     * same stickerCategories list and rewires the "more" button to the store.
     */
    private void setupCategoryRecycler() {
        stickerMoreButton = findViewById(R.id.stickerMore);
        categoryRecycler = findViewById(R.id.rvcat_strickers);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);

        stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StartTitleActivity.this.onStickerStoreClick(view);
            }
        });
    }

    /**
     * Rebuilds the list from scratch, one entry per child of the sticker directory. Only the entry
     * named like currentFolder is enabled; when currentFolder is null, none is.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();

        File parentDir = new File(FilePaths.getStickerDirectory(this));
        File[] categoryDirs = parentDir.listFiles();
        for (File categoryDir : categoryDirs) {
            FilterItem filterItem = new FilterItem(categoryDir.getAbsolutePath() + "/thumb.png");
            filterItem.isEnabled = categoryDir.getName().equals(currentFolder);
            this.stickerCategories.add(filterItem);
            Log.e("loadStickerCategory: ", categoryDir.getAbsolutePath() + "/thumb.png");
        }
    }

    public final void loadStickerFolder(String folderName) {
        // Set before the scan, so a later loadStickerCategories highlights this pack.
        currentFolder = folderName;
        stickerPaths.clear();

        File stickerDir = new File(FilePaths.getStickerDirectory(this) + "/" + currentFolder);
        if (stickerDir.isDirectory()) {
            for (File stickerFile : stickerDir.listFiles()) {
                // Drops any path containing "thumb", such as the pack's "thumb.png". If the folder
                // isn't a directory, the list stays empty.
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(stickerFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Ignored while the progress bar shows. A new ImagePathAdapter is made on every call, and each
     * pick is routed to onStickerSelected.
     */
    private void showStickerTab() {
        if (saveProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        frameRecycler.setVisibility(View.GONE);
        resetTabColors();
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        AdManager.animateView(stickerTab);
        stickerSelectRecycler.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);
        stickerAdapter = new ImagePathAdapter(stickerPaths, this);
        stickerSelectRecycler.setAdapter(stickerAdapter);
        stickerAdapter.stickerClickListener = (v, path) -> {
            onStickerSelected(v, path);
        };
    }

    /**
     * Ignored while the progress bar shows. It opens TextActivity for result 5555 and highlights
     * the Text tab; the frame and sticker lists are hidden.
     */
    private void showTextTab() {
        if (saveProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        Intent intent = new Intent(this, TextActivity.class);
        startActivityForResult(intent, 5555);
        resetTabColors();
        textLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        textStickerIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        AdManager.animateView(textTab);
        frameRecycler.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        stickerSelectRecycler.setVisibility(View.GONE);
    }

    private void showTitlesTab() {
        // The tab animates even while the progress bar shows, but the switch itself is skipped.
        AdManager.animateView(titlesTab);
        if (saveProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        frameRecycler.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.GONE);
        stickerSelectRecycler.setVisibility(View.GONE);
        resetTabColors();
        titlesLabel.setTextColor(getResources().getColor(R.color.white));
        titlesLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Puts all three tabs back to white with black text and icons; each caller then highlights one
     * tab.
     */
    private void resetTabColors() {
        stickerLabel.setBackgroundColor(getResources().getColor(R.color.white));
        titlesLabel.setBackgroundColor(getResources().getColor(R.color.white));
        textLabel.setBackgroundColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.black));
        textLabel.setTextColor(getResources().getColor(R.color.black));
        titlesLabel.setTextColor(getResources().getColor(R.color.black));
        textStickerIcon.setColorFilter(getResources().getColor(R.color.black));
        frameIcon.setColorFilter(getResources().getColor(R.color.black));
        stickerIcon.setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * Set true by onRewarded and onRewardedVideoCompleted, and false by loaded, opened, started,
     * left-application and failed. For opened, started, completed, rewarded, closed it is true at
     * close. If the ad closes before the reward, it stays false from started.
     */
    private boolean pendingDownload = false;

    @Override
    public final void onRewardedVideoAdClosed() {
        // The next rewarded ad is requested before the download check, whether or not a reward was
        // earned.
        AdManager.loadAdWithListener(this, this);
        if (pendingDownload) {
            try {
                if (loadingFragment != null && loadingFragment.isAdded()) {
                    loadingFragment.dismiss();
                }
                String fileName = MyApplication.startImages.get(pendingIndex).substring(MyApplication.startImages.get(pendingIndex).lastIndexOf("/"));
                new DownloadTask(fileName).execute(new String[]{MyApplication.startImages.get(pendingIndex)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRewarded(RewardItem event) {
        pendingDownload = true;
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
        pendingDownload = false;
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        pendingDownload = false;
    }

    @Override
    public final void onRewardedVideoCompleted() {
        pendingDownload = true;
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
        pendingDownload = false;
    }

    @Override
    public final void onRewardedVideoStarted() {
        pendingDownload = false;
    }

    @Override
    public final void onRewardedVideoAdOpened() {
        pendingDownload = false;
    }

    /**
     * Raw AsyncTask, run with a one-element String[] holding the frame URL. The file name, with
     * its leading slash, is saved under the title frames "titles" folder.
     */
    final class DownloadTask extends AsyncTask {
        private String fileName;

        DownloadTask(String file) {
            fileName = file;
        }

        private String download(String... urls) {
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The first connection only supplies the length; the bytes come through a second
                // stream opened by openStream.
                int totalLength = connection.getContentLength();
                InputStream in = new BufferedInputStream(url.openStream(), 8192);
                File outputDir = new File(FilePaths.getTitleFramesDirectory(StartTitleActivity.this) + "titles");
                outputDir.mkdirs();
                Log.e("sadjhsadkjsah", " ==--> " + outputDir);
                OutputStream out = new FileOutputStream(outputDir + File.separator + fileName);
                byte[] buffer = new byte[1024];
                long downloaded = 0L;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    downloaded += read;
                    // The count is a long, so multiplying by 100 can't overflow int. Example:
                    // 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
                    publishProgress(new String[]{"" + (int)((downloaded * 100L) / totalLength)});
                    Log.d("Progress: ", "" + (int)((downloaded * 100L) / totalLength));
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                in.close();
                // onPostExecute closes the dialog and rebinds the frames so the overlays update. It
                // tells the user when the result is the failure string.
                return "Downloaded at: " + outputDir + fileName;
            } catch (Exception ex) {
                Log.e("Error: ", ex.getMessage());
                // A broken download leaves no file, so the row still offers it.
                new File(FilePaths.getTitleFramesDirectory(StartTitleActivity.this) + "titles" + File.separator + fileName).delete();
                return "Something went wrong";
            }
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // The cast holds because execute received a String[], which becomes this varargs array
            // as is.
            return download((String[]) args);
        }

        @Override
        protected final void onPostExecute(Object result) {
            downloadDialog.dismiss();
            if ("Something went wrong".equals(result)) {
                Toast.makeText(StartTitleActivity.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
            }
            // selectedFrame was already set to the downloaded row in onFrameClicked, so this
            // rebind also decodes the new file into the preview and output size.
            frameAdapter.notifyDataSetChanged();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (loadingFragment != null && loadingFragment.isAdded()) {
                loadingFragment.dismiss();
            }
            StartTitleActivity activity = StartTitleActivity.this;
            Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.semi_transparent)));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_downloading_titleimage);
            LinearLayout llAd = dialog.findViewById(R.id.llFrame);
            TextView txtSpaceForAd = dialog.findViewById(R.id.txtSpaceForAd);
            AdManager.loadNativeAd(activity, llAd, true);
            // With no native ad loaded, a placeholder text takes the ad's place.
            if (AdManager.getNativeAd() == null) {
                txtSpaceForAd.setVisibility(View.VISIBLE);
                llAd.setVisibility(View.GONE);
            } else {
                txtSpaceForAd.setVisibility(View.GONE);
                llAd.setVisibility(View.VISIBLE);
            }
            downloadingText = dialog.findViewById(R.id.txtDownloading);
            dialog.show();
            downloadDialog = dialog;
        }

        @Override
        protected final void onProgressUpdate(Object[] progress) {
            String[] progressStr = (String[]) progress;
            try {
                // Values above 100 show as "100%"; a value that won't parse is only logged.
                if (Integer.parseInt(progressStr[0]) <= 100) {
                    downloadingText.setText(Integer.parseInt(progressStr[0]) + "%");
                } else {
                    downloadingText.setText("100%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row count comes from MyApplication.thumbnails, while rows read startImages at the same
     * index; both are filled together in loadTitleList.
     */
    final class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        @Override
        public final FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_start_end_title, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(FrameViewHolder holder, int position) {
            // Recycled holders start with the overlay hidden; FrameLoadListener sets the
            // indicators once the thumbnail loads.
            holder.overlay.setVisibility(View.GONE);
            Log.e("SAdsajhdkasd", " -=-- > " + MyApplication.startImages.get(position));

            Glide.with(getApplicationContext())
                    .load(MyApplication.thumbnails.get(position))
                    .listener(new FrameLoadListener(StartTitleActivity.this, position, holder))
                    .into(holder.frameImage);

            // Binding the selected row decodes its local file and updates the output size to
            // match. The file is missing for the built-in row 0, which keeps the current size.
            if (selectedFrame == position) {
                holder.selectionIcon.setVisibility(View.VISIBLE);
                // The name keeps its leading slash, giving the same path that DownloadTask writes
                // and FrameLoadListener checks.
                String fileName = MyApplication.startImages.get(position).substring(MyApplication.startImages.get(position).lastIndexOf("/"));
                File frameFile = new File(FilePaths.getTitleFramesDirectory(StartTitleActivity.this) + "titles/" + fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap frameBitmap = BitmapFactory.decodeFile(frameFile.getAbsolutePath(), options);
                if (frameBitmap != null) {
                    frameWidth = frameBitmap.getWidth();
                    frameHeight = frameBitmap.getHeight();
                    framePreview.setImageBitmap(frameBitmap);
                }
            } else {
                holder.selectionIcon.setVisibility(View.GONE);
            }

            // The listener captures the position bound here.
            holder.rowLayout.setOnClickListener(v -> onFrameClicked(position, v));
        }

        @Override
        public final int getItemCount() {
            return MyApplication.thumbnails.size();
        }

        private void onFrameClicked(int position, View view) {
            // Ignored while the progress bar shows. selectedFrame is set before the file check, so
            // it already points at a row whose frame still has to download.
            if (saveProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            selectedFrame = position;
            String fileName = MyApplication.startImages.get(position).substring(MyApplication.startImages.get(position).lastIndexOf("/"));
            File frameFile = new File(FilePaths.getTitleFramesDirectory(StartTitleActivity.this) + "titles/" + fileName);
            Bitmap frameBitmap;
            if (position > 0) {
                // A frame already on disk is used at once, and the rebind moves the selection
                // icon.
                if (frameFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    frameBitmap = BitmapFactory.decodeFile(frameFile.getAbsolutePath(), options);
                    // Null for a file that is not a whole image, which keeps the current frame.
                    if (frameBitmap != null) {
                        frameWidth = frameBitmap.getWidth();
                        frameHeight = frameBitmap.getHeight();
                        framePreview.setImageBitmap(frameBitmap);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // Remembered for the ad flow, which reads pendingIndex and not the position.
                pendingIndex = position;
                // A loaded rewarded ad means the user must watch it: "Cancel" only closes the
                // dialog, and "Watch" goes to onWatchAdClick. With no ad loaded, the download
                // starts at once.
                if (MyApplication.rewardedAd.isLoaded()) {
                    StartTitleActivity activity = StartTitleActivity.this;
                    Dialog dialog = new Dialog(activity);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_rander);
                    TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                    TextView txtMsg = dialog.findViewById(R.id.txtMsg);
                    txtTitle.setText("Premium Titles");
                    txtMsg.setText("Please Watch full video ad to use this Title");
                    RelativeLayout rlWatch = dialog.findViewById(R.id.rl_watch);
                    RelativeLayout rlCancel = dialog.findViewById(R.id.rl_cancel);
                    LinearLayout nativeAdContainer = dialog.findViewById(R.id.nativeAdll);
                    AdManager.loadNativeAd(activity, nativeAdContainer, true);
                    rlCancel.setOnClickListener(v -> dismissDialog(dialog, v));
                    rlWatch.setOnClickListener(v -> onWatchAdClick(dialog, v));
                    dialog.show();
                } else {
                    String fileNamePending = MyApplication.startImages.get(pendingIndex).substring(MyApplication.startImages.get(pendingIndex).lastIndexOf("/"));
                    new DownloadTask(fileNamePending).execute(new String[]{MyApplication.startImages.get(pendingIndex)});
                }
            } else {
                // Row 0 puts back the built-in frame size and loads the row's store asset straight
                // into the preview.
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
                frameHeight = drawable.getBitmap().getHeight();
                frameWidth = drawable.getBitmap().getWidth();
                Glide.with(getApplicationContext())
                        .load(MyApplication.startImages.get(position))
                        .into(framePreview);
                notifyDataSetChanged();
            }
        }

        /**
         * Holds the row views; overlay and downloadIcon are switched by FrameLoadListener, and
         * selectionIcon by binding.
         */
        final class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;
            ImageView downloadIcon;
            ImageView selectionIcon;
            View overlay;
            LinearLayout rowLayout;
            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.imgFrame);
                downloadIcon = itemView.findViewById(R.id.imgDownload);
                selectionIcon = itemView.findViewById(R.id.imgSelection);
                overlay = itemView.findViewById(R.id.viewSemiTrans);
                rowLayout = itemView.findViewById(R.id.llRow);
            }
        }
    }
}
