/*
 * Lets the user pick an end-title frame, decorate it with image and text stickers, and render it
 * as the closing image of the video. The frame row (FrameAdapter) either uses a local frame or
 * gets one through a rewarded ad or a DownloadTitleTask, and the chosen frame sets the output size
 * in frameWidth and frameHeight. Stickers come from folders under the sticker directory, chosen
 * through the category row, while text stickers arrive from TextActivity through request 5555.
 * Next draws scaleLayout into a bitmap and scales it to the frame size. saveEndTitle then
 * renumbers the photos on disk, inserts the start and end titles and rebuilds app.selectedItems.
 * State is shared through static fields in MyApplication, StickerManager, StartTitleActivity and
 * selectedFolder.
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
import android.graphics.drawable.Drawable;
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

import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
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

import app.effects.ImagePathAdapter;

import ads.AdManager;

import data.FilterItem;
import data.ImageData;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the rewarded-video callbacks so that they can set and clear downloadPending, which
 * onRewardedVideoAdClosed reads to decide whether the frame at pendingFramePos is downloaded.
 */
public class EndTitleActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Name of the sticker folder whose files currently fill stickerFiles; it is static, so the
     * value outlives an instance, and onResume reloads this same folder.
     */
    public static String selectedFolder;
    private ImageView frameIcon;
    private LinearLayout titlesMain;
    private LinearLayout stickerMain;
    private LinearLayout textStickerMain;
    private ImageView framePreview;
    private RecyclerView frameRecycler;
    private TextView titlesTab;
    private TextView textTab;
    private TextView stickerTab;
    private RecyclerView stickerGrid;
    private LinearLayout stickerLayout;
    private MyApplication app;
    /**
     * Output size in pixels for the saved end title: it starts from the img_start_frame_big bitmap
     * and is replaced by the size of any downloaded frame that is decoded on click or bind.
     */
    int frameHeight;
    int frameWidth;
    private RelativeLayout scaleLayout;
    private ClgSingleFingerView textStickerView;
    /**
     * Index into MyApplication.endImages of the frame waiting for an ad or a download;
     * onWatchAdClick and onRewardedVideoAdClosed both read it.
     */
    private int pendingFramePos;
    private Dialog downloadDialog;
    private LoadingDialogFragment loadingFragment;
    private FrameLayout stickerContainer;
    public RecyclerView categoryRecycler;
    private LayoutInflater inflater;
    private ClgSingleFingerView stickerView;
    private ImageView stickerTabIcon;
    private TextView downloadProgressText;
    private FrameAdapter frameAdapter;
    /**
     * Row highlighted in the frame list, first taken from the launching intent's selectedPos extra
     * and then set by each frame click.
     */
    private int selectedPos = 0;
    private ImageView nextButton;
    private ProgressBar progressBar;
    private ImageView textTabIcon;
    /**
     * Flips between 0 and 1 on each store click so that an interstitial is tried only on every
     * other visit.
     */
    private int storeToggle;
    /**
     * Absolute paths of the stickers in selectedFolder; the same list object is handed to
     * ImagePathAdapter, so refilling it and notifying that adapter updates the grid.
     */
    private ArrayList<String> stickerFiles = new ArrayList<>();
    /**
     * One entry per sticker folder, pointing at its thumb.png; isEnabled marks the highlighted
     * folder.
     */
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    private ImagePathAdapter imagePathAdapter;
    private StickerCategoryAdapter stickerCategoryAdapter;
    /**
     * True only when a reward callback has fired since the last load, open or start callback,
     * meaning the user earned the pending frame.
     */
    private boolean downloadPending = false;

    /**
     * Plain string order on file names, which matches numeric order while names stay zero-padded
     * to two digits, as img09.jpg before img10.jpg.
     */
    private static int compareByName(File a, File b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * Confirm button of the premium-title dialog: when a rewarded ad is loaded it plays and the
     * download waits for onRewardedVideoAdClosed, otherwise the frame downloads at once without an
     * ad.
     */
    private void onWatchAdClick(Dialog d,View v){
        d.dismiss();
        if (MyApplication.rewardedAd.isLoaded()) {
            MyApplication.rewardedAd.show();
        } else {
            d.dismiss();
            // The substring starts at the last slash, so the name keeps its leading slash, e.g. a
            // URL ending in /title3.png gives /title3.png.
            String fileName = MyApplication.endImages.get(pendingFramePos).substring(MyApplication.endImages.get(pendingFramePos)
                    .lastIndexOf("/"));
            new DownloadTitleTask(fileName).execute(new String[]{MyApplication.endImages.get(pendingFramePos)});
        }
    }

    /**
     * Writes the rendered end title to end_title.png, shifts every image in .SelectedImage up one
     * index, copies the start title to index 0 and the end title after the last photo, then
     * rebuilds app.selectedItems in that order and opens MultipleActivity.
     */
    private void saveEndTitle(Bitmap finalBitmap) {
        if (!StorageFiles.tempTitlesDir.exists()) StorageFiles.tempTitlesDir.mkdirs();
        File newImg = new File(StorageFiles.tempTitlesDir, "end_title.png");
        try {
            // Any earlier end title is removed before writing; PNG is lossless, so the quality
            // value of 100 has no effect on the output.
            if (newImg.exists()) newImg.delete();
            FileOutputStream out = new FileOutputStream(newImg);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shift every selected image up by one index so the start title can take index 0
        File imgDirectory = new File(StorageFiles.appDir, ".SelectedImage");
        // Every file here must be named img plus a number with a .jpg or .png extension, or
        // parseInt below throws.
        File[] files = imgDirectory.listFiles();
        Arrays.sort(files, (a, b) -> EndTitleActivity.compareByName(a, b));
        // Runs from the highest name down so each rename goes to a number already vacated: with
        // img00, img01 and img02, img02 becomes img03 first, then img01 becomes img02, then img00
        // becomes img01. Going upward would rename onto a file that still exists.
        for (int j = files.length - 1; j >= 0; j--) {
            Log.e("Sdsadjskd", " --- > " + files[j]);
            String name = files[j].getName();
            // Strips the prefix and extension to get the index, e.g. img07.png gives 7; the
            // renamed file always gets a .jpg name whatever its original extension.
            int num = Integer.parseInt(name.replace("img", "").replace(".jpg", "").replace(".png", ""));
            files[j].renameTo(new File(imgDirectory, String.format("img%02d.jpg", num + 1)));
            Log.e("sadsajdsad", " --- " + num);
        }


        // Copies the start title kept in tempTitlesDir into the slot freed at index 0; a failed
        // copy is only logged and the list below still points at that slot.
        File startTitle = new File(StorageFiles.tempTitlesDir, "start_title.png");
        File destFile = new File(imgDirectory, String.format("img%02d.jpg", 0));
        try {
            StorageFiles.copyFile(startTitle, destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File fromTitle = new File(StorageFiles.tempTitlesDir, "end_title.png");
        // After the shift the n original files occupy 1 to n, so the end title takes n + 1; three
        // photos end as img00 for the start title, img01 to img03, and img04 for the end title.
        File endFile = new File(imgDirectory, String.format("img%02d.jpg", files.length + 1));
        try {
            StorageFiles.copyFile(fromTitle, endFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ArrayList<ImageData> newlist = new ArrayList<ImageData>();

        // The new list mirrors the order on disk: start title, each selected photo under its
        // shifted name, then the end title.
        ImageData startTitleItem = new ImageData();
        File startTitleCopy = new File(imgDirectory, String.format("img%02d.jpg", 0));
        startTitleItem.imagePath = startTitleCopy.getAbsolutePath();
        newlist.add(startTitleItem);

        for (int i = 0; i < app.selectedItems.size(); i++) {
            String fileName = new File(app.selectedItems.get(i).imagePath).getName();
            // Same parse as the disk loop, so the selected item's index is the one its file had
            // before renaming.
            int num = Integer.parseInt(fileName.replace("img", "").replace(".jpg", "").replace(".png", ""));

            String path = app.selectedItems.get(i).imagePath;
            Log.e("ASdsadjsakjd", " --->? " + num);
            // Replaces only the imgNN.jpg text in the path, e.g. .../img02.jpg becomes
            // .../img03.jpg, matching the rename done on disk; a path holding a .png name contains
            // no such text and is left as it is.
            String shiftedPath = path.replace(String.format("img%02d.jpg", num), String.format("img%02d.jpg", (num + 1)));


            ImageData item = new ImageData();
            item.imagePath = shiftedPath;
            newlist.add(item);
        }

        ImageData endTitleItem = new ImageData();
        File endTitleCopy = new File(imgDirectory, String.format("img%02d.jpg", files.length + 1));
        Log.e("SAdsajdlksa", " --> " + endTitleCopy.getAbsolutePath());
        endTitleItem.imagePath = endTitleCopy.getAbsolutePath();
        newlist.add(endTitleItem);


        // Both old lists are emptied and selectedItems is replaced; titlesAdded records that the
        // list now begins and ends with title images.
        app.selectedItems.clear();
        app.previewItems.clear();
        app.selectedItems = newlist;
        app.titlesAdded = true;
        // ArrangePhotoesActivity undoes the renumbering when the user goes back to it.
        app.reloadRequired = true;
        for (int i = 0; i < app.selectedItems.size(); i++) {
            Log.e("dsadsadhsajd", " --- " + app.selectedItems.get(i).imagePath);
        }
        // Editing of titles ends here, before any ad or navigation.
        app.isEditingTitles = false;

        // When showInterstitial with true returns true, navigation is deferred to the ad's
        // onAdClosed, otherwise it happens at once. Both paths also finish
        // StartTitleActivity.instance, so leaving MultipleActivity does not return to either title
        // screen.
        if (AdManager.showInterstitial(EndTitleActivity.this, true)) {
            MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdClosed() {
                    AdManager.showInterstitial(EndTitleActivity.this, false);
                    EndTitleActivity.this.startActivity(new Intent(EndTitleActivity.this, MultipleActivity.class));
                    StartTitleActivity.instance.finish();
                    EndTitleActivity.this.finish();
                }
            });
        } else {
            startActivity(new Intent(this, MultipleActivity.class));
            StartTitleActivity.instance.finish();
            finish();
        }
    }

    private void onStickerTabClick(View v) {
        showStickerPanel();
    }

    /**
     * Click handler given to imagePathAdapter: decodes the tapped sticker file, adds a new
     * ClgSingleFingerView to stickerContainer, registers it in StickerManager and shows the image
     * on it.
     */
    private void addStickerFromPath(View v, String path) {
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        // Inflating with a root attaches the layout to stickerContainer and returns the container,
        // so the new sticker view is its last child.
        FrameLayout container = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
        stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
        // Same registration as a text sticker: the index is the list size before the add, and
        // selectedIndex ends on the new sticker.
        stickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));
        StickerManager.stickers.add(new StickerItem(stickerView, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;

        Drawable drawable = new BitmapDrawable(getResources(), stickerBitmap);
        stickerView.setDrawable(drawable);
        stickerView.select();

        // Handles are hidden on every sticker, including the one just added, so no sticker shows
        // its controls right after an add.
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }
    }

    /**
     * Cancel button of the premium-title dialog: only closes it, leaving pendingFramePos set but
     * starting no ad or download.
     */
    private static void dismissDialog(Dialog d, View v) {
        d.dismiss();
    }

    private void onTextTabClick(View v) {
        showTextPanel();
    }

    /**
     * The tab labels and their container layouts route to the same three panel methods.
     */
    private void onTitlesTabClick(View v) {
        showFramePanel();
    }

    private void onStickerMainClick(View v) {
        showStickerPanel();
    }

    private void onTextMainClick(View v) {
        showTextPanel();
    }

    private void onTitlesMainClick(View v) {
        showFramePanel();
    }

    /**
     * The visible progress bar also acts as a busy flag: the panel methods and frame clicks return
     * early while it shows. Sticker handles are hidden before drawing so they are not captured in
     * the bitmap.
     */
    private void onNextClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        if (stickerView != null) {
            stickerView.hideControls();
        }
        if (textStickerView != null) {
            textStickerView.hideControls();
        }
        // Captures scaleLayout at its measured size, with ARGB_8888 keeping transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(scaleLayout.getMeasuredWidth(), scaleLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        scaleLayout.draw(canvas);

        int dW = frameWidth;
        int dH = frameHeight;
        int sW = bitmap.getWidth();
        int sH = bitmap.getHeight();

        // Scale the captured layout to cover the frame size, centered
        float scale = Math.max((float) dW / sW, (float) dH / sH);
        float scaledW = sW * scale;
        float scaledH = sH * scale;
        float left = (dW - scaledW) / 2;
        float top = (dH - scaledH) / 2;
        RectF targetRect = new RectF(left, top, left + scaledW, top + scaledH);

        // dest has exactly the frame's size, so the saved title has the same pixel dimensions as
        // the chosen frame.
        Bitmap dest = Bitmap.createBitmap(dW, dH, bitmap.getConfig());
        Canvas destCanvas = new Canvas(dest);
        destCanvas.drawBitmap(bitmap, null, targetRect, null);

        saveEndTitle(dest);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Unzips the bundled stiker.zip asset into the stiker folder only when that folder is absent,
     * so it runs once per install unless the folder is removed; an error is only logged.
     */
    private void extractStickersIfMissing() {
        File stickersDir = new File(FilePaths.getStickerDirectory(this) + "/stiker");
        if (!stickersDir.exists()) {
            try {
                FileZipUtils.unzipFromStream(getAssets().open("stiker.zip"), FilePaths.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void onStickerStoreClick(View v) {
        // An interstitial is offered on every other visit to the store
        if (storeToggle == 0) {
            storeToggle = 1;
            // On the turn that offers an ad, the store opens only after the interstitial closes if
            // one was shown, and straight away otherwise.
            if (AdManager.showInterstitial(EndTitleActivity.this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(EndTitleActivity.this, false);
                        // Every path opens StickerStoreActivity with request 444, and only when
                        // JZUtils reports a Wi-Fi connection; otherwise a toast is shown and
                        // nothing opens.
                        if (JZUtils.isWifiConnected(EndTitleActivity.this)) {
                            Intent intent = new Intent(EndTitleActivity.this, StickerStoreActivity.class);
                            EndTitleActivity.this.startActivityForResult(intent, 444);
                        } else {
                            Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (JZUtils.isWifiConnected(EndTitleActivity.this)) {
                    Intent intent = new Intent(EndTitleActivity.this, StickerStoreActivity.class);
                    EndTitleActivity.this.startActivityForResult(intent, 444);
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            storeToggle = 0;
            if (JZUtils.isWifiConnected(EndTitleActivity.this)) {
                Intent intent = new Intent(EndTitleActivity.this, StickerStoreActivity.class);
                EndTitleActivity.this.startActivityForResult(intent, 444);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadStickerCategories() {
        // Cleared first because onResume and onActivityResult call this again, and without it
        // categories would be listed twice.
        this.stickerCategories.clear();
        File parentDir = new File(FilePaths.getStickerDirectory(this));

        // Each child of the sticker directory is treated as one category whose icon is its
        // thumb.png; the list order follows listFiles, which has no guaranteed order. The folder
        // shown in the grid stays highlighted.
        for (File childFile : parentDir.listFiles()) {
            FilterItem category = new FilterItem(childFile.getAbsolutePath() + "/thumb.png");
            category.isEnabled = childFile.getName().equals(selectedFolder);
            this.stickerCategories.add(category);
            Log.e("loadStickerCategory: ", childFile.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Creates a new category adapter over stickerCategories on each call, which lets onResume show
     * the rebuilt list; the store button is rewired to onStickerStoreClick each time as well.
     */
    private void setupCategoryList() {
        RelativeLayout storeButton = findViewById(R.id.stickerMore);
        this.categoryRecycler = findViewById(R.id.rvcat_strickers);
        this.categoryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.stickerCategoryAdapter = new StickerCategoryAdapter();
        this.categoryRecycler.setAdapter(this.stickerCategoryAdapter);

        storeButton.setOnClickListener(this::onStickerStoreClick);
    }

    private void showStickerPanel() {
        // Ignored while a save is in progress.
        if (progressBar.getVisibility() == View.VISIBLE) return;

        frameRecycler.setVisibility(View.GONE);
        resetTabs();
        stickerTab.setTextColor(getResources().getColor(R.color.white));
        stickerTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerTabIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        AdManager.animateView(stickerMain);
        stickerGrid.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);

        // imagePathAdapter is first created here, so the notify calls in onCategoryClick and
        // onActivityResult expect this panel to have been shown at least once; each show builds a
        // new adapter over the same stickerFiles list.
        imagePathAdapter = new ImagePathAdapter(stickerFiles, this);
        stickerGrid.setAdapter(imagePathAdapter);
        imagePathAdapter.stickerClickListener = this::addStickerFromPath;
    }

    /**
     * Starts TextActivity with request 5555, whose result becomes a text sticker in
     * onActivityResult; the tab highlight changes before that result comes back.
     */
    private void showTextPanel() {
        if (progressBar.getVisibility() == View.VISIBLE) return;

        startActivityForResult(new Intent(this, TextActivity.class), 5555);
        resetTabs();
        textTab.setTextColor(getResources().getColor(R.color.white));
        textTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        textTabIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        AdManager.animateView(textStickerMain);
        frameRecycler.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        stickerGrid.setVisibility(View.GONE);
    }

    /**
     * Unlike the other two panels, the tab animation runs before the busy check, so it plays even
     * while a save is in progress.
     */
    private void showFramePanel() {
        AdManager.animateView(titlesMain);
        if (progressBar.getVisibility() == View.VISIBLE) return;

        frameRecycler.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.GONE);
        stickerGrid.setVisibility(View.GONE);
        resetTabs();
        titlesTab.setTextColor(getResources().getColor(R.color.white));
        titlesTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Returns all three tabs to a white background with black text and icons; each caller then
     * highlights a single tab.
     */
    private void resetTabs() {
        stickerTab.setBackgroundColor(getResources().getColor(R.color.white));
        titlesTab.setBackgroundColor(getResources().getColor(R.color.white));
        textTab.setBackgroundColor(getResources().getColor(R.color.white));

        stickerTab.setTextColor(getResources().getColor(R.color.black));
        textTab.setTextColor(getResources().getColor(R.color.black));
        titlesTab.setTextColor(getResources().getColor(R.color.black));

        textTabIcon.setColorFilter(getResources().getColor(R.color.black));
        frameIcon.setColorFilter(getResources().getColor(R.color.black));
        stickerTabIcon.setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * Completed and rewarded both mark the frame as earned, while the load, open, start, failure
     * and leave-app callbacks clear the mark.
     */
    @Override
    public final void onRewardedVideoCompleted() {
        this.downloadPending = true;
    }

    @Override
    public final void onRewarded(RewardItem adEvent) {
        this.downloadPending = true;
    }

    /**
     * Sets selectedFolder and refills stickerFiles with each file in that folder whose absolute
     * path does not contain thumb; a path that is not a directory leaves the list empty. Callers
     * notify the adapters themselves.
     */
    public final void loadStickerFolder(String folderName) {
        selectedFolder = folderName;
        this.stickerFiles.clear();
        File folder = new File(FilePaths.getStickerDirectory(this) + "/" + selectedFolder);

        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    this.stickerFiles.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int adErrorCode) {
        this.downloadPending = false;
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
        this.downloadPending = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every returning result, before the RESULT_OK check, so a cancelled result
        // also ends the editing state.
        app.isEditingTitles = false;

        if (resultCode != RESULT_OK) {
            return;
        }

        // 444 comes back from the sticker store with a folder name in the result extra; 5555 comes
        // back from TextActivity, whose bitmap is read from the static TextActivity.textBitmap and
        // not from the intent.
        switch (requestCode) {
            case 444:
                this.loadStickerCategories();
                String selectedCategory = data.getStringExtra("result");

                // Categories are matched by a thumb path containing the returned name, and each
                // match resets the highlights, so with several matches the last one stays
                // highlighted and its folder stays loaded.
                for (int i = 0; i < this.stickerCategories.size(); i++) {
                    if (this.stickerCategories.get(i).thumbPath.contains(selectedCategory)) {
                        for (int j = 0; j < this.stickerCategories.size(); j++) {
                            this.stickerCategories.get(j).isEnabled = false;
                        }
                        this.stickerCategories.get(i).isEnabled = true;
                        this.loadStickerFolder(selectedCategory);

                        this.imagePathAdapter.notifyDataSetChanged();
                        this.stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 5555:
                // Builds a sticker view the same way addStickerFromPath does, but fills it with
                // the text bitmap.
                FrameLayout container = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                textStickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                // The tag and item index are the list size before adding, so indices follow
                // insertion order; selectedIndex then points at the new sticker.
                textStickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));
                StickerManager.stickers.add(new StickerItem(textStickerView, StickerManager.stickers.size()));
                StickerManager.selectedIndex = StickerManager.stickers.size() - 1;

                Drawable drawable = new BitmapDrawable(getResources(), TextActivity.textBitmap);
                textStickerView.setDrawable(drawable);
                textStickerView.select();

                for (int i = 0; i < StickerManager.stickers.size(); i++) {
                    StickerManager.stickers.get(i).view.hideControls();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_end_title);

        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        inflater = LayoutInflater.from(this);
        AdManager.showInterstitial(this, false);
        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));
        // Chooses the frame highlighted and previewed at start; when it is past the end of
        // endImages no preview is loaded.
        selectedPos = getIntent().getIntExtra("selectedPos", 0);
        AdManager.loadAdWithListener(EndTitleActivity.this, EndTitleActivity.this);
        loadingFragment = new LoadingDialogFragment();
        loadingFragment.setCancelable(false);

        app = MyApplication.getInstance();
        app.isEditingTitles = true;

        frameRecycler = findViewById(R.id.rvFrames);

        findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);

        scaleLayout = findViewById(R.id.scaleRelLayout);
        stickerGrid = findViewById(R.id.rvselect_strickers);
        stickerGrid.setLayoutManager(new GridLayoutManager(this, 5));
        stickerContainer = findViewById(R.id.llContainer);
        stickerLayout = findViewById(R.id.stickerLayout);
        stickerGrid.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        stickerMain = findViewById(R.id.llStickerMain);
        textStickerMain = findViewById(R.id.llTextStickerMain);
        titlesMain = findViewById(R.id.llTitles);
        titlesTab = findViewById(R.id.txtTitles);
        textTab = findViewById(R.id.txtText);
        stickerTab = findViewById(R.id.txtSticker);
        ((TextView) findViewById(R.id.txtTitle)).setText("Select End Title");
        textTabIcon = findViewById(R.id.imgTextSticker);
        stickerTabIcon = findViewById(R.id.imgSticker);
        frameIcon = findViewById(R.id.imgFrame);
        framePreview = findViewById(R.id.imgFramePreview);

        if (MyApplication.endImages.size() > selectedPos) {
            Glide.with(getApplicationContext()).load(MyApplication.endImages.get(selectedPos)).into(EndTitleActivity.this.framePreview);
        }

        resetTabs();
        titlesTab.setTextColor(getResources().getColor(R.color.white));
        titlesTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        // The default output size is the pixel size of the built-in start frame drawable.
        BitmapDrawable image = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
        this.frameHeight = image.getBitmap().getHeight();
        this.frameWidth = image.getBitmap().getWidth();
        this.frameAdapter = new FrameAdapter();
        this.frameRecycler.setAdapter(this.frameAdapter);
        this.frameRecycler.scrollToPosition(selectedPos);

        nextButton = findViewById(R.id.imgNext);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtTitle)).setText("Select End Title");
        nextButton.setOnClickListener(this::onNextClick);

        titlesMain.setOnClickListener(this::onTitlesMainClick);
        textStickerMain.setOnClickListener(this::onTextMainClick);
        stickerMain.setOnClickListener(this::onStickerMainClick);
        titlesTab.setOnClickListener(this::onTitlesTabClick);
        textTab.setOnClickListener(this::onTextTabClick);
        stickerTab.setOnClickListener(this::onStickerTabClick);

        this.extractStickersIfMissing();
        this.loadStickerCategories();
        // The bundled stiker folder fills the sticker grid first.
        this.loadStickerFolder("stiker");

        // Highlights whichever category listFiles returned first; with an empty sticker directory
        // get(0) throws.
        this.stickerCategories.get(0).isEnabled = true;
        this.setupCategoryList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fields are null only if onCreate did not finish; otherwise the sticker lists are rebuilt
        // so that folders added while away show up, and the folder shown stays shown.
        if (progressBar != null && nextButton != null) {
            // Restores the Next button after a save that left this screen with the progress bar
            // showing.
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

            this.extractStickersIfMissing();
            this.loadStickerCategories();
            // Reloads the folder last shown, through the static selectedFolder.
            this.loadStickerFolder(selectedFolder);
            this.setupCategoryList();
        }
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        this.downloadPending = false;
    }

    @Override
    public final void onRewardedVideoAdOpened() {
        this.downloadPending = false;
    }

    @Override
    public final void onRewardedVideoStarted() {
        this.downloadPending = false;
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        AdManager.loadAdWithListener(EndTitleActivity.this, EndTitleActivity.this);

        if (this.downloadPending) {
            try {
                String fileName = MyApplication.endImages.get(pendingFramePos).substring(MyApplication.endImages.get(pendingFramePos).lastIndexOf("/"));
                new DownloadTitleTask(fileName).execute(new String[]{MyApplication.endImages.get(pendingFramePos)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one title frame: onPreExecute shows an uncancellable dialog, doInBackground
     * streams the URL into the titles folder under fileName, onProgressUpdate shows the
     * percentage, and onPostExecute closes the dialog and rebinds the frame row so its overlay
     * reflects the new file.
     */
    final class DownloadTitleTask extends AsyncTask {

        private String fileName;

        DownloadTitleTask(String fileName) {
            this.fileName = fileName;
        }

        /**
         * The connection is opened once to read the content length, and the bytes come from a
         * second stream opened with url.openStream().
         */
        private String download(String... fileUrl) {
            try {
                URL url = new URL(fileUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The frames directory and titles are joined with no separator added here;
                // FrameAdapter builds its paths the same way, so both point at the same folder.
                File folder = new File(FilePaths.getTitleFramesDirectory(EndTitleActivity.this) + "titles");
                folder.mkdirs();
                Log.e("sadjhsadkjsah", " ==--> " + folder);
                OutputStream output = new FileOutputStream(folder + File.separator + this.fileName);
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent uses long arithmetic: 512 KB read of 2048 KB gives 25, and total *
                    // 100 cannot overflow an int for large files.
                    publishProgress(new String[]{"" + (int) ((total * 100) / lengthOfFile)});
                    Log.d("Progress: ", "" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // Both outcomes return a message string; onPostExecute tells the user of the
                // failure one and refreshes the list either way.
                return "Downloaded at: " + folder + this.fileName;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A broken download leaves no file, so the row still offers it.
                new File(FilePaths.getTitleFramesDirectory(EndTitleActivity.this) + "titles" + File.separator + this.fileName).delete();
            }
            return "Something went wrong";
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return download((String[]) objects);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // downloadDialog is the dialog created in onPreExecute.
            downloadDialog.dismiss();
            // Compares with the fixed failure text returned by download.
            if ("Something went wrong".equals(result)) {
                Toast.makeText(EndTitleActivity.this, "Download failed, please try again", Toast.LENGTH_SHORT).show();
            }
            frameAdapter.notifyDataSetChanged();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Any loading fragment still shown is closed so only the download dialog stays
            // visible.
            if (loadingFragment != null && loadingFragment.isAdded()) {
                loadingFragment.dismiss();
            }
            Dialog dialog = new Dialog(EndTitleActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_downloading_titleimage);
            AdManager.loadNativeAd(EndTitleActivity.this, dialog.findViewById(R.id.llFrame), true);
            // Kept in a field so onProgressUpdate can write into the dialog.
            downloadProgressText = dialog.findViewById(R.id.txtDownloading);
            dialog.show();
            downloadDialog = dialog;
        }

        @Override
        protected final void onProgressUpdate(Object[] objects) {
            String[] progress = (String[]) objects;
            try {
                // Values above 100 are shown as 100%; a value that does not parse is only logged.
                if (Integer.parseInt(progress[0]) <= 100) {
                    downloadProgressText.setText(Integer.parseInt(progress[0]) + "%");
                } else {
                    downloadProgressText.setText("100%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frame row built from MyApplication.titleThumbUrls, with endImages at the same index holding
     * the full frame URL. Position 0 uses the built-in frame; every other position needs a file
     * under titles before it can be used.
     */
    final class FrameAdapter extends RecyclerView.Adapter {

        /**
         * Ignored while saving. Position 0 resets to the built-in frame; other positions use the
         * local file when present, otherwise offer a rewarded-ad dialog when an ad is loaded, or
         * else download straight away.
         */
        private void onFrameClick(int pos,View v){
            if (progressBar.getVisibility() == View.VISIBLE) return;
            selectedPos = pos;
            String frameName = MyApplication.endImages.get(pos).substring(MyApplication.endImages.get(pos).lastIndexOf("/"));

            File frameFile = new File(FilePaths.getTitleFramesDirectory(EndTitleActivity.this) + "titles/" + frameName);
            if (pos > 0) {
                if (frameFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(frameFile.getAbsolutePath(), options);
                    // The frame's own size becomes the output size for the saved title. A file that
                    // is not a whole image decodes to null and keeps the current frame.
                    if (bitmap != null) {
                        frameWidth = bitmap.getWidth();
                        frameHeight = bitmap.getHeight();
                        framePreview.setImageBitmap(bitmap);
                    }
                    // Rebinds every row so the selection icon moves to the new selectedPos.
                    notifyDataSetChanged();
                } else {
                    pendingFramePos = pos;
                    if (MyApplication.rewardedAd.isLoaded()) {
                        Dialog dialog = new Dialog(EndTitleActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.dialog_rander);
                        TextView title = dialog.findViewById(R.id.txtTitle);
                        TextView desc = dialog.findViewById(R.id.txtMsg);
                        AdManager.loadNativeAd(EndTitleActivity.this, dialog.findViewById(R.id.nativeAdll), true);
                        title.setText("Premium Titles");
                        desc.setText("Please Watch full video ad to use this Title");
                        RelativeLayout cancelButton = dialog.findViewById(R.id.rl_cancel);
                        RelativeLayout confirmButton = dialog.findViewById(R.id.rl_watch);

                        cancelButton.setOnClickListener((v2) -> dismissDialog(dialog, v2));
                        confirmButton.setOnClickListener((v2) -> onWatchAdClick(dialog, v2));

                        dialog.show();
                    } else {
                        String fileName = MyApplication.endImages.get(pendingFramePos).substring(MyApplication.endImages.get(pendingFramePos).lastIndexOf("/"));
                        new DownloadTitleTask(fileName).execute(new String[]{MyApplication.endImages.get(pendingFramePos)});
                    }
                }
            } else {
                // Position 0 takes its size from the built-in drawable, while the preview image is
                // loaded from endImages[0] through Glide.
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
                frameHeight = drawable.getBitmap().getHeight();
                frameWidth = drawable.getBitmap().getWidth();
                Glide.with(getApplicationContext()).load(MyApplication.endImages.get(pos)).into(framePreview);
                notifyDataSetChanged();
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_start_end_title, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            FrameViewHolder viewHolder = (FrameViewHolder) holder;
            // Starts hidden because rows are recycled; the Glide listener shows it only after the
            // thumbnail has loaded.
            viewHolder.overlay.setVisibility(View.GONE);

            Log.e("SAdsajhdkasd", " -=-- > " + MyApplication.endImages.get(pos));
            Glide.with(getApplicationContext())
                    .load(MyApplication.titleThumbUrls.get(pos)).listener(new RequestListener<Drawable>() {
                @Override
                public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                // Shows the download overlay for titles not yet saved locally
                @Override
                public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Position 0 always counts as available, so it never shows the overlay.
                    if (pos > 0) {
                        String fileName = MyApplication.endImages.get(pos).substring(MyApplication.endImages.get(pos).lastIndexOf("/"));
                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        File frameFile = new File(FilePaths.getTitleFramesDirectory(EndTitleActivity.this) + "titles/" + fileName);
                        Log.e("sdsadshjds", " --- file name -> " + frameFile.getAbsolutePath());
                        if (!frameFile.exists()) {
                            viewHolder.overlay.setVisibility(View.VISIBLE);
                            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }

                    // Returning false from either callback lets Glide put the result into the
                    // target itself.
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    return false;
                }
            }).into(viewHolder.frameImage);

            // The selected row also decodes its local frame on each bind and pushes it to the
            // preview and output size; when the file is absent decodeFile returns null and the
            // current frame is kept.
            if (selectedPos == pos) {
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);

                String fileName = MyApplication.endImages.get(pos).substring(MyApplication.endImages.get(pos).lastIndexOf("/"));
                File frameFile = new File(FilePaths.getTitleFramesDirectory(EndTitleActivity.this) + "titles/" + fileName);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(frameFile.getAbsolutePath(), options);
                if (bitmap != null) {
                    frameWidth = bitmap.getWidth();
                    frameHeight = bitmap.getHeight();
                    framePreview.setImageBitmap(bitmap);
                }
            } else {
                viewHolder.selectionIcon.setVisibility(View.GONE);
            }

            // pos is captured at bind time, so the click uses the position this row was bound
            // with.
            viewHolder.row.setOnClickListener((v) -> onFrameClick(pos, v));
        }

        @Override
        public final int getItemCount() {
            // The count follows titleThumbUrls, and endImages is read at the same positions, so
            // both lists are expected to be the same length.
            return MyApplication.titleThumbUrls.size();
        }

        final class FrameViewHolder extends RecyclerView.ViewHolder {

            ImageView frameImage;
            ImageView downloadIcon;
            ImageView selectionIcon;

            View overlay;
            LinearLayout row;

            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.imgFrame);
                downloadIcon = itemView.findViewById(R.id.imgDownload);
                selectionIcon = itemView.findViewById(R.id.imgSelection);
                overlay = itemView.findViewById(R.id.viewSemiTrans);
                row = itemView.findViewById(R.id.llRow);
            }
        }
    }

    /**
     * One icon per entry in stickerCategories; tapping one highlights it alone and loads its
     * folder into the sticker grid.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter {

        private void onCategoryClick(int pos,View view) {
            // The folder name is the parent directory of the thumb path, e.g. .../hearts/thumb.png
            // gives hearts.
            String folder = new File(stickerCategories.get(pos).thumbPath).getParentFile().getName();

            Log.e("onClick: ", folder);

            for (int i = 0; i < stickerCategories.size(); i++) {
                stickerCategories.get(i).isEnabled = false;
            }

            stickerCategories.get(pos).isEnabled = true;
            EndTitleActivity.this.loadStickerFolder(folder);

            notifyDataSetChanged();
            EndTitleActivity.this.imagePathAdapter.notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(EndTitleActivity.this.inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // The thumb is decoded on the UI thread at each bind; a missing thumb.png decodes to
            // null and leaves the icon empty.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(EndTitleActivity.this.stickerCategories.get(pos).thumbPath).getAbsolutePath());
            viewHolder.icon.setImageBitmap(bitmap);
            viewHolder.itemView.setOnClickListener((v) -> onCategoryClick(pos, v));

            // The pink background marks the category whose folder is shown.
            if (stickerCategories.get(pos).isEnabled) viewHolder.icon.setBackgroundResource(R.drawable.bg_pink_rounded);
            else viewHolder.icon.setBackgroundResource(R.drawable.bgtrans);

        }

        @Override
        public final int getItemCount() {
            return EndTitleActivity.this.stickerCategories.size();
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;

            CategoryViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.item_sticker_category);
            }
        }
    }
}
