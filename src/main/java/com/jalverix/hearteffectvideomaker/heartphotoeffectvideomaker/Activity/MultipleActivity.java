/*
 * Runs the slideshow editing screen. On create it starts ImageCreatorService, which fills
 * app.videoImages with rendered frames. PlaybackController reposts itself on the main handler and
 * calls updatePlayback, which shows those frames through Glide and moves the seek bar and time
 * labels while a MediaPlayer loops the chosen music. Toolbar handlers call resetToolbar, show one
 * panel or launch a child screen, and onActivityResult applies the results: stickers added to
 * stickerContainer and StickerManager, theme overlays played by a FrameAnimator, and service
 * restarts. The shared flags pauseCreation and stopCreation on MyApplication tie the screen to the
 * service. onNextClick captures the preview, stores it in savedBitmap and opens ProgressActivity.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.ClgSingleFingerView;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers.StickerTag;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameAnimatorFactory;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.LoadingDialogFragment;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service.ImageCreatorService;

import app.effects.BorderAdapter;
import app.effects.ImagePathAdapter;
import app.effects.ThemeAdapter;

import ads.AdManager;

import timing.TimingConfig;

import data.FilterItem;
import data.ImageData;
import data.ShareItem;
import data.Theme;

import transition.TransitionPreset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the three listener interfaces itself: onClick handles the back and video-clicker
 * views, the seek bar callbacks drive manual seeking, and onFrameSelected receives border choices
 * from BorderAdapter.
 */
public class MultipleActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BorderAdapter.FrameSelectListener {
    /**
     * Last non-null border bitmap given to setCurrentBitmap. Clearing the border with null empties
     * frameImage but leaves this field set, so a later restartPreview draws this bitmap again.
     */
    private Bitmap currentBitmap;
    /**
     * Static; holds the folder name passed to the most recent loadStickers call.
     */
    public static String stickerFolder;
    private FrameLayout stickerContainer;
    private RelativeLayout previewContainer;
    private RecyclerView stickerRecycler;
    ImageView previewImage;
    private RecyclerView themesRecycler;
    private ImageView overlayImage;
    private LayoutInflater inflater;
    private RequestManager requestManager;
    private LinearLayout framePanel;
    private LinearLayout addPhotoLayout;
    private LinearLayout editPanel;
    private LinearLayout stickerLayout;
    private LinearLayout editClick;
    private LinearLayout frameClick;
    private TextView nextButton;
    private ProgressBar progressBar;
    private LinearLayout styleClick;
    private LinearLayout styleLayout;
    private LinearLayout overlayPanel;
    private LinearLayout overlayClick;
    private ImageView overlayIcon;
    private ImageView musicIcon;
    private ImageView textIcon;
    private ImageView stickerIcon;
    private ImageView durationIcon;
    private ImageView addPhotoIcon;
    private SeekBar seekBar;
    private ImageView editIcon;
    private TextView endTimeText;
    private TextView timeText;
    /**
     * Created in the constructor so it exists before onCreate; the same instance is the Runnable
     * posted to and removed from handler.
     */
    private PlaybackController playbackController;
    private View playPauseView;

    /**
     * Static; the spinning overlay shown by onDurationClick while frames are regenerated, and
     * hidden by updatePlayback once the frame for the current position exists.
     */
    public static View loaderView;
    private LinearLayout musicClick;
    private LinearLayout editLayout;
    private TextView overlayLabel;
    private TextView styleLabel;
    private TextView musicLabel;
    private TextView stickerLabel;
    private TextView textLabel;
    private TextView durationLabel;
    private TextView frameLabel;
    private TextView editLabel;
    private TextView addPhotoLabel;
    private ImageView styleIcon;
    private ImageView frameIcon;
    private ArrayList<FilterItem> stickerCategories;
    private ArrayList<String> stickerPaths;
    private ImagePathAdapter stickerAdapter;
    private StickerCategoryAdapter stickerCategoryAdapter;
    public RecyclerView stickerCategoryRecycler;
    private Handler handler;
    /**
     * Seconds-per-image choices listed by DurationAdapter; the chosen one is matched to
     * secondsPerFrame by exact float comparison.
     */
    private Float[] durations;
    /**
     * Position on the frame timeline, kept equal to the seek bar progress; updatePlayback wraps it
     * into the range of generated frames and advances it by one per tick.
     */
    private int playPosition;
    /**
     * True only while the user's finger is on the seek bar; onProgressChanged acts only then, and
     * updatePlayback stops writing progress so the thumb follows the finger.
     */
    private boolean seeking;

    private ClgSingleFingerView sticker;
    MyApplication app;
    private ImageView frameImage;
    /**
     * Seconds each selected image lasts. It also sets the tick delay: 2.5 × FRAME_RATE_MS gives a
     * 75 ms interval between preview frames.
     */
    private float secondsPerFrame;
    /**
     * Assigned the same list object as app.selectedItems, so hasThemeCountChanged can see a size
     * difference only if app.selectedItems now refers to another list than the one assigned here.
     */
    private ArrayList<ImageData> themeItems;
    private ArrayList<Theme> themes;
    /**
     * Index into themes for the active overlay theme; loadEffectThemes also uses it to decide
     * which row shows its check mark.
     */
    private int selectedTheme;
    /**
     * Non-thumb files of the active theme folder; loadTheme uses only its size to build the
     * numbered frame paths.
     */
    private ArrayList<String> framePaths;

    /**
     * Plays the active theme's overlay frames on overlayImage. play and pause start and stop it,
     * and loadTheme stops the old one before replacing it.
     */
    private FrameAnimatorFactory.FrameAnimator frameSequencer;
    /**
     * Composed preview from onNextClick, scaled to the video size. It is static, so it stays
     * reachable after this activity finishes.
     */
    public static Bitmap savedBitmap;
    /**
     * Multiplier of 30 used in three places: the tick delay in ms per second of image time, the
     * seek bar units per image in onActivityResult, and the divisor in onProgressChanged.
     */
    private static final int FRAME_RATE_MS = 30;

    /**
     * Sets field defaults before onCreate. The no-argument Handler binds to the looper of the
     * constructing thread, which for an activity is the main thread, so every tick runs on the UI
     * thread.
     */
    public MultipleActivity() {
        stickerCategories = new ArrayList<>();
        stickerPaths = new ArrayList<>();
        durations = new Float[]{1f, 1.5f, 2.0f, 2.5f, 3f, 4.0f};
        handler = new Handler();
        playPosition = 0;
        seeking = false;
        playbackController = new PlaybackController();
        secondsPerFrame = 2.5f;
        themes = new ArrayList<>();
    }

