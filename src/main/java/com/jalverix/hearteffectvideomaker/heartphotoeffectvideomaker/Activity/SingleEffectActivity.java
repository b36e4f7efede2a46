/*
 * Shows a photo under an animated overlay read from a theme folder of numbered frames, lets the
 * user add music, image and text stickers and a border, then renders a 10-second video with
 * FFmpeg. onCreate unpacks the bundled theme and sticker zips when their folders are missing,
 * builds the theme strip, loads the photo named by the "processedImagePath" extra, and either
 * prepares the track already chosen or loads the theme's own audio on a thread. PlaybackRunner
 * starts and stops the frame animator, the MediaPlayer and the play icon together. Export is a
 * chain: exportVideo captures the preview into bitmap_temp.png, joinAudioClips repeats the track
 * in a concat list, joins it and starts the overlay render, and openPreview opens
 * PreviewVideoActivity on the result. Stickers are shared through the static
 * StickerManager.stickers list, and the chosen track through app.selectedMusic.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.ClgSingleFingerView;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerTag;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameAnimatorFactory;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.TaskResult;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab;

import ads.AdManager;
import com.google.android.gms.ads.AdListener;
import data.FilterItem;
import data.ShareItem;
import data.Theme;
import app.effects.BorderAdapter;
import app.effects.ImagePathAdapter;
import transition.TransitionPreset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleEffectActivity extends AppCompatActivity implements BorderAdapter.FrameSelectListener {
    private static final String TAG = SingleEffectActivity.class.getName();
    private TextView txtMusic;
    private TextView txtSticker;
    private TextView txt_Text;
    private TextView txtFrame;
    private LinearLayout llyt_select_effects;
    private LinearLayout stickerLayout;
    private LinearLayout frameLayout;
    private RecyclerView categoryRecyclerView;
    private RecyclerView rvSelectSticker;
    private RelativeLayout rlStickerMore;
    private StickerCategoryAdapter categoryAdapter;
    private LayoutInflater inflater;
    private FrameLayout flContainer;
    private MyApplication app;
    private MediaPlayer mediaPlayer;
    private View iv_PlayPause;
    private ArrayList<String> thumbPaths;
    private String bitmapStr;
    private ImageView ivFootage;
    private ImageView ivPreview;
    /**
     * Animator for the current theme's frames on ivPreview; loadTheme stops the old one before
     * replacing it, and PlaybackRunner starts and stops it.
     */
    private FrameAnimatorFactory.FrameAnimator frameAnimator;
    private int batchSize;
    private ImagePathAdapter imagePathAdapter;
    private ImageView ivFrame;
    /**
     * Last border chosen in the frame tab; choosing entry 0 clears the view but leaves this set.
     */
    private Bitmap frameBitmap;
    private RelativeLayout container_layout;
    /**
     * The preview capture drawn onto a videoWidth by videoHeight bitmap in exportVideo, which
     * writes it to bitmap_temp.png as the still for the render.
     */
    private Bitmap exportFrame;
    /**
     * Set by joinAudioClips to a timestamped .mp4 path inside .lastvideos, the folder that
     * openPreview empties.
     */
    private String savePath;
    /**
     * audio.txt is the concat list and audio.mp3 the joined track; joinAudioClips deletes both at
     * the start of every export.
     */
    private File audioListFile;
    private File audioFile;
    private Bitmap bitmap;
    /**
     * Path written by ImageSaveTask; it stays null when saving fails, and onPostExecute then
     * closes the activity.
     */
    private String tempPicPath;
    private ProgressDialog progress;
    /**
     * musicclick, toggleMoreEffects and stickertouch each flip between 0 and 1 on every tap of
     * their button, so an interstitial is tried only on the first, third, fifth tap and so on.
     */
    private int musicclick;
    private int toggleMoreEffects;
    private int stickertouch;
    /**
     * The photo decoded as ARGB_8888 and shown in ivFootage under the overlay; exportVideo also
     * writes a videoWidth by videoHeight copy of it to single_temp.png.
     */
    Bitmap bitmap_footage;
    /**
     * Themes rebuilt by loadThemes from the theme directory; selectedEffect and the positions in
     * the theme strip index into it.
     */
    private ArrayList<Theme> arr_theme;
    private ArrayList<String> themeFrames;
    private Dialog dialog;
    private TextView txt_processing;
    private ImageView ivOverlay;
    private ImageView ibAddMusic;
    private ImageView ibAddStrickers;
    private ImageView ibAddText;
    private ImageView ivframeview;
    private TextView txt_overlay;
    /**
     * One entry per sticker category folder; isEnabled marks the highlighted one, and the category
     * handlers clear every flag before enabling one.
     */
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    /**
     * Sticker file paths of the open category. loadStickers clears and refills this same list
     * object, and callers then notify imagePathAdapter, which openStickerTab builds from it, so
     * the list must stay one object rather than be reassigned.
     */
    private ArrayList<String> stickerFrames = new ArrayList<>();
    private PlaybackRunner playbackRunner = new PlaybackRunner();
    /**
     * Built while the activity is constructed on the main thread, so it posts PlaybackRunner's
     * ticks to the main looper.
     */
    private Handler handler = new Handler();
    int playbackPosition = 0;
    /**
     * Tick delay factor: Math.round(2.5 * 30) gives 75 ms between PlaybackRunner ticks.
     */
    float speedScale = 2.5f;
    boolean isClick = false;
    /**
     * Index of the current theme in arr_theme and in the theme strip; loadThemeList shows the
     * check mark on this position when it rebuilds.
     */
    private int selectedEffect = 0;
    private boolean isExporting = false;

    /**
     * Writes the bitmap as PNG into the app-private folder returned by getDir, which Android
     * creates when needed, and returns the file's path. The extension in fileName does not change
     * the format, so tempPic.jpg holds PNG bytes. Exceptions are logged and rethrown, and the
     * stream is closed in finally. A null bitmap fails at compress, which ImageSaveTask sees as no
     * path.
     */
    public static String saveBitmapToInternal(Context context, Bitmap bitmapImage,
                                              String directoryName, String fileName) throws IOException {
        Log.i(TAG, "Start to save image to internal storage (mode private)...");
        FileOutputStream outputStream = null;
        ContextWrapper cw = new ContextWrapper(context);
        File file = cw.getDir(directoryName, Context.MODE_PRIVATE);
        File filePath;
        try {
            filePath = new File(file, fileName);
            outputStream = new FileOutputStream(filePath);
            // For PNG the quality argument is ignored because the format is lossless.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return filePath.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing file output stream!", e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Error while saving image to internal storage!", e);
            throw e;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error while closing file output stream!", e);
                throw e;
            }
        }
    }

    /**
     * Decodes every image in the assets folder Border, in the order AssetManager.list returns,
     * after the null entry.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity context) {
        ArrayList<Bitmap> borders = new ArrayList<Bitmap>();
        // Index 0 is a null "no border" entry, matched by onFrameSelected treating index 0 as clearing
        // the frame.
        borders.add(null);
        try {
            // An exception part way ends the loop but keeps the bitmaps already decoded, so the
            // adapter still gets entry 0 plus those.
            for (String name : context.getAssets().list("Border")) {
                borders.add(BitmapFactory.decodeStream(context.getAssets().open("Border" + File.separator + name)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return borders;
    }

    /**
     * Negative button of the exit dialog: closes it and stays on this screen with the edits kept.
     */
    private static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Called by BorderAdapter for a tapped entry; position 0 is handled as no border whatever
     * bitmap comes with it.
     */
    @Override
    public final void onFrameSelected(int position, Bitmap bitmap) {
        if (position == 0) {
            Log.e("cxvbjcxkjvb", "it's calling...");
            setFrameBitmap(null);
        } else {
            setFrameBitmap(bitmap);
        }
    }

    private void setFrameBitmap(Bitmap bitmap) {
        // A null bitmap only clears the view; frameBitmap keeps the last chosen frame.
        if (bitmap == null) {
            ivFrame.setImageBitmap(null);
        } else {
            frameBitmap = bitmap;
            showFrameBitmap(bitmap);
        }
    }

    /**
     * Scales with filtering off to MyApplication.videoWidth by videoHeight, the size exportVideo
     * renders to, and makes a new bitmap on each call; a null bitmap does nothing.
     */
    private void showFrameBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        Bitmap newBM = Bitmap.createScaledBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight, false);
        ivFrame.setImageBitmap(newBM);
    }

    /**
     * Builds one category per entry of the sticker directory, pointing at <entry>/thumb.png
     * without checking that file exists. The order follows File.listFiles, which sets none, so
     * index 0 is whichever entry comes first.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        File file = new File(FilePaths.getStickerDirectory(this));
        File[] entries = file.listFiles();
        for (File thumb : entries) {
            stickerCategories.add(new FilterItem(thumb.getAbsolutePath() + "/thumb.png"));
            Log.e("loadStickerCategory: ", thumb.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Refills stickerFrames with every file in the named category folder except those whose
     * absolute path contains "thumb"; a missing folder leaves the list empty. Because the list is
     * cleared first, callers must notify imagePathAdapter afterwards.
     */
    public final void loadStickers(String name) {
        stickerFrames.clear();
        File dir = new File(FilePaths.getStickerDirectory(this) + "/" + name);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.getAbsolutePath().contains("thumb")) continue;
                stickerFrames.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Click handler for a theme icon: hides the check on every icon in selections, shows the
     * clicked icon's check, records the folder name in MyApplication.currentTheme, swaps the
     * animation and resumes playback.
     */
    private void selectTheme(final List selections, final int position, ImageView icon, View view) {
        for (Object element : selections) {
            ImageView img = ((ImageView) element);
            img.setVisibility(View.GONE);
        }

        // position indexes both thumbPaths and arr_theme, which are built by separate listFiles
        // calls on the same directory; they line up as long as both listings return the same
        // order.
        MyApplication.currentTheme = thumbPaths.get(position);

        icon.setVisibility(View.VISIBLE);

        loadTheme(position);

        playbackRunner.startPlayback();
    }

    /**
     * Replaces the overlay animation with the frames of arr_theme at position; the old animator is
     * stopped first so it stops driving ivPreview before the new one starts. position must be a
     * valid arr_theme index.
     */
    private void loadTheme(int position) {
        if (frameAnimator != null) {
            frameAnimator.stop();
        }

        // Set before the frames load, so the strip's check follows this index on its next rebuild.
        selectedEffect = position;

        themeFrames = new ArrayList<>();
        File dir = new File(arr_theme.get(position).folderPath);
        // Every entry whose path lacks "thumb" counts as a frame; only the resulting count is used
        // to build framePaths below.
        for (File file : dir.listFiles()) {
            if (file.getAbsolutePath().contains("thumb")) continue;
            themeFrames.add(file.getAbsolutePath());
        }
        // This is a case-insensitive text sort, so "d10.png" sorts before "d2.png". The animator
        // does not rely on this order because framePaths below is built by number.
        Collections.sort(themeFrames, (s1, s2) -> s1.compareToIgnoreCase(s2));

        // Overlay frames are named d1.png, d2.png, ...
        ArrayList<String> framePaths = new ArrayList<>();
        // themeFrames holds the frames without the thumb, so d1.png to d<size>.png are all of them.
        for (int i = 1; i <= themeFrames.size(); i++) {
            framePaths.add(dir.getAbsolutePath() + "/d" + i + ".png");
        }

        // Integer division: 45 frames give 2, and fewer than 20 frames give 0.
        batchSize = themeFrames.size() / 20;
        Log.e("dfsahdskjdhsad  ", " --- " + batchSize);

        // The factory gets the paths in numeric order d1 to dN, built from the count alone, so a
        // gap in the numbering still produces a path for the missing number.
        frameAnimator = FrameAnimatorFactory.with(this).createAnimator(ivPreview, framePaths);
        frameAnimator.start();
    }

    /**
     * Rebuilds arr_theme from every entry of the theme directory: name is the folder name,
     * thumbPath is <folder>/thumb.png and folderPath is the folder itself. Nothing is added when
     * the directory is missing.
     */
    private void loadThemes() {
        arr_theme.clear();
        File themesDir = new File(FilePaths.getThemeZipDirectory(this));
        if (themesDir.isDirectory()) {
            File[] files = themesDir.listFiles();
            for (File file : files) {
                arr_theme.add(new Theme(file.getAbsoluteFile().getName(),
                        file.getAbsoluteFile() + "/thumb.png",
                        String.valueOf(file.getAbsoluteFile())));
                // Logs all themes collected so far after each addition; it changes no state.
                for (int k = 0; k < arr_theme.size(); k++) {
                    Log.e("loadThemes name = " + k, arr_theme.get(k).name);
                    Log.e("loadThemes icon = " + k, arr_theme.get(k).thumbPath);
                    Log.e("loadThemes zip = " + k, arr_theme.get(k).folderPath);
                }
            }
        }
    }

    /**
     * Rebuilds the horizontal theme strip in effectLayout. removeAllViews runs first so a second
     * call, as after the effect store returns, does not double the icons. Each icon is decoded
     * from <folder>/thumb.png and each folder name goes into thumbPaths at the same position.
     */
    private void loadThemeList() {
        ivPreview = findViewById(R.id.ivOverlay);

        LinearLayout openThemesLinear = findViewById(R.id.effectLayout);
        openThemesLinear.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        List<Bitmap> icons = new ArrayList<Bitmap>();
        File dir = new File(FilePaths.getThemeZipDirectory(this));

        File[] themeDirs = dir.listFiles();

        BitmapFactory.Options options = new BitmapFactory.Options();

        thumbPaths = new ArrayList<String>();

        for (int i = 0; i < themeDirs.length; i++) {
            // decodeFile returns null when the thumb is missing or cannot be decoded, and that
            // icon then shows no image.
            icons.add(BitmapFactory.decodeFile(themeDirs[i].getAbsolutePath() + "/thumb.png", options));
            thumbPaths.add(themeDirs[i].getName());
        }

        // One shared list of check views handed to every click handler, so selectTheme can hide
        // all checks before showing the clicked one.
        List<ImageView> selectionIconViews = new ArrayList<ImageView>(icons.size());

        for (int p = 0; p < icons.size(); p++) {
            final int position = p;

            // Inflated without attaching to the parent; only its frameItemLayout view is added
            // below.
            View effectView = inflater.inflate(R.layout.item_theme, openThemesLinear, false);

            ImageView icon = effectView.findViewById(R.id.effectItem);
            ImageView ivCheck = effectView.findViewById(R.id.imgCheck);

            selectionIconViews.add(ivCheck);

            ivCheck.setVisibility(View.GONE);

            icon.setImageBitmap(icons.get(p));
            // Restores the check for the current theme whenever the strip is rebuilt.
            if (position == selectedEffect) {
                ivCheck.setVisibility(View.VISIBLE);
            }

            icon.setOnClickListener(v -> SingleEffectActivity.this.selectTheme(selectionIconViews, position, ivCheck, v));
            View layoutToAdd = effectView.findViewById(R.id.frameItemLayout);
            openThemesLinear.addView(layoutToAdd);
        }
    }

    /**
     * Setup order matters here: loadThemeList fills thumbPaths, loadThemes fills arr_theme before
     * loadTheme reads it, and the sticker zip is unpacked before its categories are listed and
     * stickerCategories.get(0) is read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);

        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));
        AdManager.showInterstitial(this, false);
        AdManager.loadAdWithListener(this, null);

        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        app = MyApplication.getInstance();

        inflater = LayoutInflater.from(this);
        arr_theme = new ArrayList<>();

        com.bumptech.glide.Glide.get(this).clearMemory();
        // The bundled theme is unpacked only when its folder is missing, so later launches skip
        // the copy; an IOException is only printed.
        if (!new File(FilePaths.getThemeZipDirectory(this) + "/theme1").exists()) {
            try {
                FileZipUtils.unzipFromStream(getAssets().open("theme1.zip"),
                        FilePaths.getThemeZipDirectory(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        flContainer = findViewById(R.id.llContainer);
        iv_PlayPause = findViewById(R.id.ivPlayPause);

        LinearLayout imageview_theme = findViewById(R.id.ll_ivoverlay_click);
        LinearLayout addmusic = findViewById(R.id.ll_ibAddMusic_click);
        LinearLayout layout_sticker = findViewById(R.id.llStrickers);
        LinearLayout layout_addtext = findViewById(R.id.llAddText);
        LinearLayout ll_frame_click = findViewById(R.id.ll_frame_click);

        ivOverlay = findViewById(R.id.ivoverlay);
        ibAddMusic = findViewById(R.id.ibAddMusic);
        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        ibAddText = findViewById(R.id.ibAddText);
        ivframeview = findViewById(R.id.ivframeview);

        txt_overlay = findViewById(R.id.txtOverlay);
        txtMusic = findViewById(R.id.txtMusic);
        txtSticker = findViewById(R.id.txtSticker);
        txt_Text = findViewById(R.id.txtText);
        txtFrame = findViewById(R.id.txtFrame);

        llyt_select_effects = findViewById(R.id.selectEffectLayout);
        frameLayout = findViewById(R.id.frameLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        ImageView ivCancel = findViewById(R.id.img_sticker_cancel);
        ivCancel.setOnClickListener(v -> SingleEffectActivity.this.hideStickerPanel(v));
        rvSelectSticker = findViewById(R.id.rvselect_strickers);
        categoryRecyclerView = findViewById(R.id.rvcat_strickers);
        // The sticker grid shows five stickers per row.
        rvSelectSticker.setLayoutManager(new GridLayoutManager(this, 5));

        rlStickerMore = findViewById(R.id.stickerMore);

        RecyclerView recyclerBorders = findViewById(R.id.recyclerFrameEffect);
        // Borders scroll horizontally in a single row.
        recyclerBorders.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The border bitmaps are decoded once here, on the main thread, from the app's assets.
        recyclerBorders.setAdapter(new BorderAdapter(this, SingleEffectActivity.loadBorderBitmaps(this)));
        recyclerBorders.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        ivFrame = findViewById(R.id.mIvFrame);

        txt_overlay.setOnClickListener((View view) -> {
            SingleEffectActivity.this.openOverlayLabelTab(view);
        });
        imageview_theme.setOnClickListener(view -> SingleEffectActivity.this.openOverlayTab(view));
        txtMusic.setOnClickListener((View view) -> {
            SingleEffectActivity.this.openMusicLabelTab(view);
        });
        addmusic.setOnClickListener(view -> SingleEffectActivity.this.openMusicTab(view));
        layout_sticker.setOnClickListener((View view) -> {
            SingleEffectActivity.this.openStickerTab(view);
        });
        txtSticker.setOnClickListener(view -> SingleEffectActivity.this.openStickerLabelTab(view));
        txt_Text.setOnClickListener((View view) -> {
            SingleEffectActivity.this.openTextLabelTab(view);
        });
        layout_addtext.setOnClickListener(view -> SingleEffectActivity.this.openTextTab(view));
        txtFrame.setOnClickListener((View view) -> {
            SingleEffectActivity.this.openFrameLabelTab(view);
        });
        ll_frame_click.setOnClickListener(view -> SingleEffectActivity.this.openFrameTab(view));

        RelativeLayout rl = findViewById(R.id.effectPreviewLayout);
        rl.setOnClickListener(view -> SingleEffectActivity.this.togglePlayback(view));

        loadThemeList();

        // Load Image
        bitmapStr = getIntent().getStringExtra("processedImagePath");
        // The caller must supply a "processedImagePath" string extra; new File throws on a null
        // path.
        File file = new File(bitmapStr);

        // A missing file leaves bitmap null, which makes ImageSaveTask fail and close the screen.
        bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        // Copies the photo into app-private storage in the background behind the progress spinner;
        // on success bitmapStr is replaced with the copy's path.
        new ImageSaveTask().execute();

        // Load the selected foreground
        BitmapFactory.Options bitopt = new BitmapFactory.Options();
        bitopt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Still the intent path here: ImageSaveTask's onPostExecute runs on the main thread after
        // onCreate returns, so it cannot have replaced bitmapStr yet.
        bitmap_footage = BitmapFactory.decodeFile(bitmapStr, bitopt);
        ivFootage = findViewById(R.id.ivFootage);
        ivFootage.setImageBitmap(bitmap_footage);

        ivPreview = findViewById(R.id.ivOverlay);
        loadThemes();
        // Starts the animation for selectedEffect, 0 on first creation; it reads arr_theme, which
        // loadThemes filled just above.
        loadTheme(selectedEffect);

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(view -> SingleEffectActivity.this.onBackClick(view));
        TextView doneTxt = findViewById(R.id.iv_next_done);
        doneTxt.setOnClickListener(view -> SingleEffectActivity.this.exportVideo(view));    // Done click

        // Full-screen export progress dialog with a transparent background that the user cannot
        // cancel; txt_processing shows the percentage, and the dialog is dismissed when an FFmpeg
        // run fails or when openPreview runs.
        dialog = new Dialog(this,
                R.style.dailogtheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.activity_progress);
        dialog.setCancelable(false);
        txt_processing = dialog.findViewById(R.id.iv_textprocess);

        LinearLayout nativeadll = dialog.findViewById(R.id.nativeAdll);
        AdManager.loadNativeAd(this, nativeadll, true);

        LinearLayout more_layout = findViewById(R.id.llMoreEffect);
        more_layout.setOnClickListener(view -> SingleEffectActivity.this.openEffectStore(view));

        // Sticker
        if (!new File(FilePaths.getStickerDirectory(this) + "/stiker").exists()) {
            // Same once-only unpack as the theme, for the bundled sticker category.
            try {
                FileZipUtils.unzipFromStream(getAssets().open("stiker.zip"),
                        FilePaths.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadStickerCategories();
        loadStickers("stiker");

        // Highlights the first listed category; get(0) needs at least one entry in the sticker
        // directory.
        stickerCategories.get(0).isEnabled = true;

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);

        rlStickerMore.setOnClickListener(view -> SingleEffectActivity.this.rlStickerMoreClick(view));    // Sticker store

        // A track chosen earlier is prepared and played at once; otherwise AudioLoadThread copies
        // the theme's raw audio off the main thread and starts playback when it is ready.
        if (app.isMusicSelected) {
            prepareMusicPlayer();
            playbackRunner.startPlayback();
        } else {
            new AudioLoadThread().start();
        }

        // The same preview layout that toggles playback above; exportVideo draws it into the still
        // frame.
        container_layout = findViewById(R.id.effectPreviewLayout);
    }

    /**
     * Close button of the sticker panel; hides it without changing the tab colours or playback.
     */
    private void hideStickerPanel(View v) {
        stickerLayout.setVisibility(View.GONE);
    }

    /**
     * Highlights the frame tab and shows the border list; playback keeps running.
     */
    private void openFrameTab(View view) {
        resetTabColors();
        ivframeview.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtFrame.setTextColor(getResources().getColor(R.color.white));
        txtFrame.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as openFrameTab, for that tab's text label.
     */
    private void openFrameLabelTab(View view) {
        resetTabColors();
        ivframeview.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtFrame.setTextColor(getResources().getColor(R.color.white));
        txtFrame.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the preview and opens TextActivity; on RESULT_OK, onActivityResult case 5555 turns
     * TextActivity.textBitmap into a sticker.
     */
    private void openTextTab(View view) {
        resetTabColors();
        playbackRunner.stopPlayback();
        ibAddText.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txt_Text.setTextColor(getResources().getColor(R.color.white));
        txt_Text.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        Intent i = new Intent(this, TextActivity.class);
        startActivityForResult(i, 5555);
    }

    /**
     * Same as openTextTab, for that tab's text label.
     */
    private void openTextLabelTab(View view) {
        resetTabColors();
        playbackRunner.stopPlayback();
        ibAddText.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txt_Text.setTextColor(getResources().getColor(R.color.white));
        txt_Text.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        Intent i = new Intent(this, TextActivity.class);
        startActivityForResult(i, 5555);
    }

    /**
     * Shows the sticker panel with a new ImagePathAdapter over stickerFrames. bindStickerAdapter
     * must follow because the click listener lives on the adapter instance, and a new instance is
     * built on every open.
     */
    private void openStickerTab(View view) {
        resetTabColors();
        playbackRunner.stopPlayback();
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerLayout.setVisibility(View.VISIBLE);
        imagePathAdapter = new ImagePathAdapter(stickerFrames, this);
        rvSelectSticker.setAdapter(imagePathAdapter);
        bindStickerAdapter();
    }

    /**
     * Same as openStickerTab, for that tab's text label.
     */
    private void openStickerLabelTab(View view) {
        resetTabColors();
        playbackRunner.stopPlayback();
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerLayout.setVisibility(View.VISIBLE);
        imagePathAdapter = new ImagePathAdapter(stickerFrames, this);
        rvSelectSticker.setAdapter(imagePathAdapter);
        bindStickerAdapter();
    }

    /**
     * Pauses the preview and opens the music picker with request 101. On alternate taps an
     * interstitial is tried first; when one shows, the picker opens only from onAdClosed, after
     * the ad is dismissed.
     */
    private void openMusicTab(View view) {
        playbackRunner.stopPlayback();
        // Paused, not stopped: a cancelled pick resumes this same player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        resetTabColors();
        ibAddMusic.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtMusic.setTextColor(getResources().getColor(R.color.white));
        txtMusic.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        if (musicclick == 0) {
            musicclick = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(SingleEffectActivity.this, false);
                        Intent i = new Intent(SingleEffectActivity.this, audio_activity_tab.class);
                        startActivityForResult(i, 101);
                    }
                });
            } else {
                Intent i = new Intent(this, audio_activity_tab.class);
                startActivityForResult(i, 101);
            }
        } else {
            musicclick = 0;
            Intent i = new Intent(this, audio_activity_tab.class);
            startActivityForResult(i, 101);
        }
    }

    /**
     * Same as openMusicTab, for that tab's text label.
     */
    private void openMusicLabelTab(View view) {
        playbackRunner.stopPlayback();
        // Paused, not stopped: a cancelled pick resumes this same player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        resetTabColors();
        ibAddMusic.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txtMusic.setTextColor(getResources().getColor(R.color.white));
        txtMusic.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        if (musicclick == 0) {
            musicclick = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(SingleEffectActivity.this, false);
                        Intent i = new Intent(SingleEffectActivity.this, audio_activity_tab.class);
                        startActivityForResult(i, 101);
                    }
                });
            } else {
                Intent i = new Intent(this, audio_activity_tab.class);
                startActivityForResult(i, 101);
            }
        } else {
            musicclick = 0;
            Intent i = new Intent(this, audio_activity_tab.class);
            startActivityForResult(i, 101);
        }
    }

    /**
     * Puts every tab back to black on white and hides the overlay, sticker and frame panels; each
     * tab opener calls it first so only one tab stays highlighted. The sticker panel becomes
     * INVISIBLE, keeping its space, while the other two become GONE.
     */
    private void resetTabColors() {
        ivOverlay.setColorFilter(getResources().getColor(R.color.black));
        ibAddMusic.setColorFilter(getResources().getColor(R.color.black));
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.black));
        ibAddText.setColorFilter(getResources().getColor(R.color.black));
        ivframeview.setColorFilter(getResources().getColor(R.color.black));
        txt_overlay.setTextColor(getResources().getColor(R.color.black));
        txtMusic.setTextColor(getResources().getColor(R.color.black));
        txtSticker.setTextColor(getResources().getColor(R.color.black));
        txt_Text.setTextColor(getResources().getColor(R.color.black));
        txtFrame.setTextColor(getResources().getColor(R.color.black));
        txt_overlay.setBackgroundColor(getResources().getColor(R.color.white));
        txtMusic.setBackgroundColor(getResources().getColor(R.color.white));
        txtFrame.setBackgroundColor(getResources().getColor(R.color.white));
        txtSticker.setBackgroundColor(getResources().getColor(R.color.white));
        txt_Text.setBackgroundColor(getResources().getColor(R.color.white));
        llyt_select_effects.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Highlights the overlay tab and shows the theme strip; playback keeps running.
     */
    private void openOverlayTab(View view) {
        resetTabColors();
        ivOverlay.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txt_overlay.setTextColor(getResources().getColor(R.color.white));
        txt_overlay.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        llyt_select_effects.setVisibility(View.VISIBLE);
    }

    /**
     * Same as openOverlayTab, for that tab's text label.
     */
    private void openOverlayLabelTab(View view) {
        resetTabColors();
        ivOverlay.setColorFilter(getResources().getColor(R.color.colorPrimary));
        txt_overlay.setTextColor(getResources().getColor(R.color.white));
        txt_overlay.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        llyt_select_effects.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the toolbar back arrow through the same exit confirmation as the system back key.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Saves bitmap into app-private storage off the main thread, with the spinner shown from
     * onPreExecute until onPostExecute.
     */
    final class ImageSaveTask extends AsyncTask<Void, Integer, TaskResult> {
        @Override
        protected final TaskResult doInBackground(Void... unused) {
            return prepareImage();
        }

        /**
         * Any Throwable from the save is printed and swallowed, so a failure shows only as
         * tempPicPath still being null. taskResult.error is set only if publishProgress itself
         * throws.
         */
        private TaskResult prepareImage() {
            TaskResult taskResult = new TaskResult();
            try {
                // Save the image into internal storage
                tempPicPath = SingleEffectActivity.saveBitmapToInternal(
                        SingleEffectActivity.this, bitmap, "temp", "tempPic.jpg");

            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                publishProgress(100);
            } catch (Exception e) {
                taskResult.error = e;
                publishProgress(1);
            }

            return taskResult;
        }

        /**
         * Progress values are not displayed; the spinner has no progress bar to update.
         */
        @Override
        protected final void onProgressUpdate(Integer[] progress) {
        }

        @Override
        protected final void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected final void onPostExecute(TaskResult result) {
            progress.dismiss();

            boolean error = result.error != null;

            // Both checks lead to the same exit: a save failure leaves error null but tempPicPath
            // null, and that alone closes the screen.
            if (error || tempPicPath == null) {
                // In case there is an exception while saving the file to internal storage
                Toast.makeText(SingleEffectActivity.this,
                        "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // From here on, code that reads bitmapStr gets the app-private copy until
                // exportVideo replaces it again.
                bitmapStr = tempPicPath;
            }
        }
    }

    /**
     * running is set true by stopPlayback and false by startPlayback, so it means paused: a tap
     * while paused resumes, a tap while playing pauses.
     */
    private void togglePlayback(View view) {
        if (playbackRunner.running) {
            playbackRunner.startPlayback();
        } else {
            playbackRunner.stopPlayback();
        }
    }

    /**
     * Only RESULT_OK results are handled; any other result leaves the screen's state as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Effect store result: theme folders are re-listed, and every theme whose name
                // matches "result" ignoring case is selected, rebuilt into the strip and played.
                // With two matches the later index is the one left selected.
                case 100: {
                    loadThemes();
                    final String extra = data.getStringExtra("result").toLowerCase();
                    for (int i = 0; i < arr_theme.size(); i++) {
                        if (arr_theme.get(i).name.equalsIgnoreCase(extra)) {
                            selectedEffect = i;
                            loadThemeList();
                            loadTheme(i);
                            playbackRunner.startPlayback();
                        }
                    }
                    break;
                }
                case 101: {
                    // The picker reports whether a track was chosen; app.selectedMusic must
                    // already be set because its path is read on the next line.
                    app.isMusicSelected = data.getBooleanExtra("result", false);
                    playbackPosition = 0;
                    Log.e("onActivityResult: ", app.selectedMusic.path);
                    // The new player is only prepared, not started; it plays on the next
                    // startPlayback, and resetTabColors closes every panel.
                    prepareMusicPlayer();
                    resetTabColors();
                    break;
                }
                case 5555: {
                    // inflate with a root attaches the layout to flContainer and returns
                    // flContainer itself, so the new sticker view is its last child.
                    FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker,
                            flContainer);

                    ClgSingleFingerView view = (ClgSingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
                    // The tag and the StickerItem both take the list size before the add, which is
                    // the new sticker's index; for example with two stickers already present the
                    // new one gets index 2 and becomes selectedIndex 2.
                    view.setTag(new StickerTag(StickerManager.stickers.size(), ""));

                    StickerManager.stickers.add(new StickerItem(view, StickerManager.stickers.size()));
                    StickerManager.selectedIndex = StickerManager.stickers.size() - 1;

                    view.setDrawable(new BitmapDrawable(getResources(), TextActivity.textBitmap));
                    view.select();
                    // The loop hides the controls of every sticker, the one just selected
                    // included.
                    for (int index = 0; index < StickerManager.stickers.size(); ++index) {
                        StickerManager.stickers.get(index).view.hideControls();
                    }

                    break;
                }
                case 444: {
                    // Sticker store result: categories are re-listed, each category whose thumb
                    // path contains the returned name becomes the only enabled one, and the folder
                    // with exactly that name is loaded. With several matches the last match stays
                    // enabled.
                    loadStickerCategories();
                    final String extra = data.getStringExtra("result");
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        if (stickerCategories.get(i).thumbPath.contains(extra)) {
                            for (int j = 0; j < stickerCategories.size(); j++) {
                                stickerCategories.get(j).isEnabled = false;
                            }
                            stickerCategories.get(i).isEnabled = true;
                            loadStickers(extra);
                            imagePathAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * FFmpeg.execute blocks until the render ends, so it runs on its own thread and hands results
     * back through runOnUiThread.
     */
    public final void startExportThread(String command, String exportPath) {
        new Thread(() -> {
            executeExport(command, exportPath);
        }).start();
    }

    private void executeExport(String command, String exportPath) {
        // The statistics callback is set in the library's global Config, and during this render it
        // drives the progress text.
        Config.enableStatisticsCallback(statistics -> onFfmpegStatistics(statistics));
        if (FFmpeg.execute(command) == 0) {
            // Only return code 0 opens the preview; any other code just dismisses the progress
            // dialog.
            runOnUiThread(() -> openPreview(exportPath));
            return;
        }
        dialog.dismiss();
    }

    /**
     * statistics.getTime() is the output time reached, in milliseconds. For example 4500 gives
     * 4500 * 100 / 10000 = 45. Integer division rounds down, and results of 100 or more are not
     * shown, so the text shows at most 99.
     */
    private void onFfmpegStatistics(Statistics statistics) {
        Log.e("asdsdjhsjdshd", " ==== " + statistics.getTime());

        // The exported video is 10 seconds long
        int showProgress = (statistics.getTime() * 100 / (10000));
        if (showProgress < 100) {
            SingleEffectActivity.this.runOnUiThread(() -> SingleEffectActivity.this.updateExportProgress(showProgress));
        }
    }

    /**
     * Runs on the main thread; updates the export dialog's text and the spinner's progress value.
     */
    private void updateExportProgress(int showProgress) {
        txt_processing.setText("Exporting Video (" + showProgress + "%)");
        progress.setProgress(showProgress);
    }

    /**
     * Runs on the main thread after a successful render: empties .lastvideos, closes the progress
     * dialog, then, possibly after an interstitial, opens PreviewVideoActivity on the rendered
     * file, asks the media scanner to index it, and finishes CropPhotoActivity, EditPhotoActivity
     * and this activity, so the editor screens are closed along with this one.
     */
    private void openPreview(String videoPath) {
        isClick = true;
        if (isClick) {
            isExporting = true;
            if (isExporting) {
                // Only the files directly inside .lastvideos are deleted; the folder itself stays.
                File lastVideos = new File(StorageFiles.appDir, ".lastvideos");
                if (lastVideos.exists()) {
                    File[] files = lastVideos.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
                dialog.dismiss();
                // When an interstitial shows, every step below runs from onAdClosed instead, and
                // this call returns at once.
                if (AdManager.showInterstitial(this, true)) {
                    MyApplication.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(SingleEffectActivity.this, false);
                            Intent intent = new Intent(SingleEffectActivity.this, PreviewVideoActivity.class);
                            intent.putExtra("filepath", videoPath);
                            intent.putExtra("backpressed", false);
                            SingleEffectActivity.this.startActivity(intent);
                            // The scan result is only logged.
                            MediaScannerConnection.scanFile(SingleEffectActivity.this.getApplicationContext(),
                                    new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public final void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=".concat(String.valueOf(uri)));
                                        }
                                    });
                            if (CropPhotoActivity.activeInstance != null) {
                                CropPhotoActivity.activeInstance.finish();
                            }
                            if (EditPhotoActivity.activityInstance != null) {
                                EditPhotoActivity.activityInstance.finish();
                            }
                            SingleEffectActivity.this.finish();
                        }
                    });
                    return;
                }
                Intent intent = new Intent(this, PreviewVideoActivity.class);
                intent.putExtra("filepath", videoPath);
                intent.putExtra("backpressed", false);
                startActivity(intent);
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public final void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=".concat(String.valueOf(uri)));
                            }
                        });
                if (CropPhotoActivity.activeInstance != null) {
                    CropPhotoActivity.activeInstance.finish();
                }
                if (EditPhotoActivity.activityInstance != null) {
                    EditPhotoActivity.activityInstance.finish();
                }
                finish();
            }
        }
    }

    /**
     * Wires the current imagePathAdapter so a tapped sticker path goes to addStickerFromFile.
     */
    private void bindStickerAdapter() {
        imagePathAdapter.stickerClickListener = (view, path) -> {
            addStickerFromFile(view, path);
        };
    }

    /**
     * Opens EffectStoreActivity with request 100 only when JZUtils reports a Wi-Fi connection,
     * else shows a toast. The same alternate-tap interstitial pattern as the music tab applies.
     */
    private void openEffectStore(View view) {
        playbackRunner.stopPlayback();
        if (toggleMoreEffects == 0) {
            toggleMoreEffects = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(SingleEffectActivity.this, false);
                        if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                            startActivityForResult(new Intent(SingleEffectActivity.this,
                                            EffectStoreActivity.class),
                                    100);
                        } else {
                            Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                    startActivityForResult(new Intent(SingleEffectActivity.this,
                                    EffectStoreActivity.class),
                            100);
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            toggleMoreEffects = 0;
            if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                startActivityForResult(new Intent(SingleEffectActivity.this,
                                EffectStoreActivity.class),
                        100);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the main thread from exportVideo: writes the concat list, then a second thread joins
     * the audio with FFmpeg and, on success, builds the overlay command and starts the render.
     * app.selectedMusic must be set.
     */
    private void joinAudioClips() {
        audioListFile = new File(StorageFiles.tempDir, "audio.txt");
        audioFile = new File(StorageFiles.appDir, "audio.mp3");
        // Both are deleted first because the loop below appends; without this, lines from an
        // earlier export would remain in the list.
        audioFile.delete();
        audioListFile.delete();

        Log.e("in_joinAudio", "10_in_joinAudio");
        Log.e("in_joinAudio", "10_in_joinAudio");

        // Repeat the audio in the concat list until it covers 10 seconds
        for (int c = 0; ; c++) {
            // A quote in the path is written as '\'' (close, escaped quote, reopen), the concat
            // list's own escaping.
            String line = String.format("file '%s'", app.selectedMusic.path.replace("'", "'\\''"));
            BufferedWriter out;
            if (!StorageFiles.tempDir.exists()) {
                StorageFiles.tempDir.mkdirs();
            }
            File listFile = new File(StorageFiles.tempDir, "audio.txt");
            if (!listFile.exists()) {
                try {
                    listFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // FileWriter opens in append mode; each pass opens, writes one line and closes, so an
            // IOException loses only that line.
            try {
                // Append to the list file
                out = new BufferedWriter(new FileWriter(listFile, true));
                out.append(line);
                out.newLine();

                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("audio", c + " is D  10000.0___" + app.selectedMusic.durationMs * c);

            // c starts at 0, so at least one line is always written. For example, with durationMs
            // 4000 the checks are 0, 4000, 8000 and then 12000, which breaks, giving four lines.
            // A track of unknown length (0) is written once; the render loops it anyway.
            if (app.selectedMusic.durationMs <= 0 || (10000.0f <= (app.selectedMusic.durationMs * c))) {
                break;
            }
        }
        Log.e("in_joinAudio1", "10in_joinAudio1");
        // This uses the concat demuxer on the list file. "-safe 0" lets it accept the absolute
        // paths written above. The audio is encoded to MP3, so picked tracks of other formats
        // join too.
        String[] cmd = new String[]{"-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
        // Resets the dialog's progress text on the main thread before the join starts.
        SingleEffectActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_processing.setText("0%");
                progress.setProgress(0);
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks this thread until the audio join ends.
                int rc = FFmpeg.execute(cmd);
                if (rc == 0) {
                    // An FFmpeg image-sequence pattern in which %d is the frame number, matching
                    // the d1.png, d2.png names that loadTheme reads.
                    String videoPath = arr_theme.get(selectedEffect).folderPath + "/d%d.png";
                    // Created when missing; savePath names a file in it, while the render below
                    // writes to FilePaths.getVideoFilePath().
                    File output =
                            new File(StorageFiles.appDir, ".lastvideos");
                    if (!output.exists()) {
                        output.mkdirs();
                    }
                    // Minute resolution, so two exports in the same minute produce the same
                    // savePath.
                    DateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HHmm", Locale.ENGLISH);
                    String formattedDate = formatter.format(new Date());
                    File outputFile = new File(output, "hearteffectvideo_" + formattedDate + ".mp4");
                    savePath = outputFile.getAbsolutePath();

                    // The still written by exportVideo. It is input [0] and the frame sequence is
                    // input [1], so each frame is drawn over the photo at its top-left corner.
                    File overlayFile = new File(StorageFiles.appDir, "bitmap_temp.png");
                    // Final output path; the -y flag lets the render overwrite any file already
                    // there.
                    String exportPath = FilePaths.getVideoFilePath();

                    // The captured frame is overlaid with the numbered frames at 9 fps, both
                    // scaled to 400x400, and the overlay is the one video stream. The joined audio loops, and -t 10 caps the output at 10
                    // seconds.
                    String cmd_image = "-y -i " + overlayFile.getAbsolutePath() + " -r 9 -loop 1 -i " + videoPath + " -filter_complex amovie=" + audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];[0]" +
                            "scale=400:400,setsar=1[0_scalled];[1]scale=400:400," +
                            "setsar=1[1_scalled];[0_scalled][1_scalled]" +
                            "overlay=0:0[v]" +
                            " -strict experimental -map " + "[v]" + " -map [a] -c:v copy -c:a aac -c:v libx264 -t 10 -pix_fmt yuv420p " + exportPath;
                    // The render runs on a further thread, so this one ends right after starting
                    // it.
                    startExportThread(cmd_image, exportPath);
                } else if (rc == 255) {
                    // Mobile FFmpeg returns 255 for a run that was cancelled.
                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                    dialog.dismiss();
                } else {
                    Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
                    dialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Builds a looping player for app.selectedMusic and leaves it unstarted;
     * PlaybackRunner.startPlayback starts it. With no track set, mediaPlayer keeps whatever it
     * held.
     */
    private void prepareMusicPlayer() {
        if (app.selectedMusic != null) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(app.selectedMusic.path));
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the preview and asks before leaving; only the positive button leaves, through
     * confirmExit.
     */
    @Override
    public void onBackPressed() {
        playbackRunner.stopPlayback();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?")
                .setTitle("Confirmation");
        builder
                .setPositiveButton("Yes", (dialogInterface, which) -> SingleEffectActivity.this.confirmExit(dialogInterface, which))
                .setNegativeButton("Cancel", (dialogInterface, which) -> SingleEffectActivity.cancelDialog(dialogInterface, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // AlertDialog buttons exist only after show(), so their colours are set after it.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Calls super.onBackPressed directly, because this class's own onBackPressed would open the
     * confirmation again. The crop and edit screens are finished first so they close together with
     * this one.
     */
    private void confirmExit(DialogInterface dialogInterface, int which) {
        if (CropPhotoActivity.activeInstance != null) {
            CropPhotoActivity.activeInstance.finish();
        }
        if (EditPhotoActivity.activityInstance != null) {
            EditPhotoActivity.activityInstance.finish();
        }
        super.onBackPressed();
    }

    /**
     * Horizontal list of category thumbs that reads stickerCategories directly, so any change to
     * that list must be followed by notifyDataSetChanged.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(inflater.inflate(R.layout.stickercat_list_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // The thumb is decoded from disk on every bind, on the main thread.
            Bitmap thumb = BitmapFactory.decodeFile(new File(stickerCategories.get(position).thumbPath).getAbsolutePath());

            viewHolder.thumbnailView.setImageBitmap(thumb);
            viewHolder.thumbnailView.setBackgroundColor(Color.TRANSPARENT);

            // The listener keeps this bind's position; it stays correct because every change to
            // the categories calls notifyDataSetChanged, which rebinds all rows.
            viewHolder.itemView.setOnClickListener(v -> {
                onCategoryClick(position, v);
            });

            // Pink rounded background for the enabled category, transparent otherwise; this
            // replaces the background colour set above.
            if (stickerCategories.get(position).isEnabled) {
                viewHolder.thumbnailView.setBackgroundResource(R.drawable.bg_pink_rounded);
            } else {
                viewHolder.thumbnailView.setBackgroundResource(R.drawable.bgtrans);
            }
        }

        /**
         * Single selection: clears every flag, enables the tapped category and reloads
         * stickerFrames from its folder, whose name comes from the thumb path, so
         * .../stiker/thumb.png gives stiker. Both adapters are then refreshed.
         */
        private void onCategoryClick(int position, View v) {

            String pathSel = stickerCategories.get(position).thumbPath;

            // The category folder name is the folder that holds the thumb
            String folder = new File(pathSel).getParentFile().getName();
            Log.e("onClick: ", folder);

            for (int i = 0; i < stickerCategories.size(); i++) {
                stickerCategories.get(i).isEnabled = false;
            }

            stickerCategories.get(position).isEnabled = true;

            loadStickers(folder);
            notifyDataSetChanged();

            imagePathAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailView;

            public CategoryViewHolder(View v) {
                super(v);

                thumbnailView = v.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Adds an image sticker to flContainer the same way onActivityResult does for text. Playback
     * is stopped and the player rebuilt, so the music starts from the beginning on the next start.
     */
    private void addStickerFromFile(View v, String imagePath) {

        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.setCancelable(false);

        // decodeFile returns null for a file it cannot decode, which gives a sticker with no
        // image.
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());

        playbackRunner.stopPlayback();
        playbackPosition = 0;
        if (mediaPlayer != null)
            mediaPlayer.stop();

        prepareMusicPlayer();

        // flContainer is returned, and the newly inflated sticker is its last child.
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker,
                flContainer);

        ClgSingleFingerView view = (ClgSingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
        view.setTag(new StickerTag(StickerManager.stickers.size(), ""));

        StickerManager.stickers.add(new StickerItem(view, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;

        view.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
        view.select();
        for (int index = 0; index < StickerManager.stickers.size(); ++index) {
            StickerManager.stickers.get(index).view.hideControls();
        }
    }

    /**
     * Keeps the preview tick alive: run reposts itself every 75 ms until stopPlayback sets
     * running, and start and stop also drive the frame animator, the MediaPlayer and the fading
     * play icon.
     */
    private class PlaybackRunner implements Runnable {
        /**
         * true means playback is stopped, false that it is playing.
         */
        boolean running = false;

        public void startPlayback() {
            if (frameAnimator != null) {
                frameAnimator.start();
            }
            running = false;
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }

            // Removing pending ticks first keeps repeated starts from stacking several tick chains
            // on the handler.
            handler.removeCallbacks(playbackRunner);
            handler.postDelayed(playbackRunner, Math.round(speedScale * 30));

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new FadeOutListener());

            // The play icon fades out and ends INVISIBLE through FadeOutListener.
            iv_PlayPause.startAnimation(fadeOut);
        }

        /**
         * Pending ticks are not removed here; the next run sees running true and stops reposting.
         */
        public void stopPlayback() {
            if (frameAnimator != null) {
                frameAnimator.stop();
            }
            running = true;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }

            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            // The play icon fades in, and FadeInListener makes it VISIBLE when the animation
            // starts.
            iv_PlayPause.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new FadeInListener());
        }

        private class FadeInListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_PlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        private class FadeOutListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_PlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_PlayPause.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * Does nothing but repost while playing, so the chain ends on the first tick after
         * stopPlayback.
         */
        @Override
        public void run() {
            if (!running) {
                handler.removeCallbacks(playbackRunner);
                handler.postDelayed(playbackRunner, Math.round(speedScale * 30));
            }
        }
    }

    /**
     * Starts an export: stops playback, draws the preview layout into a still, scales it to the
     * video size, writes it to bitmap_temp.png, shows the progress dialog and hands over to
     * joinAudioClips.
     */
    private void exportVideo(View v) {
        // Hide sticker controls before capturing the preview
        for (int i = 0; i < StickerManager.stickers.size(); ++i) {
            StickerManager.stickers.get(i).view.hideControls();
        }
        playbackRunner.stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Hiding the overlay view keeps the animated frames out of the still; the render lays the
        // numbered frames over it instead.
        ivPreview.setVisibility(View.GONE);

        container_layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // getMeasured values come from the last layout pass and set the capture size.
        int width = container_layout.getMeasuredWidth();
        int height = container_layout.getMeasuredHeight();
        // ARGB_8888 on a fresh bitmap, so areas the layout does not paint stay transparent in the
        // still.
        Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas captureCanvas = new Canvas(capture);
        container_layout.draw(captureCanvas);

        final int videoWidth = MyApplication.videoWidth;
        final int videoHeight = MyApplication.videoHeight;

        final int captureWidth = capture.getWidth();
        final int captureHeight = capture.getHeight();

        // Scale to cover the output size, centred
        float scale =
                Math.max(videoWidth / (float) captureWidth, videoHeight / (float) captureHeight);
        // Example: a 720 by 720 video and a 1080 by 1440 capture give scale max(0.667, 0.5) =
        // 0.667 and a 720 by 960 image; paddingTop is -120, so 120 pixels are cut from the top and
        // from the bottom.
        float scaledWidth = captureWidth * scale;
        float scaledHeight = scale * captureHeight;

        float paddingLeft = (videoWidth - scaledWidth) / 2f;
        float paddingTop = (videoHeight - scaledHeight) / 2f;

        RectF targetRect = new RectF(
                paddingLeft,
                paddingTop,
                paddingLeft + scaledWidth,
                paddingTop + scaledHeight);

        Bitmap scaled = Bitmap.createBitmap(videoWidth, videoHeight,
                capture.getConfig());
        Canvas canvas = new Canvas(scaled);
        // A null source rectangle draws the whole capture into targetRect.
        canvas.drawBitmap(capture, null, targetRect, null);
        exportFrame = scaled;

        if (bitmap_footage != null) {
            // Resized with filtering off, to the same size as the still.
            Bitmap footage = Bitmap.createScaledBitmap(bitmap_footage, MyApplication.videoWidth, MyApplication.videoHeight, false);
            File footageFile = new File(StorageFiles.appDir, "single_temp.png");
            try {
                if (footageFile.exists()) {
                    footageFile.delete();
                }

                FileOutputStream outputStream = new FileOutputStream(footageFile);
                footage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                // bitmapStr now points at this scaled copy.
                bitmapStr = footageFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File overlayFile = new File(StorageFiles.appDir, "bitmap_temp.png");
        try {
            if (overlayFile.exists()) {
                overlayFile.delete();
            }

            FileOutputStream outputStream = new FileOutputStream(overlayFile);
            exportFrame.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // frameAnimator is stopped again before the dialog shows, then the audio join starts the
        // render chain.
        if (exportFrame != null) {
            frameAnimator.stop();
            dialog.show();
            joinAudioClips();
        }
    }

    /**
     * Copies the current theme's raw audio to temp.mp3, reads its duration and stores it as app's
     * selected music, then on the main thread prepares the player and starts playback. Any
     * exception is swallowed, and the main-thread step runs anyway.
     */
    class AudioLoadThread extends Thread {

        @Override
        public void run() {
            TransitionPreset transitionPreset = app.selectedTheme;
            InputStream inputStream = null;
            try {
                StorageFiles.tempAudioDir.mkdirs();
                File audioTemp = new File(StorageFiles.tempAudioDir, "temp.mp3");
                if (audioTemp.exists()) {
                    StorageFiles.deleteRecursively(audioTemp);
                }
                inputStream = getResources().openRawResource(transitionPreset.getRawRes());
                FileOutputStream fileOutputStream = new FileOutputStream(audioTemp);

                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
                // A separate player used only to read the duration; it is released right after.
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(audioTemp.getAbsolutePath());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepare();
                ShareItem shItem = new ShareItem();
                shItem.path = audioTemp.getAbsolutePath();
                // durationMs holds the player duration, and joinAudioClips compares it against
                // 10000. prepare() has returned, so the duration is known here.
                shItem.durationMs = mp.getDuration();
                mp.release();
                shItem.title = "temp";
                app.setSelectedMusic(shItem);
            } catch (Exception e) {
            }

            // Reached on success and on failure; with no track set, prepareMusicPlayer does
            // nothing and startPlayback runs only the animation.
            runOnUiThread(new AudioReadyRunnable());
        }

        class AudioReadyRunnable implements Runnable {

            @Override
            public void run() {
                prepareMusicPlayer();
                playbackRunner.startPlayback();
            }
        }
    }

    /**
     * Opens StickerStoreActivity with request 444 when on Wi-Fi, with the same alternate-tap
     * interstitial pattern; case 444 in onActivityResult then reloads the categories.
     */
    private void rlStickerMoreClick(View view) {
        playbackRunner.stopPlayback();
        if (stickertouch == 0) {
            stickertouch = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(SingleEffectActivity.this, false);
                        if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                            startActivityForResult(new Intent(SingleEffectActivity.this,
                                            StickerStoreActivity.class),
                                    444);
                        } else {
                            Toast.makeText(SingleEffectActivity.this,
                                    "Please check your internet connection..",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                    startActivityForResult(new Intent(SingleEffectActivity.this,
                                    StickerStoreActivity.class),
                            444);
                } else {
                    Toast.makeText(SingleEffectActivity.this,
                            "Please check your internet connection..",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            stickertouch = 0;

            if (JZUtils.isWifiConnected(SingleEffectActivity.this)) {
                startActivityForResult(new Intent(SingleEffectActivity.this,
                                StickerStoreActivity.class),
                        444);
            } else {
                Toast.makeText(SingleEffectActivity.this,
                        "Please check your internet connection..",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
