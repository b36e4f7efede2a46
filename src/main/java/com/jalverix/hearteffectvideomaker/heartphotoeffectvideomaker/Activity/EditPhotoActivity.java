/*
 * Edits one cropped photo before it goes back into the effect flow. The user can pick a colour
 * filter, add image stickers from folders on storage, and add text drawn by TextActivity, each as
 * a movable view inside flContainer. Sticker folders come from a bundled zip unpacked on first
 * use, plus folders the sticker store adds, and the category strip and sticker grid share the
 * strickersNamePath list and the static currentFolder. On Next, captureLayout is drawn to a bitmap
 * and scaled onto a square of MyApplication.outputSize. That bitmap is combined with the source
 * photo, reloaded from imagePath and run through the chosen filter, and written as a PNG. The file
 * then either replaces entry selectedPos of MyApplication.selectedImages or is passed to
 * SingleEffectActivity, possibly after an interstitial closes.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import ads.AdManager;

import app.effects.ImagePathAdapter;

import cn.jzvd.JZUtils;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.ClgSingleFingerView;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerTag;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.BitmapUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import data.AspectRatio;
import data.FilterItem;
import data.JalveRix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditPhotoActivity extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity activityInstance;
    /**
     * Name of the sticker folder shown in the grid. It is static, so it outlives this instance;
     * loadStickerCategories uses it to choose the highlighted category and onResume uses it to
     * reselect the folder.
     */
    public static String currentFolder;
    public RecyclerView categoryList;
    /**
     * Filled in onCreate with nine fixed AspectRatio entries, the first two both all zeros.
     */
    private ArrayList<AspectRatio> aspectRatios = new ArrayList<>();
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    private int previewWidth;

    /**
     * Built anew each time the sticker tab or panel opens and null before that. Category clicks
     * and store results call notifyDataSetChanged on it.
     */
    private ImagePathAdapter stickerAdapter;
    /**
     * Starts as the same object as the cropped bitmap. A filterType 1 filter replaces it with a
     * fresh decode of imagePath, and the None tile shows it again.
     */
    private Bitmap baseBitmap;

    private RelativeLayout captureLayout;

    private FrameLayout flContainer;
    private LinearLayout flFilterList;

    private ImageView ivFont;
    private ImageView ivSticker;
    private ImageView iv_next_done;
    private LinearLayout stickerLayout;
    private ProgressBar progressBar;

    /**
     * Absolute paths of the sticker files in currentFolder. The sticker adapter is built on this
     * same list object, so it is cleared and refilled in place and then the adapter is notified.
     */
    private ArrayList<String> strickersNamePath = new ArrayList<>();
    /**
     * Flips between 0 and 1 on each store click; 1 means the next click opens the store without
     * trying an ad.
     */
    private int storeOpenState;
    /**
     * Index in MyApplication.selectedImages whose path is replaced by the exported file; it
     * defaults to 0 when the extra is missing.
     */
    private int selectedPos;
    private String imagePath;
    /**
     * True when launched with isFromSingle. The export is then sent to SingleEffectActivity
     * instead of replacing a list entry.
     */
    private boolean openedFromSingle;
    private TextView txtFilter;
    private TextView txtSticker;
    private TextView txtText;
    /**
     * Holds the latest GPUImage-filtered preview; it starts as the cropped bitmap.
     */
    private Bitmap originalBitmap;
    private ImageView imgPreview;

    private int previewHeight;

    private ImageView ibAddFilter;

    private StickerCategoryAdapter categoryAdapter;
    /**
     * -1 until a filter tile is tapped; position 0 is the None tile. The export only tests for -1,
     * so choosing None still sends filterItems entry 0 through the filter step.
     */
    private int selectedFilterIndex = -1;

    private RecyclerView rvSelectStickers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        activityInstance = this;
        setContentView(R.layout.activity_edit_photo);
        // All three extras have defaults, so a bare intent gives position 0, a null path and the
        // multi-image mode.
        selectedPos = getIntent().getIntExtra("selectedPos", 0);
        imagePath = getIntent().getStringExtra("imgpath");
        openedFromSingle = getIntent().getBooleanExtra("isFromSingle", false);
        Log.e("Dfjkajds", " === path " + imagePath);
        // Order matters: unzip bundled stickers if absent, list categories, then fill the grid. On
        // a first launch currentFolder is still unset while categories load, so no entry matches
        // and entry 0 is highlighted directly. get(0) needs at least one entry in the sticker
        // directory.
        copyStickerAssets();
        loadStickerCategories();
        selectStickerFolder("stiker");
        stickerCategories.get(0).isEnabled = true;
        setupStickerCategoryList();
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        iv_next_done = findViewById(R.id.iv_next_done);
        flContainer = findViewById(R.id.llContainer);
        captureLayout = findViewById(R.id.llrl);
        imgPreview = findViewById(R.id.imgPreview);
        progressBar = findViewById(R.id.ProgressBarsaveData1);
        progressBar.setVisibility(View.GONE);
        rvSelectStickers = findViewById(R.id.rvselect_strickers);
        // The sticker grid shows five stickers per row.
        rvSelectStickers.setLayoutManager(new GridLayoutManager(this, 5));

        aspectRatios.add(new AspectRatio(0, 0, 0));
        aspectRatios.add(new AspectRatio(0, 0, 0));
        aspectRatios.add(new AspectRatio(1, 1, 1));
        aspectRatios.add(new AspectRatio(2, 9, 16));
        aspectRatios.add(new AspectRatio(3, 16, 9));
        aspectRatios.add(new AspectRatio(4, 4, 3));
        aspectRatios.add(new AspectRatio(5, 3, 4));
        aspectRatios.add(new AspectRatio(6, 3, 2));
        aspectRatios.add(new AspectRatio(7, 2, 3));
        iv_next_done.setOnClickListener(v -> onNextClicked(v));

        LinearLayout llFilter = findViewById(R.id.ll_filter);
        RecyclerView filterList = findViewById(R.id.rvFilter);
        LinearLayout llFontSticker = findViewById(R.id.llFontSticker);
        LinearLayout llSticker = findViewById(R.id.llSticker);
        flFilterList = findViewById(R.id.llFilterList);
        stickerLayout = findViewById(R.id.stickerLayout);
        ivFont = findViewById(R.id.ivFont);
        ivSticker = findViewById(R.id.ivSticker);
        ibAddFilter = findViewById(R.id.ibAddFilter);
        txtFilter = findViewById(R.id.txtFilter);
        txtText = findViewById(R.id.txtText);
        txtSticker = findViewById(R.id.txtSticker);

        // The preview starts from the bitmap the crop screen left in MyApplication. baseBitmap and
        // originalBitmap begin as the same object.
        originalBitmap = MyApplication.croppedBitmap;
        baseBitmap = originalBitmap;
        imgPreview.setImageBitmap(baseBitmap);
        // Horizontal strip of filter thumbnails drawn from the shared MyApplication.filterItems
        // list.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        horizontalLayoutManager.setReverseLayout(false);
        filterList.setLayoutManager(horizontalLayoutManager);
        filterList.setHasFixedSize(true);
        FilterAdapter filterAdapter = new FilterAdapter(MyApplication.filterItems);
        filterList.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
        // resetTabColors hides both panels, so it must run before the Filter tab is highlighted
        // and its list shown.
        resetTabColors();
        ibAddFilter.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtFilter.setTextColor(getResources().getColor(R.color.white));
        txtFilter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        flFilterList.setVisibility(View.VISIBLE);
        // The Text tab and the llFontSticker button both open TextActivity. The Sticker tab and
        // llSticker both open the sticker panel, and the two filter controls both show the filter
        // list.
        txtText.setOnClickListener(view -> onTextTabClicked(view));
        txtFilter.setOnClickListener(view -> onFilterTabClicked(view));
        txtSticker.setOnClickListener(view -> onStickerTabClicked(view));
        llFontSticker.setOnClickListener(view -> showTextEditor(view));
        llFilter.setOnClickListener(view -> showFilterPanel(view));
        llSticker.setOnClickListener(view -> showStickerPanel(view));

        // Runs before every draw of the preview and records its measured size. Returning true lets
        // the draw go ahead.
        imgPreview.getViewTreeObserver().addOnPreDrawListener(() -> updatePreviewSize());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back the Next button hidden by an export. It then rebuilds the category list and
        // grid so folders added by the sticker store appear, and reselects the folder last shown.
        // setupStickerCategoryList attaches a fresh category adapter each time.
        if (progressBar != null && iv_next_done != null) {

            progressBar.setVisibility(View.GONE);
            iv_next_done.setVisibility(View.VISIBLE);

            copyStickerAssets();

            loadStickerCategories();
            selectStickerFolder(currentFolder);
            setupStickerCategoryList();
        }
    }

    /**
     * Highlights the Sticker tab after resetTabColors has cleared all tabs and hidden both panels.
     * It then shows the grid on a new adapter over the shared path list.
     */
    private void showStickerPanel(View v) {
        resetTabColors();
        ivSticker.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        rvSelectStickers.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);

        stickerAdapter = new ImagePathAdapter(strickersNamePath, this);
        rvSelectStickers.setAdapter(stickerAdapter);

        // Must follow the adapter creation, because the click listener is a field of that new
        // adapter instance.
        bindStickerListener();
    }

    /**
     * Adds one sticker view over the photo and registers it in the static StickerManager list.
     */
    private void addStickerImage(View view, String stickerPath) {

        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);

        // decodeFile returns null when the file cannot be decoded, which gives a BitmapDrawable
        // with no bitmap.
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(stickerPath).getAbsolutePath());

        // Passing flContainer as root attaches the inflated layout and returns flContainer itself.
        // The new sticker is therefore its last child.
        FrameLayout flFrame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, this.flContainer);
        ClgSingleFingerView clgSingleFingerView = (ClgSingleFingerView) flFrame.getChildAt(flFrame.getChildCount() - 1);
        // The tag and StickerItem both take the list size before the add as their index. With two
        // stickers already present, the new one gets index 2 and selectedIndex becomes 2.
        clgSingleFingerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));

        StickerManager.stickers.add(new StickerItem(clgSingleFingerView, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
        clgSingleFingerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
        clgSingleFingerView.select();
        // Hides the controls on every sticker, the new one included, so all stickers start without
        // their handles showing.
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }
    }

    private void showFilterPanel(View view) {
        resetTabColors();
        ibAddFilter.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtFilter.setTextColor(getResources().getColor(R.color.white));
        txtFilter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        flFilterList.setVisibility(View.VISIBLE);
    }

    /**
     * Sets currentFolder and fills the shared path list with every file in that folder. Files
     * whose absolute path contains "thumb" are skipped, and because the whole path is tested, a
     * folder path containing that word yields an empty list. Nothing is added if the path is not a
     * directory.
     */
    private void loadStickerImages(String selectedFolderPath) {

        currentFolder = selectedFolderPath;

        strickersNamePath.clear();
        File file = new File(FilePaths.getStickerDirectory(this) + "/" + currentFolder);
        if (file.isDirectory()) {
            for (File stickerFile : file.listFiles()) {

                if (!stickerFile.getAbsolutePath().contains("thumb")) {

                    strickersNamePath.add(stickerFile.getAbsolutePath());
                }
            }
        }
    }

    private void showTextEditor(View v) {
        resetTabColors();
        ivFont.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtText.setTextColor(getResources().getColor(R.color.white));
        txtText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Request code 5555 is handled in onActivityResult, which reads the rendered text from
        // TextActivity's static bitmap.
        startActivityForResult(new Intent(this, TextActivity.class), 5555);
    }

    private void onStickerTabClicked(View v) {
        resetTabColors();
        ivSticker.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        rvSelectStickers.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);

        stickerAdapter = new ImagePathAdapter(strickersNamePath, this);
        rvSelectStickers.setAdapter(stickerAdapter);

        bindStickerListener();
    }

    private void onFilterTabClicked(View v) {
        resetTabColors();
        ibAddFilter.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtFilter.setTextColor(getResources().getColor(R.color.white));
        txtFilter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        flFilterList.setVisibility(View.VISIBLE);
    }

    private void onTextTabClicked(View v) {
        resetTabColors();
        ivFont.setColorFilter(getResources().getColor(R.color.colorPrimary));

        txtText.setTextColor(getResources().getColor(R.color.white));
        txtText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        startActivityForResult(new Intent(this, TextActivity.class), 5555);
    }

    /**
     * Hides the Next button and shows the spinner, then strips sticker handles so they are not
     * drawn into the capture.
     */
    private void onNextClicked(View view) {

        iv_next_done.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }
        // The 50 ms post returns control to the main loop first, so the hidden controls and
        // spinner are redrawn before exportPreview draws the layout.
        new Handler().postDelayed(() -> exportPreview(), 50);
    }

    // An interstitial ad is offered on every other click of the sticker store button.
    private void onStickerStoreClicked(View view) {
        // Clicks alternate: the first, third and later odd clicks try an ad, and even clicks go
        // straight to the store. In every branch the store opens with request 444 only when
        // JZUtils reports Wi-Fi, and otherwise a toast is shown.
        if (storeOpenState == 1) {
            storeOpenState = 0;
            if (JZUtils.isWifiConnected(EditPhotoActivity.this)) {
                startActivityForResult(new Intent(EditPhotoActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(EditPhotoActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        } else {
            storeOpenState = 1;
            if (AdManager.showInterstitial(EditPhotoActivity.this, true)) {
                // When the ad is shown, opening the store waits for the ad to close. The call with
                // false just before that is the same one made after the export ad.
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(EditPhotoActivity.this, false);
                        if (JZUtils.isWifiConnected(EditPhotoActivity.this)) {
                            startActivityForResult(new Intent(EditPhotoActivity.this, StickerStoreActivity.class), 444);
                        } else {
                            Toast.makeText(EditPhotoActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else if (JZUtils.isWifiConnected(EditPhotoActivity.this)) {
                startActivityForResult(new Intent(EditPhotoActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(EditPhotoActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the sticker panel and clears the tab highlights, which
        // also hides the filter list. A back press with the panel closed leaves the screen.
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
            resetTabColors();
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unzips stiker.zip from assets only when the stiker folder is missing. An IOException is only
     * logged, and the check runs again on the next onCreate or onResume.
     */
    private void copyStickerAssets() {

        if (!new File(FilePaths.getStickerDirectory(this) + "/stiker").exists()) {

            try {
                InputStream inputStream = getAssets().open("stiker.zip");
                FileZipUtils.unzipFromStream(inputStream, FilePaths.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadStickerCategories() {

        // The list object is kept and refilled, so the category adapter built on it only needs a
        // notify.
        stickerCategories.clear();
        // Every entry in the sticker directory counts as a category, and each is assumed to hold a
        // thumb.png. listFiles returns null if the directory does not exist. The folder shown in
        // the grid stays highlighted.
        for (File file : new File(FilePaths.getStickerDirectory(this)).listFiles()) {
            FilterItem category = new FilterItem(file.getAbsolutePath() + "/thumb.png");
            category.isEnabled = file.getName().equals(currentFolder);
            stickerCategories.add(category);
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Builds a new horizontal adapter over stickerCategories each call and wires the stickerMore
     * button to the store.
     */
    private void setupStickerCategoryList() {
        RelativeLayout stickerMore = findViewById(R.id.stickerMore);
        categoryList = findViewById(R.id.rvcat_strickers);
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        categoryList.setAdapter(this.categoryAdapter);
        stickerMore.setOnClickListener(view -> onStickerStoreClicked(view));
    }

    /**
     * Sets all three tabs to black icons and text on white and hides both panels. Callers then
     * highlight the tab they open.
     */
    private void resetTabColors() {
        ivFont.setColorFilter(getResources().getColor(R.color.black));
        ivSticker.setColorFilter(getResources().getColor(R.color.black));
        ibAddFilter.setColorFilter(getResources().getColor(R.color.black));

        txtFilter.setTextColor(getResources().getColor(R.color.black));
        txtText.setTextColor(getResources().getColor(R.color.black));
        txtSticker.setTextColor(getResources().getColor(R.color.black));

        txtFilter.setBackgroundColor(getResources().getColor(R.color.white));
        txtText.setBackgroundColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.white));

        stickerLayout.setVisibility(View.GONE);
        flFilterList.setVisibility(View.GONE);
    }

    private void bindStickerListener() {
        // Each tap on a grid item adds that file as a sticker through addStickerImage.
        stickerAdapter.stickerClickListener = (view, str) -> addStickerImage(view, str);
    }

    private void exportPreview() {

        // captureLayout holds the preview and the sticker container, and it is the view drawn into
        // the export.
        createBitmapFromView(captureLayout);
    }

    /**
     * Records the preview's measured size on each pre-draw pass and logs it.
     */
    private boolean updatePreviewSize() {

        previewHeight = imgPreview.getMeasuredHeight();
        previewWidth = imgPreview.getMeasuredWidth();

        Log.e("hilength", "Height: " + previewHeight + " Width: " + previewWidth);
        return true;
    }

    /**
     * Does the same folder switch as loadStickerImages: it sets currentFolder and refills the
     * shared path list in place. Callers then notify the sticker adapter.
     */
    public final void selectStickerFolder(String folderName) {
        currentFolder = folderName;
        strickersNamePath.clear();
        File file = new File(FilePaths.getStickerDirectory(this) + "/" + currentFolder);
        if (file.isDirectory()) {
            for (File stickerFile : file.listFiles()) {
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    strickersNamePath.add(stickerFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Draws the view at its measured size, so it needs a laid-out view; Bitmap.createBitmap throws
     * for a zero width or height.
     */
    public void createBitmapFromView(View view) {

        Bitmap fullBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(fullBitmap));

        // The output is a square whose side is MyApplication.outputSize.
        int width = MyApplication.outputSize;
        int height = MyApplication.outputSize;

        float originalWidth = fullBitmap.getWidth();
        float originalHeight = fullBitmap.getHeight();

        float targetWidth = width;
        float targetHeight = height;

        // Scale the captured overlay so it covers the output square, centred.
        float ratio = Math.max(targetWidth / originalWidth, targetHeight / originalHeight);
        float finalWidth = ratio * originalWidth;
        float finalHeight = ratio * originalHeight;
        // Example: with outputSize 1080 and a 1080x720 capture, ratio is max(1.0, 1.5) = 1.5,
        // giving 1620x1080. left = (1080 - 1620) / 2 = -270 and top = 0, so 270 px are cut from
        // each side.
        float left = (targetWidth - finalWidth) / 2.0f;
        float top = (targetHeight - finalHeight) / 2.0f;
        RectF targetRect = new RectF(left, top, finalWidth + left, finalHeight + top);
        // The square canvas uses the capture's ARGB_8888 config. Parts of the scaled capture
        // outside the square are clipped when drawn.
        Bitmap background = Bitmap.createBitmap(width, height, fullBitmap.getConfig());
        Canvas canvas = new Canvas(background);
        canvas.drawBitmap(fullBitmap, null, targetRect, null);
        Log.e("asdsakjdhsajda", " ==== " + imagePath);
        // The export reloads the full photo from imagePath instead of using the preview bitmap,
        // and resizes it to the output square before filtering.
        Bitmap photo = BitmapUtils.loadBitmap(new File(imagePath).getAbsolutePath());
        Bitmap scaledBitmap = BitmapUtils.resizeBitmap(photo, MyApplication.outputSize, MyApplication.outputSize);
        Log.e("Sdsjhdjsada", " [--  " + selectedFilterIndex);
        // The filter is applied to the full-size photo here, separately from the preview filter
        // chosen in FilterAdapter.
        if (selectedFilterIndex != -1) {
            // A filterType of 1 marks effects with a bitmap filter object. Every other effect is
            // applied by name through GPUImage.
            if (MyApplication.filterItems.get(selectedFilterIndex).filterType == 1) {
                scaledBitmap = MyApplication.filterItems.get(selectedFilterIndex).filter.processFilter(scaledBitmap);
            } else {
                GPUImage gpuimage = new GPUImage(this);
                gpuimage.setImage(scaledBitmap);
                MyApplication.applyFilterByName(MyApplication.filterItems.get(selectedFilterIndex).filterName, gpuimage);
                scaledBitmap = gpuimage.getBitmapWithFilterApplied();
            }
        }
        // Combines the drawn layout and the filtered photo into one square of the output size
        // through BitmapUtils.combineBitmaps.
        Bitmap croppedBitmap = BitmapUtils.combineBitmaps(background, scaledBitmap, MyApplication.outputSize, MyApplication.outputSize);

        // Each export gets a new file in the crop temp folder, named from the current time in
        // milliseconds.
        Uri outUri = Uri.fromFile(new File(StorageFiles.getTempSubDir("crop"), "cropped_" + System.currentTimeMillis() + ".png"));
        final File file = new File(outUri.getPath());

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // For PNG, compress ignores the quality value of 100, since the format is lossless.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            throw th;
        }
        // Errors while writing or closing are only logged, and the flow goes on with the file as
        // written.
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both branches run the same finishing step: right away when no ad is shown, or from
        // onAdClosed once the ad is dismissed.
        if (AdManager.showInterstitial(this, true)) {
            MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    AdManager.showInterstitial(EditPhotoActivity.this, false);
                    if (!EditPhotoActivity.this.openedFromSingle) {
                        // Removing and then inserting at selectedPos swaps the path in place, so
                        // selectedPos must be a valid index in selectedImages.
                        MyApplication.selectedImages.remove(EditPhotoActivity.this.selectedPos);
                        MyApplication.selectedImages.add(EditPhotoActivity.this.selectedPos, file.getAbsolutePath());

                        // Also closes the crop screen, if one is active, so the user goes back
                        // past both editing screens.
                        if (CropPhotoActivity.activeInstance != null) {
                            CropPhotoActivity.activeInstance.finish();
                        }

                        EditPhotoActivity.this.finish();
                        return;
                    }
                    // In single mode this screen stays open under SingleEffectActivity, and
                    // onResume restores its Next button on return.
                    Intent intent = new Intent(EditPhotoActivity.this, SingleEffectActivity.class);
                    intent.putExtra("processedImagePath", file.getAbsolutePath());
                    EditPhotoActivity.this.startActivity(intent);
                }
            });
        } else if (!openedFromSingle) {
            MyApplication.selectedImages.remove(selectedPos);
            MyApplication.selectedImages.add(selectedPos, file.getAbsolutePath());

            if (CropPhotoActivity.activeInstance != null) {
                CropPhotoActivity.activeInstance.finish();
            }
            finish();
            return;
        } else {
            Intent intent = new Intent(this, SingleEffectActivity.class);
            intent.putExtra("processedImagePath", file.getAbsolutePath());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled store or text screen adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The store returns a folder name under "result". Every category whose thumb path contains
        // that string clears all highlights and selects itself, so with several matches the last
        // one wins. For example, "love" matches a thumb path ending in love/thumb.png.
        if (requestCode == 444) {
            loadStickerCategories();
            String categoryPath = data.getStringExtra("result");

            for (int i = 0; i < stickerCategories.size(); i++) {
                if (stickerCategories.get(i).thumbPath.contains(categoryPath)) {
                    for (int j = 0; j < stickerCategories.size(); j++) {
                        stickerCategories.get(j).isEnabled = false;
                    }
                    stickerCategories.get(i).isEnabled = true;
                    loadStickerImages(categoryPath);
                    // This uses the sticker adapter built when the sticker panel last opened.
                    stickerAdapter.notifyDataSetChanged();
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            return;
        } else if (requestCode == 5555) {
            // Request 5555 comes back from TextActivity. The rendered text is read from its static
            // textBitmap, not from the result intent.
            LayoutInflater inflater = LayoutInflater.from(this);

            // Builds the text sticker the same way addStickerImage builds an image sticker: attach
            // it to flContainer, index it by list size, select it, and hide every handle.
            FrameLayout flFrame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, this.flContainer);
            ClgSingleFingerView clgSingleFingerView = (ClgSingleFingerView) flFrame.getChildAt(flFrame.getChildCount() - 1);
            clgSingleFingerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));

            StickerManager.stickers.add(new StickerItem(clgSingleFingerView, StickerManager.stickers.size()));
            StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
            clgSingleFingerView.setDrawable(new BitmapDrawable(getResources(), TextActivity.textBitmap));
            clgSingleFingerView.select();
            for (int i = 0; i < StickerManager.stickers.size(); i++) {
                StickerManager.stickers.get(i).view.hideControls();
            }
        }
    }

    /**
     * Shows MyApplication.filterItems as thumbnails. Position 0 is drawn as a None tile, and a
     * marker sits on selectedFilterIndex except when that index is 0.
     */
    public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<JalveRix> filterItems;

        FilterAdapter(List<JalveRix> thumbs) {

            Log.v("THUMBNAILS_ADAPTER", "Thumbnails Adapter has " + thumbs.size() + " items");
            filterItems = thumbs;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Log.v("THUMBNAILS_ADAPTER", "On Create View Holder Called");
            return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            JalveRix thumb = filterItems.get(position);
            Log.v("THUMBNAILS_ADAPTER", "On Bind View Called");
            FilterViewHolder holder = (FilterViewHolder) viewHolder;
            // The GPUImageView in the item layout is kept hidden, and tiles show plain thumbnail
            // bitmaps.
            holder.gpuImageView.setVisibility(View.GONE);
            if (position == 0) {
                holder.noneLayout.setVisibility(View.VISIBLE);
                holder.thumbImage.setVisibility(View.GONE);
            } else {
                holder.noneLayout.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.VISIBLE);
            }
            // Even position 0 gets its thumbnail set, although the image is hidden behind the None
            // tile.
            holder.thumbImage.setImageBitmap(thumb.bitmap);
            holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_START);
            holder.selectionImage.setVisibility(View.GONE);
            if (position == selectedFilterIndex) {
                if (selectedFilterIndex != 0) {
                    holder.selectionImage.setVisibility(View.VISIBLE);
                } else {
                    holder.selectionImage.setVisibility(View.GONE);
                }
            }

            // The listeners capture the bind-time position. The full notifyDataSetChanged after
            // each click rebinds every row, so those positions stay current.
            holder.noneLayout.setOnClickListener(view -> onNoneFilterClicked(position, view));
            holder.thumbImage.setOnClickListener(view -> onFilterClicked(position, thumb, view));
        }

        /**
         * Restores baseBitmap. After a filterType 1 choice this is the freshly decoded file and no
         * longer the cropped bitmap.
         */
        private void onNoneFilterClicked(int i, View view) {
            selectedFilterIndex = i;
            imgPreview.setImageBitmap(baseBitmap);
            notifyDataSetChanged();
        }

        /**
         * Tapping the selected tile again skips the filter work but still refreshes the strip.
         */
        private void onFilterClicked(int i, JalveRix thumb, View view) {
            if (selectedFilterIndex != i) {
                selectedFilterIndex = i;
                // filterType 1 filters run on a new mutable decode of imagePath each time, so
                // earlier filters do not stack. That decode also becomes baseBitmap for later
                // choices.
                if (thumb.filterType == 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inMutable = true;

                    baseBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), opts);

                    imgPreview.setImageBitmap(thumb.filter.processFilter(baseBitmap));
                } else {
                    // GPUImage filters take baseBitmap as input and store their result in
                    // originalBitmap, which leaves baseBitmap unfiltered for the next choice.
                    GPUImage gpuImage = new GPUImage(EditPhotoActivity.this);
                    gpuImage.setImage(baseBitmap);
                    MyApplication.applyFilterByName(thumb.filterName, gpuImage);
                    originalBitmap = gpuImage.getBitmapWithFilterApplied();
                    imgPreview.setImageBitmap(originalBitmap);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return filterItems.size();
        }

        /**
         * Holds the views of one item_filter row.
         */
        final class FilterViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout noneLayout;
            ImageView selectionImage;
            ImageView thumbImage;
            private GPUImageView gpuImageView;

            FilterViewHolder(View view) {
                super(view);
                thumbImage = view.findViewById(R.id.imgThumb);
                selectionImage = view.findViewById(R.id.imgSelection);
                gpuImageView = view.findViewById(R.id.gpuimg);
                noneLayout = view.findViewById(R.id.llNone);
            }
        }
    }

    /**
     * Shows one thumbnail per sticker folder, with the rounded pink background on the entry whose
     * isEnabled is set.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private StickerCategoryAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new CategoryViewHolder(EditPhotoActivity.this.getLayoutInflater().inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

            // Each bind decodes the thumbnail from disk on the main thread. A missing thumb.png
            // gives a null bitmap and an empty image.
            Bitmap thumbnail = BitmapFactory.decodeFile(new File(stickerCategories.get(position).thumbPath).getAbsolutePath());
            holder.categoryImage.setImageBitmap(thumbnail);
            holder.categoryImage.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(view -> onCategoryClicked(position, view));

            if (stickerCategories.get(position).isEnabled) {

                holder.categoryImage.setBackgroundResource(R.drawable.bg_pink_rounded);

            } else {

                holder.categoryImage.setBackgroundResource(R.drawable.bgtrans);
            }
        }

        /**
         * Selects a single category: it clears every flag, sets this one, refills the shared
         * sticker list from that folder and refreshes both adapters. stickerAdapter must already
         * exist.
         */
        private void onCategoryClicked(int i, View view) {

            // The category folder name is the folder holding the thumbnail.
            String stickerCategoryPath = new File(stickerCategories.get(i).thumbPath).getParentFile().getName();

            Log.e("onClick: ", stickerCategoryPath);

            for (int j = 0; j < stickerCategories.size(); j++) {
                stickerCategories.get(j).isEnabled = false;
            }

            stickerCategories.get(i).isEnabled = true;

            selectStickerFolder(stickerCategoryPath);
            notifyDataSetChanged();
            stickerAdapter.notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            // Reads the outer list on every call, so clearing and refilling stickerCategories
            // changes the count seen on the next notify.
            return EditPhotoActivity.this.stickerCategories.size();
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView categoryImage;

            CategoryViewHolder(View view) {
                super(view);
                this.categoryImage = view.findViewById(R.id.item_sticker_category);
            }
        }
    }
}