    /**
     * Decodes every file under the "Border" asset folder in the order list returns them, which is
     * the order BorderAdapter shows. Any exception stops the loop and the bitmaps decoded so far
     * are returned; an empty folder gives an empty list.
     */
    private static ArrayList<Bitmap> loadBorderBitmaps(Activity context) {
        ArrayList<Bitmap> bitmapArrayList = new ArrayList();

        try {
            String[] files = context.getAssets().list("Border");

            for (int i = 0; i < files.length; ++i) {
                String filename = files[i];
                InputStream stream = context.getAssets().open("Border" + File.separator + filename);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                bitmapArrayList.add(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapArrayList;
    }

    /**
     * Deletes the media-store rows for the given files. scanFile calls the callback once per path
     * with that file's content uri. If deleting by that uri throws, the path itself is parsed as a
     * Uri and tried; a second failure is only logged.
     */
    private static void removeFromMediaStore(Context context, ArrayList<String> mediaFiles) {
        MediaScannerConnection.scanFile(context, mediaFiles.toArray(new String[mediaFiles.size()]), null, (mediaScanPath, uris) -> {
            try {
                context.getContentResolver().delete(uris, null, null);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    context.getContentResolver().delete(Uri.parse(mediaScanPath), null, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Null clears the border view but keeps currentBitmap unchanged. A non-null bitmap is stored
     * and drawn stretched to the video size.
     */
    private void setCurrentBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            currentBitmap = bitmap;
            showScaledBitmap(bitmap);
        }
    }

    /**
     * Alternates between 0 and 1, so an interstitial is tried only on every other sticker-store
     * click.
     */
    private int stickerClicks = 0;

    /**
     * Pauses playback and opens StickerStoreActivity for REQUEST_STICKER_GET. The store opens only
     * when JZUtils reports a Wi-Fi connection; otherwise a toast is shown.
     */
    private void onStickerStoreClick(View view) {
        playbackController.pause();
        if (stickerClicks == 0) {
            stickerClicks = 1;
            // When showInterstitial returns true, the store is opened from the ad's close callback
            // instead of right away, so the Wi-Fi check also waits until the ad closes.
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(MultipleActivity.this, false);
                        if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                            startActivityForResult(new Intent(MultipleActivity.this, StickerStoreActivity.class), REQUEST_STICKER_GET);
                        } else {
                            Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                    startActivityForResult(new Intent(MultipleActivity.this, StickerStoreActivity.class), REQUEST_STICKER_GET);
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            stickerClicks = 0;
            if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                startActivityForResult(new Intent(MultipleActivity.this, StickerStoreActivity.class), REQUEST_STICKER_GET);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes a new sticker view from the image file at path. Playback is reset first so the preview
     * is paused at the start while the sticker is placed.
     */
    private void addSticker(View view, String path) {
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        playbackController.reset();
        // Inflating with a root attaches the layout to stickerContainer and returns the container,
        // so the new sticker is its last child.
        FrameLayout stickerFrame = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
        sticker = (ClgSingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
        // The tag and StickerItem use the list size before add, which is the new entry's index:
        // with two stickers present, the new one gets index 2, and selectedIndex becomes 2.
        sticker.setTag(new StickerTag(StickerManager.stickers.size(), ""));
        StickerManager.stickers.add(new StickerItem(sticker, StickerManager.stickers.size()));
        StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
        Drawable drawable = new BitmapDrawable(getResources(), stickerBitmap);
        sticker.setDrawable(drawable);
        sticker.select();
        // Hides controls on every registered sticker, including the one just selected.
        for (int i = 0; i < StickerManager.stickers.size(); ++i) {
            StickerManager.stickers.get(i).view.hideControls();
        }
    }

    /**
     * With music chosen, playback rewinds to 0, reloads that track and plays. Otherwise
     * AudioLoadThread copies the theme's built-in audio off the main thread and then posts
     * AudioPreparedTask, which does the same prepare-and-play on the UI thread.
     */
    private void startPlayback() {
        if (app.isMusicSelected) {
            this.playPosition = 0;
            this.prepareAudio();
            this.playbackController.play();
        } else {
            (new AudioLoadThread()).start();
        }

    }

    /**
     * MediaPlayer.create already prepares the player, so the prepare() call here throws
     * IllegalStateException, which is ignored on purpose. The previous player is released first.
     * create returns null if the URI cannot be opened, and the screen then plays without music.
     */
    private void prepareAudio() {
        ShareItem music = this.app.selectedMusic;
        if (music != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            // The stored path is parsed as a Uri, so content and file locations both work here.
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(music.path));
            if (this.mediaPlayer == null) {
                return;
            }
            // Looping keeps a short track repeating across the whole preview; onProgressChanged
            // also takes the seek position modulo the track length.
            this.mediaPlayer.setLooping(true);

            try {
                this.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Highlights the text tool and opens TextActivity. An OK result under REQUEST_ADD_TEXT makes a
     * sticker from TextActivity.textBitmap.
     */
    private void onTextPanelClick(View view) {
        AdManager.animateView(this.textIcon);
        this.resetToolbar();
        this.editPanel.setVisibility(View.VISIBLE);
        this.textLabel.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        this.textIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
        this.startActivityForResult(new Intent(this, TextActivity.class), REQUEST_ADD_TEXT);
    }

    /**
     * Shows the style panel after resetToolbar has hidden every other panel.
     */
    private void onStylePanelClick(View view) {
        AdManager.animateView(this.styleClick);
        this.resetToolbar();
        this.styleLabel.setTextColor(this.getResources().getColor(R.color.white));
        this.styleLabel.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        this.styleIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
        this.styleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as onStylePanelClick; bound to the style label.
     */
    private void onStyleLabelClick(View view) {
        AdManager.animateView(this.styleClick);
        this.resetToolbar();
        this.styleLabel.setTextColor(this.getResources().getColor(R.color.white));
        this.styleLabel.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        this.styleIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
        this.styleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Alternates between 0 and 1, so the music picker tries an interstitial on every other open.
     */
    private int musicClicks = 0;

    /**
     * Opens the audio picker for REQUEST_MUSIC. When an interstitial is shown, the picker opens
     * from its close callback.
     */
    private void openAudioPicker() {
        if (musicClicks == 0) {
            musicClicks = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(MultipleActivity.this, false);
                        startActivityForResult(new Intent(MultipleActivity.this, audio_activity_tab.class), REQUEST_MUSIC);
                    }
                });
            } else {
                startActivityForResult(new Intent(MultipleActivity.this, audio_activity_tab.class), REQUEST_MUSIC);
            }
        } else {
            musicClicks = 0;
            startActivityForResult(new Intent(MultipleActivity.this, audio_activity_tab.class), REQUEST_MUSIC);
        }
    }


    /**
     * Restarts frame generation from scratch. Flags are cleared, old frames are removed from the
     * media store and the temp folder, and the service is started with the saved theme. Then the
     * tick is stopped, playback is reset, Glide caches are emptied, and restartPreview runs 5 s
     * later.
     */
    public final void resetTheme() {
        MyApplication.pauseCreation = false;
        removeFromMediaStore(this, this.app.videoImages);
        // clear empties the old list for anyone still holding it; a fresh list is then assigned
        // for the new frames.
        this.app.videoImages.clear();
        this.app.videoImages = new ArrayList();
        StorageFiles.clearTempDir();
        // stopCreation goes back to false before the service is started again.
        MyApplication.stopCreation = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent intent = new Intent(this.app, ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSavedTheme());
        this.app.startService(intent);
        // Removes the pending tick, so no frame from the old list is drawn after the list is
        // emptied.
        this.handler.removeCallbacks(this.playbackController);
        this.playbackController.reset();
        Glide.get(this).clearMemory();
        (new Thread(() -> MultipleActivity.this.clearImageCache())).start();
        this.requestManager = Glide.with(this);
        (new Handler()).postDelayed(this::restartPreview, 5000L);
    }

    /**
     * Builds one category per entry of the sticker directory, with its thumb expected at
     * entry/thumb.png. listFiles has no defined order, so category order follows the file system.
     */
    private void loadStickerCategories() {
        stickerCategories.clear();
        File stickers = new File(FilePaths.getStickerDirectory(this));
        File[] files = stickers.listFiles();
        for (File file : files) {
            stickerCategories.add(new FilterItem(file.getAbsolutePath() + "/thumb.png"));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Shows the edit panel and highlights the edit label; bound to the label.
     */
    private void onEditLabelClick(View view) {
        AdManager.animateView(editClick);
        resetToolbar();
        editPanel.setVisibility(View.VISIBLE);
        editLabel.setTextColor(getResources().getColor(R.color.white));
        editLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        editIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Shows both the edit panel and the frame panel. resetToolbar hides both first, so the order
     * of these calls matters.
     */
    private void onFramePanelClick(View view) {
        AdManager.animateView(frameClick);
        resetToolbar();
        editPanel.setVisibility(View.VISIBLE);
        framePanel.setVisibility(View.VISIBLE);
        frameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        frameIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Shows the overlay panel with its label highlighted.
     */
    private void onOverlayPanelClick(View view) {
        AdManager.animateView(overlayClick);
        this.resetToolbar();
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        overlayLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        overlayIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        overlayPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as onOverlayPanelClick; bound to the overlay label.
     */
    private void onOverlayLabelClick(View view) {
        AdManager.animateView(overlayClick);
        this.resetToolbar();
        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        overlayLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        overlayIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        overlayPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the shared pauseCreation flag and app.isEditing, then opens GalleryActivity with
     * "onActivity" set. onActivityResult clears both flags for any result, including a cancel.
     */
    private void onGalleryPanelClick(View view) {
        AdManager.animateView(addPhotoLayout);
        resetToolbar();
        addPhotoLabel.setTextColor(getResources().getColor(R.color.white));
        addPhotoLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        addPhotoIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        MyApplication.pauseCreation = true;
        app.isEditing = true;
        this.startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("onActivity", true), REQUEST_GALLERY_ADD);
    }
    /**
     * Returns every tool to its idle colours and hides every panel. Each tool handler calls this
     * first and then shows only its own panel.
     */
    private void resetToolbar() {
        this.addPhotoIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.musicIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.styleIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.styleLayout.setVisibility(View.GONE);
        this.frameIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.framePanel.setVisibility(View.GONE);
        this.editIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.editPanel.setVisibility(View.GONE);
        this.overlayIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.overlayPanel.setVisibility(View.GONE);
        this.addPhotoIcon.setColorFilter(this.getResources().getColor(R.color.black));

        this.overlayLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.styleLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.musicLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.frameLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.editLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.addPhotoLabel.setTextColor(this.getResources().getColor(R.color.black));

        this.stickerLayout.setVisibility(View.GONE);
        this.stickerRecycler.setVisibility(View.GONE);
        this.durationRecycler.setVisibility(View.GONE);
        this.stickerIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.textIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.durationIcon.setColorFilter(this.getResources().getColor(R.color.black));
        this.stickerLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.textLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.durationLabel.setTextColor(this.getResources().getColor(R.color.black));
        this.overlayLabel.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.styleLabel.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.musicLabel.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.editLabel.setBackgroundColor(this.getResources().getColor(R.color.white));
        this.addPhotoLabel.setBackgroundColor(this.getResources().getColor(R.color.white));
    }

    /**
     * Shows the edit panel with the seconds-per-image list.
     */
    private void onDurationPanelClick(View view) {
        AdManager.animateView(durationIcon);
        this.resetToolbar();
        this.editPanel.setVisibility(View.VISIBLE);
        this.durationRecycler.setVisibility(View.VISIBLE);
        this.durationLabel.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        this.durationIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * The preview music player. prepareAudio replaces and releases it, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Stops the music before opening the picker; prepareAudio builds a fresh player after a track
     * is chosen.
     */
    private void onMusicPanelClick(View view) {
        if (mediaPlayer != null)
            mediaPlayer.stop();
        AdManager.animateView(musicClick);
        this.resetToolbar();
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        musicIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        openAudioPicker();
    }
    /**
     * Same body as onMusicPanelClick.
     */
    private void onMusicLabelClick(View view) {
        if (mediaPlayer != null)
            mediaPlayer.stop();
        AdManager.animateView(musicClick);
        this.resetToolbar();
        musicLabel.setTextColor(getResources().getColor(R.color.white));
        musicLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        musicIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        openAudioPicker();
    }

    /**
     * Records the player's length in milliseconds on the track, then stops the player.
     */
    private void setTrackDuration(ShareItem track, MediaPlayer player) {
        track.durationMs = player.getDuration();
        player.stop();
    }

    /**
     * Opens the sticker grid. The edit panel is shown and then hidden again, so it ends hidden. A
     * new ImagePathAdapter is built over stickerPaths each time, and its click listener passes its
     * second argument to addSticker as the sticker file path.
     */
    private void onStickerPanelClick(View view) {
        AdManager.animateView(stickerIcon);
        this.resetToolbar();
        this.stickerLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        this.stickerIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        this.editPanel.setVisibility(View.VISIBLE);
        playbackController.pause();
        this.stickerRecycler.setVisibility(View.VISIBLE);
        this.stickerLayout.setVisibility(View.VISIBLE);
        this.editPanel.setVisibility(View.GONE);
        this.stickerAdapter = new ImagePathAdapter(stickerPaths, this);
        this.stickerRecycler.setAdapter(stickerAdapter);
        this.stickerAdapter.stickerClickListener = (view1, position) -> MultipleActivity.this.addSticker(view1, position);
    }

    /**
     * Alternates between 0 and 1, so the effect store tries an interstitial on every other open.
     */
    private int effectClicks = 0;

    /**
     * Pauses playback and opens EffectStoreActivity for REQUEST_FRAME_GET, with the same ad and
     * Wi-Fi handling as the sticker store.
     */
    private void onEffectStoreClick(View view) {
        playbackController.pause();
        if (effectClicks == 0) {
            effectClicks = 1;
            if (AdManager.showInterstitial(this, true)) {
                MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(MultipleActivity.this, false);
                        if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                            startActivityForResult(new Intent(MultipleActivity.this, EffectStoreActivity.class), REQUEST_FRAME_GET);

                        } else {
                            Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                    startActivityForResult(new Intent(MultipleActivity.this, EffectStoreActivity.class), REQUEST_FRAME_GET);
                } else {
                    Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            effectClicks = 0;
            if (JZUtils.isWifiConnected(MultipleActivity.this)) {
                startActivityForResult(new Intent(MultipleActivity.this, EffectStoreActivity.class), REQUEST_FRAME_GET);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Hides every theme check mark, records the theme name in MyApplication.currentTheme, shows
     * the tapped row's mark, loads that theme's overlay frames and resumes playback.
     */
    void selectTheme(List<ImageView> imageViews, ArrayList<String> themeNames, int themeIndex, ImageView imageView, View itemView) {
        for (int j = 0; j < imageViews.size(); ++j) {
            imageViews.get(j).setVisibility(View.GONE);
        }

        MyApplication.currentTheme = themeNames.get(themeIndex);
        imageView.setVisibility(View.VISIBLE);
        loadTheme(themeIndex);
        playbackController.play();
    }

    /**
     * Replaces the overlay animation with the theme at themeIndex. The index must be valid in
     * themes, so loadThemes has to run first, and overlayImage must already be set by
     * loadEffectThemes.
     */
    private void loadTheme(int themeIndex) {

        if (frameSequencer != null)
            frameSequencer.stop();
        selectedTheme = themeIndex;
        Log.e("sdahskjdsha ", " selected index " + themes.get(themeIndex).folderPath);
        selectedTheme = themeIndex;
        Log.e("sdahskjdsha ", " selected index " + themes.get(themeIndex).folderPath);
        framePaths = new ArrayList<>();
        File folder = new File(themes.get(themeIndex).folderPath);
        File[] files = folder.listFiles();

        for (File file : files) {
            // Any file whose absolute path contains "thumb" is skipped; every other file counts as
            // one frame.
            if (!file.getAbsolutePath().contains("thumb"))
                framePaths.add(file.getAbsolutePath());
        }
        // The sorted list is used only for its size; the frame paths below are rebuilt by number.
        Collections.sort(framePaths, (a, b) -> a.compareToIgnoreCase(b));

        ArrayList<String> rawPaths = new ArrayList<>();
        // Runs from 1 to the number of non-thumb files, so n files give d1..dn. Frames are
        // expected to be named d1.png, d2.png and so on.
        for (int i = 1; i <= framePaths.size(); i++) {
            rawPaths.add(folder.getAbsolutePath() + "/d" + i + ".png");
        }
        // The animator plays rawPaths, not framePaths, so frame order follows the numbers.
        frameSequencer = FrameAnimatorFactory.with(this).createAnimator(overlayImage, rawPaths);
        frameSequencer.start();
        // Marks that a theme is active, so onNextClick records the frame-path pattern for it.
        FilePaths.themeApplied = true;
    }

    private void onGalleryLabelClick(View view) {
        AdManager.animateView(addPhotoLayout);
        resetToolbar();
        addPhotoLabel.setTextColor(getResources().getColor(R.color.white));
        addPhotoLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        addPhotoIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
        MyApplication.pauseCreation = true;
        app.isEditing = true;
        this.startActivityForResult(new Intent(this, GalleryActivity.class).putExtra("onActivity", true), REQUEST_GALLERY_ADD);

    }

    /**
     * Rebuilds the row of theme thumbnails in effectLayout. It also looks up overlayImage, so it
     * must run before loadTheme.
     */
    private void loadEffectThemes() {
        overlayImage = findViewById(R.id.ivOverlay);
        LinearLayout effectLayout = findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();
        LayoutInflater inflater = this.getLayoutInflater();
        List<Bitmap> bitmaps = new ArrayList<>();
        // The index of a row here is used in themes, which loadThemes builds from a listing of the
        // same directory, so the two listings must come back in the same order.
        File[] themeDirs = new File(FilePaths.getThemeZipDirectory(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        ArrayList<String> themeNames = new ArrayList<>();
        for (File dir : themeDirs) {
            // decodeFile returns null when a thumb is missing or unreadable, which leaves that row
            // empty.
            bitmaps.add(BitmapFactory.decodeFile(dir.getAbsolutePath() + "/thumb.png", options));
            themeNames.add(dir.getName());
        }
        List<ImageView> overlayImageViews = new ArrayList<>(bitmaps.size());

        for (int i = 0; i < bitmaps.size(); ++i) {
            // Copied into an effectively final local so the click lambda can capture it.
            int finalI = i;
            View item = inflater.inflate(R.layout.item_theme, effectLayout, false);
            ImageView overlayView = item.findViewById(R.id.effectItem);
            ImageView imageView = item.findViewById(R.id.imgCheck);
            // Every check mark is collected so selectTheme can hide them all before showing one.
            overlayImageViews.add(imageView);
            imageView.setVisibility(View.GONE);
            overlayView.setImageBitmap(bitmaps.get(i));

            if (i == selectedTheme) {
                imageView.setVisibility(View.VISIBLE);
            }


            overlayView.setOnClickListener((view1) -> selectTheme(overlayImageViews, themeNames, finalI, imageView, view1));

            View itemView = item.findViewById(R.id.frameItemLayout);
            effectLayout.addView(itemView);
        }


    }

    /**
     * Only two ids are handled: the back view runs onBackPressed and the video area toggles play
     * and pause. Other ids return at once.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.ivBack) {
            if (id != R.id.video_clicker) {
                return;
            }
            if (playbackController.paused) {
                playbackController.play();
            } else {
                playbackController.pause();
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Builds the overlay image for export. Sticker and text controls are hidden so they are not
     * drawn. The preview container is drawn at its measured size, the result is scaled to cover
     * the video size, and the matching theme-frame pattern is recorded. Then the tick stops and
     * ProgressActivity opens, after an interstitial if one shows.
     */
    private void onNextClick(View view) {
        AdManager.animateView(nextButton);
        if (textSticker != null)
            textSticker.hideControls();
        if (sticker != null)
            sticker.hideControls();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The new params take effect on the next layout pass; the capture below uses the size
        // measured so far.
        previewContainer.setLayoutParams(layoutParams);
        // createBitmap throws for a zero width or height, so the container must already have been
        // laid out.
        Bitmap detailsBitmap = Bitmap.createBitmap(previewContainer.getMeasuredWidth(), previewContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas detailCanvas = new Canvas(detailsBitmap);
        previewContainer.draw(detailCanvas);
        // Scale the captured preview so it covers the whole video frame, centered
        int screenWidth = MyApplication.videoWidth;
        int screenHeight = MyApplication.videoHeight;
        int bitmapWidth = detailsBitmap.getWidth();
        int bitmapHeight = detailsBitmap.getHeight();
        float scaleX = (float) screenWidth / bitmapWidth;
        float scaleY = (float) screenHeight / bitmapHeight;
        // The larger scale covers the frame and crops the overflow. For a 720×1280 video and a
        // 1080×1440 capture, scaleX is 0.667 and scaleY is 0.889. The result is 960×1280 with
        // xOffset −120, so 120 px are cropped from each side.
        float finalScale = Math.max(scaleX, scaleY);
        float scaledWidth = bitmapWidth * finalScale;
        float scaledHeight = bitmapHeight * finalScale;
        float xOffset = (screenWidth - scaledWidth) / 2;
        float yOffset = (screenHeight - scaledHeight) / 2;
        RectF scaledRect = new RectF(xOffset, yOffset, scaledWidth + xOffset, scaledHeight + yOffset);
        Bitmap scaledBitmap = Bitmap.createBitmap(screenWidth, screenHeight, detailsBitmap.getConfig());
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        scaledCanvas.drawBitmap(detailsBitmap, null, scaledRect, null);

        savedBitmap = scaledBitmap;


        if (FilePaths.themeApplied) {
            // %d stands for the frame number, matching the d1.png, d2.png naming that loadTheme
            // plays.
            FilePaths.themeFramePattern = themes.get(selectedTheme).folderPath + "/d%d.png";

            Log.e("spiderloadProgress: ", FilePaths.themeFramePattern);
        }

        // Stops the preview tick before leaving the screen.
        handler.removeCallbacks(playbackController);
        Log.e("sadsakjdhsajd", " -0--- ");
        if (AdManager.showInterstitial(this, true)){
            MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdManager.showInterstitial(MultipleActivity.this, false);
                    Intent intent = new Intent(app, ProgressActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else {
            Intent intent = new Intent(app, ProgressActivity.class);
            startActivity(intent);
            finish();
        }

        // These stay until the screen finishes; onResume sets them back if the screen returns.
        nextButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Records dirName as the current folder and refills stickerPaths with its non-thumb files. A
     * missing folder leaves the list empty. Callers must notify the sticker adapter themselves.
     */
    public final void loadStickers(String dirName) {
        stickerFolder = dirName;
        this.stickerPaths.clear();
        File dir = new File(FilePaths.getStickerDirectory(this) + "/" + stickerFolder);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            //noinspection ConstantConditions
            for (File file : files) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    this.stickerPaths.add(file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Request codes for the child screens, told apart in onActivityResult.
     */
    private static final int REQUEST_ADD_TEXT = 5555;
    private static final int REQUEST_MUSIC = 101;
    private static final int REQUEST_GALLERY_ADD = 4444;
    private static final int REQUEST_FRAME_GET = 100;
    private static final int REQUEST_STICKER_GET = 444;

    /**
     * Most recent text sticker view; onNextClick hides its controls before the capture.
     */
    private ClgSingleFingerView textSticker;

    /**
     * The editing and pause flags are cleared for every result. Only RESULT_OK results go on to
     * the per-request handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.isEditing = false;
        // The pause that opening the gallery set ends with any result.
        MyApplication.pauseCreation = false;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Log.e("dsddsdsad", " ---> " + requestCode);
        switch (requestCode) {
            case REQUEST_MUSIC:
                // The picker returns its choice as the boolean extra "result". prepareAudio then
                // loads app.selectedMusic from the start.
                this.app.isMusicSelected = data.getBooleanExtra("result", false);
                this.playPosition = 0;
                prepareAudio();
                resetToolbar();
                break;
            case REQUEST_ADD_TEXT:
                // The same steps as addSticker, using the static bitmap TextActivity left behind.
                playbackController.reset();
                FrameLayout stickerLayout = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                textSticker = (ClgSingleFingerView) stickerLayout.getChildAt(stickerLayout.getChildCount() - 1);
                textSticker.setTag(new StickerTag(StickerManager.stickers.size(), ""));
                StickerManager.stickers.add(new StickerItem(textSticker, StickerManager.stickers.size()));
                StickerManager.selectedIndex = StickerManager.stickers.size() - 1;
                Drawable drawable = new BitmapDrawable(getResources(), TextActivity.textBitmap);
                textSticker.setDrawable(drawable);
                textSticker.select();
                for (int i = 0; i < StickerManager.stickers.size(); ++i) {
                    StickerManager.stickers.get(i).view.hideControls();
                }
                break;
            case REQUEST_FRAME_GET:
                // Themes are reloaded so a newly downloaded folder is found. The returned name is
                // matched case-insensitively, and each match rebuilds the rows and starts its
                // overlay. With no match, nothing changes.
                loadThemes();
                String themeName = data.getStringExtra("result").toLowerCase();
                for (int i = 0; i < themes.size(); ++i) {
                    if (themes.get(i).name.equalsIgnoreCase(themeName)) {
                        selectedTheme = i;
                        loadEffectThemes();
                        loadTheme(i);
                        playbackController.play();
                    }
                }
                break;
            case REQUEST_STICKER_GET:
                // Categories are reloaded so a downloaded folder appears. The returned string is
                // matched as a substring of each thumb path and then used as the folder name for
                // loadStickers; if several match, the last one stays enabled.
                loadStickerCategories();
                String path = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); ++i) {
                    if (stickerCategories.get(i).thumbPath.contains(path)) {
                        for (int k = 0; k < stickerCategories.size(); ++k)
                            stickerCategories.get(k).isEnabled = false;
                        stickerCategories.get(i).isEnabled = true;
                        loadStickers(path);
                        playbackController.play();
                        stickerAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_GALLERY_ADD:
                for (int i = 0; i < this.app.selectedItems.size(); ++i) {
                    Log.e("spider-after", this.app.selectedItems.get(i).imagePath);
                }
                Log.e("sdjhadjhadjkads", " === " + hasThemeCountChanged());
                // Changed count: the service is stopped, playback is reset, and ServiceRestartTask
                // starts the service again 1 s later. Unchanged count: the service is restarted at
                // once only when it reports completion.
                if (hasThemeCountChanged()) {
                    this.stopService(new Intent(this.getApplicationContext(), ImageCreatorService.class));
                    playbackController.reset();
                    seekBar.postDelayed(new MultipleActivity.ServiceRestartTask(), 1000L);
                    // The duration is images times seconds per image, as on every tick. For
                    // example, 4 images at 2.5 s give 10 s, shown as 00:10.
                    int duration = (int) (this.app.selectedItems.size() * this.secondsPerFrame);
                    this.themeItems = this.app.selectedItems;
                    // Seek bar range is 30 units per image after the first: 4 images give (4 − 1)
                    // × 30 = 90. updatePlayback later replaces this with its own formula.
                    this.seekBar.setMax((this.app.selectedItems.size() - 1) * FRAME_RATE_MS);
                    this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                } else {
                    if (ImageCreatorService.isImageComplete) {
                        MyApplication.pauseCreation = false;
                        this.app.videoImages.clear();
                        // minIndex goes back to Integer.MAX_VALUE with the emptied frame list, as
                        // in ServiceRestartTask.
                        this.app.minIndex = Integer.MAX_VALUE;
                        Intent i = new Intent(this.getApplicationContext(), ImageCreatorService.class);
                        i.putExtra("selected_theme", this.app.getSavedTheme());
                        this.startService(i);

                        this.playPosition = 0;
                        this.seekBar.setProgress(0);
                    }
                    int duration = (int) (this.app.selectedItems.size() * this.secondsPerFrame);
                    this.themeItems = this.app.selectedItems;
                    this.seekBar.setMax((this.app.selectedItems.size() - 1) * FRAME_RATE_MS);
                    this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                }
        }
    }

    /**
     * True when the held list and app.selectedItems differ in size.
     */
    private boolean hasThemeCountChanged() {
        return this.themeItems.size() != this.app.selectedItems.size();
    }

    /**
     * Each back press closes one layer: the sticker grid, the frame panel or the duration list, in
     * that order. Next it shows the edit layout if hidden. Only when all of these are settled does
     * it ask for confirmation to leave.
     */
    @Override
    public void onBackPressed() {
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.setVisibility(View.GONE);
        } else if (framePanel.getVisibility() == View.VISIBLE) {
            framePanel.setVisibility(View.GONE);
        } else if (durationRecycler.getVisibility() == View.VISIBLE) {
            durationRecycler.setVisibility(View.GONE);
        } else {
            if (editLayout.getVisibility() != View.VISIBLE) {
                editLayout.setVisibility(View.VISIBLE);
                this.app.isEditing = false;
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("If you leave this page your changes will be lost.\n\nAre you sure want to Exit ?").setTitle("Confirmation");
            // Confirming finishes this screen and the earlier selection screens through their
            // static instances. It stops playback and sets both creation flags before stopping the
            // service, then removes the generated frames from the media store and clears the
            // stickers.
            dialogBuilder.setPositiveButton("Yes", (dialogInterface, id) -> {
                // Called inside the lambda, super still refers to the activity's superclass, so
                // the screen finishes normally.
                super.onBackPressed();
                if (ArrangePhotoesActivity.activeInstance != null) {
                    ArrangePhotoesActivity.activeInstance.finish();
                }
                if (GalleryActivity.instance != null) {
                    GalleryActivity.instance.finish();
                }
                if (GalleryImagesListActivity.openedActivity != null) {
                    GalleryImagesListActivity.openedActivity.finish();
                }
                playbackController.pause();
                MyApplication.stopCreation = true;
                MyApplication.pauseCreation = true;
                this.stopService(new Intent(this.getApplicationContext(), ImageCreatorService.class));
                removeFromMediaStore(this.getApplicationContext(), this.app.videoImages);
                StickerManager.clear();
            }).setNegativeButton("Cancel", (dialogInterface, id) -> {
                dialogInterface.cancel();
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // The buttons exist only after show().
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(Color.RED);
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.DKGRAY);
        }

    }

    /**
     * Views are looked up before setupViews because it starts playback, and play and
     * updatePlayback use the seek bar, time labels, edit layout, play/pause view and preview
     * image. The bundled theme and sticker archives are unpacked on first run before the lists are
     * built from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple);
        StickerManager.init(this, getResources().getColor(R.color.colorPrimary));
        AdManager.showInterstitial(this, false);
        AdManager.loadNativeAd(this, null, true);
        AdManager.loadAdWithListener(this, null);
        app = MyApplication.getInstance();

        // Frames from an earlier session are dropped and generation starts for the saved theme.
        this.app.videoImages.clear();
        MyApplication.pauseCreation = false;
        Intent i = new Intent(getApplicationContext(), ImageCreatorService.class);
        i.putExtra("selected_theme", this.app.getSavedTheme());
        this.startService(i);

        findViewById(R.id.imgStore).setOnClickListener(this::onEffectStoreClick);

        stickerContainer = findViewById(R.id.llContainer);
        previewContainer = findViewById(R.id.ll_bitmapSF);
        frameImage = findViewById(R.id.mIvFrame);

        RecyclerView borderRecycler = findViewById(R.id.recyclerFrameEffect);
        loaderView = findViewById(R.id.flLoader);

        ImageView loaderIcon = findViewById(R.id.iv_gifff);
        // Spins the loader icon a full turn every 500 ms around its centre, without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        loaderIcon.startAnimation(rotateAnimation);

        AdManager.loadNativeAd(this, findViewById(R.id.nativeAdll), true);
        loaderView.setOnClickListener(v -> onLoaderClick(v));
        previewImage = findViewById(R.id.previewImageView1);
        seekBar = findViewById(R.id.sbPlayTime);
        endTimeText = findViewById(R.id.tvEndTime);
        timeText = findViewById(R.id.tvTime);
        editLayout = findViewById(R.id.llEdit);

        playPauseView = findViewById(R.id.ivPlayPause);
        themesRecycler = findViewById(R.id.rvThemes);
        durationRecycler = findViewById(R.id.rvDuration);
        borderRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        borderRecycler.setAdapter(new BorderAdapter(this, loadBorderBitmaps(this)));
        borderRecycler.setItemAnimator(new DefaultItemAnimator());
        // Removes itself on the first pre-draw and returns true so that draw goes ahead; it has no
        // other effect.
        previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        setupViews();
        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        stickerLayout = findViewById(R.id.stickerLayout);
        this.stickerRecycler = findViewById(R.id.rvselect_strickers);
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        this.styleLayout = findViewById(R.id.ll_styletheme_layout);
        this.styleLayout.setVisibility(View.VISIBLE);
        this.styleClick = findViewById(R.id.ll_ivStyle_theme_click);
        this.styleIcon = findViewById(R.id.ivStyle_theme);
        this.styleLabel = findViewById(R.id.txtStyle);

        this.styleClick.setOnClickListener(view -> this.onStylePanelClick(view));
        styleLabel.setOnClickListener(view -> this.onStyleLabelClick(view));

        framePanel = findViewById(R.id.ll_frame_layout);
        frameClick = findViewById(R.id.ll_ivFramerecycle_click);
        frameIcon = findViewById(R.id.ivFramerecycle);
        frameLabel = findViewById(R.id.txtFrame);
        frameClick.setOnClickListener(view -> onFramePanelClick(view));

        overlayClick = findViewById(R.id.ll_ivoverlay_click);
        overlayPanel = findViewById(R.id.ll_overlay_layout);
        overlayIcon = findViewById(R.id.ivoverlay);
        overlayLabel = findViewById(R.id.txtOverlay);
        overlayClick.setOnClickListener(view -> onOverlayPanelClick(view));
        overlayLabel.setOnClickListener(view -> onOverlayLabelClick(view));

        addPhotoLayout = findViewById(R.id.llAddPhoto);
        addPhotoLabel = findViewById(R.id.txtPhoto);
        addPhotoIcon = findViewById(R.id.ibAddPhoto);
        addPhotoLabel.setOnClickListener(view -> onGalleryLabelClick(view));
        addPhotoLayout.setOnClickListener(this::onGalleryPanelClick);



        editPanel = findViewById(R.id.ll_edit_view);
        editClick = findViewById(R.id.ll_iveditview_click);
        editIcon = findViewById(R.id.iveditview);
        editLabel = findViewById(R.id.txtEdit);
        editClick.setOnClickListener(view -> onEditPanelClick(view));
        editLabel.setOnClickListener(view -> onEditLabelClick(view));

        musicClick = findViewById(R.id.ll_ibAddMusic_click);
        musicLabel = findViewById(R.id.txtMusic);
        musicIcon = findViewById(R.id.ibAddMusic);
        musicClick.setOnClickListener(view -> this.onMusicLabelClick(view));
        musicLabel.setOnClickListener(view -> onMusicPanelClick(view));


        textIcon = findViewById(R.id.ibAddText);
        textLabel = findViewById(R.id.txtText);
        textIcon.setOnClickListener(view -> onTextPanelClick(view));

        stickerIcon = findViewById(R.id.ibAddStrickers);
        stickerLabel = findViewById(R.id.txtSticker);
        stickerIcon.setOnClickListener(view -> onStickerPanelClick(view));

        durationIcon = findViewById(R.id.ibAddDuration);
        durationLabel = findViewById(R.id.txtDuration);
        durationIcon.setOnClickListener(view -> onDurationPanelClick(view));

        nextButton = findViewById(R.id.iv_next_done);
        progressBar = findViewById(R.id.ProgressBarsaveData1);
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        nextButton.setOnClickListener(view -> onNextClick(view));
        // theme1.zip is unpacked only when its folder is missing, so later launches reuse the
        // files. A failure is only logged.
        if (!(new File(FilePaths.getThemeZipDirectory(this) + "/theme1")).exists()) {
            try {
                FileZipUtils.unzipFromStream(this.getAssets().open("theme1.zip"), FilePaths.getThemeZipDirectory(this) + "/theme1");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Order matters: loadEffectThemes sets overlayImage and loadThemes fills themes before
        // loadTheme(0) uses both.
        loadEffectThemes();
        loadThemes();
        loadTheme(0);
        // Same first-run unpacking for the bundled "stiker" archive.
        if (!(new File(FilePaths.getStickerDirectory(this) + "/stiker")).exists()) {
            try {
                FileZipUtils.unzipFromStream(this.getAssets().open("stiker.zip"), FilePaths.getStickerDirectory(this) + "/stiker");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadStickerCategories();
        loadStickers("stiker");
        // Highlights the first listed category, which needs at least one sticker folder to exist;
        // listing order decides which one that is.
        stickerCategories.get(0).isEnabled = true;
        RelativeLayout stickerMore = findViewById(R.id.stickerMore);
        stickerCategoryRecycler = findViewById(R.id.rvcat_strickers);
        stickerCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        stickerCategoryRecycler.setAdapter(stickerCategoryAdapter);

        stickerMore.setOnClickListener(view -> onStickerStoreClick(view));
    }

    /**
     * Empty, but registering it makes the loader clickable, so taps on it are consumed while it
     * covers the screen.
     */
    private void onLoaderClick(View view) {
    }

    /**
     * Always records the progress as playPosition. During a drag, the thumb is clamped to the
     * secondary progress, the number of frames generated so far. The frame is then redrawn and the
     * music is seeked to match.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.playPosition = progress;
        if (this.seeking) {
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            this.updatePlayback();
            if (this.mediaPlayer != null) {
                try {
                    // Music position is images passed × seconds per image, modulo the track
                    // length. At position 60 with 2.5 s per image, 60 / 30 = 2 images × 2.5 = 5 s,
                    // and 5000 % 60000 seeks to 5000 ms.
                    int duration = (int) ((float) this.playPosition / FRAME_RATE_MS * this.secondsPerFrame * 1000.0F) % this.mediaPlayer.getDuration();
                    this.mediaPlayer.seekTo(duration);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seeking = false;
    }

    /**
     * A tick already posted still runs once, calls updatePlayback and then does not repost,
     * because paused is now true.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.playbackController.pause();
    }

    /**
     * Releases the music player so its native resources are freed with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        // selectedItems is copied into previewItems each time the screen comes to the front.
        nextButton.setVisibility(View.VISIBLE);
        // Undoes onNextClick's switch from the next button to the progress bar.
        progressBar.setVisibility(View.GONE);
        this.app.previewItems.clear();
        this.app.previewItems.addAll(this.app.selectedItems);
        for (int i = 0; i < MyApplication.getInstance().previewItems.size(); ++i) {
            Log.e("dsadhjsakdjs", " --- " + MyApplication.getInstance().previewItems.get(i).imagePath);
        }
        for (int i = 0; i < MyApplication.getInstance().selectedItems.size(); ++i) {
            Log.e("sdasadsdsa", " selected --- " + MyApplication.getInstance().selectedItems.get(i).imagePath);
        }
        super.onResume();
    }

    /**
     * Position 0 of the border list means no border; any other position draws the given bitmap.
     */
    @Override
    public final void onFrameSelected(int position, Bitmap bitmap) {
        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
        dialogFragment.setCancelable(false);

        if (position == 0) {
            setCurrentBitmap(null);
        } else {
            setCurrentBitmap(bitmap);
        }

    }

    /**
     * Called from a worker thread in resetTheme, as Glide requires for disk cache clearing.
     */
    private void clearImageCache() {
        Glide.get(this).clearDiskCache();
    }

    /**
     * Runs 5 s after resetTheme. It restarts audio and playback and redraws the stored border.
     */
    private void restartPreview() {
        this.startPlayback();
        this.showScaledBitmap(this.currentBitmap);
    }

    /**
     * Stretches to exactly the video size without keeping the aspect ratio; false turns off
     * filtering.
     */
    private void showScaledBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight, false);
            frameImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Rebuilds themes from the theme directory: each folder becomes a theme named after the
     * folder, with its thumb at folder/thumb.png. The list order must match loadEffectThemes,
     * which lists the same folder.
     */
    private void loadThemes() {
        themes.clear();
        File[] dirs = new File(FilePaths.getThemeZipDirectory(this)).listFiles();
        if (new File(FilePaths.getThemeZipDirectory(this)).isDirectory()) {
            for (File dir : dirs) {
                themes.add(new Theme(dir.getAbsoluteFile().getName(), dir.getAbsoluteFile() + "/thumb.png", String.valueOf(dir.getAbsoluteFile())));
                // Logs the whole list again after each added theme.
                for (int j = 0; j < themes.size(); j++) {
                    Log.e("loadThemes name = " + j, themes.get(j).name);
                    Log.e("loadThemes icon = " + j, themes.get(j).thumbPath);
                    Log.e("loadThemes zip = " + j, themes.get(j).folderPath);
                }

            }
        }
    }

    /**
     * Runs on the UI thread after AudioLoadThread, so the player is created and started on the
     * main thread.
     */
    final class AudioPreparedTask implements Runnable {
        private AudioPreparedTask() {
        }

        @Override
        public void run() {
            MultipleActivity.this.prepareAudio();
            MultipleActivity.this.playbackController.play();
        }
    }

    /**
     * Copies the theme's raw audio resource to temp.mp3 in the temp audio folder. A MediaPlayer is
     * prepared on it once, the file is recorded as the selected music, and the player is released.
     * Any failure is only logged, and AudioPreparedTask is posted either way.
     */
    final class AudioLoadThread extends Thread {
        @Override
        public void run() {
            TransitionPreset preset = MultipleActivity.this.app.selectedTheme;

            try {
                StorageFiles.tempAudioDir.mkdirs();
                File audio = new File(StorageFiles.tempAudioDir, "temp.mp3");
                // An old temp.mp3 is deleted so the copy starts from an empty file.
                if (audio.exists()) {
                    StorageFiles.deleteRecursively(audio);
                }

                InputStream input = MultipleActivity.this.getResources().openRawResource(preset.getRawRes());
                FileOutputStream output = new FileOutputStream(audio);

                int bytesRead;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read reports the end of the stream.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }

                MediaPlayer player = new MediaPlayer();
                player.setDataSource(audio.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();


                final ShareItem item = new ShareItem();
                item.path = audio.getAbsolutePath();
                // The listener is set after prepare() has already returned, so it is not
                // guaranteed to run. The player is released once the track is recorded.
                player.setOnPreparedListener(player1 -> setTrackDuration(item, player1));
                item.title = "temp";
                // From now on prepareAudio loads this copied file.
                MultipleActivity.this.app.setSelectedMusic(item);
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MultipleActivity.this.runOnUiThread(new MultipleActivity.AudioPreparedTask());
        }


    }


    /**
     * Shows one thumbnail per sticker category, with the enabled one on the pink background.
     * Tapping a row makes it the only enabled category and loads its stickers.
     */
    final class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {
        private StickerCategoryAdapter() {
        }

        @Override
        public StickerCategoryAdapter.StickerCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.stickercat_list_item, parent, false);
            return new StickerCategoryAdapter.StickerCategoryHolder(view);
        }

        private void onCategoryClick(int position, View view) {
            // The category folder is the one holding the thumb.
            String folder = new File(stickerCategories.get(position).thumbPath).getParentFile().getName();
            Log.e("onClick: ", folder);
            for (int i = 0; i < stickerCategories.size(); ++i) {
                stickerCategories.get(i).isEnabled = false;
            }
            stickerCategories.get(position).isEnabled = true;

            loadStickers(folder);
            // Rebinds both lists, so the highlight moves and the grid shows the new folder's
            // stickers.
            this.notifyDataSetChanged();
            stickerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(StickerCategoryAdapter.StickerCategoryHolder holder, int position) {
            // Decodes the thumb file on each bind, on the main thread.
            Bitmap bitmap = BitmapFactory.decodeFile((new File(stickerCategories.get(position).thumbPath)).getAbsolutePath());
            holder.icon.setImageBitmap(bitmap);
            // The bound position is captured; notifyDataSetChanged rebinds every row, so it stays
            // current.
            holder.itemView.setOnClickListener(view -> onCategoryClick(position, view));
            if (stickerCategories.get(position).isEnabled) {
                holder.icon.setBackgroundResource(R.drawable.bg_pink_rounded);
            } else {
                holder.icon.setBackgroundResource(R.drawable.bgtrans);
            }

        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public final class StickerCategoryHolder extends RecyclerView.ViewHolder {
            public ImageView icon;

            StickerCategoryHolder(View view) {
                super(view);
                this.icon = view.findViewById(R.id.item_sticker_category);
            }
        }
    }


    /**
     * Lists the seconds-per-image choices from durations. The one equal to secondsPerFrame is
     * highlighted, and a tap regenerates every frame for the new timing.
     */
    final class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationHolder> {
        private DurationAdapter() {
        }

        @Override
        public DurationAdapter.DurationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.duration_list_item, parent, false);
            return new DurationAdapter.DurationHolder(view);
        }

        /**
         * Stores the new duration on the activity and the app and stops the service with
         * stopCreation set. It deletes the theme's temp subfolder in the background, empties the
         * frame list, saves the theme and shows the loader, then runs resetTheme after 1 s.
         */
        private void onDurationClick(float duration, DurationAdapter.DurationHolder holder, View view) {
            MultipleActivity.this.secondsPerFrame = duration;
            MultipleActivity.this.app.secondsPerImage = MultipleActivity.this.secondsPerFrame;
            holder.label.setTextColor(getResources().getColor(R.color.white));
            MyApplication.stopCreation = true;
            stopService(new Intent(MultipleActivity.this, ImageCreatorService.class));
            requestManager = Glide.with(MultipleActivity.this);
            Glide.get(MultipleActivity.this).clearMemory();
            // Read into a final local before the thread starts, so the thread deletes the folder
            // of the theme current at the tap.
            final String tempId = MultipleActivity.this.app.selectedTheme.toString();
            new Thread() {
                @Override
                public void run() {
                    StorageFiles.deleteTempSubDir(tempId);
                }
            }.start();
            MultipleActivity.this.app.videoImages.clear();
            MultipleActivity.this.app.saveTheme(MultipleActivity.this.app.selectedTheme.toString());
            loaderView.setVisibility(View.VISIBLE);
            if (mediaPlayer != null)
                mediaPlayer.stop();

            (new Handler()).postDelayed(MultipleActivity.this::restartAfterDelay, 1000L);

            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(DurationAdapter.DurationHolder holder, int position) {
            // Values such as 2.5 and 1.5 are exact in binary, so the equality check matches a
            // value that came from this same array.
            float numOfSec = durations[position];
            // Uses the default locale, so 2.5 shows as "2.5 Sec." or with a comma where the locale
            // uses one.
            holder.label.setText(String.format("%.1f Sec.", numOfSec));
            boolean isChecked;
            if (numOfSec == MultipleActivity.this.secondsPerFrame) {
                isChecked = true;
                holder.label.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.container.setBackground(getResources().getDrawable(R.drawable.btn_cardview_back1, getTheme()));
            } else {
                isChecked = false;
                holder.label.setTextColor(getResources().getColor(R.color.white));
                holder.container.setBackground(getResources().getDrawable(R.drawable.blue_main_round, getTheme()));
            }

            holder.label.setChecked(isChecked);
            holder.label.setOnClickListener(view -> onDurationClick(numOfSec, holder, view));
        }

        @Override
        public int getItemCount() {
            return durations.length;
        }

        final class DurationHolder extends RecyclerView.ViewHolder {
            CheckedTextView label;
            LinearLayout container;

            DurationHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.text1_chechk);
                this.container = itemView.findViewById(R.id.llMain);
            }
        }
    }
    /**
     * Posted 1 s after a duration change.
     */
    private void restartAfterDelay() {
        resetTheme();
    }

    /**
     * Posted 1 s after the service is stopped for a changed image count. It clears the frames and
     * minIndex and starts generation again with the saved theme.
     */
    final class ServiceRestartTask implements Runnable {
        @Override
        public void run() {
            MyApplication.pauseCreation = false;
            MultipleActivity.this.app.videoImages.clear();
            MultipleActivity.this.app.minIndex = Integer.MAX_VALUE;
            Intent i = new Intent(MultipleActivity.this.getApplicationContext(), ImageCreatorService.class);
            i.putExtra("selected_theme", MultipleActivity.this.app.getSavedTheme());
            MultipleActivity.this.startService(i);
        }
    }
    /**
     * The horizontal list of seconds-per-image choices, filled by DurationAdapter in setupViews.
     */
    private RecyclerView durationRecycler;


    /**
     * Drives preview playback. Each run calls updatePlayback and reposts itself after
     * secondsPerFrame × 30 ms until paused is set. play and pause also start and stop the overlay
     * animation and the music and fade the play/pause icon.
     */
    final class PlaybackController implements Runnable {
        boolean paused = false;
        ArrayList<ImageData> items = new ArrayList<>();

        PlaybackController() {
        }

        /**
         * Starting also restores the edit layout if it was hidden. In that case the service is
         * started again when it reports completion.
         */
        public void play() {
            if (frameSequencer != null)
                frameSequencer.start();
            this.paused = false;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // Removes any pending tick first, so repeated play calls leave only one tick
            // scheduled.
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(secondsPerFrame * FRAME_RATE_MS));

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new MultipleActivity.PlaybackController.FadeOutListener());
            playPauseView.startAnimation(alphaAnimation);
            if (editLayout.getVisibility() != View.VISIBLE) {
                editLayout.setVisibility(View.VISIBLE);
                app.isEditing = false;
                if (ImageCreatorService.isImageComplete) {
                    Intent i = new Intent(getApplicationContext(), ImageCreatorService.class);
                    i.putExtra("selected_theme", app.getSavedTheme());
                    startService(i);
                }
            }

        }

        /**
         * Does not remove the pending tick; that tick runs once more and stops reposting because
         * paused is true.
         */
        public void pause() {
            if (frameSequencer != null)
                frameSequencer.stop();
            this.paused = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setFillAfter(true);
            playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new MultipleActivity.PlaybackController.FadeInListener());
        }

        /**
         * Pauses, rewinds to 0 and stops the music. prepareAudio then releases that player and
         * builds a fresh one, so the next play starts the track from the beginning.
         */
        public void reset() {
            this.pause();
            playPosition = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            prepareAudio();
            timeText.setText(String.format("%02d:%02d", 0, 0));
            seekBar.setProgress(playPosition);
        }

        /**
         * The pause check comes after updatePlayback, so a reset made inside it at the end of the
         * timeline stops the loop.
         */
        @Override
        public void run() {
            updatePlayback();
            if (!this.paused) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, Math.round(secondsPerFrame * FRAME_RATE_MS));
            }

        }

        /**
         * Hides the play/pause icon once it has faded out after play.
         */
        final class FadeOutListener implements Animation.AnimationListener {
            FadeOutListener() {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE, not GONE: the button keeps its layout space after the fade-out.
                playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps the icon visible while it fades in after pause.
         */
        final class FadeInListener implements Animation.AnimationListener {
            FadeInListener() {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Shows the edit panel and highlights the edit tool.
     */
    private void onEditPanelClick(View view) {
        AdManager.animateView(editClick);
        this.resetToolbar();
        this.editPanel.setVisibility(View.VISIBLE);
        this.editLabel.setTextColor(getResources().getColor(R.color.white));
        this.editLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        this.editIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Draws the frame at playPosition. Reaching the seek bar maximum rewinds and calls reset,
     * which pauses, so playback stops at the start. A frame not yet generated leaves the position
     * unchanged, and the next tick tries the same position again.
     */
    private synchronized void updatePlayback() {
        try {
            if (this.playPosition >= this.seekBar.getMax()) {
                this.playPosition = 0;
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.stop();
                }

                this.seekBar.setProgress(0);
                this.playbackController.reset();
            } else {
                // Music waits while the loader is shown and starts here once playback has moved
                // past position 0.
                if (this.playPosition > 0 && loaderView.getVisibility() == View.VISIBLE && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.start();
                }
                // The number of frames generated so far marks how far playback and seeking may go.
                this.seekBar.setSecondaryProgress(this.app.videoImages.size());
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    loaderView.setVisibility(View.GONE);
                    // Wraps the position into the range of generated frames. For example, position
                    // 12 with 10 frames shows frame 2. The check above guarantees that themeNames
                    // is not empty here.
                    this.playPosition = this.playPosition % this.app.videoImages.size();
                    // Caching is off, so each frame is read from disk; a frame rewritten under the
                    // same path after a reset shows its new content.
                    requestManager.asBitmap().load(this.app.videoImages.get(this.playPosition)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            previewImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                    ++this.playPosition;
                    // While the user drags, the progress is left to the thumb.
                    if (!this.seeking) {
                        this.seekBar.setProgress(this.playPosition);
                    }
                    // Recomputed every frame. If transitionFrames were 20, five images would give
                    // 20 × 4 × 1.35 = 108.
                    int max = (int) ((int) TimingConfig.transitionFrames * (this.themeItems.size() - 1) * 1.35);
                    this.seekBar.setMax(max);
                    // Elapsed time counts transitionFrames + 5 positions per image. With 20
                    // transitionFrames, position 50 gives 50 / 25 × 2.5 = 5 s, shown as 00:05.
                    int elapsedSeconds = (int) (this.playPosition / (TimingConfig.transitionFrames + 5.0F) * this.secondsPerFrame);
                    timeText.setText(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));
                    int tempDuration = (int) (this.themeItems.size() * this.secondsPerFrame);
                    endTimeText.setText(String.format("%02d:%02d", tempDuration / 60, tempDuration % 60));
                } else {
                    Log.e("displayImage", "displayImage");
                }
            }


        } catch (Exception e) {
            // Any exception ends this tick; a fresh RequestManager is taken for the next one.
            this.requestManager = Glide.with(this);
        }

    }

    /**
     * Reads the saved seconds per image, sets the seek range and end time, and attaches the theme
     * and duration lists. It shows the first selected image and starts playback. app must already
     * be set, because its first line reads app.secondsPerImage.
     */
    private void setupViews() {
        this.secondsPerFrame = this.app.secondsPerImage;
        this.inflater = LayoutInflater.from(this);
        this.requestManager = Glide.with(this);
        this.app = MyApplication.getInstance();
        for (int i = 0; i < app.selectedItems.size(); ++i) {
            Log.e("sdsadjaksajd", " ---- " + app.selectedItems.get(i).imagePath);
        }
        this.themeItems = this.app.selectedItems;
        // Initial range uses a factor of 1.2, which updatePlayback replaces after the first drawn
        // frame. If transitionFrames were 20, five images would give 20 × 4 × 1.2 = 96.
        this.seekBar.setMax((int) ((int) TimingConfig.transitionFrames * (this.themeItems.size() - 1) * 1.2));
        // Five images at 2.5 s give 12 s, shown as 00:12.
        int duration = (int) (this.themeItems.size() * this.secondsPerFrame);
        this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
        ThemeAdapter themeAdapter = new ThemeAdapter(this);
        this.themesRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        this.themesRecycler.setItemAnimator(new DefaultItemAnimator());
        this.themesRecycler.setAdapter(themeAdapter);
        this.durationRecycler.setHasFixedSize(true);
        this.durationRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.durationRecycler.setAdapter(new DurationAdapter());
        // Needs at least one selected image; it shows the first one before any frame is generated.
        this.requestManager.load(this.app.selectedItems.get(0).imagePath).into(this.previewImage);
        this.startPlayback();
    }

}
