/*
 * Drives a slideshow editor screen: it renders transition frames for the chosen photos on a worker
 * thread, plays them back as a timed image sequence with a looping soundtrack and an animated
 * theme overlay, lets the user add border, sticker and text layers, and builds an ffmpeg-style
 * command line for the final video. startRender clears imageItems and runs renderSelectedEffect on
 * a new thread, which appends JPEG frame paths under StorageFiles.tempImageDir while the UI polls
 * until at least five frames exist and then starts playback. Playback is a self-rescheduling
 * Handler chain between startPlayback and playNextFrame, switched by pausePlayback and
 * resumePlayback through isPlaying. Picking an effect mid-render sets cancelRequested; the worker
 * stops and its completion callback starts a fresh render with the new choice. Export reads the
 * same IMG_### frame folders, the theme's d#.png frames, a PNG snapshot of the sticker layer and
 * the temp.mp3 soundtrack.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import cn.jzvd.JZUtils;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.ClgSingleFingerView;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerTag;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.EffectMath;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameAnimatorFactory;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameRenderer;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab;

import data.FilterItem;
import data.ImageData;
import data.Tag;

import app.effects.BorderAssetAdapter;
import app.effects.ImagePathAdapter;
import app.effects.TransitionAdapter;
import app.effects.ThemeFolderAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Every clickable toolbar view is routed to the single onClick dispatcher below. Most state is
 * public or static and is read both by the render worker threads (cancelRequested, selectedEffect,
 * useRandomEffect, imageItems) and by UI callbacks, with no locking around it.
 */
