/*
 * Lets the user decorate a picked video with an animated theme overlay, a border, image and text
 * stickers and optional background music, shows the result in a looping preview, and renders the
 * final video with FFmpeg. onCreate first converts the input into a 400x400 square temp video on a
 * worker thread. Only when that succeeds does it build the export dialog, bind the views, unpack
 * the default theme and stickers and start the preview, so most other methods assume that setup
 * has run. The store, music and text screens report back through onActivityResult with request
 * codes 100, 101, 444 and 5555. Export runs onNextClicked, then an optional audio conversion, then
 * mixAudioAndExport to mux the music, then exportVideo to overlay the theme frames and a snapshot
 * of the preview before it opens PreviewVideoActivity. State is shared through static holders such
 * as StickerManager.stickers, MyApplication's fields and TextActivity.textBitmap.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AudioConverter;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePathResolver;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameAnimatorFactory;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab;

import app.effects.BorderAdapter;
import app.effects.ImagePathAdapter;

import ads.AdManager;

import data.AudioFormat;
import data.FileCallback;
import data.FilterItem;
import data.Theme;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registered as BorderAdapter's selection listener in bindViews, so taps on a border thumbnail
 * arrive in onFrameSelected with the tapped position and bitmap.
 */
public class VideoPreviewActivity extends AppCompatActivity
        implements BorderAdapter.FrameSelectListener {
    /**
     * The VideoView's own MediaPlayer, stored by the prepared listeners. mixAudioAndExport reads
     * the clip length from it and muteAndRewindAudio silences it. Being static, it keeps the last
     * player set by any instance, so the music path needs the video to have been prepared at least
     * once.
     */
    static MediaPlayer sharedPlayer;
    /**
     * Built only on the UI thread after the initial square conversion succeeds in onCreate.
     * mixAudioAndExport and exportVideo call show() on it, so both require that conversion to have
     * finished first.
     */
    Dialog progressDialog;
    TextView exportProgressText;
    MyApplication app;
    private Uri inputUri;
    /**
     * Absolute path of the converted square copy inside .Tempvideos. The preview plays it,
     * exportVideo reads its duration, and it is the video input of both export commands when no
     * music is mixed.
     */
    private String tempInputPath;
    private String tempFileName;
    /**
     * Whole seconds of the original input, truncated by TimeUnit. For example, 12900 ms gives 12.
     */
    private int durationSeconds;
    /**
     * Music position in whole seconds, saved by pauseAudio when the video completes.
     * mixAudioAndExport passes it as the -ss seek for the music input, so the exported track
     * starts where the preview music stopped.
     */
    private int audioPositionSeconds;
    private ImageView musicIcon, overlayIcon, textIcon, stickerIcon, frameIcon;
    private TextView overlayLabel, musicLabel, stickerLabel, textLabel, frameLabel;
    private RelativeLayout previewContainer;
    private LinearLayout overlayPanel, stickerPanel, framePanel;
    private ImagePathAdapter stickerAdapter;
    private StickerCategoryAdapter categoryAdapter;
    private ArrayList<FilterItem> stickerCategories = new ArrayList<>();
    private ArrayList<String> stickerFiles = new ArrayList<>();
    private RecyclerView stickerList, categoryList;
    private RelativeLayout stickerMoreLayout;
    private FrameLayout stickerContainer;
    private ImageView overlayImage, frameImage;
    MediaPlayer audioPlayer;
    private VideoView videoView;
    private View playPauseButton;
    /**
     * Shared index into themes and themeNames. exportVideo uses it to pick the folder whose
     * d%d.png frames are burned into the output, so it must match the theme shown in the preview.
     */
    private int selectedThemeIndex = 0;
    /**
     * Each of these three flags flips between 0 and 1 on every press of its button. Only presses
     * that find it at 0 try an interstitial first, so the first, third and fifth presses may show
     * an ad while the second and fourth go straight to the next screen.
     */
    private int musicTabToggle;
    private int stickerTabToggle;
    private int effectStoreToggle;
    private boolean isExporting = false;
    private FrameAnimatorFactory.FrameAnimator frameAnimator;
    private LayoutInflater inflater;
    private ClgSingleFingerView stickerView;
    private ArrayList<String> themeNames;
    private ArrayList<Theme> themes;
    private String outputVideoPath, overlayPath;
    private Bitmap frameBitmap;
    /**
     * The PlaybackController tick is Math.round(frameDelay * 30), so 2.5 gives a 75 ms repost
     * interval.
     */
    private float frameDelay = 2.5f;
    /**
     * The no-argument constructor binds to the Looper of the thread that creates the activity,
     * which is the main thread, so the playback ticks run on the UI thread.
     */
    private Handler handler = new Handler();
    private PlaybackController playback = new PlaybackController();
    private Dialog fixingDialog;
    private TextView fixingProgressText;

    /**
     * Case-insensitive comparator used to sort theme frame paths in applyTheme. For example,
     * "D2.png" and "d2.png" compare as equal.
     */
    private static int compareNamesIgnoreCase(String a, String b) {
        return a.compareToIgnoreCase(b);
    }

    /**
     * Returns the border choices for the frame strip. Index 0 is always null and means "no
     * border", which onFrameSelected maps to clearing the frame image. Every file in the assets
     * Border folder follows in listing order. If any asset fails to open, the loop stops there,
     * but the bitmaps already decoded are still returned.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity ctx) {
        ArrayList<Bitmap> list = new ArrayList<>();
        list.add(null);
        try {
            for (String file : ctx.getAssets().list("Border")) {
                Bitmap b = BitmapFactory.decodeStream(ctx.getAssets().open("Border" + File.separator + file));
                list.add(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The millisecond timestamp gives each call a distinct name, so separate runs do not write
     * over each other's temp files.
     */
    private static String newTempVideoName() {
        return "Temp_Video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Writes the preview snapshot to the fixed path bitmap_temp.png in the app directory.
     * exportVideo builds the same path and passes it to FFmpeg as the third input, so this call
     * must finish before the command starts. Any existing file is deleted first, and write
     * failures are only printed, which leaves the command without a fresh image.
     */
    private static void saveTempBitmap(Bitmap bmp) {
        File f = new File(StorageFiles.appDir, "bitmap_temp.png");
        try {
            if (f.exists()) f.delete();
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the container duration in milliseconds and converts it to seconds. For example, a
     * metadata value of "12480" gives 12.48. Any failure, including a missing duration key, is
     * caught and gives 0.
     */
    private static float readDurationSeconds(String path) {
        float seconds = 0f;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            seconds = Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds / 1000.0F;
    }

    private static void logPlayerPrepared(MediaPlayer mp) {
        Log.e("sadhsajda", " media player is prepared...");
    }

    /**
     * Prepared listener for the preview. It makes the video loop and keeps its player in
     * sharedPlayer for later muting and duration reads.
     */
    private static void setLoopingPlayer(MediaPlayer mp) {
        mp.setLooping(true);
        sharedPlayer = mp;
    }

    private static void cancelExitDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Draws the view into a bitmap at its measured size, then centre-crops it to
     * MyApplication.videoWidth by videoHeight. The larger of the two scale factors is used, so the
     * target is fully covered and the overflow is cut equally from both sides. For example, a
     * 1080x1080 view with a 720x1280 target gives scale max(0.667, 1.185) = 1.185 and a scaled
     * size of 1280x1280. The left edge is then -280, so 280 pixels are lost on each side
     * horizontally. Bitmap.createBitmap rejects a zero width or height, so the view must already
     * have been laid out.
     */
    private static Bitmap capture(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(raw);
        view.draw(canvas);

        int targetW = MyApplication.videoWidth;
        int targetH = MyApplication.videoHeight;

        int rawW = raw.getWidth();
        int rawH = raw.getHeight();

        float scale = Math.max((float) targetW / rawW, (float) targetH / rawH);
        float scaledW = rawW * scale;
        float scaledH = rawH * scale;

        RectF dest = new RectF((targetW - scaledW) / 2f, (targetH - scaledH) / 2f,
                (targetW - scaledW) / 2f + scaledW, (targetH - scaledH) / 2f + scaledH);

        Bitmap result = Bitmap.createBitmap(targetW, targetH, raw.getConfig());
        new Canvas(result).drawBitmap(raw, null, dest, null);
        return result;
    }

    /**
     * A null bitmap clears the frame overlay, which is how the "no border" entry at index 0
     * removes a border. Anything else is stretched to the video size.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            showScaledBitmap(bitmap);
        }
    }

    /**
     * createScaledBitmap stretches to exactly videoWidth by videoHeight without keeping the aspect
     * ratio. With filtering off, it uses nearest-neighbour sampling.
     */
    private void showScaledBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight, false);
        frameImage.setImageBitmap(scaled);
    }

    /**
     * Hides every check mark before showing the tapped one, so only one theme looks selected. It
     * then records the folder name in MyApplication.currentTheme, swaps the overlay animation and
     * resumes playback. The position indexes both themeNames and themes, which line up only while
     * the theme directory lists the same entries in the same order for both.
     */
    private void selectTheme(final List<ImageView> checkViews, final int position, final ImageView checkView, View anchor) {
        for (ImageView iv : checkViews) {
            iv.setVisibility(View.GONE);
        }
        MyApplication.currentTheme = themeNames.get(position);
        checkView.setVisibility(View.VISIBLE);
        applyTheme(position);
        playback.play();
    }

    /**
     * Bound to the Frame label. The surrounding layout calls showFrameTabFromIcon, which runs the
     * same steps. resetToolbarState runs first so that only this tab stays highlighted and only
     * the frame panel stays visible.
     */
    private void showFrameTab(View view) {
        resetToolbarState();
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        frameLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        framePanel.setVisibility(View.VISIBLE);
    }

    private void showFrameTabFromIcon(View view) {
        resetToolbarState();
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        frameLabel.setTextColor(getResources().getColor(R.color.white));
        frameLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        framePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the preview before opening TextActivity, because that screen covers this one. The
     * text bitmap it produces comes back under request code 5555 and is added as a sticker in
     * onActivityResult.
     */
    private void showTextTab(View view) {
        resetToolbarState();
        playback.pause();
        textIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        startActivityForResult(new Intent(this, TextActivity.class), 5555);
    }

    private void showTextTabFromIcon(View view) {
        resetToolbarState();
        playback.pause();
        textIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        startActivityForResult(new Intent(this, TextActivity.class), 5555);
    }

    /**
     * Creates a new ImagePathAdapter over the shared stickerFiles list each time the tab opens.
     * bindStickerAdapter must run afterwards, because the click listener lives on the adapter
     * instance and a new adapter starts without one.
     */
    private void showStickerTab(View view) {
        resetToolbarState();
        stickerIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerPanel.setVisibility(View.VISIBLE);
        stickerAdapter = new ImagePathAdapter(stickerFiles, this);
        stickerList.setAdapter(stickerAdapter);
        bindStickerAdapter();
    }

    private void showStickerTabFromIcon(View view) {
        resetToolbarState();
        stickerIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        stickerPanel.setVisibility(View.VISIBLE);
        stickerAdapter = new ImagePathAdapter(stickerFiles, this);
        stickerList.setAdapter(stickerAdapter);
        bindStickerAdapter();
    }

    /**
     * Only toggles highlighting and shows the overlay panel. Theme thumbnails inside it are built
     * by populateThemeList.
     */
    private void showOverlayTab(View view) {
        resetToolbarState();
        overlayPanel.setVisibility(View.VISIBLE);
        overlayIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        overlayLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void showOverlayTabFromIcon(View view) {
        resetToolbarState();
        overlayPanel.setVisibility(View.VISIBLE);
        overlayIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        overlayLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * On a press that finds the toggle at 0, AdManager.showInterstitial(this, true) is tried. When
     * it returns true, opening the music picker is deferred to the ad's onAdClosed callback.
     * Otherwise the picker opens at once. The picker's result returns under request code 101.
     */
    private void showMusicTab(View view) {
        resetToolbarState();
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        musicIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        if (musicTabToggle == 0) {
            musicTabToggle = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(VideoPreviewActivity.this, false);
                        startActivityForResult(new Intent(VideoPreviewActivity.this, audio_activity_tab.class), 101);
                    }
                });
            } else {
                startActivityForResult(new Intent(this, audio_activity_tab.class), 101);
            }
        } else {
            musicTabToggle = 0;
            startActivityForResult(new Intent(this, audio_activity_tab.class), 101);
        }
    }

    private void showMusicTabFromIcon(View view) {
        resetToolbarState();
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        musicIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        if (musicTabToggle == 0) {
            musicTabToggle = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(VideoPreviewActivity.this, false);
                        startActivityForResult(new Intent(VideoPreviewActivity.this, audio_activity_tab.class), 101);
                    }
                });
            } else {
                startActivityForResult(new Intent(this, audio_activity_tab.class), 101);
            }
        } else {
            musicTabToggle = 0;
            startActivityForResult(new Intent(this, audio_activity_tab.class), 101);
        }
    }

    /**
     * Adds an image sticker. Inflating with stickerContainer as the root attaches the new item and
     * returns the container, so the last child is the newly added ClgSingleFingerView. Its tag and
     * StickerItem use the list size before the add as their index, and selectedIndex then points
     * at it. After select(), hideControls runs on every sticker in the list, the new one included.
     */
    private void addStickerFromFile(View anchor, String path) {
        File file = new File(path);
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        playback.pause();
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
        stickerView = (ClgSingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
        stickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));
        StickerItem stk = new StickerItem(stickerView, StickerManager.stickers.size());
        StickerManager.stickers.add(stk);
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        stickerView.setDrawable(drawable);
        stickerView.select();
        for (int i = 0; i < StickerManager.stickers.size(); ++i) {
            StickerManager.stickers.get(i).view.hideControls();
        }
    }

    /**
     * Rebuilds themes from the subfolders of the theme zip directory. Each entry keeps the folder
     * name, a thumb.png path inside it and the folder path. A missing directory leaves the list
     * empty. The log loop runs once per folder and reprints every entry collected so far.
     */
    private void loadThemes() {
        themes.clear();
        File dir = new File(FilePaths.getThemeZipDirectory(this));
        if (dir.isDirectory()) {
            for (File themeDir : dir.listFiles()) {
                themes.add(new Theme(themeDir.getAbsoluteFile().getName(),
                        themeDir.getAbsoluteFile() + "/thumb.png",
                        themeDir.getAbsoluteFile() + ""));
                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).name);
                    Log.e("loadThemes icon = " + i, themes.get(i).thumbPath);
                    Log.e("loadThemes zip = " + i, themes.get(i).folderPath);
                }
            }
        }
    }

    /**
     * Each subfolder of the sticker directory becomes one category whose thumbPath is
     * <folder>/thumb.png. onCategoryClick later gets the folder name back from that path's parent.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        File dir = new File(FilePaths.getStickerDirectory(this));
        for (File catDir : dir.listFiles()) {
            stickerCategories.add(new FilterItem(catDir.getAbsolutePath() + "/thumb.png"));
            Log.e("loadStickerCategory: ", catDir.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Installed as the prepared listener once music is chosen. The video player is silenced so
     * only the separate audioPlayer is heard, and the video restarts from the beginning.
     * sharedPlayer is repointed at this player as well.
     */
    private void muteAndRewindAudio(final MediaPlayer mp) {
        sharedPlayer = mp;
        sharedPlayer.setLooping(true);
        sharedPlayer.setVolume(0.0f, 0.0f);
        videoView.seekTo(0);
    }

    /**
     * Completion listener for the video. It pauses the music and stores its position in whole
     * seconds by integer division, so 37500 ms becomes 37. mixAudioAndExport later uses that value
     * as the music seek.
     */
    private void pauseAudio(MediaPlayer currentPlayer) {
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPositionSeconds = audioPlayer.getCurrentPosition() / 1000;
            Log.e("Sdsjdajhsd", " ---  " + audioPlayer.getCurrentPosition());
        }
    }

    /**
     * Returns all five tab icons and labels to black on white and hides the three panels. Every
     * show*Tab handler calls this first.
     */
    private void resetToolbarState() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.black));
        stickerIcon.setColorFilter(getResources().getColor(R.color.black));
        textIcon.setColorFilter(getResources().getColor(R.color.black));
        frameIcon.setColorFilter(getResources().getColor(R.color.black));
        musicIcon.setColorFilter(getResources().getColor(R.color.black));
        overlayLabel.setTextColor(getResources().getColor(R.color.black));
        stickerLabel.setTextColor(getResources().getColor(R.color.black));
        textLabel.setTextColor(getResources().getColor(R.color.black));
        frameLabel.setTextColor(getResources().getColor(R.color.black));
        musicLabel.setTextColor(getResources().getColor(R.color.black));
        musicLabel.setBackgroundColor(getResources().getColor(R.color.white));
        stickerLabel.setBackgroundColor(getResources().getColor(R.color.white));
        textLabel.setBackgroundColor(getResources().getColor(R.color.white));
        frameLabel.setBackgroundColor(getResources().getColor(R.color.white));
        overlayLabel.setBackgroundColor(getResources().getColor(R.color.white));
        overlayPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the horizontal theme strip from the theme zip directory. themeNames is refilled in
     * the same folder order, and a thumbnail that fails to decode is null, so that item shows no
     * image. The item at selectedThemeIndex starts with its check mark visible. Every item's click
     * shares one checkViews list, so selectTheme can clear all marks.
     */
    private void populateThemeList() {
        LinearLayout strip = findViewById(R.id.effectLayout);
        strip.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> thumbs = new ArrayList<>();
        File[] folders = new File(FilePaths.getThemeZipDirectory(this)).listFiles();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        themeNames = new ArrayList<>();

        for (int i = 0; i < folders.length; i++) {
            thumbs.add(BitmapFactory.decodeFile(folders[i].getAbsolutePath() + "/thumb.png", opts));
            themeNames.add(folders[i].getName());
        }

        // Collected so each click handler can hide every check mark, not only its own.
        List<ImageView> checkViews = new ArrayList<>(thumbs.size());
        for (int i = 0; i < thumbs.size(); i++) {
            View item = inflater.inflate(R.layout.item_theme, strip, false);
            ImageView effectItem = item.findViewById(R.id.effectItem);
            ImageView imgCheck = item.findViewById(R.id.imgCheck);
            checkViews.add(imgCheck);
            imgCheck.setVisibility(View.GONE);
            effectItem.setImageBitmap(thumbs.get(i));

            if (i == selectedThemeIndex) {
                imgCheck.setVisibility(View.VISIBLE);
            }

            final int idx = i;
            effectItem.setOnClickListener(v -> selectTheme(checkViews, idx, imgCheck, v));
            strip.addView(item.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * pos 0 is the null "no border" entry from loadBorderBitmaps.
     */
    @Override
    public final void onFrameSelected(int pos, Bitmap border) {
        if (pos == 0) showPreviewBitmap(null);
        else showPreviewBitmap(border);
    }

    /**
     * Routes a tap on a sticker thumbnail to addStickerFromFile with the tapped file's path.
     */
    private void bindStickerAdapter() {
        stickerAdapter.stickerClickListener = (anchor, path) -> addStickerFromFile(anchor, path);
    }

    /**
     * Stops the previous animator so two overlays never run at once. It then counts the theme's
     * non-thumbnail files and starts a FrameAnimator on overlayImage over the names d1.png to
     * dN.png. Any file whose absolute path contains "thumb" is left out of the count.
     */
    public final void applyTheme(int position) {
        if (frameAnimator != null) frameAnimator.stop();
        selectedThemeIndex = position;
        ArrayList<String> frames = new ArrayList<>();
        File dir = new File(themes.get(position).folderPath);

        for (File f : dir.listFiles()) {
            if (!f.getAbsolutePath().contains("thumb")) {
                frames.add(f.getAbsolutePath());
            }
        }
        Collections.sort(frames, (a, b) -> VideoPreviewActivity.compareNamesIgnoreCase(a, b));

        ArrayList<String> ordered = new ArrayList<>();
        // The loop runs from 1 to the count, so n non-thumb files give the
        // names d1.png … dn.png. For example, 4 files give d1 to d4. The sorted list only
        // supplies that count; the actual order comes from the numbered names.
        for (int i = 1; i <= frames.size(); i++) {
            ordered.add(dir.getAbsolutePath() + "/d" + i + ".png");
        }

        // The new animator replaces the stored one. PlaybackController starts and stops it
        // together with the video.
        frameAnimator = FrameAnimatorFactory.with(this).createAnimator(overlayImage, ordered);
        frameAnimator.start();
    }

    /**
     * Handles the four screens this activity launches, and only when they return RESULT_OK.
     * Cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Log.e("aszjdhkjha", " --- " + requestCode);
            switch (requestCode) {
                // Effect store. The returned theme name is matched case-insensitively against the
                // rescanned themes. On a match, the strip is rebuilt with the new theme checked,
                // the overlay switches to it and playback resumes.
                case 100:
                    loadThemes();
                    String selectedName = data.getStringExtra("result").toLowerCase();
                    for (int k = 0; k < themes.size(); k++) {
                        if (themes.get(k).name.equalsIgnoreCase(selectedName)) {
                            selectedThemeIndex = k;
                            populateThemeList();
                            applyTheme(k);
                            playback.play();
                        }
                    }
                    break;

                // Music picker. The selection itself lives in MyApplication.selectedMusic. The
                // extra only confirms it.
                case 101:
                    Log.e("adhsajdsad", " --- " + app.selectedMusic);
                    if (app.selectedMusic != null && data.getBooleanExtra("result", false)) {
                        app.isMusicSelected = true;
                        Log.e("sadsakjdhsajd", " -=---> " + app.selectedMusic);
                        // The listener replacement takes effect on the next prepare of the video.
                        // The check on sharedPlayer limits it to a video that has already been
                        // prepared once.
                        if (sharedPlayer != null) {
                            videoView.setOnPreparedListener(mp -> muteAndRewindAudio(mp));
                        }
                        if (app.selectedMusic != null) {
                            // Any previous music player is released before a new one is built, so
                            // only one music player exists at a time.
                            if (audioPlayer != null) audioPlayer.release();
                            audioPlayer = new MediaPlayer();
                            try {
                                audioPlayer.setDataSource(app.selectedMusic.path);
                                // prepare() is synchronous, so the player can start as soon as
                                // this returns. On IOException, playback still resumes with the
                                // unprepared player.
                                audioPlayer.prepare();
                                audioPlayer.setOnPreparedListener(mp -> logPlayerPrepared(mp));
                            } catch (IOException e) {
                                Log.e("sdsadasd", " --- > " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }

                            playback.play();
                        }
                    }
                    break;

                // Sticker store. The returned string is used both as text to find inside category
                // thumb paths and as the folder name passed to loadStickersFromFolder. Every
                // matching category disables all others, enables itself and reloads the sticker
                // grid.
                case 444:
                    loadStickerCategories();
                    String catPath = data.getStringExtra("result");
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        if (stickerCategories.get(i).thumbPath.contains(catPath)) {
                            for (int j = 0; j < stickerCategories.size(); j++) {
                                stickerCategories.get(j).isEnabled = false;
                            }
                            stickerCategories.get(i).isEnabled = true;
                            loadStickersFromFolder(catPath);
                            stickerAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Text screen. The text is added exactly like an image sticker in
                // addStickerFromFile, except that the drawable comes from the static
                // TextActivity.textBitmap instead of a file.
                case 5555:
                    FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                    ClgSingleFingerView stickerView = (ClgSingleFingerView) fl.getChildAt(fl.getChildCount() - 1);
                    stickerView.setTag(new StickerTag(StickerManager.stickers.size(), ""));
                    StickerItem sticker = new StickerItem(stickerView, StickerManager.stickers.size());
                    StickerManager.stickers.add(sticker);
                    StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
                    stickerView.setDrawable(new BitmapDrawable(getResources(), TextActivity.textBitmap));
                    stickerView.select();
                    for (int i = 0; i < StickerManager.stickers.size(); ++i) {
                        StickerManager.stickers.get(i).view.hideControls();
                    }
                    break;
            }
        }
    }

    /**
     * Back first closes an open sticker panel. Otherwise it pauses playback and asks for
     * confirmation, because leaving discards all edits.
     */
    @Override
    public void onBackPressed() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        } else {
            if (playback != null) playback.pause();
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoPreviewActivity.this);
            builder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?").setTitle("Confirmation");
            builder.setPositiveButton("Yes", (dialog, which) -> confirmExit(dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> VideoPreviewActivity.cancelExitDialog(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog's buttons exist only after show(), so their colours can be set only at
            // this point.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Calling super.onBackPressed here bypasses this class's override, so confirming leaves
     * without asking again.
     */
    private void confirmExit(DialogInterface dialog, int which) {
        super.onBackPressed();
    }

    /**
     * Muxes the chosen music into the converted video when music is selected. Otherwise it passes
     * the temp video straight to exportVideo. The clip length comes from the video player, so
     * 15750 ms gives 15 s, and that value cuts both the video input and the output.
     */
    final void mixAudioAndExport() {
        progressDialog.show();
        if (app.isMusicSelected) {
            Log.e("aswdhsajdha ", " prev saved path -> " + outputVideoPath);
            File lastDir = new File(StorageFiles.appDir, ".lastvideos");
            if (!lastDir.exists()) lastDir.mkdirs();
            // Fixed name inside .lastvideos. The -y flag overwrites it on each export, and
            // exportVideo's cleanup deletes it after a successful render.
            outputVideoPath = new File(lastDir, "Mp3Tempvideo.mp4").getAbsolutePath();
            int videoSecs = sharedPlayer.getDuration() / 1000;
            Log.e("MixAudioToVideo", " --- duration is: " + videoSecs);
            int audioSegStart = audioPositionSeconds;
            String videoPath = null;
            try {
                videoPath = FilePathResolver.getPathFromUri(VideoPreviewActivity.this, inputUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The arguments are joined with "&" and split on it later. This lets paths contain
            // spaces, but no argument may contain "&". The command takes the first stream of the
            // video, seeks the music to audioSegStart, maps its first stream, copies both without
            // re-encoding and limits the output to videoSecs.
            final StringBuilder cmd = new StringBuilder();
            cmd.append("-y")
                    .append("&").append("-ss").append("&").append(0)
                    .append("&").append("-t").append("&").append(videoSecs)
                    .append("&").append("-i").append("&").append(tempInputPath)
                    .append("&").append("-ss").append("&").append(audioSegStart)
                    .append("&").append("-i").append("&").append(app.selectedMusic.path)
                    .append("&").append("-map").append("&").append("0:0")
                    .append("&").append("-map").append("&").append("1:0")
                    .append("&").append("-acodec").append("&").append("copy")
                    .append("&").append("-vcodec").append("&").append("copy")
                    .append("&").append("-preset").append("&").append("ultrafast")
                    .append("&").append("-t").append("&").append(videoSecs)
                    .append("&").append(outputVideoPath);

            Log.e("MixAudioToVideo", " --- final script is : " + cmd.toString());
            final String[] args = cmd.toString().split("&");
            if (args.length != 0) {
                // A local copy for the worker thread. exportVideo reassigns the field, and the
                // callback must still receive the mixed file's path.
                final String outputVideoPath = this.outputVideoPath;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // FFmpeg.execute blocks until the command ends, which is why it runs on
                        // its own thread. Return code 0 means success. The mixed file then becomes
                        // exportVideo's input, which runs on the UI thread because it reads and
                        // draws views.
                        int rc = FFmpeg.execute(args);
                        if (rc == 0) {
                            VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exportVideo(outputVideoPath);
                                }
                            });
                        } else if (rc == 255) {
                            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                            progressDialog.dismiss();
                        } else {
                            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
                            progressDialog.dismiss();
                        }
                    }
                }).start();
            }
        } else {
            exportVideo(tempInputPath);
        }
    }

    /**
     * Renders the final video by stacking three inputs, each scaled to 400x400. They are the given
     * video, the current theme's numbered frames and a snapshot of the preview area. The output
     * length is the temp video's duration. On success it deletes the intermediates, optionally
     * shows an ad and opens PreviewVideoActivity with the output path.
     */
    private void exportVideo(String inputVideoPath) {
        long duration = getIntent().getLongExtra("duration", 0);
        Log.e("adksajdksajda", "---- " + duration);
        progressDialog.show();

        // The snapshot covers previewContainer as displayed, including any sticker and border
        // views inside it. It becomes the top layer of the render.
        frameBitmap = capture(previewContainer);
        saveTempBitmap(frameBitmap);

        // The static pattern names the theme's d1.png, d2.png and so on, the same sequence
        // applyTheme animates. The index used is the currently selected theme.
        FilePaths.themeFramePattern = themes.get(selectedThemeIndex).folderPath + "/d%d.png";
        File lastDir = new File(StorageFiles.appDir, ".lastvideos");
        if (!lastDir.exists()) lastDir.mkdirs();
        outputVideoPath = new File(lastDir, newTempVideoName()).getAbsolutePath();

        final File tempBitmapFile = new File(StorageFiles.appDir, "bitmap_temp.png");
        final String finalOutVideoPath = FilePaths.getVideoFilePath();
        float durationSeconds = readDurationSeconds(tempInputPath);
        Log.e("dsajdsadhjsadas", " === " + durationSeconds);

        // The theme frames are read with -r 9 and -loop 1, so the sequence repeats for the whole
        // clip. In the filter, the frames are overlaid on the video at 0:0 and the snapshot on top
        // of that. The output is H.264 in yuv420p. Because the command is one space-separated
        // string, no path in it may contain a space.
        final StringBuilder command = new StringBuilder();
        command.append("-y")
                .append(" -i ").append(inputVideoPath)
                .append(" -r ").append(9)
                .append(" -loop 1").append(" -i ").append(FilePaths.themeFramePattern)
                .append(" -i ").append(tempBitmapFile)
                .append(" -filter_complex [0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[2]scale=400:400,setsar=1[2_scalled];[0_scalled][1_scalled]overlay=0:0[a1];[a1][2_scalled]overlay=0:0 -c:v libx264 -t ")
                .append(durationSeconds)
                .append(" -pix_fmt yuv420p ")
                .append(finalOutVideoPath);

        new Thread(() -> {
            Config.enableStatisticsCallback(stats -> {
                // The percentage is computed against the "duration" intent extra (0 when unknown,
                // which shows 0%). Values of 100 or more are not shown, so the text stays at most
                // at 99% until the dialog closes.
                int percent = duration > 0 ? (int) (stats.getTime() * 100 / duration) : 0;
                if (percent < 100) {
                    VideoPreviewActivity.this.runOnUiThread(() -> exportProgressText.setText("Exporting Video (" + percent + "%)"));
                }
            });

            // Blocks this worker thread until encoding ends. The statistics callback above fires
            // while it runs.
            int rc = FFmpeg.execute(command.toString());
            if (rc == 0) {
                // Clean up temporary last videos directory
                File lastVideosDir = new File(StorageFiles.appDir, ".lastvideos");
                if (lastVideosDir.exists()) {
                    // Removes every file in .lastvideos, including Mp3Tempvideo.mp4 from
                    // mixAudioAndExport, which is only needed as this command's input.
                    File[] tmpFiles = lastVideosDir.listFiles();
                    for (int i = 0; i < tmpFiles.length; i++) {
                        tmpFiles[i].delete();
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        // When an interstitial is shown, opening the result screen and the media
                        // scan wait until the ad closes. Otherwise both happen immediately with
                        // the same extras.
                        if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                            MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    AdManager.showInterstitial(VideoPreviewActivity.this, false);
                                    Intent previewIntent = new Intent(VideoPreviewActivity.this, PreviewVideoActivity.class);
                                    previewIntent.putExtra("filepath", finalOutVideoPath);
                                    previewIntent.putExtra("backpressed", false);
                                    startActivity(previewIntent);

                                    // Registers the new file with the media store so gallery apps
                                    // can list it. The callback only logs the result.
                                    MediaScannerConnection.scanFile(getApplicationContext(),
                                            new String[]{finalOutVideoPath},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                                }
                                            });
                                }
                            });
                        } else {
                            Intent previewIntent = new Intent(VideoPreviewActivity.this, PreviewVideoActivity.class);
                            previewIntent.putExtra("filepath", finalOutVideoPath);
                            previewIntent.putExtra("backpressed", false);
                            startActivity(previewIntent);

                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{finalOutVideoPath},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        }
                    }
                });
            } else {
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Progress callback for the initial square conversion in onCreate. The formula matches
     * exportVideo's: time * 100 / duration, with 0 when the duration is unknown, and values of 100
     * or more are skipped. For example, 3000 of 12000 shows 25%.
     */
    private void onExportProgress(long videoDuration, Statistics statistics) {
        int percent = videoDuration > 0 ? (int) (statistics.getTime() * 100 / videoDuration) : 0;
        if (percent < 100) {
            VideoPreviewActivity.this.runOnUiThread(() -> setProgressPercent(percent));
        }
    }

    /**
     * Writes to the conversion dialog's label, so it must run on the UI thread, as
     * onExportProgress arranges.
     */
    private void setProgressPercent(int percent) {
        this.fixingProgressText.setText(percent + "%");
    }

    /**
     * Refills the shared stickerFiles list with every file in the named subfolder of the sticker
     * directory. A path that contains "thumb" anywhere is skipped, which drops each category's
     * icon. A missing folder leaves the list empty. Callers must notify the sticker adapter
     * afterwards.
     */
    public final void loadStickersFromFolder(String folderName) {
        stickerFiles.clear();
        File dir = new File(FilePaths.getStickerDirectory(this) + "/" + folderName);
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (!f.getAbsolutePath().contains("thumb")) {
                    stickerFiles.add(f.getAbsolutePath());
                }
            }
        }
    }

    private void onBackClicked(View view) {
        playback.pause();
        onBackPressed();
    }

    /**
     * Tapping the preview toggles between playing and paused, based on the controller's own paused
     * flag.
     */
    private void onPreviewClicked(View view) {
        if (playback.paused) playback.play();
        else playback.pause();
    }

    /**
     * Needs Wi-Fi before the press counts at all. Without it, only a toast is shown and the toggle
     * does not change. The connection is checked again just before the store opens, because an
     * interstitial may come first. The store's choice returns under request code 100.
     */
    private void onMoreEffectClicked(View view) {
        if (JZUtils.isWifiConnected(this)) {
            playback.pause();
            if (effectStoreToggle == 0) {
                effectStoreToggle = 1;
                if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                    MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(VideoPreviewActivity.this, false);
                            if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                                playback.pause();
                                startActivityForResult(new Intent(VideoPreviewActivity.this, EffectStoreActivity.class), 100);
                            } else {
                                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                        playback.pause();
                        startActivityForResult(new Intent(VideoPreviewActivity.this, EffectStoreActivity.class), 100);
                    } else {
                        Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                effectStoreToggle = 0;
                if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                    playback.pause();
                    startActivityForResult(new Intent(VideoPreviewActivity.this, EffectStoreActivity.class), 100);
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides every sticker's edit controls and pauses playback before the export chain starts.
     */
    private void onNextClicked(View view) {
        // deselect stickers
        for (int i = 0; i < StickerManager.stickers.size(); i++) {
            StickerManager.stickers.get(i).view.hideControls();
        }
        this.playback.pause();

        Log.e("Sdsldjsakd", " -- - " + this.app.selectedMusic);
        // A path containing ".amr", ".ogg" or ".acc" anywhere is converted to MP3 first. The
        // callback then points the selection at the converted file and continues the export from
        // there. This check reads selectedMusic only when isMusicSelected is true.
        if (app.isMusicSelected && (app.selectedMusic.path.contains(".amr") || app.selectedMusic.path.contains(".ogg") || app.selectedMusic.path.contains(".acc"))) {
            AudioConverter converter = new AudioConverter(this);
            converter.sourceFile = new File(app.selectedMusic.path);
            converter.format = AudioFormat.MP3;
            converter.callback = new FileCallback() {
                @Override
                public void onFileReady(File outFile) {
                    Log.e("SAdsdsa", " before ===> " + app.selectedMusic.path);
                    app.selectedMusic.path = outFile.getAbsolutePath();
                    Log.e("SAdsdsa", " after ===> " + app.selectedMusic.path);
                    mixAudioAndExport();
                }
            };
            converter.convert();
        } else {
            this.mixAudioAndExport();
        }
    }

    /**
     * Pauses, then opens the sticker store under request code 444, with the same every-other-press
     * interstitial pattern as the music tab. Unlike onMoreEffectClicked, the toggle flips before
     * the Wi-Fi check, so a press without a connection still counts.
     */
    private void onStickerStoreClicked(View view) {
        playback.pause();
        if (stickerTabToggle == 0) {
            stickerTabToggle = 1;
            if (AdManager.showInterstitial(VideoPreviewActivity.this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(VideoPreviewActivity.this, false);
                        if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                            startActivityForResult(new Intent(VideoPreviewActivity.this, StickerStoreActivity.class), 444);
                        } else {
                            Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                startActivityForResult(new Intent(VideoPreviewActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        } else {
            stickerTabToggle = 0;
            if (JZUtils.isWifiConnected(VideoPreviewActivity.this)) {
                startActivityForResult(new Intent(VideoPreviewActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideStickerPanel(View view) {
        stickerPanel.setVisibility(View.GONE);
    }

    /**
     * Order matters here. The theme strip is populated first, the overlay asset is copied out
     * once, the .Tempvideos folder is emptied and a fresh temp path chosen, and then the input is
     * converted. Everything that needs the converted file or the full UI waits for that conversion
     * to succeed. With a null URI, none of the preview is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_video_preview);

        AdManager.showInterstitial(this, false);
        AdManager.loadAdWithListener(this, null);

        populateThemeList();

        inflater = LayoutInflater.from(this);

        File overlayFile = new File(StorageFiles.appDir, "overlay.png");
        overlayPath = overlayFile.getAbsolutePath();
        // overlay.png is copied from assets into the app directory only the first time. Later runs
        // reuse the file that already exists.
        if (!overlayFile.exists()) {
            AssetManager am = this.getAssets();
            try {
                InputStream in = am.open("overlay.png");
                Bitmap bm = BitmapFactory.decodeStream(in);
                try {
                    FileOutputStream fos = new FileOutputStream(overlayFile);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        themes = new ArrayList<>();
        this.inputUri = Uri.parse(getIntent().getStringExtra("path"));

        File tempDir = new File(StorageFiles.appDir, ".Tempvideos");
        // Deletes leftovers from earlier sessions so only this session's converted video remains.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        } else if (tempDir.isDirectory()) {
            String[] toDelete = tempDir.list();
            for (int j = 0; j < toDelete.length; j++) {
                new File(tempDir, toDelete[j]).delete();
            }
        }
        this.tempFileName = newTempVideoName();
        tempInputPath = new File(tempDir, tempFileName).getAbsolutePath();

        if (inputUri != null) {
            // Setup processing dialog
            fixingDialog = new Dialog(this);
            fixingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fixingDialog.setContentView(R.layout.dialog_video_fixing);
            fixingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fixingDialog.setCanceledOnTouchOutside(false);
            fixingDialog.setCancelable(false);
            fixingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            fixingProgressText = fixingDialog.findViewById(R.id.iv_textprocess);

            AdManager.loadNativeAd(VideoPreviewActivity.this, fixingDialog.findViewById(R.id.nativeAdll), true);

            fixingProgressText.setText("0%");

            // The duration is read from a throwaway player that is released at once. The preview
            // uses the VideoView's own player instead.
            MediaPlayer mp = MediaPlayer.create(this, inputUri);
            int duration = mp.getDuration();
            durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
            mp.release();

            // The conversion builds a 400x400 blurred copy of the frame as a background and
            // overlays the frame scaled to 400 high, centred horizontally. For example, 1920x1080
            // becomes 711x400 at x = -155, which trims the sides, while 1080x1920 becomes 225x400
            // at about x = 87 with blur on both sides. "0:a?" keeps the audio if there is any, and
            // the output is 25 fps. If the path cannot be resolved, the array stays empty.
            String[] cmd = new String[0];
            try {
                cmd = new String[]{
                        "-y",
                        "-i", FilePathResolver.getPathFromUri(this, inputUri),
                        "-filter_complex",
                        "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:400[ov];[bg][ov]overlay=(W-w)/2:0[mix]",
                        "-map", "[mix]",
                        "-map", "0:a?",
                        "-r", "25",
                        tempInputPath
                };
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + tempInputPath);
            Log.e("=====", "===========> " + tempInputPath);
            final String[] finalCmd = cmd;
            long totalDuration = getIntent().getLongExtra("duration", 0);
            fixingDialog.show();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sets the library's statistics callback to drive the conversion dialog's
                    // percentage. exportVideo later sets its own callback for the export label.
                    Config.enableStatisticsCallback(stats -> onExportProgress(totalDuration, stats));

                    int rc = FFmpeg.execute(finalCmd);
                    if (rc == 0) {
                        fixingDialog.dismiss();

                        // Everything after a successful conversion touches views, so it is posted
                        // to the UI thread. The steps must run in this order. Views are bound
                        // before the themes and stickers load, the defaults are unzipped before
                        // being scanned, and the sticker grid is filled before the first category
                        // is highlighted and the theme animation starts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fixingDialog.dismiss();

                                progressDialog = new Dialog(VideoPreviewActivity.this, R.style.dailogtheme);
                                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                progressDialog.setContentView(R.layout.activity_progress);
                                progressDialog.setCancelable(false);

                                exportProgressText = progressDialog.findViewById(R.id.iv_textprocess);
                                exportProgressText.setText("Exporting Video (0%)");

                                AdManager.loadNativeAd(VideoPreviewActivity.this, progressDialog.findViewById(R.id.nativeAdll), true);
                                initPreviewView();
                                extractDefaultTheme();
                                loadThemes();
                                extractDefaultStickers();
                                loadStickerCategories();
                                loadStickersFromFolder("stiker");
                                // Highlights the first category entry, which requires at least one
                                // category folder to exist after extractDefaultStickers.
                                stickerCategories.get(0).isEnabled = true;
                                initStickerLibrary();
                                applyTheme(selectedThemeIndex);
                            }
                        });
                    } else {
                        fixingDialog.dismiss();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Points the VideoView at the converted file and starts playback. videoView and
     * playPauseButton are assigned here, and PlaybackController uses both, so play and pause must
     * not run before this method.
     */
    private void initPreviewView() {
        overlayImage = findViewById(R.id.ivOverlay);

        videoView = findViewById(R.id.viFootage);
        videoView.setVideoPath(tempInputPath);

        videoView.setOnPreparedListener(mp -> setLoopingPlayer(mp));
        // When the video completes, the music is paused and its position recorded for the export
        // seek.
        videoView.setOnCompletionListener(mp -> pauseAudio(mp));

        playPauseButton = findViewById(R.id.ivPlayPause);
        playPauseButton.setVisibility(View.INVISIBLE);
        playback.play();

        findViewById(R.id.effectPreviewLayout).setOnClickListener(v -> onPreviewClicked(v));
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.llMoreEffect).setOnClickListener(v -> onMoreEffectClicked(v));
        previewContainer = findViewById(R.id.ll_bitmapSF);
        findViewById(R.id.iv_next).setOnClickListener(v -> onNextClicked(v));
        bindViews();
    }

    /**
     * Looks up the five toolbar tabs, the three panels, the sticker lists and the border strip.
     * Each tab's layout and label get click handlers that do the same work. The sticker grid uses
     * six columns, and the border strip is horizontal with this activity as its listener.
     */
    private void bindViews() {
        LinearLayout llOverlay = findViewById(R.id.ll_ivoverlay_click);
        overlayIcon = findViewById(R.id.ivoverlay);
        overlayLabel = findViewById(R.id.txtOverlay);

        LinearLayout llMusic = findViewById(R.id.ll_ibAddMusic);
        musicLabel = findViewById(R.id.txtMusic);

        LinearLayout llSticker = findViewById(R.id.ll_ibAddStrickers);
        stickerIcon = findViewById(R.id.ibAddStrickers);
        stickerLabel = findViewById(R.id.txtSticker);

        LinearLayout llText = findViewById(R.id.ll_text_click);
        textIcon = findViewById(R.id.ivtextview);
        textLabel = findViewById(R.id.txtText);

        LinearLayout llFrame = findViewById(R.id.ll_frame_click);
        frameIcon = findViewById(R.id.ivframeview);
        musicIcon = findViewById(R.id.ibAddMusic);
        frameLabel = findViewById(R.id.txtFrame);

        stickerContainer = findViewById(R.id.llContainer);
        overlayPanel = findViewById(R.id.selectEffectLayout);
        stickerPanel = findViewById(R.id.stickerLayout);
        framePanel = findViewById(R.id.frameLayout);

        ImageView btnStickerCancel = findViewById(R.id.img_sticker_cancel);
        btnStickerCancel.setOnClickListener(v -> hideStickerPanel(v));
        categoryList = findViewById(R.id.rvcat_strickers);
        stickerList = findViewById(R.id.rvselect_strickers);
        stickerList.setLayoutManager(new GridLayoutManager(this, 6));
        stickerMoreLayout = findViewById(R.id.stickerMore);
        RecyclerView frameRecyclerView = findViewById(R.id.recyclerFrameEffect);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ArrayList<Bitmap> frames = loadBorderBitmaps(this);
        frameRecyclerView.setAdapter(new BorderAdapter(this, frames));
        frameRecyclerView.setItemAnimator(new DefaultItemAnimator());
        frameImage = findViewById(R.id.mIvFrame);

        llOverlay.setOnClickListener(v -> showOverlayTabFromIcon(v));
        overlayLabel.setOnClickListener(v -> showOverlayTab(v));
        llMusic.setOnClickListener(v -> showMusicTabFromIcon(v));
        musicLabel.setOnClickListener(v -> showMusicTab(v));
        llSticker.setOnClickListener(v -> showStickerTabFromIcon(v));
        stickerLabel.setOnClickListener(v -> showStickerTab(v));
        llText.setOnClickListener(v -> showTextTabFromIcon(v));
        textLabel.setOnClickListener(v -> showTextTab(v));
        llFrame.setOnClickListener(v -> showFrameTabFromIcon(v));
        frameLabel.setOnClickListener(v -> showFrameTab(v));
    }

    /**
     * Unzips the bundled theme1 only when its folder is absent, so a folder that already exists is
     * never refreshed from assets. An IOException leaves no theme1 folder.
     */
    private void extractDefaultTheme() {
        if (!new File(FilePaths.getThemeZipDirectory(this) + "/theme1").exists()) {
            try {
                InputStream is = getAssets().open("theme1.zip");
                FileZipUtils.unzipFromStream(is, FilePaths.getThemeZipDirectory(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the default "stiker" category, which onCreate loads by that exact folder
     * name right after.
     */
    private void extractDefaultStickers() {
        if (!new File(FilePaths.getStickerDirectory(this) + "/stiker").exists()) {
            try {
                InputStream is = getAssets().open("stiker.zip");
                FileZipUtils.unzipFromStream(is, FilePaths.getStickerDirectory(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after loadStickerCategories, because the adapter reads stickerCategories directly.
     * The "more" button opens the sticker store.
     */
    private void initStickerLibrary() {
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        stickerMoreLayout.setOnClickListener(v -> onStickerStoreClicked(v));
    }

    /**
     * The videoView check skips pausing when onPause arrives before the conversion finished and
     * the views were bound.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            playback.pause();
        }
    }

    /**
     * Drives the video, the music and the theme animation together. play() also starts a
     * self-reposting tick every round(frameDelay * 30) ms, which is 75 ms by default, and the tick
     * stops reposting once paused is set. play() clears any pending tick first, so repeated calls
     * never stack up several chains.
     */
    final class PlaybackController implements Runnable {
        boolean paused = false;

        public final void play() {
            if (videoView != null) {
                videoView.start();
            }
            if (audioPlayer != null) {
                audioPlayer.start();
            }
            // The play/pause indicator is shown only while paused.
            playPauseButton.setVisibility(View.INVISIBLE);
            if (frameAnimator != null) {
                frameAnimator.start();
            }
            paused = false;
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(frameDelay * 30f));
        }

        public final void pause() {
            if (videoView != null) {
                videoView.pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            if (frameAnimator != null) {
                frameAnimator.stop();
            }
            paused = true;
            playPauseButton.setVisibility(View.VISIBLE);
        }

        @Override
        public final void run() {
            if (!paused) {
                handler.postDelayed(this, Math.round(frameDelay * 30f));
            }
        }
    }

    /**
     * Lists the sticker categories with their icons. The enabled category gets the pink rounded
     * background, and a tap switches the sticker grid to that category.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter {

        StickerCategoryAdapter() {
        }

        /**
         * Gets the folder name from the parent of the category's thumb.png path. It makes this
         * category the only enabled one, reloads the stickers and refreshes both lists.
         */
        private void onCategoryClick(int position, View view) {
            String path = stickerCategories.get(position).thumbPath;
            String folder = new File(path).getParentFile().getName();
            // The category folder name is the folder that holds the icon.
            Log.e("onClick: ", folder);
            for (int i = 0; i < stickerCategories.size(); i++) {
                stickerCategories.get(i).isEnabled = false;
            }
            stickerCategories.get(position).isEnabled = true;
            loadStickersFromFolder(folder);
            StickerCategoryAdapter.this.notifyDataSetChanged();
            stickerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.stickercat_list_item, parent, false);
            return new CategoryViewHolder(root);
        }

        /**
         * The icon is decoded from disk on every bind. The click handler keeps the position from
         * this bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            File iconFile = new File(stickerCategories.get(position).thumbPath);
            Bitmap icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());

            vh.thumbnail.setImageBitmap(icon);
            vh.thumbnail.setBackgroundColor(Color.TRANSPARENT);

            vh.itemView.setOnClickListener(v -> onCategoryClick(position, v));

            if (stickerCategories.get(position).isEnabled) {
                vh.thumbnail.setBackgroundResource(R.drawable.bg_pink_rounded);
            } else {
                vh.thumbnail.setBackgroundResource(R.drawable.bgtrans);
            }
        }

        public final class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.item_sticker_category);
            }
        }
    }
}