public class MultipleImagesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the static helpers setPreviewBitmap and scaleImageTo400 can reach the border
     * overlay view; onCreate assigns it before any of them runs.
     */
    public static ImageView framePreview;
    /**
     * Name of the sticker subfolder most recently loaded by loadStickerFolder, relative to
     * FilePaths.getStickerDirectory.
     */
    public static String selectedFolder;
    /**
     * Picks the output geometry: horizontal is 720x480, vertical 720x1280 and square 400x400.
     * onCreate resets it to square before any render or export reads it.
     */
    public static String aspectMode = "square";
    /**
     * Canvas size for the FrameRenderer slide frames made in renderTransition and
     * renderSlideTransition; set from aspectMode in onCreate and again at the start of every slide
     * render.
     */
    public static int outputHeight = 400;
    public static int outputWidth = 400;
    public ImageView playPauseIcon;
    public TextView currentTimeText;
    public TextView endTimeText;
    public SeekBar playSeekBar;
    /**
     * Asset-relative paths of the form Border/<name>, indexed by the same position the border
     * adapter reports to previewBorder; stays null if listing the asset folder throws.
     */
    public String[] borderAssets;
    public TransitionAdapter transitionAdapter;
    public BorderAssetAdapter frameAdapter;
    public LinearLayout processLayout;
    /**
     * Index of the last rendered frame, recomputed from imageItems on every startPlayback step; a
     * playIndex past it makes resumePlayback and playNextFrame wrap to 0.
     */
    public int lastIndex;
    /**
     * The pending frame-advance callback on handler; pausePlayback removes it to break the
     * playback chain.
     */
    public Runnable playRunnable;
    /**
     * Export progress dialog, created on the first next-card click. refreshOverlay(true) resumes
     * playback only when this dialog exists and is not showing.
     */
    public Dialog progressDialog;
    /**
     * Absolute folder of the current theme's overlay frames; exportVideo builds its d%d.png input
     * pattern from it, so it must be set before export.
     */
    public String themeDir;
    /**
     * Polling callback posted on playHandler while the first frames are rendered; onDestroy
     * removes it.
     */
    public Runnable updateRunnable;
    public RecyclerView stickerRecycler;
    int totalImages;
    LinearLayout moreLayout;
    private RecyclerView subStickerRecycler;
    private ImagePathAdapter stickerListAdapter;
    private LinearLayout stickerLayout;
    private StickerCategoryAdapter stickerCategoryAdapter;
    private FrameAnimatorFactory.FrameAnimator overlayAnimator;
    private ImageView overlayImage;
    TextView processText;
    private RecyclerView durationRecycler;
    private ImageView previewImage;
    private LinearLayout durationLayout;
    private ImageView transitionIcon;
    private ImageView effectIcon;
    private ImageView addPhotoIcon;
    private ImageView musicIcon;
    private ImageView moreIcon;
    private TextView transitionText;
    private TextView effectText;
    private TextView musicText;
    private TextView moreText;
    private TextView addPhotoText;
    private LinearLayout transitionLayout;
    private LinearLayout effectLayout;
    private LinearLayout frameLayout;
    private RecyclerView transitionRecycler;
    private RecyclerView effectRecycler;
    private RecyclerView frameRecycler;
    private RelativeLayout bitmapContainer;
    private LayoutInflater inflater;
    private ClgSingleFingerView imageSticker;
    private ClgSingleFingerView textSticker;
    private FrameLayout stickerContainer;
    public MediaPlayer musicPlayer;
    public String currentTag;
    /**
     * Pool for the random slide choice: with selectedEffect 0 and useRandomEffect set,
     * renderSlideTransition draws one of these per photo. 0 itself is in the pool, so the default
     * slide can be drawn too.
     */
    public int[] transitionIndexes = new int[]{
            0, 1, 2, 3, 4, 5,
            6, 7,
            8, 9, 10,
            11, 12, 13, 14, 15,
            16, 17, 18
    };
    /**
     * Pool for the random mask choice: with selectedEffect 19 and useRandomEffect set,
     * renderEffect draws one of 19 to 45 per photo pair; 19, the circle wipe, is part of the pool.
     */
    public int[] frameIndexes = new int[]{
            19, 20, 21, 22,
            23, 24, 25, 26, 27,
            28, 29, 30, 31, 32,
            33, 34, 35, 36, 37,
            38, 39, 40, 41, 42,
            43, 44, 45
    };
    /**
     * Read by the slide render loop: while set, the frame number is not advanced and the frame
     * path is not added to imagePaths, so the same frame is rendered and written again on the next
     * pass.
     */
    public boolean isBusy = false;
    public Handler handler = new Handler();
    /**
     * Only has an effect together with selectedEffect 0 or 19, the two positions that
     * onEffectSelected treats as a random choice.
     */
    public boolean useRandomEffect = true;
    /**
     * Integer.MAX_VALUE is the sentinel for no pending restart; the edit-mode wait in the slide
     * loop copies any other value into its restart index and later puts the sentinel back.
     */
    public int pendingIndex = Integer.MAX_VALUE;
    /**
     * Frame paths gathered by the slide render loop, with the last frame of each photo added eight
     * more times; playback and export read imageItems rather than this list.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * While true, the slide render loop stays in its wait loop after writing a frame, checking
     * pendingIndex and cancelRequested on every pass instead of moving on.
     */
    public boolean editModeEnabled = false;
    public int selectedEffect = 0;
    /**
     * playIndex is the next frame to display. stepsPerSecond scales the per-frame delay in
     * startPlayback and turns seek-bar frame positions into seconds for the music seek.
     */
    public int playIndex = 0, stepsPerSecond = 9;
    /**
     * Rendered frame list: the worker appends to it while the UI playback and export code read it.
     * startRender clears it, so a new render always starts from an empty list.
     */
    public ArrayList<ImageData> imageItems = new ArrayList<>();
    /**
     * True while playback runs: resumePlayback sets it, pausePlayback
     * clears it, and both play/pause clicks branch on it.
     */
    public boolean isPlaying = true;
    public Handler playHandler = new Handler();
    /**
     * Set by onEffectSelected to stop a running render. Both render loops clear it when they start
     * and poll it between steps, and its value at the end decides whether a new render is
     * launched.
     */
    public boolean cancelRequested = false;
    /**
     * True once a render has finished without cancellation; onEffectSelected uses it to choose
     * between starting a render at once and cancelling the running one.
     */
    public boolean renderDone = false;
    /**
     * Photos to animate, taken from MyApplication when the activity object is built and read again
     * in onCreate and after the gallery returns; the render loops index it by position.
     */
    ArrayList<ImageData> sourceImages = MyApplication.getInstance().selectedItems;
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    private ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Seconds per photo, one of durationOptions when picked in the list; onCreate overwrites it
     * with MyApplication's secondsPerImage. It selects the playback delay in startPlayback and the
     * frame rate in exportVideo.
     */
    float selectedDuration = 2.0F;


    /**
     * Depth-first delete: children are removed before their folder because File.delete fails on a
     * non-empty directory. Returns true only when this path and everything under it were deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    // The first child that cannot be deleted aborts the walk with false, leaving
                    // the remaining siblings and the parent in place.
                    if (!deleteRecursive(new File(fileOrDirectory, child)))
                        return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_images);
        StickerManager.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));

        AdManager.showInterstitial(this, false);
        AdManager.loadAdWithListener(this, null);
        AdManager.loadNativeAd(this, null, true);

        this.inflater = LayoutInflater.from(this);
        sourceImages = MyApplication.getInstance().selectedItems;
        // InitThread only posts startBackgroundMusic back to the UI thread, so the player is
        // created there after onCreate has returned rather than on the worker.
        new InitThread().start();
        // Forcing square here means the chain below always takes the 400x400 branch on every
        // launch.
        aspectMode = "square";

        if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("horizontal")) {
            MultipleImagesActivity.outputWidth = 720;
            MultipleImagesActivity.outputHeight = 480;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("vertical")) {
            MultipleImagesActivity.outputWidth = 720;
            MultipleImagesActivity.outputHeight = 1280;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("square")) {
            MultipleImagesActivity.outputWidth = 400;
            MultipleImagesActivity.outputHeight = 400;
        }
        // Deletes frames from an earlier session before any render writes new IMG_### folders
        // under the same directory, so export never picks up stale folders.
        File targetDir = StorageFiles.tempImageDir;
        if (targetDir.exists()) {
            deleteRecursive(targetDir);
        }
        stickerLayout = findViewById(R.id.layoutSticker);

        this.durationRecycler = findViewById(R.id.rvDuration);
        this.durationRecycler.setHasFixedSize(true);
        this.durationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.durationRecycler.setAdapter(new MultipleImagesActivity.DurationAdapter());
        this.subStickerRecycler = findViewById(R.id.rvSubSticker);
        this.subStickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        this.stickerContainer = findViewById(R.id.layoutContainer);

        LinearLayout moreEffectLayout = findViewById(R.id.layoutMoreEffect);
        ImageView backBtn = findViewById(R.id.ivBack);
        CardView playBtn = findViewById(R.id.cardNext);
        previewImage = findViewById(R.id.imagePreview);
        overlayImage = findViewById(R.id.imageOverlay);
        RelativeLayout playPause = findViewById(R.id.layoutPlayPause);
        this.playPauseIcon = findViewById(R.id.imagePlayPause);
        this.currentTimeText = findViewById(R.id.textCurrentTime);
        this.playSeekBar = findViewById(R.id.seekBarPlay);
        this.endTimeText = findViewById(R.id.textEndTime);
        this.bitmapContainer = findViewById(R.id.layoutBitmapSF);

        processLayout = findViewById(R.id.layoutProcess);

        LinearLayout transitionLayoutMain = findViewById(R.id.layoutTransitionMain);
        this.transitionIcon = findViewById(R.id.imageTransition);
        this.transitionText = findViewById(R.id.textTransition);
        LinearLayout audioLayout = findViewById(R.id.layoutMusic);
        this.musicIcon = findViewById(R.id.imageMusic);
        this.musicText = findViewById(R.id.textMusic);
        LinearLayout frameLayoutMain = findViewById(R.id.layoutFrameMain);
        LinearLayout effectLayoutMain = findViewById(R.id.layoutEffectMain);
        LinearLayout addPhotoLayout = findViewById(R.id.llAddPhoto);
        this.addPhotoText = findViewById(R.id.textAddPhoto);
        this.addPhotoIcon = findViewById(R.id.ibAddPhoto);
        this.effectIcon = findViewById(R.id.imageEffect);
        this.effectText = findViewById(R.id.textEffect);
        LinearLayout moreLayoutMain = findViewById(R.id.layoutMoreMain);
        this.moreIcon = findViewById(R.id.imageMore);
        this.moreText = findViewById(R.id.textMore);
        this.transitionLayout = findViewById(R.id.layoutTransition);
        this.effectLayout = findViewById(R.id.layoutEffect);
        this.frameLayout = findViewById(R.id.layoutFrame);
        this.moreLayout = findViewById(R.id.layoutMore);
        moreLayout.setVisibility(View.GONE);

        LinearLayout durationMainLayout = findViewById(R.id.layoutDurationMain);
        LinearLayout textLayout = findViewById(R.id.layoutText);
        LinearLayout layoutStickerMain = findViewById(R.id.layoutStickerMain);
        this.durationLayout = findViewById(R.id.layoutDuration);
        framePreview = findViewById(R.id.frameImage);
        this.transitionRecycler = findViewById(R.id.rvTransition);
        this.frameRecycler = findViewById(R.id.rvFrame);
        this.effectRecycler = findViewById(R.id.rvEffect);
        this.moreText.setOnClickListener(this);
        this.musicText.setOnClickListener(this);
        this.addPhotoText.setOnClickListener(this);
        this.effectText.setOnClickListener(this);
        this.transitionText.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        transitionLayoutMain.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        frameLayoutMain.setOnClickListener(this);
        moreLayoutMain.setOnClickListener(this);
        effectLayoutMain.setOnClickListener(this);
        addPhotoLayout.setOnClickListener(this);
        durationMainLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        layoutStickerMain.setOnClickListener(this);
        this.playPauseIcon.setOnClickListener(this);
        playPause.setOnClickListener(this);
        processLayout.setOnClickListener(this);

        moreEffectLayout.setOnClickListener(this);

        // Prefixing each name with Border/ gives paths loadAssetBitmap can open directly. If the
        // listing throws, borderAssets stays null and the loop below is skipped.
        try {
            this.borderAssets = getAssets().list("Border");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.borderAssets != null) {
            ArrayList<String> borderPaths = new ArrayList<>();
            for (String name : this.borderAssets) {
                borderPaths.add("Border/" + name);
            }
            this.borderAssets = borderPaths.toArray(new String[borderPaths.size()]);
        }
        // One Tag per effect name; the position the adapter reports back becomes selectedEffect
        // unchanged, so rows 0 to 18 are slide effects and rows from 19 on are mask effects.
        ArrayList<Tag> transitionTags = new ArrayList<>();
        transitionTags.clear();
        for (String name : AppPrefs.effectNames) {
            transitionTags.add(new Tag(name));
        }
        this.transitionAdapter = new TransitionAdapter(transitionTags, this, position -> MultipleImagesActivity.this.onEffectSelected(position));

        this.transitionRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.transitionRecycler.setItemAnimator(new DefaultItemAnimator());
        this.transitionRecycler.setAdapter(this.transitionAdapter);
        this.transitionAdapter.selectTheme(0);


        ArrayList<Tag> frameTags = new ArrayList<>();
        frameTags.clear();
        for (String name : AppPrefs.frameNames) {
            frameTags.add(new Tag(name));
        }
        ArrayList<Tag> borderTags = new ArrayList<>();
        borderTags.clear();
        // The leading null tag shifts the named borders down by one, so row 0 is the entry that
        // previewBorder turns into an empty overlay.
        borderTags.add(new Tag(null));
        for (String name : AppPrefs.borderNames) {
            borderTags.add(new Tag(name));
        }
        this.frameAdapter = new BorderAssetAdapter(this.borderAssets, borderTags, this, position -> MultipleImagesActivity.this.previewBorder(position));

        this.frameRecycler.setHasFixedSize(true);
        this.frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.frameRecycler.setAdapter(this.frameAdapter);
        // Row 0 is selected first, which matches the empty border overlay at start.
        this.frameAdapter.setActivePosition(0);
        moreEffectLayout.setOnClickListener(view -> MultipleImagesActivity.this.openEffectStore(view));

        // Only the transition panel starts visible; resetToolbarState hides these same panels
        // whenever another tab is chosen.
        this.transitionLayout.setVisibility(View.VISIBLE);
        this.effectLayout.setVisibility(View.GONE);
        this.frameLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        this.durationLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        // The duration comes from the app-wide secondsPerImage, so a value kept from an earlier screen
        // applies to this render and playback.
        this.selectedDuration = MyApplication.getInstance().secondsPerImage;

        // currentTheme must be set before loadTransitionList, which uses it to pick the
        // highlighted row and, through refreshOverlay, to name the overlay folder.
        MyApplication.currentTheme = "theme1";

        // The default theme is unpacked once the same way, into the folder that loadTransitionList
        // and refreshOverlay list.
        String outputTransDir = FilePaths.getThemeZipDirectory(this) + "/" + "theme1";
        if (!new File(outputTransDir).exists()) {
            try {
                FileZipUtils.unzipFromStream(getAssets().open("theme1.zip"), outputTransDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        loadTransitionList();
        startRender();

        // The sticker pack ships as an asset zip and is unpacked only when its folder is missing,
        // so later launches reuse the extracted files.
        String stickerDir = FilePaths.getStickerDirectory(this) + "/" + "stiker";
        if (!new File(stickerDir).exists()) {
            try {
                FileZipUtils.unzipFromStream(getAssets().open("stiker.zip"), stickerDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // loadStickerFolder fills stickerPaths for the default pack. get(0) needs at least one
        // entry in the sticker directory, otherwise this line throws.
        loadStickerCategories();
        loadStickerFolder("stiker");
        stickerCategories.get(0).isEnabled = true;
        RelativeLayout stickerMoreLayout = findViewById(R.id.layoutStickerMore);

        stickerRecycler = findViewById(R.id.rvSticker);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        stickerRecycler.setAdapter(stickerCategoryAdapter);
        stickerMoreLayout.setOnClickListener(view -> MultipleImagesActivity.this.openStickerStore(view));

        // Writes the bundled track to temp_audio/temp.mp3 under StorageFiles.appDir, clearing any
        // earlier file there.
        copyTempAudio();
    }


    /**
     * Every other call takes the ad path: effectAdShown flips between 0 and 1 and only a call that
     * finds 0 tries an interstitial. When AdManager.showInterstitial(this, true) returns true, the
     * store launch is moved into the override passed to interstitialAd; otherwise it happens at
     * once. The store opens only when JZUtils.isWifiConnected returns true, with request code 100
     * handled in onActivityResult.
     */
    private void openEffectStore(View view) {
        if (effectAdShown == 0) {
            effectAdShown = 1;
            if (AdManager.showInterstitial(this, true)) {

                // The anonymous override carries the deferred launch; it repeats the connection
                // check and the startActivityForResult call of the direct branch below.
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(MultipleImagesActivity.this, false);

                        if (JZUtils.isWifiConnected(MultipleImagesActivity.this)) {
                            startActivityForResult(new Intent(MultipleImagesActivity.this, EffectStoreActivity.class), 100);
                        } else {
                            Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {

                if (JZUtils.isWifiConnected(this)) {
                    startActivityForResult(new Intent(MultipleImagesActivity.this, EffectStoreActivity.class), 100);
                } else {
                    Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            // Resetting the flag here makes the next call take the ad branch again.
            effectAdShown = 0;
            if (JZUtils.isWifiConnected(this)) {
                startActivityForResult(new Intent(MultipleImagesActivity.this, EffectStoreActivity.class), 100);
            } else {
                Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Same alternation as openEffectStore with its own stickerAdShown flag; the sticker store
     * returns with request code 444, which reloads the categories and selects the returned pack.
     */
    private void openStickerStore(View view) {
        if (stickerAdShown == 0) {
            stickerAdShown = 1;
            if (AdManager.showInterstitial(this, true)) {

                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(MultipleImagesActivity.this, false);

                        if (JZUtils.isWifiConnected(MultipleImagesActivity.this)) {
                            startActivityForResult(new Intent(MultipleImagesActivity.this, StickerStoreActivity.class), 444);
                        } else {
                            Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {

                if (JZUtils.isWifiConnected(this)) {
                    startActivityForResult(new Intent(MultipleImagesActivity.this, StickerStoreActivity.class), 444);
                } else {
                    Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            stickerAdShown = 0;
            if (JZUtils.isWifiConnected(this)) {
                startActivityForResult(new Intent(MultipleImagesActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(MultipleImagesActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Per-button alternation flags for the ad paths of the effect store, the sticker store and the
     * music tab; each click flips its flag between 0 and 1.
     */
    private int effectAdShown = 0;
    private int stickerAdShown = 0;
    private int musicAdShown = 0;

    /**
     * Lists every extracted theme folder, highlights the one named by MyApplication.currentTheme
     * (row 0 if none matches), rebuilds the theme list adapter and, through
     * refreshOverlay(true), the overlay animator. Nothing is rebuilt when the folder has no
     * entries.
     */
    private void loadTransitionList() {
        File transitionDir = new File(FilePaths.getThemeZipDirectory(this));
        if (!transitionDir.exists()) {
            transitionDir.mkdirs();
        }
        if (transitionDir.exists()) {
            File[] listFiles = transitionDir.listFiles();
            ArrayList<File> list = new ArrayList<>();
            assert listFiles != null;
            if (listFiles.length > 0) {
                int selectedPos = 0;
                int i = 0;
                for (File file : listFiles) {
                    Log.e("selection", file.getAbsolutePath());
                    list.add(file);
                    // The index counts in listFiles order, the same order handed to the adapter,
                    // so selectedPos matches the displayed row.
                    if (file.getName().equals(MyApplication.currentTheme)) {
                        selectedPos = i;
                    }
                    i++;
                }

                // A new adapter replaces the old one on every call, which is how onActivityResult
                // refreshes the list after the effect store adds a theme.
                fileAdapter = new ThemeFolderAdapter(list, this);
                effectRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
                effectRecycler.setItemAnimator(new DefaultItemAnimator());
                effectRecycler.setAdapter(fileAdapter);
                effectRecycler.scrollToPosition(selectedPos);
                // Passing true means the overlay is rebuilt but playback is resumed only under the
                // busy checks inside refreshOverlay.
                refreshOverlay(true);

                // The listener captures this call's list, so a tap maps its position back to the
                // folder that row displayed.
                fileAdapter.themeClickListener = position -> switchTheme(list, position);

            }
        }
    }

    /**
     * Switches the overlay theme: the tapped folder's name becomes currentTheme and
     * refreshOverlay(false) rebuilds the overlay animation and always resumes playback. Errors,
     * such as a position outside the list, are printed and the previous theme stays.
     */
    private void switchTheme(ArrayList<File> list, int position) {
        effectRecycler.scrollToPosition(position);
        overlayImage.setVisibility(View.VISIBLE);
        try {
            MyApplication.currentTheme = list.get(position).getName();
            refreshOverlay(false);
            fileAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the overlay animator for MyApplication.currentTheme: pauses playback, reads the
     * theme folder, and hands FrameAnimatorFactory a list of generated frame names. With checkBusy
     * false it always resumes; with true it resumes only if an animator exists, isPlaying is set
     * and the export dialog exists and is hidden.
     */
    private void refreshOverlay(boolean checkBusy) {
        pausePlayback();
        File transitionDir = new File(FilePaths.getThemeZipDirectory(this));
        if (!transitionDir.exists()) {
            transitionDir.mkdirs();
        }
        Log.e("sdhsdkhsjdsd", " ---- " + transitionDir.getAbsolutePath());
        String message;
        if (!transitionDir.exists()) {
            message = "log 5";
        } else if (transitionDir.listFiles().length > 0) {
            // themeDir is updated here, so later exports use the theme last shown.
            themeDir = transitionDir.getAbsolutePath() + "/" + MyApplication.currentTheme;
            File[] listFiles = new File(themeDir).listFiles();
            Log.e("dslkshadjsakds", " ---- " + new File(themeDir).getAbsolutePath());
            ArrayList<String> list = new ArrayList<>();
            for (File file : listFiles) {
                // Files whose path contains thumb are left out; they are the preview images, not
                // overlay frames.
                if (!file.getAbsolutePath().contains("thumb")) {
                    list.add(file.getAbsolutePath());
                }
            }
            // Only the size of list is used below, so the sort order has no effect on the names
            // produced.
            Collections.sort(list, String::compareToIgnoreCase);
            ArrayList<String> result = new ArrayList<>();
            // Names come from the count, not from the files: for a folder with thumb.png and
            // d1.png to d5.png, list holds five entries and the loop produces d1.png to d4.png.
            for (int i = 1; i < list.size(); i++) {
                result.add(themeDir + "/" + "d" + i + ".png");
            }
            this.overlayAnimator = FrameAnimatorFactory.with(this).createAnimator(overlayImage, result);
            message = "log 2";
        } else {
            message = "log 4";
        }
        Log.e("log", message);
        // pausePlayback at the top of this method clears isPlaying whenever it completes, so with
        // checkBusy true the method returns here and playback stays paused.
        if (checkBusy) {
            if (this.overlayAnimator == null || !this.isPlaying) {
                return;
            }
            if (this.progressDialog == null || this.progressDialog.isShowing()) {
                return;
            }
        }
        resumePlayback();
    }

    /**
     * Horizontal strip of sticker packs: each row shows the pack's thumb.png, decoded on the UI
     * thread during binding, with a highlighted background when its FilterItem is enabled. A tap
     * makes that pack the only enabled one and reloads the sticker grid.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter {
        final class StickerCategoryHolder extends RecyclerView.ViewHolder {
            ImageView categoryImage;

            StickerCategoryHolder(View v) {
                super(v);
                this.categoryImage = v.findViewById(R.id.item_sticker_category);
            }
        }

        StickerCategoryAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
            return new StickerCategoryHolder(getLayoutInflater().inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            StickerCategoryHolder categoryHolder = (StickerCategoryHolder) holder;
            // FilterItem.thumbPath holds the full path of the pack's thumb.png, as
            // loadStickerCategories builds it.
            categoryHolder.categoryImage.setImageBitmap(BitmapFactory.decodeFile(new File(stickerCategories.get(index).thumbPath).getAbsolutePath()));
            if (stickerCategories.get(index).isEnabled) {
                categoryHolder.categoryImage.setBackgroundResource(R.drawable.bg_pink_rounded);
            } else {
                categoryHolder.categoryImage.setBackgroundResource(R.drawable.bgtrans);
            }
            // The lambda captures the bind position, so the row must be rebound, as
            // notifyDataSetChanged does, before positions change.
            categoryHolder.itemView.setOnClickListener(view -> StickerCategoryAdapter.this.selectStickerCategory(index, view));
        }

        /**
         * Takes the pack folder name from the folder that holds the thumb.
         * stickerListAdapter is created when the sticker tab opens, so a tap here
         * needs that tab to have been opened first.
         */
        private void selectStickerCategory(int index, View view) {
            String[] arr = stickerCategories.get(index).thumbPath.split("/");
            for (int i = 0; i < stickerCategories.size(); i++) {
                stickerCategories.get(i).isEnabled = false;
            }
            stickerCategories.get(index).isEnabled = true;
            // loadStickerFolder clears and refills stickerPaths in place, which is the same list
            // the sticker grid adapter holds, so notifying that adapter is enough.
            loadStickerFolder(new File(stickerCategories.get(index).thumbPath).getParentFile().getName());
            notifyDataSetChanged();
            MultipleImagesActivity.this.stickerListAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }
    }

    /**
     * Adds one FilterItem per entry of the sticker directory, named by that entry's thumb.png
     * path; the list is cleared first so repeated calls do not duplicate packs. A missing
     * directory makes listFiles return null and the loop throw.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        for (File f : new File(FilePaths.getStickerDirectory(this)).listFiles()) {
            stickerCategories.add(new FilterItem(f.getAbsolutePath() + "/thumb.png"));
            Log.e("loadStickerCategory: ", f.getAbsolutePath() + "/thumb.png");
        }
    }

    public ThemeFolderAdapter fileAdapter;

    /**
     * Lists durationOptions as chips; the chip equal to selectedDuration is checked and drawn with
     * the primary colour and card background, the others in white on the blue background.
     */
    final class DurationAdapter extends RecyclerView.Adapter {
        final class DurationHolder extends RecyclerView.ViewHolder {
            CheckedTextView durationText;
            LinearLayout durationBackground;

            DurationHolder(View v) {
                super(v);
                this.durationText = v.findViewById(R.id.text1_chechk);
                this.durationBackground = v.findViewById(R.id.llMain);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
            return new DurationHolder(inflater.inflate(R.layout.duration_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            DurationHolder durationHolder = (DurationHolder) holder;
            float value = durationOptions[index];
            // Formats with one decimal, so 2.5 shows as "2.5 Sec." and 4.0 as "4.0 Sec.".
            durationHolder.durationText.setText(String.format("%.1f Sec.", value));
            boolean checked = true;
            // Exact float comparison works for values set by selectDuration because every option,
            // such as 1.5 or 2.5, is exactly representable and copied unchanged; a secondsPerImage
            // loaded in onCreate that matches none leaves every chip unchecked.
            if (value != MultipleImagesActivity.this.selectedDuration) {
                durationHolder.durationText.setTextColor(MultipleImagesActivity.this.getResources().getColor(R.color.white));
                durationHolder.durationBackground.setBackground(MultipleImagesActivity.this.getResources().getDrawable(R.drawable.blue_main_round, MultipleImagesActivity.this.getTheme()));
                checked = false;
            } else {
                durationHolder.durationText.setTextColor(MultipleImagesActivity.this.getResources().getColor(R.color.colorPrimary));
                durationHolder.durationBackground.setBackground(MultipleImagesActivity.this.getResources().getDrawable(R.drawable.btn_cardview_back1, MultipleImagesActivity.this.getTheme()));
            }
            durationHolder.durationText.setChecked(checked);
            durationHolder.durationText.setOnClickListener(view -> DurationAdapter.this.selectDuration(value, durationHolder, view));
        }

        /**
         * Stores the choice here and in MyApplication.secondsPerImage, hides the more panel and
         * refreshes the chips. The already rendered frames are kept; only playback timing changes.
         */
        private void selectDuration(float value, DurationHolder holder, View view) {
            MultipleImagesActivity.this.selectedDuration = value;
            MyApplication.getInstance().secondsPerImage = MultipleImagesActivity.this.selectedDuration;
            MultipleImagesActivity.this.moreLayout.setVisibility(View.GONE);
            // Pause then resume makes startPlayback run again, recomputing the frame delay and the
            // seek-bar time scale for the new duration.
            MultipleImagesActivity.this.pausePlayback();
            MultipleImagesActivity.this.resumePlayback();
            holder.durationText.setTextColor(MultipleImagesActivity.this.getResources().getColor(R.color.white));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return durationOptions.length;
        }
    }

    /**
     * Seconds-per-photo values offered to the user. exportVideo maps them to output frame rates
     * (2.0 gives 12, and 4.0 falls to the default 6) and startPlayback to delays and time scales.
     */
    private Float[] durationOptions = new Float[]{1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f};


    /**
     * Starts the current player only when it is not already playing; any exception from the player
     * is printed and ignored, so a failing player does not stop the frame chain.
     */
    private void resumeMusic() {
        try {
            if (musicPlayer != null && !musicPlayer.isPlaying()) {
                musicPlayer.start();
            }
        } catch (Exception exp) {
            System.out.println("audioStream release exception: " + exp.toString());
        }
    }

    /**
     * Stops all three clocks of playback: the overlay animator, the pending frame callback and the
     * music. An exception part way through, for example from a missing play/pause view, is printed
     * and leaves the later steps undone, isPlaying included.
     */
    final void pausePlayback() {
        try {
            if (overlayAnimator != null) {
                overlayAnimator.stop();
            }

            playPauseIcon.setVisibility(View.VISIBLE);
            isPlaying = false;
            handler.removeCallbacks(playRunnable);
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }

        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    /**
     * Wraps playIndex to 0 once it is past the last frame, then restarts music, overlay and the
     * frame chain. startPlayback removes any pending frame callback before posting its own, so a
     * second call without a pause still leaves a single chain.
     */
    final void resumePlayback() {
        if (playIndex > lastIndex) {
            playIndex = 0;
        }
        this.playPauseIcon.setVisibility(View.GONE);
        Log.e("SavedImage", "PlayPause");
        resumeMusic();
        if (this.overlayAnimator != null) {
            this.overlayAnimator.start();
        }
        startPlayback();
        this.isPlaying = true;

    }

    /**
     * Thread whose only work is to post InitTask to the UI thread, so the music player is created
     * on the main thread.
     */
    final class InitThread extends Thread {

        final class InitTask implements Runnable {
            InitTask() {
            }

            @Override
            public void run() {
                MultipleImagesActivity.this.startBackgroundMusic(MultipleImagesActivity.this);
            }
        }

        InitThread() {
        }

        @Override
        public void run() {
            // runOnUiThread from this worker posts the task to the main queue instead of running
            // it in place.
            MultipleImagesActivity.this.runOnUiThread(new InitTask());
        }
    }

    /**
     * Single dispatcher for all toolbar views. Each tab branch calls resetToolbarState first, so
     * only its own panel and highlight remain afterwards.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Export: playback is paused, a full-screen progress dialog that cannot be dismissed is
        // shown, and exportVideo builds the command on the UI thread before a background thread
        // runs it.
        if (id == R.id.cardNext) {
            AdManager.animateView(v);
            pausePlayback();
            try {
                this.progressDialog = new Dialog(this);
                // requestWindowFeature must come before setContentView.
                this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.progressDialog.setContentView(R.layout.activity_progress);
                this.progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setCancelable(false);
                this.processText = this.progressDialog.findViewById(R.id.iv_textprocess);
                AdManager.loadNativeAd(MultipleImagesActivity.this, this.progressDialog.findViewById(R.id.nativeAdll), true);
                this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // exportVideo runs even if building the dialog threw, since that exception is caught
            // above.
            exportVideo();

        } else if (id == R.id.imagePlayPause) {
            // isPlaying is true while playing, so a tap pauses running playback and resumes paused
            // playback.
            if (this.isPlaying) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else if (id == R.id.ivBack) {
            AdManager.animateView(v);
            onBackPressed();
        } else if (id == R.id.layoutProcess) {
            Log.e("layoutProcess", "");
        } else if (id == R.id.layoutPlayPause) {
            if (this.isPlaying) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else if (id == R.id.layoutTransitionMain || id == R.id.textTransition) {
            resetToolbarState();
            transitionIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            transitionText.setTextColor(getResources().getColor(R.color.white));
            transitionText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            transitionLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.layoutMusic || id == R.id.textMusic) {
            // Music tab: the clock and seek bar go back to the start, playback pauses and a new
            // player is created before the audio picker opens with request code 101. The ad
            // alternation follows openEffectStore, without the connection check.
            resetToolbarState();
            playIndex = 0;
            currentTimeText.setText(AppPrefs.formatTime(0));
            playSeekBar.setProgress(0);
            pausePlayback();
            startBackgroundMusic(this);
            musicIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            musicText.setTextColor(getResources().getColor(R.color.white));
            musicText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            if (musicAdShown == 0) {
                musicAdShown = 1;
                if (AdManager.showInterstitial(this, true)) {

                    MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(MultipleImagesActivity.this, false);
                            startActivityForResult(new Intent(MultipleImagesActivity.this, audio_activity_tab.class), 101);

                        }
                    });
                } else {
                    startActivityForResult(new Intent(MultipleImagesActivity.this, audio_activity_tab.class), 101);
                }

            } else {
                musicAdShown = 0;
                startActivityForResult(new Intent(MultipleImagesActivity.this, audio_activity_tab.class), 101);
            }
        } else if (id == R.id.layoutFrameMain) {
            resetToolbarState();
            frameLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.layoutEffectMain || id == R.id.textEffect) {
            resetToolbarState();
            effectIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            effectText.setTextColor(getResources().getColor(R.color.white));
            effectText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            effectLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.llAddPhoto || id == R.id.textAddPhoto) {
            resetToolbarState();
            addPhotoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            addPhotoText.setTextColor(getResources().getColor(R.color.white));
            addPhotoText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            // Gallery picker in editor mode; on return with request code 4444 the activity
            // re-reads the selected photos and renders again from effect 0.
            startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("onActivity", true), 4444);
        } else if (id == R.id.layoutMoreMain || id == R.id.textMore) {
            resetToolbarState();
            moreIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            moreText.setTextColor(getResources().getColor(R.color.white));
            moreText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            moreLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.layoutDurationMain) {

            resetToolbarState();
            moreLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.layoutText) {

            resetToolbarState();
            // TextActivity returns with request code 5555; its captured bitmap then becomes a text
            // sticker.
            Intent intent = new Intent(this, TextActivity.class);

            startActivityForResult(intent, 5555);

        } else if (id == R.id.layoutStickerMain) {
            // Playback pauses while stickers are chosen; the grid is shown and a new adapter is
            // built over the live stickerPaths list each time the tab opens.
            pausePlayback();

            resetToolbarState();
            moreLayout.setVisibility(View.GONE);
            subStickerRecycler.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.VISIBLE);

            // The adapter holds stickerPaths itself, so later loadStickerFolder calls only need
            // notifyDataSetChanged on it.
            stickerListAdapter = new ImagePathAdapter(stickerPaths, getApplicationContext());
            subStickerRecycler.setAdapter(stickerListAdapter);

            stickerListAdapter.stickerClickListener = (v1, path) -> addStickerImage(v1, path);

        }
    }


    /**
     * Decodes the chosen sticker file and adds it as a new draggable view on top of the preview,
     * recording it in StickerManager.stickers and making it the active sticker.
     */
    private void addStickerImage(View view, String path) {
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());

        pausePlayback();
        // inflate with a non-null root attaches the layout to stickerContainer and returns the
        // container itself, so the last child is the sticker just added.
        FrameLayout parent = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);

        this.imageSticker = (ClgSingleFingerView) parent.getChildAt(parent.getChildCount() - 1);
        // Tag and StickerItem both carry the index the sticker gets in StickerManager.stickers,
        // which is the list size before the add.
        this.imageSticker.setTag(new StickerTag(StickerManager.stickers.size(), ""));

        StickerManager.stickers.add(new StickerItem(this.imageSticker, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), stickerBitmap);


        this.imageSticker.setDrawable(drawable);
        this.imageSticker.select();

        // release is called on every sticker, the new one included, after activate.
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pausing here stops the frame chain and music whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();
        pausePlayback();
    }

    /**
     * Asks before leaving; the Yes handler goes to confirmExit and Cancel only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage("If you leave this page your changes will be lost."
                + "\n\nAre you sure want to Exit ?");
        builder
                .setPositiveButton("Yes", (dialog, id) -> MultipleImagesActivity.this.confirmExit(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> cancelDialog(dialog, id));
        builder.create().show();
    }

    /**
     * Leaves through the superclass back handling, finishes the earlier picker screens through
     * their static instance fields when they are still set, sets the two app flags and calls
     * StickerManager.clear.
     */
    private void confirmExit(DialogInterface dialog, int id) {
        super.onBackPressed();
        if (ArrangePhotoesActivity.activeInstance != null) {
            ArrangePhotoesActivity.activeInstance.finish();
        }
        if (GalleryActivity.instance != null) {
            GalleryActivity.instance.finish();
        }
        MyApplication.isAdShown = true;
        MyApplication.hasPermission = true;
        StickerManager.clear();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }


    /**
     * Removes the polling callback and frees the music player. The frame callback on handler has
     * already been removed by onPause, which always runs before onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!(this.updateRunnable == null || this.playHandler == null)) {
            this.playHandler.removeCallbacks(this.updateRunnable);
        }
        if (this.musicPlayer != null) {
            this.musicPlayer.pause();
            this.musicPlayer.release();
        }
    }

    /**
     * Hides every panel and resets each tab's icon tint and label colours to black on white;
     * callers then highlight and show only the tab they handle.
     */
    private void resetToolbarState() {
        durationLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        subStickerRecycler.setVisibility(View.GONE);

        musicIcon.setColorFilter(getResources().getColor(R.color.black));
        musicText.setTextColor(getResources().getColor(R.color.black));
        musicText.setBackgroundColor(getResources().getColor(R.color.white));

        addPhotoIcon.setColorFilter(getResources().getColor(R.color.black));
        addPhotoText.setTextColor(getResources().getColor(R.color.black));
        addPhotoText.setBackgroundColor(getResources().getColor(R.color.white));

        effectIcon.setColorFilter(getResources().getColor(R.color.black));
        effectText.setTextColor(getResources().getColor(R.color.black));
        effectText.setBackgroundColor(getResources().getColor(R.color.white));

        effectLayout.setVisibility(View.GONE);

        transitionIcon.setColorFilter(getResources().getColor(R.color.black));
        transitionText.setTextColor(getResources().getColor(R.color.black));
        transitionText.setBackgroundColor(getResources().getColor(R.color.white));

        transitionLayout.setVisibility(View.GONE);

        moreIcon.setColorFilter(getResources().getColor(R.color.black));
        moreText.setTextColor(getResources().getColor(R.color.black));
        moreText.setBackgroundColor(getResources().getColor(R.color.white));

        moreLayout.setVisibility(View.GONE);
    }


    /**
     * Builds the export: writes a concat list naming one img%02d.jpg pattern per IMG_### frame
     * folder, snapshots the sticker layer into a PNG sized to the output, derives frame rate and
     * length from selectedDuration and imageItems, and starts EncodeTask with the command. An
     * IOException while writing files is printed, no encoding is started and the export dialog
     * is closed.
     */
    private void exportVideo() {
        String effectFolder = getString(R.string.effect_folder);
        if (!StorageFiles.tempImageDir.exists()) {
            StorageFiles.tempImageDir.mkdirs();
        }

        File effectDir = new File(StorageFiles.tempImageDir, effectFolder);
        File[] photoDirs = effectDir.listFiles();
        // Arrays.sort orders Files by path, and the zero-padded IMG_%03d names make that the photo
        // order. A render must have created this folder first, because listFiles returns null
        // otherwise.
        Arrays.sort(photoDirs);

        try {
            File appDir = StorageFiles.dcimAppDir;
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File tempImageDir = StorageFiles.tempImageDir;

            if (tempImageDir.exists()) {
                tempImageDir.mkdir();
            }

            final File inputFile = new File(tempImageDir, "cn1.txt");
            if (inputFile.exists()) {
                inputFile.delete();
            }

            // FileWriter replaces the file, and the delete above removes any earlier list first.
            FileWriter writer = new FileWriter(inputFile);
            for (File photoDir : photoDirs) {
                String dPath = photoDir.getAbsolutePath();
                Log.e("sdasdkjshad", " ==== " + photoDir.getAbsolutePath());
                // One line per photo folder; for IMG_000 the line reads file
                // '<path>/IMG_000/img%02d.jpg'.
                String entry = "file '" + dPath + "/" + "img%02d.jpg" + "'\n";
                writer.append(entry);
            }
            writer.flush();
            writer.close();
            String inputPath = inputFile.getAbsolutePath();

            // Both sticker views have release called on them before the container is drawn into
            // the snapshot.
            if (textSticker != null) {
                textSticker.hideControls();
            }

            if (imageSticker != null) {
                imageSticker.hideControls();
            }

            // The snapshot uses the container's last measured size; the new layout params only
            // take effect on a later layout pass, after this draw.
            View container = this.bitmapContainer;
            container.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // ARGB_8888 keeps transparency, so areas without stickers stay see-through in the
            // overlay PNG.
            Bitmap returnedBitmap = Bitmap.createBitmap(container.getMeasuredWidth(),
                    container.getMeasuredHeight(), Config.ARGB_8888);
            container.draw(new Canvas(returnedBitmap));
            int bgWidth = 720;
            int bgHeight = 10;

            if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("horizontal")) {
                bgHeight = 480;
            } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("vertical")) {
                bgHeight = 1280;
            } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("square")) {
                bgWidth = 400;
                bgHeight = 400;
            } else {
                bgWidth = 10;
            }

            float targetWidth = bgWidth;
            float srcWidth = returnedBitmap.getWidth();
            float targetHeight = bgHeight;
            float srcHeight = returnedBitmap.getHeight();

            // Center-crop: the larger ratio makes the snapshot cover the whole target. A 1080x1350
            // container into 400x400 gives scale max(0.370, 0.296) = 0.370, size 400x500 at y =
            // -50, so 50 px are cut at top and bottom.
            float scale = Math.max(targetWidth / srcWidth, targetHeight / srcHeight);
            float newWidth = srcWidth * scale;
            float newHeight = scale * srcHeight;

            float targetX = (targetWidth - newWidth) / 2;
            float targetY = (targetHeight - newHeight) / 2;

            RectF targetRect = new RectF(targetX, targetY, newWidth + targetX, newHeight + targetY);

            Bitmap stickerLayer = Bitmap.createBitmap(bgWidth, bgHeight, returnedBitmap.getConfig());
            new Canvas(stickerLayer).drawBitmap(returnedBitmap, null, targetRect, null);

            // The saved PNG becomes input 2 of the command, looped over the whole video.
            final String stickerPath = saveBitmapToTemp(stickerLayer);

            Log.e("sadsadjhsajd", "" + imageItems.size());
            int frameRate;
            // Output frame rate per duration: 1.0 gives 20, 1.5 gives 16, 2.0 gives 12, 2.5 gives
            // 9, 3.0 gives 8, 3.5 gives 7, and any other value, 4.0 included, gives 6.
            if (selectedDuration == 1.0f) {
                frameRate = 20;
            } else if (selectedDuration == 1.5f) {
                frameRate = 16;
            } else if (selectedDuration == 2.0f) {
                frameRate = 12;
            } else if (selectedDuration == 2.5f) {
                frameRate = 9;
            } else if (selectedDuration == 3.0f) {
                frameRate = 8;
            } else if (selectedDuration == 3.5f) {
                frameRate = 7;
            } else {
                frameRate = 6;
            }

            // Integer division then one more second: 130 frames at rate 12 give 130 / 12 + 1 = 11,
            // passed to -t as the length in seconds.
            int totalDuration = imageItems.size() / frameRate + 1;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = dateFormat.format(new Date());
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append("Heart_Effect_Video_Maker");
            nameBuilder.append(timestamp);
            nameBuilder.append(".mp4");

            String outputname = nameBuilder.toString();
            if (!StorageFiles.dcimAppDir.exists()) {
                StorageFiles.dcimAppDir.mkdir();
            }
            // The file name carries a yyyyMMdd_HHmmss stamp, so two exports within the same second
            // share a name and -y overwrites the first.
            final String outputPath = new File(StorageFiles.dcimAppDir, outputname).getAbsolutePath();

            File tempDir = StorageFiles.tempDir;
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            File audioDir = StorageFiles.tempAudioDir;
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }
            // temp.mp3 in the temp audio folder is the soundtrack the music tab prepares; the
            // amovie filter reads it directly.
            final File audioFile = new File(audioDir, "temp.mp3");

            // Pattern for the theme overlay frames d1.png, d2.png and so on inside themeDir.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(themeDir);
            stringBuilder.append(File.separator);
            stringBuilder.append("d%d.png");
            Log.e("sdhjshdjsad", " ---- " + stringBuilder);
            String theme = stringBuilder.toString();

            // Inputs: 0 is the concat list at frameRate frames per second, 1 the looping theme frames at
            // the same rate, 2 the looping sticker PNG. -y lets the command overwrite an existing
            // output file.
            StringBuilder cmd = new StringBuilder();
            cmd.append("-y ");
            cmd.append("-r ");
            cmd.append(frameRate);
            cmd.append(" -f ");
            cmd.append("concat ");
            cmd.append("-safe ");
            cmd.append("0 ");
            cmd.append("-i ");
            cmd.append(inputPath);
            cmd.append(" -loop 1" + " -r " + frameRate + " -i ");
            cmd.append(theme);
            cmd.append(" -loop 1 -i ");
            cmd.append(stickerPath);
            // The filter loops the audio with amovie and regenerates its timestamps, scales the
            // theme frames to 400x400, overlays them at the top-left of the photo frames, and
            // overlays the sticker layer on that result.
            cmd.append(" -filter_complex amovie=" + audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[1:v]scale=400:400[ovr];[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0[v]");
            cmd.append(" -strict ");
            cmd.append("experimental ");
            cmd.append("-map [v] -map [a] -c:v copy -c:a aac");
            cmd.append(" -t ");
            cmd.append(totalDuration);
            cmd.append(" -c:v ");
            cmd.append("libx264 ");
            cmd.append("-preset ultrafast ");
            cmd.append("-pix_fmt ");
            cmd.append("yuv420p ");
            cmd.append(outputPath);
            Log.e("sadsajdhsajdsa", " === " + cmd.toString());


            // The command text, total length and output path are handed to EncodeTask on a new
            // thread, so the UI thread returns while encoding runs.
            new Thread(new EncodeTask(this, totalDuration, cmd, outputPath)).start();
        } catch (IOException e) {
            e.printStackTrace();
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Writes a PNG named by the current time in milliseconds into tempImageDir, creating the
     * folder if needed, and returns its path even when opening the file failed and nothing was
     * written.
     */
    private static String saveBitmapToTemp(Bitmap bitmap) {
        if (!StorageFiles.tempImageDir.exists()) {
            StorageFiles.tempImageDir.mkdirs();
        }

        String tempPath = StorageFiles.tempImageDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(tempPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return tempPath;
    }


    /**
     * Mask with a black disc centred on the bottom-right corner. Its radius is step/stepCount of
     * the frame diagonal, so when step reaches stepCount it reaches the opposite corner and covers
     * the whole frame.
     */
    private static Bitmap drawCircleWipe(int drawW, int drawH, int drawStep) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        Bitmap pointMask = Bitmap.createBitmap(drawW, drawH, Config.ARGB_8888);
        Canvas c = new Canvas(pointMask);
        // The diagonal is the distance from the centre corner (drawW, drawH) to the far corner (0,
        // 0); a 400x400 frame gives about 565.7.
        float diagonal = (float) Math.sqrt((drawW * drawW) + (drawH * drawH));
        c.drawCircle(drawW, drawH, diagonal / EffectMath.stepCount * drawStep, paint);
        prepareLabelPaint();
        return pointMask;
    }


    /**
     * Ten equal columns, each filled from its left edge; the filled part grows by 1/stepCount of
     * the column width per step, so all ten close together.
     */
    private static Bitmap drawVerticalBars(int drawW, int drawH, int drawStep) {
        Bitmap drawMask = Bitmap.createBitmap(drawW, drawH, Config.ARGB_8888);
        Canvas cVerticalBars = new Canvas(drawMask);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        float columnWidth = drawW / 10.0f;
        // With drawW 400 each column is 40 px, and at step == stepCount each bar is 40 px wide and
        // the columns meet.
        float barWidth = drawStep * (columnWidth / EffectMath.stepCount);
        for (int column = 0; column < 10; column++) {
            float left = column * columnWidth;
            cVerticalBars.drawRect(new Rect((int) left, 0, (int) (left + barWidth), drawH), paint);
        }
        prepareLabelPaint();
        return drawMask;
    }

    /**
     * Same as drawVerticalBars turned sideways: ten rows, each filled downward from its top edge
     * by step/stepCount of the row height.
     */
    private static Bitmap drawHorizontalBars(int drawW, int drawH, int drawStep) {
        Bitmap drawMask = Bitmap.createBitmap(drawW, drawH, Config.ARGB_8888);
        Canvas cHorizontalBars = new Canvas(drawMask);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        float rowHeight = drawH / 10.0f;
        float barHeight = drawStep * rowHeight / EffectMath.stepCount;
        for (int i = 0; i < 10; i++) {
            float top = i * rowHeight;
            cHorizontalBars.drawRect(new Rect(0, (int) top, drawW, (int) (top + barHeight)), paint);
        }
        prepareLabelPaint();
        return drawMask;
    }

    /**
     * Dissolve mask on a grid of cells drawW/stepCount by drawH/stepCount, where grid index i is
     * the column and j the row. EffectMath.grid keeps its marks between calls, so each call marks
     * one more random unmarked cell in every column and then draws all marked cells.
     */
    private static Bitmap drawRandomSquares(int drawW, int drawH) {
        Bitmap drawMask = Bitmap.createBitmap(drawW, drawH, Config.ARGB_8888);
        Canvas cRandomSquares = new Canvas(drawMask);
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Style.FILL_AND_STROKE);
        float width = drawW / EffectMath.stepCount;
        float height = drawH / EffectMath.stepCount;
        for (int i = 0; i < EffectMath.grid.length; i++) {
            // The retry loop ends only while column i still holds an unmarked cell, so every
            // column of EffectMath.grid needs a 0 left whenever this is called.
            int random = EffectMath.random.nextInt(EffectMath.grid[i].length);
            while (EffectMath.grid[i][random] == 1) {
                random = EffectMath.random.nextInt(EffectMath.grid[i].length);
            }
            EffectMath.grid[i][random] = 1;
            for (int j = 0; j < EffectMath.grid[i].length; j++) {
                if (EffectMath.grid[i][j] == 1) {
                    float column = i;
                    float row = j;
                    cRandomSquares.drawRoundRect(new RectF(column * width, row * height, (column + 1.0F) * width, (row + 1.0F) * height), 0.0f, 0.0f, rectPaint);
                }
            }
        }
        prepareLabelPaint();
        return drawMask;
    }

    private static void prepareLabelPaint() {
        Paint cPaint = new Paint();
        cPaint.setTextSize(50.0f);
        cPaint.setColor(Color.RED);
    }

    /**
     * Default slide settings shared by effects 0 and 4: mode 8, direction 1, and a new Camera and
     * Matrix so no transform carries over from the previous photo.
     */
    private static void setDefaultEffectParams() {
        FrameRenderer.mode = 8;
        FrameRenderer.direction = 1;
        FrameRenderer.camera = new Camera();
        FrameRenderer.matrix = new Matrix();
    }

    /**
     * Scales src to fill bg_w x bg_h while keeping its aspect ratio, centring it and cutting off
     * what overflows.
     */
    private static Bitmap fitBitmapCenter(Bitmap src, int bg_w, int bg_h) {
        int src_w = src.getWidth();
        int src_h = src.getHeight();
        // When the size already matches, src itself is returned, not a copy, so the caller's
        // recycle of the result also recycles src.
        if (src_w == bg_w && src_h == bg_h) {
            return src;
        }

        float targetWidth = bg_w;
        float srcWidth = src_w;
        float targetHeight = bg_h;
        float srcHeight = src_h;

        // The larger ratio wins so the image covers the target: 1000x500 into 400x400 gives scale
        // max(0.4, 0.8) = 0.8, size 800x400 at x = -200, cutting 200 px from each side.
        float scale = Math.max(targetWidth / srcWidth, targetHeight / srcHeight);
        float newWidth = srcWidth * scale;
        float newHeight = srcHeight * scale;

        float targetX = (targetWidth - newWidth) / 2;
        float targetY = (targetHeight - newHeight) / 2;

        RectF targetRect = new RectF(targetX, targetY, newWidth + targetX, newHeight + targetY);

        Bitmap dst = Bitmap.createBitmap(bg_w, bg_h, src.getConfig());
        new Canvas(dst).drawBitmap(src, null, targetRect, null);
        return dst;
    }

    /**
     * Scales the border image to the output size for aspectMode and shows it over the preview;
     * null clears the overlay. An aspectMode outside the three known values shows the image at its
     * own size.
     */
    private static void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            framePreview.setImageBitmap(null);
            return;
        }

        if (bitmap != null) {
            if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("horizontal")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 720, 480, false);
            } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("vertical")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 720, 1280, false);
            } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("square")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
            }
            framePreview.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes an asset into a bitmap; returns null when the asset cannot be opened, and a decode
     * failure also yields null.
     */
    private static Bitmap loadAssetBitmap(Context context, String name) {
        Bitmap bitmap = null;
        try {
            InputStream istr = context.getResources().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Stack blur with a fixed radius of 25, applied in place to the given bitmap.
    private static Bitmap blurBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two passes on the pixel array: a horizontal pass stores blurred channels in r, g and b,
        // a vertical pass over those writes back into pix, and setPixels stores the result in the
        // same bitmap, which must be mutable.
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // dv turns a weighted channel sum into its average. The weights run 1, 2, ..., 26, ..., 2,
        // 1 over 51 pixels and add up to 676, and the largest sum, 255 * 676, stays below 173056 =
        // 256 * 676.
        int[] dv = new int[173056];
        for (int i = 0; i < 173056; i++) {
            dv[i] = i / 676;
        }
        // Ring buffer of the 51 pixels under the kernel, 25 on each side of the centre, one RGB
        // triple per slot.
        int[][] stack = new int[51][3];
        int y = 0;
        int yi = 0;
        int yw = 0;
        while (y < h) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            for (int i = -25; i <= 25; i++) {
                // Edge pixels are repeated: positions before 0 read the first pixel of the row and
                // positions past wm read the last.
                int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                int[] sir = stack[i + 25];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                // Weight 26 - |i| makes a triangular kernel peaking at the centre; pixels with i >
                // 0 go into the incoming sums and the rest into the outgoing sums.
                int rbs = 26 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += rbs * sir[2];
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = 25;
            // Sliding step: the sum loses the left half (outsums), the oldest stack slot is
            // overwritten by the pixel 26 to the right, and the sum gains the right half (insums),
            // so each output pixel costs constant work whatever the radius.
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - 25 + 51) % 51];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // vmin caches the clamped right-hand index per column on the first row and
                    // reuses it for every later row.
                    vmin[x] = Math.min(x + 25 + 1, wm);
                }
                int p = pix[vmin[x] + yw];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer %= 51;
                sir = stack[stackpointer % 51];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            y++;
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            // yp starts 25 rows above the top; Math.max clamps those reads to row 0, mirroring the
            // edge repeat of the horizontal pass.
            int yp = w * -25;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            for (int i = -25; i <= 25; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + 25];
                sir[0] = r[index];
                sir[1] = g[index];
                sir[2] = b[index];
                int rbs = 26 - Math.abs(i);
                rsum = r[index] * rbs + rsum;
                gsum = g[index] * rbs + gsum;
                bsum = b[index] * rbs + bsum;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // yp stops advancing once i reaches hm, so an image shorter than the kernel keeps
                // reading its last reached row.
                if (i < hm) {
                    yp += w;
                }
            }
            int pixelIndex = x;
            int stackpointer = 25;
            for (int row = 0; row < h; row++) {
                // Keeps the original alpha byte and replaces only the RGB bits with the blurred
                // values.
                pix[pixelIndex] = pix[pixelIndex] & ~0xffffff | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - 25 + 51) % 51];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // The incoming row is 26 below the current one, clamped to the last row, and
                    // stored as a pixel offset so it can be reused for every column.
                    vmin[row] = Math.min(row + 26, hm) * w;
                }
                int p = vmin[row] + x;
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer %= 51;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                pixelIndex += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Scales src to fit entirely inside bg_w x bg_h and centres it, leaving transparent bars.
     * 1000x500 into 400x400 uses ratio 0.4, size 400x200, offset y 100; 500x1000 would overflow at
     * 0.8, so it switches to 0.4 with offset x (400 - 200) / 2 = 100.
     */
    private static Bitmap fitBitmapCrop(Bitmap src, int bg_w, int bg_h) {
        Bitmap dst = Bitmap.createBitmap(bg_w, bg_h, Config.ARGB_8888);
        float src_w = src.getWidth();
        float src_h = src.getHeight();
        Canvas canvas = new Canvas(dst);
        float targetWidth = bg_w;
        float ratio = targetWidth / src_w;
        float targetHeight = bg_h;
        float ratioHeight = targetHeight / src_h;
        float canvasOffsetY = (targetHeight - src_h * ratio) / 2.0f;
        float canvasOffsetX;
        // A negative offset means the width-based scale makes the image too tall, so the height
        // ratio is used and the image is centred horizontally instead.
        if (canvasOffsetY < 0.0F) {
            canvasOffsetX = (targetWidth - src_w * ratioHeight) / 2.0f;
            ratio = ratioHeight;
            canvasOffsetY = 0.0F;
        } else {
            canvasOffsetX = 0.0F;
        }
        Matrix matrix = new Matrix();
        // preScale is applied before the translation, so the image is scaled first and then moved
        // by the offsets in target pixels.
        matrix.postTranslate(canvasOffsetX * 1.0f, canvasOffsetY + 0.0F);
        matrix.preScale(ratio, ratio);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, matrix, paint);
        return dst;
    }

    /**
     * Builds one photo frame: a mutable copy of the filled overlay is blurred in place, then the
     * whole photo, fitted inside bg_w x bg_h, is drawn over it, giving a sharp letterboxed picture
     * on a blurred fill of itself.
     */
    private static Bitmap composeFrame(Bitmap image, Bitmap overlay, int bg_w, int bg_h) {
        Bitmap composeBitmap = overlay.copy(overlay.getConfig(), true);
        Canvas composeCanvas = new Canvas(blurBitmap(composeBitmap));
        Paint composePaint = new Paint();
        composeCanvas.drawBitmap(fitBitmapCrop(image, bg_w, bg_h), 0.0F, 0.0F, composePaint);
        composePaint.setColor(-1996488705);
        composePaint.setStrokeWidth(120.0f);
        composePaint.setTextSize(120.0f);
        composePaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));

        return composeBitmap;
    }

    /**
     * Draws slide step frameIndex from A to B on a fresh outputWidth x outputHeight canvas, using
     * the settings currently held in FrameRenderer's static fields.
     */
    private static Bitmap renderTransition(Bitmap A, Bitmap B, int frameIndex) {
        FrameRenderer.prepare(frameIndex);
        Bitmap transitionBitmap = Bitmap.createBitmap(MultipleImagesActivity.outputWidth, MultipleImagesActivity.outputHeight, Config.ARGB_8888);
        FrameRenderer.drawSlide(A, B, new Canvas(transitionBitmap), false);
        return transitionBitmap;
    }

    /**
     * Decodes a photo and turns it upright from its EXIF orientation tag; 90, 180 and 270 are
     * applied, and any other value, mirrored ones included, leaves the image unrotated. Returns
     * null when the EXIF data cannot be read.
     */
    private static Bitmap loadRotatedBitmap(String path) {
        int exifRotation;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; those bounds later define the area
        // copied into the rotated bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        Bitmap realImage = BitmapFactory.decodeFile(path, new BitmapFactory.Options());

        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(path);
            String exifRotationString = exif.getAttribute("Orientation");
            // A missing orientation tag counts as normal, so rotate stays 0.
            if (exifRotationString != null) {
                exifRotation = Integer.parseInt(exifRotationString);
            } else {
                exifRotation = ExifInterface.ORIENTATION_NORMAL;
            }
            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }

            // Rotating about the image centre lets createBitmap work out the rotated output size
            // itself; a 4000x3000 photo rotated by 90 comes out 3000x4000.
            Matrix m = new Matrix();
            m.setRotate(rotate, ((float) realImage.getWidth()) / 2,
                    ((float) realImage.getHeight()) / 2);

            realImage = Bitmap.createBitmap(
                    realImage, 0, 0, bounds.outWidth, bounds.outHeight, m, true);
            return realImage;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the last render completed, a new one starts at once with the tapped position; 0 and 19
     * mean a random effect per photo or pair. If a render is still running, the choice is stored
     * and cancelRequested set; the worker then stops and its completion callback calls
     * startRender, which uses this selectedEffect.
     */
    private void onEffectSelected(int position) {
        pausePlayback();
        try {
            if (renderDone) {
                Log.e("sdhsdjhsajds", " ---- 111111 ");
                if (position != 19 && position != 0) {
                    this.useRandomEffect = false;
                    selectedEffect = position;
                    renderDone = false;
                    startRender();
                    return;
                }
                Log.e("sdhsdjhsajds", " ---- 2222 ");
                useRandomEffect = true;
                selectedEffect = position;
                renderDone = false;
                startRender();
                return;
            }
            Log.e("sdhsdjhsajds", " ---- 3333 ");
            if (position != 19 && position != 0) {
                this.useRandomEffect = false;
                selectedEffect = position;
                cancelRequested = true;
            }
            useRandomEffect = true;
            selectedEffect = position;
            cancelRequested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the tapped border asset, marks it selected and shows it over the preview; row 0 clears
     * the overlay instead. Errors, such as a null borderAssets, are printed and the overlay keeps
     * its previous image.
     */
    private void previewBorder(int position) {
        Bitmap mask;
        try {
            mask = MultipleImagesActivity.loadAssetBitmap(this, this.borderAssets[position]);

            frameAdapter.setActivePosition(position);
            // The asset for row 0 is still loaded above, but only the null case reaches the
            // preview.
            if (position == 0) {
                setPreviewBitmap(null);
            } else {
                setPreviewBitmap(mask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion callback of a cancelled slide render: keeps the processing layer visible and
     * starts the next render.
     */
    private void showProgressAndRender() {
        processLayout.setVisibility(View.VISIBLE);
        startRender();
    }

    /**
     * Starts a render: rescales the border overlay to 400x400, empties imageItems so polling and
     * playback only see new frames, restarts playback at frame 0, launches the worker, and posts
     * pauseAndShowProgress to begin polling.
     */
    private void startRender() {
        scaleImageTo400(framePreview);
        this.imageItems.clear();
        this.playIndex = 0;
        new Thread(() -> MultipleImagesActivity.this.renderSelectedEffect()).start();
        runOnUiThread(() -> MultipleImagesActivity.this.pauseAndShowProgress());
    }

    // Effects below 19 are slide transitions, the rest are mask based.
    private void renderSelectedEffect() {
        Log.e("sadjskdljdsa", " ---> " + selectedEffect);
        int effectPos = selectedEffect;
        if (effectPos < 19) {
            renderSlideTransition(effectPos);
            return;
        }
        renderEffect(effectPos);
    }

    /**
     * Shows the processing layer and begins polling for frames every 500 ms. isPlaying is set so
     * that a play/pause tap during rendering pauses instead of starting a second frame chain.
     */
    private void pauseAndShowProgress() {
        this.isPlaying = true;
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }

        this.processLayout.setVisibility(View.VISIBLE);
        // The callback is stored in updateRunnable so the poll can re-post itself and onDestroy
        // can remove it.
        updateRunnable = () -> MultipleImagesActivity.this.waitForImagesThenPlay();
        this.playHandler.removeCallbacks(updateRunnable);
        this.playHandler.postDelayed(updateRunnable, 500L);
    }

    /**
     * Re-posts itself every 500 ms until the worker has written at least five frames and the
     * screen is in the foreground, then resets the clock text, creates a fresh music player and
     * starts playback. Playback keeps up with frames still being written because startPlayback
     * reads the list size on every step.
     */
    private void waitForImagesThenPlay() {
        if (this.imageItems.size() < 5 || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            this.playHandler.removeCallbacks(updateRunnable);
            this.playHandler.postDelayed(updateRunnable, 500L);
            return;
        }
        currentTimeText.setText(AppPrefs.formatTime(0));
        startBackgroundMusic(this);
        resumePlayback();
    }

    /**
     * One playback step: shows imageItems[playIndex], advances playIndex and posts playNextFrame
     * after frameDelay ms. lastIndex and the seek-bar range are taken from imageItems each time, so
     * frames still being rendered join the sequence.
     */
    private void startPlayback() {
        try {
            lastIndex = imageItems.size() - 1;

            // Frame delay in ms, truncated: 9 * (selectedDuration * 8 / 2.5). A duration of 2.0
            // gives 9 * 6.4 = 57.6, so 57 ms; 1.0 gives 28 ms and 4.0 gives 115 ms.
            long frameDelay = (long) (stepsPerSecond * (selectedDuration * 8.0F / 2.5));
            Log.e("sadhsajdhsadkjas", " --- " + selectedDuration);
            playSeekBar.setProgress(playIndex);
            playSeekBar.setMax(imageItems.size());
            int frameRate;

            // Same duration-to-rate table as exportVideo, written as ranges: 1.0 gives 20, 1.5
            // gives 16, 2.0 gives 12, 2.5 gives 9, 3.0 gives 8, 3.5 gives 7, and values above 3.5
            // or below 0.5 give 6.
            if (selectedDuration <= 1 && selectedDuration >= 0.5) {
                frameRate = 20;
            } else if (selectedDuration <= 1.5 && selectedDuration > 1) {
                frameRate = 16;
            } else if (selectedDuration <= 2 && selectedDuration > 1.5) {
                frameRate = 12;
            } else if (selectedDuration <= 2.5 && selectedDuration > 2) {
                frameRate = 9;
            } else if (selectedDuration <= 3 && selectedDuration > 2.5) {
                frameRate = 8;
            } else if (selectedDuration <= 3.5 && selectedDuration > 3) {
                frameRate = 7;
            } else {
                frameRate = 6;
            }


            // Integer length passed to AppPrefs.formatTime: 130 frames at 2.0 give 130 / 12 = 10
            // as the end time, and at progress 65 the current time is 10 * 65 / 130 = 5.
            int totalSeconds = imageItems.size() / frameRate;
            playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentTimeText.setText(AppPrefs.formatTime(imageItems.isEmpty() ? 0 : totalSeconds * progress / imageItems.size()));
                    playIndex = progress;
                    if (MultipleImagesActivity.this.musicPlayer != null) {
                        if (fromUser) {
                            // Only user drags move the music; the seek uses integer division by
                            // stepsPerSecond, so progress 60 seeks to 60 / 9 = 6 seconds, i.e.
                            // 6000 ms.
                            MultipleImagesActivity.this.musicPlayer.seekTo((progress / stepsPerSecond) * 1000);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            endTimeText.setText(AppPrefs.formatTime(totalSeconds));
            Options options = new BitmapFactory.Options();
            // The frame file is decoded on the UI thread at full size for each step.
            Bitmap frame = BitmapFactory.decodeFile(imageItems.get(playIndex).imagePath, options);
            previewImage.setImageBitmap(frame);
            playIndex++;
            handler.removeCallbacks(playRunnable);
            playRunnable = () -> playNextFrame();
            this.handler.postDelayed(playRunnable, frameDelay);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Crash", e.getMessage());
        }
    }

    /**
     * Scheduled step: past the last frame it rewinds to 0, pauses and creates a new music player,
     * leaving playback stopped until the user resumes; otherwise it shows the next frame.
     */
    private void playNextFrame() {
        if (playIndex > lastIndex) {
            this.playIndex = 0;
            currentTimeText.setText(AppPrefs.formatTime(0));
            pausePlayback();

            playSeekBar.setProgress(0);
            startBackgroundMusic(this);


        } else {
            startPlayback();
        }
    }

    /**
     * Replaces the border overlay's bitmap with a 400x400 copy; it needs the drawable to be a
     * BitmapDrawable and returns early when the view has none.
     */
    private static void scaleImageTo400(ImageView imageView) {
        if (imageView.getDrawable() == null) {
            Log.e("frmimg", "=====null====");
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 400, 400, false));
    }


    /**
     * Slide-effect worker: for each photo i it composes the previous photo and photo i, sets
     * FrameRenderer's static mode, direction, camera and matrix for the effect, and writes
     * FrameRenderer.totalFrames JPEG frames into an IMG_%03d folder, adding each to imageItems. It
     * stops early when cancelRequested is set and then restarts through showProgressAndRender; a
     * full run ends in hideProgress.
     */
    private void renderSlideTransition(int effect) {
        Log.e("sadhsakjdhajsd", " ---- calledd ");
        this.cancelRequested = false;
        String effectFolder = getString(R.string.effect_folder);
        File tempDir = StorageFiles.tempImageDir;
        File oldEffectDir = new File(tempDir, effectFolder);
        if (oldEffectDir.exists()) {
            deleteRecursive(oldEffectDir);
        }
        // Frame size per aspect mode: horizontal 720x480, vertical 720x1280, square 400x400,
        // anything else 0x0.
        int bgHeight = 480;
        int bgWidth = 720;
        if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("horizontal")) {
            outputWidth = 720;
            outputHeight = 480;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("vertical")) {
            outputWidth = 720;
            outputHeight = 1280;
            bgHeight = 1280;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("square")) {
            outputWidth = 400;
            outputHeight = 400;
            bgHeight = 400;
            bgWidth = 400;
        } else {
            bgHeight = 0;
            bgWidth = 0;
        }
        System.currentTimeMillis();
        Bitmap currentImage = null;
        int i = 0;
        images:
        while (true) {
            Log.e("pathimg", " ---- " + i + " array list ---> " + sourceImages.size());
            // The size check makes an empty photo list end the loop at once, so the render
            // completes with no frames.
            if (i >= sourceImages.size() || sourceImages.size() <= 0) {
                break;
            }
            String folderName = MyApplication.getAppContext().getString(R.string.effect_folder);
            File effectDir = new File(StorageFiles.tempImageDir, folderName);
            if (!effectDir.exists()) {
                effectDir.mkdirs();
            }
            String imgFolderName = String.format("IMG_%03d", i);
            File imgFolder = new File(effectDir, imgFolderName);
            if (!imgFolder.exists()) {
                imgFolder.mkdirs();
            }
            // Random choice is made per photo, so each transition in the video can differ.
            if (this.useRandomEffect && selectedEffect == 0) {
                effect = transitionIndexes[new Random().nextInt(transitionIndexes.length)];
            }
            // currentImage is recycled at the end of every photo, so this branch runs for every
            // photo and rebuilds both bitmaps from disk.
            if (currentImage == null || currentImage.isRecycled()) {
                // Photo 0 has no predecessor, so its transition goes from photo 0 to itself.
                int previousIndex = i == 0 ? 0 : i - 1;
                Bitmap previousBlank = loadRotatedBitmap(sourceImages.get(previousIndex).imagePath);
                Bitmap previousFit = fitBitmapCenter(previousBlank, bgWidth, bgHeight);
                Bitmap previousImage = composeFrame(previousBlank, previousFit, bgWidth, bgHeight);
                previousFit.recycle();
                previousBlank.recycle();
                Bitmap currentBlank = loadRotatedBitmap(sourceImages.get(i).imagePath);
                if (this.cancelRequested) {
                    break;
                }
                Bitmap currentFit = fitBitmapCenter(currentBlank, bgWidth, bgHeight);
                currentImage = composeFrame(currentBlank, currentFit, bgWidth, bgHeight);
                currentFit.recycle();
                currentBlank.recycle();
                System.gc();
                if (this.cancelRequested) {
                    break;
                }
                Log.e("pathimg", "---4--->" + i);
                // Each effect branch below sets mode, direction and fresh Camera and Matrix
                // objects, so nothing from the previous photo's transform carries over.
                FrameRenderer.reset();
                if (effect == 0) {
                    setDefaultEffectParams();
                } else if (effect == 1) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(currentImage, previousImage);
                } else if (effect == 2) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(previousImage, currentImage);
                } else if (effect == 3) {
                    FrameRenderer.direction = 1;
                    FrameRenderer.mode = 8;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                } else if (effect == 4) {
                    setDefaultEffectParams();
                } else if (effect == 5) {
                    FrameRenderer.mode = 1;
                    FrameRenderer.direction = 8;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                } else if (effect == 6) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                } else if (effect == 7) {
                    FrameRenderer.mode = 4;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(currentImage, previousImage);
                } else if (effect == 8) {
                    FrameRenderer.mode = 4;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(previousImage, currentImage);
                } else if (effect == 9) {
                    FrameRenderer.mode = 4;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(previousImage, currentImage);
                } else if (effect == 10) {
                    FrameRenderer.mode = 4;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(currentImage, previousImage);
                } else if (effect == 11) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(currentImage, previousImage);
                } else if (effect == 12) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(previousImage, currentImage);
                } else if (effect == 13) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(previousImage, currentImage);
                } else if (effect == 14) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 0;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                    FrameRenderer.setBitmaps(currentImage, previousImage);
                } else if (effect == 15 || effect == 16) {
                    FrameRenderer.mode = 8;
                    FrameRenderer.direction = 1;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                } else if (effect == 17 || effect == 18) {
                    FrameRenderer.mode = 1;
                    FrameRenderer.direction = 8;
                    FrameRenderer.camera = new Camera();
                    FrameRenderer.matrix = new Matrix();
                }
                Log.e("sdshdsjaddsa", " ---- filepath --- " + imgFolder.getAbsolutePath());
                // restartIndex starts at the current photo and only changes when the edit-mode
                // wait picks up a pendingIndex.
                int restartIndex = i;
                int frame = 0;
                frames:
                while (true) {
                    float framePos = frame;
                    // The frame loop ends after FrameRenderer.totalFrames frames or when a cancel
                    // arrives.
                    if (framePos >= FrameRenderer.totalFrames || this.cancelRequested) {
                        break;
                    }
                    Bitmap frameBitmap;
                    if (effect == 0 || effect == 4) {
                        frameBitmap = renderTransition(previousImage, currentImage, frame);
                    } else if (effect == 1) {
                        // Counting frames down (frameCount - frame) plays the same motion in
                        // reverse; paired effects such as 1 and 2 use one direction each.
                        FrameRenderer.prepare(FrameRenderer.frameCount - frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawCube(new Canvas(frameBitmap));
                    } else if (effect == 2) {
                        FrameRenderer.prepare(frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawCube(new Canvas(frameBitmap));
                    } else if (effect == 3 || effect == 6) {
                        FrameRenderer.prepare(FrameRenderer.frameCount - frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlide(currentImage, previousImage, new Canvas(frameBitmap), false);
                    } else if (effect == 5) {
                        FrameRenderer.prepare(frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlide(previousImage, currentImage, new Canvas(frameBitmap), false);
                    } else if (effect == 7 || effect == 10) {
                        FrameRenderer.prepare(FrameRenderer.frameCount - frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlices(new Canvas(frameBitmap));
                    } else if (effect == 8 || effect == 9) {
                        FrameRenderer.prepare(frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlices(new Canvas(frameBitmap));
                    } else if (effect == 11 || effect == 14) {
                        FrameRenderer.prepare(FrameRenderer.frameCount - frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSplit(new Canvas(frameBitmap));
                    } else if (effect == 12 || effect == 13) {
                        FrameRenderer.prepare(frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSplit(new Canvas(frameBitmap));
                    } else if (effect == 15 || effect == 18) {
                        FrameRenderer.prepare(FrameRenderer.frameCount - frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlide(currentImage, previousImage, new Canvas(frameBitmap), true);
                    } else if (effect == 16 || effect == 17) {
                        FrameRenderer.prepare(frame);
                        frameBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);
                        FrameRenderer.drawSlide(previousImage, currentImage, new Canvas(frameBitmap), true);
                    } else {
                        frameBitmap = null;
                    }
                    if (this.cancelRequested) {
                        break;
                    }
                    // Two-digit frame names img00.jpg, img01.jpg and so on match the img%02d.jpg
                    // pattern that exportVideo writes into the concat list.
                    String frameName = String.format("img%02d.jpg", frame);
                    File frameFile = new File(imgFolder, frameName);
                    try {
                        if (frameFile.exists()) {
                            frameFile.delete();
                        }
                        if (this.cancelRequested) {
                            break;
                        }
                        FileOutputStream fOut = new FileOutputStream(frameFile);
                        frameBitmap.compress(CompressFormat.JPEG, 100, fOut);
                        fOut.close();
                        int restartCache = 0;
                        // Waits while edit mode is on, then records the written frame.
                        do {
                            // With edit mode off: if a restart was flagged, imagePaths is rebuilt
                            // from source image paths and pendingIndex is reset; then the frame is
                            // recorded unless isBusy is set, and continue frames moves on to the
                            // next frame.
                            if (!this.editModeEnabled) {
                                if (restartCache != 0) {
                                    ArrayList<String> tmp = new ArrayList<>();
                                    tmp.addAll(imagePaths);
                                    imagePaths.clear();
                                    int cacheCount = Math.min(tmp.size(), Math.max(0, restartIndex - restartIndex) * 30);
                                    for (int k = 0; k < cacheCount; k++) {
                                        imagePaths.add(sourceImages.get(k).imagePath);
                                    }
                                    this.pendingIndex = Integer.MAX_VALUE;
                                }
                                if (this.isBusy) {
                                    new StringBuilder().append(this.currentTag).append(" :");
                                } else {
                                    imagePaths.add(frameFile.getAbsolutePath());
                                    // The last frame of each photo is added eight more times, nine
                                    // entries in all, so it is held longer in imagePaths.
                                    if (framePos == FrameRenderer.totalFrames - 1.0F) {
                                        for (int k = 0; k < 8 && !this.isBusy; k++) {
                                            imagePaths.add(frameFile.getAbsolutePath());
                                        }
                                    }
                                    frame++;
                                }
                                // imageItems receives the path on every pass, even when isBusy
                                // kept the frame number from advancing.
                                ImageData imageData = new ImageData();
                                imageData.imagePath = frameFile.getAbsolutePath();
                                imageItems.add(imageData);
                                continue frames;
                            }
                            // With edit mode on, the loop keeps spinning and stores any pending
                            // restart index, until edit mode ends or a cancel arrives.
                            Log.e("MultiImage", "application.isEditModeEnable :");
                            int pending = this.pendingIndex;
                            if (pending != Integer.MAX_VALUE) {
                                restartIndex = pending;
                                restartCache = 1;
                            }
                        } while (!this.cancelRequested);
                        Log.e("MultiImage", "application.isEditModeEnable Break:");
                        // A cancel during the wait ends the whole render, not just this photo.
                        break images;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            currentImage.recycle();
            i++;
        }
        // A cancelled run leaves renderDone false and starts the next render on the UI thread; a
        // complete run marks the render done and hides the processing layer.
        if (cancelRequested) {
            this.renderDone = false;
            runOnUiThread(() -> showProgressAndRender());
        } else {
            this.renderDone = true;
            runOnUiThread(() -> hideProgress());
        }
    }


    /**
     * Mask-effect worker: takes photos in consecutive pairs (0,1), (1,2) and so on, and for each
     * pair writes EffectMath.totalSteps frames where the first photo is erased by a growing black
     * mask and the second shows through. A single photo makes one pair with itself.
     */
    private void renderEffect(int effectPos) {
        this.cancelRequested = false;
        Log.e("Exception", "==== " + 1);
        String effectFolder = getString(R.string.effect_folder);

        File tempDir = StorageFiles.tempImageDir;
        File oldEffectDir = new File(tempDir, effectFolder);

        if (oldEffectDir.exists()) {
            deleteRecursive(oldEffectDir);
        }
        Log.e("effectPos", "----2d------" + effectPos);
        // Square keeps the default height 400 and sets the width to 400; horizontal gives 720x480,
        // vertical 720x1280, and an unknown mode 0x0.
        int bgWidth = 720;
        int bgHeight = 400;

        if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("horizontal")) {
            bgHeight = 480;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("vertical")) {
            bgHeight = 1280;
        } else if (MultipleImagesActivity.aspectMode.equalsIgnoreCase("square")) {
            bgWidth = 400;
        } else {
            bgWidth = 0;
            bgHeight = 0;
        }

        System.currentTimeMillis();
        totalImages = sourceImages.size();

        Log.e("Exception", "==== " + 2);
        Bitmap firstImage = null;
        int i = 0;
        // The loop runs size - 1 times, once per adjacent pair, and once for a single photo.
        while (i < sourceImages.size() - 1 || (i == 0 && sourceImages.size() == 1)) {
            File imageDir = new File(StorageFiles.tempImageDir, effectFolder);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }

            String imgFolderName = String.format("IMG_%03d", i);

            File imgFolder = new File(imageDir, imgFolderName);
            if (!imgFolder.exists()) {
                imgFolder.mkdirs();
            }

            if (this.cancelRequested) {
                break;
            }

            // Random choice is made per pair, so each transition can use a different mask.
            if (this.useRandomEffect && selectedEffect == 19) {
                effectPos = frameIndexes[new Random().nextInt(frameIndexes.length)];
            }


            Log.e("Exception", "==== " + 3);
            // Only the first pair loads its first photo; later pairs reuse the previous pair's
            // second photo, carried over at the end of the loop.
            if (i == 0) {
                Bitmap firstBlank = loadRotatedBitmap(sourceImages.get(i).imagePath);
                Bitmap firstFit = fitBitmapCenter(firstBlank, bgWidth, bgHeight);
                firstImage = MultipleImagesActivity.composeFrame(firstBlank, firstFit, bgWidth, bgHeight);

                firstFit.recycle();
                firstBlank.recycle();
                System.gc();
            } else if (firstImage == null || firstImage.isRecycled()) {
                Bitmap firstBlank = loadRotatedBitmap(sourceImages.get(i).imagePath);
                Bitmap firstFit = fitBitmapCenter(firstBlank, bgWidth, bgHeight);
                firstImage = MultipleImagesActivity.composeFrame(firstBlank, firstFit, bgWidth, bgHeight);

                firstFit.recycle();
                firstBlank.recycle();
            }
            // i advances here, mid-loop, so the rest of the body works on the pair's second photo
            // and the next iteration starts from it.
            i++;
            Bitmap secondBlank = loadRotatedBitmap(sourceImages.get(Math.min(i, sourceImages.size() - 1)).imagePath);
            Bitmap secondFit = fitBitmapCenter(secondBlank, bgWidth, bgHeight);
            Bitmap secondImage = MultipleImagesActivity.composeFrame(secondBlank, secondFit, bgWidth, bgHeight);

            secondFit.recycle();
            secondBlank.recycle();
            System.gc();
            EffectMath.startTransition();
            int progress = 0;
            while (true) {
                float step = progress;
                if (step >= EffectMath.totalSteps) {
                    break;
                }

                Log.e("Exception", "==== " + 4);
                if (this.cancelRequested) {
                    break;
                }

                Bitmap combinedBitmap = MultipleImagesActivity.renderMaskFrame(effectPos, firstImage, secondImage, progress, bgWidth, bgHeight);

                if (this.cancelRequested) {
                    break;
                }
                // Frame names follow progress, giving img00.jpg, img01.jpg and so on, the pattern
                // exportVideo lists.
                String frameName = String.format("img%02d.jpg", progress);
                File frameFile = new File(imgFolder, frameName);

                Log.e("shjskdhskjdhsa ", " hereeee ---> " + frameFile.getAbsolutePath());

                try {
                    if (frameFile.exists()) {
                        frameFile.delete();
                    }
                    if (this.cancelRequested) {
                        break;
                    }
                    FileOutputStream fOut = new FileOutputStream(frameFile);
                    combinedBitmap.compress(CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                    if (this.cancelRequested) {
                        break;
                    }
                    ImageData imageData = new ImageData();
                    imageData.imagePath = frameFile.getAbsolutePath();
                    imageItems.add(imageData);
                    // progress advances only after a successful write; after an IOException the
                    // same step is rendered again.
                    progress++;
                    Log.e("Exception", "==== " + 6);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The second photo becomes the first of the next pair, so each photo after the first
            // is loaded only once.
            firstImage = secondImage;
        }
        Log.e("Exception", "==== " + 7);
        // Same completion protocol as the slide worker: a cancel restarts through
        // showProgressAndRenderAgain, a full run marks the render done and hides the processing
        // layer.
        if (cancelRequested) {
            this.renderDone = false;
            runOnUiThread(() -> showProgressAndRenderAgain());
        } else {
            this.renderDone = true;

            runOnUiThread(() -> hideProgressSilently());
        }
    }

    /**
     * One frame of mask transition effectPos at step progress (0 to EffectMath.stepCount) for a
     * bgWidth x bgHeight pair of photos: the first photo with the mask cut out, over the second.
     */
    public static Bitmap renderMaskFrame(int effectPos, Bitmap firstImage, Bitmap secondImage, int progress, int bgWidth, int bgHeight) {
        float step = progress;
                // A fresh canvas per frame holds the first photo, from which the mask is then cut.
                Bitmap squareBg = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                Paint cutOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT keeps the first photo only where the mask is transparent, so every
                // opaque mask pixel becomes a hole through which secondImage shows when this layer
                // is drawn over it below.
                cutOutPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                Canvas bgCanvas = new Canvas(squareBg);
                bgCanvas.drawBitmap(firstImage, 0.0F, 0.0F, null);
                // 19 and 25 both use the corner circle wipe from drawCircleWipe.
                if (isEffect(effectPos, 19)) {
                    bgCanvas.drawBitmap(MultipleImagesActivity.drawCircleWipe(bgWidth, bgHeight, progress), 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 20) {
                    // Plus shape centred in the frame: a vertical bar of half-width halfBarWidth and
                    // a horizontal bar of half-height halfBarHeight, each growing by 1/(2 *
                    // stepCount) of the frame per step, so both span the frame at step == stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float halfBarWidth = width / (EffectMath.stepCount * 2.0F) * step;
                    float height = bgHeight;
                    float halfBarHeight = height / (EffectMath.stepCount * 2.0F) * step;
                    Path path = new Path();
                    float midX = width / 2.0F;
                    float right = midX + halfBarWidth;
                    path.moveTo(right, 0.0F);
                    float midY = height / 2.0F;
                    float top = midY - halfBarHeight;
                    path.lineTo(right, top);
                    path.lineTo(width, top);
                    float bottom = midY + halfBarHeight;
                    path.lineTo(width, bottom);
                    path.lineTo(right, bottom);
                    path.lineTo(right, height);
                    float left = midX - halfBarWidth;
                    path.lineTo(left, height);
                    path.lineTo(left, top);
                    path.lineTo(0.0F, top);
                    path.lineTo(0.0F, bottom);
                    path.lineTo(left, bottom);
                    path.lineTo(left, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 21) {
                    // Lens along the bottom-left to top-right diagonal: two cubic curves share
                    // both ends, and their control points move away from the centre by
                    // step/stepCount of the width and height, widening the opening.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setStrokeCap(Cap.BUTT);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    float offsetX = bgWidth / EffectMath.stepCount * progress;
                    float offsetY = bgHeight / EffectMath.stepCount * progress;
                    Canvas maskCanvas = new Canvas(mask);
                    Path path = new Path();
                    float height = bgHeight;
                    path.moveTo(0.0f, height);
                    float width = bgWidth;
                    float x = width / 2.0f;
                    float y = height / 2.0f;
                    path.cubicTo(0.0f, height, x - offsetX, y - offsetY, width, 0.0f);
                    path.cubicTo(width, 0.0f, x + offsetX, y + offsetY, 0.0f, height);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 22) {
                    // Iris closing in: the mask is filled opaque black and a transparent disc is
                    // punched out with SRC_OUT. Its radius starts at maxRadius(2w, 2h) and shrinks
                    // by 1/stepCount of that per step, so the first photo is erased from the edges
                    // inward.
                    Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    holePaint.setColor(Color.BLACK);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float maxR = EffectMath.maxRadius(bgWidth * 2, bgHeight * 2);
                    float circle_radius = maxR / EffectMath.stepCount * step;
                    holePaint.setColor(Color.BLACK);
                    maskCanvas.drawColor(Color.BLACK);
                    holePaint.setColor(Color.TRANSPARENT);
                    holePaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
                    maskCanvas.drawCircle(bgWidth / 2.0f, bgHeight / 2.0f, maxR - circle_radius, holePaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 23) {
                    // Disc growing from the bottom-left corner; its radius grows by one
                    // twenty-first of the frame diagonal per step rather than by 1/stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    new Canvas(mask).drawCircle(0.0F, bgHeight, ((float) Math.sqrt((bgWidth * bgWidth) + (bgHeight * bgHeight))) / 21.0f * step, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 24) {
                    // Disc growing from the centre; its radius grows by 1/stepCount of
                    // maxRadius(2w, 2h) per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    new Canvas(mask).drawCircle(bgWidth / 2.0f, bgHeight / 2.0f, EffectMath.maxRadius(bgWidth * 2, bgHeight * 2) / EffectMath.stepCount * step, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 25) {
                    // Same corner circle wipe as effect 19.
                    Bitmap tempCircleWipe = MultipleImagesActivity.drawCircleWipe(bgWidth, bgHeight, progress);
                    bgCanvas.drawBitmap(tempCircleWipe, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 26) {
                    // Diamond growing from the centre with half-diagonals step/stepCount of the
                    // width and height. At step == stepCount its edges pass exactly through the
                    // corners, since (w/2)/w + (h/2)/h = 1.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    Path path = new Path();
                    float width = bgWidth;
                    float halfDiagonalX = width / EffectMath.stepCount * step;
                    float height = bgHeight;
                    float halfDiagonalY = height / EffectMath.stepCount * step;
                    float centerX = width / 2.0f;
                    float centerY = height / 2.0f;
                    float top = centerY - halfDiagonalY;
                    path.moveTo(centerX, top);
                    path.lineTo(centerX + halfDiagonalX, centerY);
                    path.lineTo(centerX, halfDiagonalY + centerY);
                    path.lineTo(centerX - halfDiagonalX, centerY);
                    path.lineTo(centerX, top);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 27) {
                    // Diamond hole closing in: the mask is opaque black with a transparent diamond
                    // punched out whose half-diagonals shrink from the full width and height
                    // toward 0.
                    Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    holePaint.setColor(Color.BLACK);
                    holePaint.setColor(Color.TRANSPARENT);
                    holePaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    maskCanvas.drawColor(Color.BLACK);
                    Path path = new Path();
                    float width = bgWidth;
                    float halfDiagonalX = width - width / EffectMath.stepCount * step;
                    float height = bgHeight;
                    float halfDiagonalY = height - height / EffectMath.stepCount * step;
                    float centerX = width / 2.0f;
                    float centerY = height / 2.0f;
                    float top = centerY - halfDiagonalY;
                    path.moveTo(centerX, top);
                    path.lineTo(centerX + halfDiagonalX, centerY);
                    path.lineTo(centerX, halfDiagonalY + centerY);
                    path.lineTo(centerX - halfDiagonalX, centerY);
                    path.lineTo(centerX, top);
                    path.close();
                    holePaint.setColor(Color.TRANSPARENT);
                    holePaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
                    maskCanvas.drawPath(path, holePaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 28) {
                    // Four ovals centred on the frame edges, each reaching step/(2 * stepCount) of
                    // the frame inward, so they meet in the middle at step == stepCount. They are
                    // drawn with the shared EffectMath.maskPaint.
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas ovalCanvas = new Canvas(mask);
                    float height = bgHeight;
                    float oval_height = height / (EffectMath.stepCount * 2.0f) * step;
                    float width = bgWidth;
                    float oval_width = width / (EffectMath.stepCount * 2.0f) * step;
                    RectF leftRect = new RectF(-oval_width, 0.0F, oval_width, height);
                    RectF topRect = new RectF(0.0F, -oval_height, width, oval_height);
                    RectF rightRect = new RectF(width - oval_width, 0.0F, oval_width + width, height);
                    RectF bottomRect = new RectF(0.0F, height - oval_height, width, oval_height + height);
                    ovalCanvas.drawOval(leftRect, EffectMath.maskPaint);
                    ovalCanvas.drawOval(topRect, EffectMath.maskPaint);
                    ovalCanvas.drawOval(rightRect, EffectMath.maskPaint);
                    ovalCanvas.drawOval(bottomRect, EffectMath.maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 29) {
                    // Two diagonal bands forming an X: each starts as small corner triangles and
                    // widens by 1/(2 * stepCount) of the frame per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float dx = width / (EffectMath.stepCount * 2.0f) * step;
                    float height = bgHeight;
                    float dy = height / (EffectMath.stepCount * 2.0f) * step;
                    Path path = new Path();
                    path.moveTo(0.0F, dy);
                    path.lineTo(0.0F, 0.0F);
                    path.lineTo(dx, 0.0F);
                    float bottomY = height - dy;
                    path.lineTo(width, bottomY);
                    path.lineTo(width, height);
                    float rightX = width - dx;
                    path.lineTo(rightX, height);
                    path.lineTo(0.0F, dy);
                    path.close();
                    path.moveTo(rightX, 0.0F);
                    path.lineTo(width, 0.0F);
                    path.lineTo(width, dy);
                    path.lineTo(dx, height);
                    path.lineTo(0.0F, height);
                    path.lineTo(0.0F, bottomY);
                    path.lineTo(rightX, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 30) {
                    // Vertical band centred horizontally: dx wide on each side of the centre on
                    // the top and bottom rows and half as wide between one sixth and five sixths
                    // of the height.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setStrokeCap(Cap.BUTT);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    float dx = bgWidth / EffectMath.stepCount * progress;
                    Canvas maskCanvas = new Canvas(mask);
                    Path path = new Path();
                    float cx = bgWidth / 2;
                    path.moveTo(cx, 0.0F);
                    float outerLeft = cx - dx;
                    path.lineTo(outerLeft, 0.0F);
                    float halfDx = dx / 2.0f;
                    float innerLeft = cx - halfDx;
                    // Integer division: a bgHeight of 400 gives 66, so the narrow part spans rows
                    // 66 to 334.
                    int sixth = bgHeight / 6;
                    float innerTop = sixth;
                    path.lineTo(innerLeft, innerTop);
                    float innerBottom = bgHeight - sixth;
                    path.lineTo(innerLeft, innerBottom);
                    float height = bgHeight;
                    path.lineTo(outerLeft, height);
                    float outerRight = dx + cx;
                    path.lineTo(outerRight, height);
                    float innerRight = cx + halfDx;
                    path.lineTo(innerRight, innerBottom);
                    path.lineTo(innerRight, innerTop);
                    path.lineTo(outerRight, 0.0F);
                    path.lineTo(outerLeft, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 31) {
                    // Four pie sectors starting at 90, 180, 270 and 360 degrees, each sweeping
                    // step * 90 / stepCount degrees, so together they close the full circle of
                    // radius maxRadius(w, h) at step == stepCount.
                    float maxRadius = EffectMath.maxRadius(bgWidth, bgHeight);

                    Paint scanWipePaint = new Paint();
                    scanWipePaint.setColor(Color.BLACK);
                    scanWipePaint.setAntiAlias(true);
                    scanWipePaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap scanWipeMask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas scanWipeCanvas = new Canvas(scanWipeMask);
                    RectF scanWipeRect = new RectF();
                    float scanCenterX = bgWidth / 2.0f;
                    float scanCenterY = bgHeight / 2.0f;
                    scanWipeRect.set(scanCenterX - maxRadius, scanCenterY - maxRadius, scanCenterX + maxRadius, maxRadius + scanCenterY);
                    float scanAngle = step * (90.0f / EffectMath.stepCount);
                    scanWipeCanvas.drawArc(scanWipeRect, 90.0f, scanAngle, true, scanWipePaint);
                    scanWipeCanvas.drawArc(scanWipeRect, 180.0f, scanAngle, true, scanWipePaint);
                    scanWipeCanvas.drawArc(scanWipeRect, 270.0f, scanAngle, true, scanWipePaint);
                    scanWipeCanvas.drawArc(scanWipeRect, 360.0f, scanAngle, true, scanWipePaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(scanWipeMask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 32) {
                    // Random-square dissolve from drawRandomSquares, which adds one cell per
                    // column on every call.
                    Bitmap tempRandomSquareMask = MultipleImagesActivity.drawRandomSquares(bgWidth, bgHeight);
                    bgCanvas.drawBitmap(tempRandomSquareMask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 33) {
                    // Band along the anti-diagonal, growing from the top-right and bottom-left
                    // corners by 1/stepCount of the frame per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float rightdx = width / EffectMath.stepCount * step;
                    float height = bgHeight;
                    float rightdy = height / EffectMath.stepCount * step;
                    Path path = new Path();
                    path.moveTo(width - rightdx, 0.0F);
                    path.lineTo(width, 0.0F);
                    path.lineTo(width, rightdy);
                    path.lineTo(rightdx, height);
                    path.lineTo(0.0F, height);
                    path.lineTo(0.0F, height - rightdy);
                    path.lineTo(width - rightdx, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 34) {
                    // Band along the main diagonal, growing from the top-left and bottom-right
                    // corners by 1/stepCount of the frame per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float dx = width / EffectMath.stepCount * step;
                    float height = bgHeight;
                    float dy = height / EffectMath.stepCount * step;
                    Path path = new Path();
                    path.moveTo(0.0F, dy);
                    path.lineTo(0.0F, 0.0F);
                    path.lineTo(dx, 0.0F);
                    path.lineTo(width, height - dy);
                    path.lineTo(width, height);
                    path.lineTo(width - dx, height);
                    path.lineTo(0.0F, dy);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 35) {
                    // Rectangle growing from the centre with half sizes step/(2 * stepCount) of
                    // the frame, covering it at step == stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    float halfWidth = bgWidth / (EffectMath.stepCount * 2.0f) * step;
                    float halfHeight = bgHeight / (EffectMath.stepCount * 2.0f) * step;
                    float centerX = bgWidth / 2;
                    float centerY = bgHeight / 2;
                    new Canvas(mask).drawRect(new RectF(centerX - halfWidth, centerY - halfHeight, halfWidth + centerX, halfHeight + centerY), maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 36) {
                    // Strips closing in from all four edges, each reaching step/(2 * stepCount) of
                    // the frame; the open subpaths are closed implicitly when the path is filled.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float leftWidth = width / (EffectMath.stepCount * 2.0f) * step;
                    float height = bgHeight;
                    float stripHeight = height / (EffectMath.stepCount * 2.0f) * step;
                    Path path = new Path();
                    path.moveTo(0.0f, 0.0f);
                    path.lineTo(0.0f, height);
                    path.lineTo(leftWidth, height);
                    path.lineTo(leftWidth, 0.0f);
                    path.moveTo(width, height);
                    path.lineTo(width, 0.0f);
                    float rightX = width - leftWidth;
                    path.lineTo(rightX, 0.0f);
                    path.lineTo(rightX, height);
                    path.moveTo(leftWidth, stripHeight);
                    path.lineTo(leftWidth, 0.0f);
                    path.lineTo(rightX, 0.0f);
                    path.lineTo(rightX, stripHeight);
                    float bottomY = height - stripHeight;
                    path.moveTo(leftWidth, bottomY);
                    path.lineTo(leftWidth, height);
                    path.lineTo(rightX, height);
                    path.lineTo(rightX, bottomY);
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 37) {
                    // Horizontal bar mask from drawHorizontalBars for the current step.
                    Bitmap tempHorizontalBars = MultipleImagesActivity.drawHorizontalBars(bgWidth, bgHeight, progress);
                    bgCanvas.drawBitmap(tempHorizontalBars, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 38) {
                    // Vertical bar mask from drawVerticalBars for the current step.
                    Bitmap tempVerticalBars = MultipleImagesActivity.drawVerticalBars(bgWidth, bgHeight, progress);
                    bgCanvas.drawBitmap(tempVerticalBars, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 39) {
                    // Disc growing from the top-left corner, reaching the far corner at step ==
                    // stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    float diagonal = (float) Math.sqrt((bgWidth * bgWidth) + (bgHeight * bgHeight));
                    new Canvas(mask).drawCircle(0.0F, 0.0F, diagonal / EffectMath.stepCount * step, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 40) {
                    // Two-phase wipe: the top half fills from the left and is full by step ==
                    // stepCount / 2, then the bottom half fills from the right.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float half = EffectMath.stepCount / 2.0f;
                    float width = bgWidth;
                    float height = bgHeight;
                    float halfHeight = height / 2.0f;
                    float topWidth = width / (EffectMath.stepCount / 2.0f) * step;
                    maskCanvas.drawRoundRect(new RectF(0.0F, 0.0F, topWidth, halfHeight), 0.0F, 0.0F, maskPaint);
                    // The bottom half starts once step passes half; its left edge moves in by
                    // width / ((stepCount - 1) / 2) per whole step past half.
                    if (step >= 0.5f + half) {
                        float bottomLeft = width - (int) (step - half) * (width / ((EffectMath.stepCount - 1) / 2.0f));
                        maskCanvas.drawRoundRect(new RectF(bottomLeft, halfHeight, width, height), 0.0F, 0.0F, maskPaint);
                    }
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 41) {
                    // Disc growing from the top-right corner, reaching the far corner at step ==
                    // stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    float diagonal = (float) Math.sqrt((bgWidth * bgWidth) + (bgHeight * bgHeight));
                    new Canvas(mask).drawCircle(bgWidth, 0.0F, diagonal / EffectMath.stepCount * step, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 42) {
                    // Four rectangles growing from the corners, each step/(2 * stepCount) of the
                    // frame wide and high, meeting in the middle at step == stepCount.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float width = bgWidth;
                    float square_dx = width / (EffectMath.stepCount * 2.0f) * step;
                    float height = bgHeight;
                    float square_dy = height / (EffectMath.stepCount * 2.0f) * step;
                    Path path = new Path();
                    path.moveTo(0.0F, 0.0F);
                    path.lineTo(square_dx, 0.0F);
                    path.lineTo(square_dx, square_dy);
                    path.lineTo(0.0F, square_dy);
                    path.lineTo(0.0F, 0.0F);
                    path.close();
                    path.moveTo(width, 0.0F);
                    float rightX = width - square_dx;
                    path.lineTo(rightX, 0.0F);
                    path.lineTo(rightX, square_dy);
                    path.lineTo(width, square_dy);
                    path.lineTo(width, 0.0F);
                    path.close();
                    path.moveTo(width, height);
                    path.lineTo(rightX, height);
                    float bottomY = height - square_dy;
                    path.lineTo(rightX, bottomY);
                    path.lineTo(width, bottomY);
                    path.lineTo(width, height);
                    path.close();
                    path.moveTo(0.0F, height);
                    path.lineTo(square_dx, height);
                    path.lineTo(square_dx, bottomY);
                    path.lineTo(0.0F, bottomY);
                    path.lineTo(0.0F, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    prepareLabelPaint();
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 43) {
                    // Pinwheel: four triangles from the centre, each sweeping along one edge
                    // (bottom to the right, right upward, top to the left, left downward) by
                    // 1/stepCount of that edge per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float xmax = bgWidth;
                    float dx = xmax / EffectMath.stepCount * step;
                    float ymax = bgHeight;
                    float dy = ymax / EffectMath.stepCount * step;
                    Path path = new Path();
                    float oX = xmax / 2.0f;
                    float oY = ymax / 2.0f;
                    path.moveTo(oX, oY);
                    path.lineTo(0.0F, ymax);
                    path.lineTo(dx, ymax);
                    path.close();
                    path.moveTo(oX, oY);
                    path.lineTo(xmax, ymax);
                    path.lineTo(xmax, ymax - dy);
                    path.close();
                    path.moveTo(oX, oY);
                    path.lineTo(xmax, 0.0F);
                    path.lineTo(xmax - dx, 0.0F);
                    path.close();
                    path.moveTo(oX, oY);
                    path.lineTo(0.0F, 0.0F);
                    path.lineTo(0.0F, dy);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 44) {
                    // Triangles growing from the top-left and bottom-right corners by 1/stepCount
                    // of the frame per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float xmax = bgWidth;
                    float dx = xmax / EffectMath.stepCount * step;
                    float ymax = bgHeight;
                    float dy = ymax / EffectMath.stepCount * step;
                    Path path = new Path();
                    path.moveTo(0.0F, dy);
                    path.lineTo(dx, 0.0F);
                    path.lineTo(0.0F, 0.0F);
                    path.close();
                    path.moveTo(xmax - dx, ymax);
                    path.lineTo(xmax, ymax - dy);
                    path.lineTo(xmax, ymax);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                } else if (effectPos == 45) {
                    // Triangles growing from the bottom-left and top-right corners by 1/stepCount
                    // of the frame per step.
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.BLACK);
                    maskPaint.setAntiAlias(true);
                    maskPaint.setStyle(Style.FILL_AND_STROKE);
                    Bitmap mask = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(mask);
                    float xmax = bgWidth;
                    float dx = xmax / EffectMath.stepCount * step;
                    float ymax = bgHeight;
                    float dy = ymax / EffectMath.stepCount * step;
                    Path path = new Path();
                    path.moveTo(0.0F, ymax - dy);
                    path.lineTo(dx, ymax);
                    path.lineTo(0.0F, ymax);
                    path.close();
                    path.moveTo(xmax - dx, 0.0F);
                    path.lineTo(xmax, dy);
                    path.lineTo(xmax, 0.0F);
                    path.close();
                    maskCanvas.drawPath(path, maskPaint);
                    bgCanvas.drawBitmap(mask, 0.0F, 0.0F, cutOutPaint);
                }

                Log.e("Exception", "==== " + 5);

                // The second photo goes down first and the masked first photo on top, so the
                // second shows only through the mask holes.
                Bitmap combinedBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);

                Canvas combinedCanvas = new Canvas(combinedBitmap);
                combinedCanvas.drawBitmap(secondImage, 0.0F, 0.0F, null);
                combinedCanvas.drawBitmap(squareBg, 0.0F, 0.0F, new Paint());
        return combinedBitmap;
    }

    private static boolean isEffect(int effectPos, int value) {
        return effectPos == value;
    }

    private void hideProgressSilently() {
        this.processLayout.setVisibility(View.GONE);
    }

    private void showProgressAndRenderAgain() {
        this.processLayout.setVisibility(View.VISIBLE);
        startRender();
    }

    private void hideProgress() {
        this.processLayout.setVisibility(View.GONE);
    }

    /**
     * Creates a new looping MediaPlayer for temp.mp3 in StorageFiles.tempAudioDir, or for the
     * bundled raw track when that file is absent. The new player replaces musicPlayer, which is
     * released, without starting it; resumeMusic starts it later.
     */
    public final void startBackgroundMusic(Activity activity) {
        File musicDir = StorageFiles.tempAudioDir;
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
        }

        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
        File myFile = new File(musicDir, "temp.mp3");
        if (myFile.exists()) {
            this.musicPlayer = MediaPlayer.create(activity, Uri.parse(myFile.getAbsolutePath()));
            this.musicPlayer.setLooping(true);
            Log.e("TrimeActivity", "music dn");

        } else {
            this.musicPlayer = MediaPlayer.create(activity,
                    R.raw._6);
            this.musicPlayer.setLooping(true);
            Log.e("TrimeActivity", "music not dn");
        }
    }

    /**
     * Only RESULT_OK results are handled; each request code matches the screen started in onClick
     * or in the store helpers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Effect store: a returned theme folder name becomes currentTheme and themeDir, and
            // loadTransitionList then rebuilds the theme list and overlay whether or not a name
            // came back.
            if (requestCode == 100) {
                if (data != null && data.hasExtra("result")) {
                    overlayImage.setVisibility(View.VISIBLE);
                    String result = data.getStringExtra("result");
                    File file = new File(FilePaths.getThemeZipDirectory(this) + "/" + result);

                    Log.e("sahdskjhdjasd", " path ---- " + file.getAbsolutePath());
                    Log.e("sahdskjhdjasd", " name ---- " + file.getName());
                    themeDir = file.getAbsolutePath();
                    MyApplication.currentTheme = file.getName();
                }
                loadTransitionList();
            } else if (requestCode == 101) {
                // Audio picker: the returned flag is stored on MyApplication and a new player is
                // made for the chosen track.
                boolean result = data.getBooleanExtra("result", false);
                MyApplication.getInstance().isMusicSelected = result;
                startBackgroundMusic(MultipleImagesActivity.this);
                resetToolbarState();

            } else if (requestCode == 5555) {
                // Text sticker: the bitmap left in TextActivity.textBitmap is added through
                // the same inflate, tag and release steps as addStickerImage.
                FrameLayout parent = (FrameLayout) this
                        .inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);

                this.textSticker = (ClgSingleFingerView) parent.getChildAt(parent.getChildCount() - 1);
                this.textSticker.setTag(new StickerTag(StickerManager.stickers.size(), ""));
                StickerManager.stickers.add(new StickerItem(this.textSticker, StickerManager.stickers.size()));
                StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), TextActivity.textBitmap);

                this.textSticker.setDrawable(bitmapDrawable);
                this.textSticker.select();
                for (int idx = 0; idx < StickerManager.stickers.size(); idx++) {
                    StickerManager.stickers.get(idx).view.hideControls();
                }
            } else if (requestCode == 4444) {
                // Gallery: the photo list is read again and rendering restarts from effect 0; as in
                // onEffectSelected, a running render is cancelled and its completion starts the new
                // one.
                resetToolbarState();

                selectedEffect = 0;
                sourceImages = new ArrayList<>();
                sourceImages = MyApplication.getInstance().selectedItems;
                if (renderDone) {
                    renderDone = false;
                    startRender();
                } else {
                    cancelRequested = true;
                }
            } else if (requestCode == 444) {
                // Sticker store: categories are reloaded, and every pack whose thumb path contains
                // the returned name is enabled, loaded and shown, with playback resumed.
                loadStickerCategories();

                String result = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    if (stickerCategories.get(i).thumbPath.contains(result)) {
                        for (int c = 0; c < stickerCategories.size(); c++) {
                            stickerCategories.get(c).isEnabled = false;
                        }

                        stickerCategories.get(i).isEnabled = true;
                        loadStickerFolder(result);
                        resumePlayback();

                        stickerListAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Records the pack name, then refills stickerPaths in place with every file in that pack
     * except thumb files; a missing folder leaves the list empty.
     */
    public final void loadStickerFolder(String name) {
        selectedFolder = name;
        stickerPaths.clear();
        File dir = new File(FilePaths.getStickerDirectory(this) + "/" + selectedFolder);
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Resets temp_audio under StorageFiles.appDir, deleting any earlier files, and copies the
     * bundled raw track into temp.mp3 through a 3,000,000-byte buffer.
     */
    private void copyTempAudio() {
        byte[] buffer = new byte[3000000];
        File file = StorageFiles.appDir;
        if (!file.exists()) {
            file.mkdir();
        }
        File musicDir = new File(file, "temp_audio");
        if (!musicDir.exists()) {
            musicDir.mkdir();
        } else {
            File[] files = musicDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        try {
            InputStream raw = getResources().openRawResource(R.raw._6);
            FileOutputStream outputStream = new FileOutputStream(new File(musicDir, "temp.mp3"));
            int read;
            while ((read = raw.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            raw.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
