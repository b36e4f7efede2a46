/*
 * Robolectric tests for the editor screen, which previews the video while ImageCreatorService
 * renders frames on a background thread, and for the export it hands to the progress screen.
 * Robolectric only records service start and stop requests, so runServices replays them on one
 * ServiceController. waitUntil alternates looper time, service replay and real sleeps until a
 * condition holds. setUp resets the static render state in MyApplication and ImageCreatorService.
 * tearDown stops any render, destroys the service and restores the default locale. The tests check
 * the preset frames and music, presets, seconds per photo, overlay themes, borders, text,
 * stickers, added photos and the back dialog. The export tests inspect the finished MP4 with
 * ffprobe.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleImagesActivityTest.assertColor;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleImagesActivityTest.assertVideoColor;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleImagesActivityTest.idleFor;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleImagesActivityTest.row;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.bytes;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service.ImageCreatorService;

import data.ImageData;
import data.ShareItem;
import host.MediaStoreProvider;
import transition.TransitionPreset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MultipleActivityTest {

    /**
     * Holds the test photos and tracks; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open; each test works on this one screen.
     */
    private MultipleActivity activity;
    /** The service as Android runs it: one instance, started and stopped by the screens. */
    private ServiceController<ImageCreatorService> service;
    /**
     * Captured when the test instance is made, so tearDown can restore it after a test switches to
     * GERMANY.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        // Every media player reports an 8000 ms length and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // the preset's music copied to temp.mp3 (the bundled tracks are 8 s)
        ShadowMediaMetadataRetriever.addMetadata(new File(StorageFiles.tempAudioDir, "temp.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "8045");
        // Shared static state from an earlier test would change what gets rendered, so 2 s a
        // photo, Shine and no chosen music are set again.
        StickerManager.clear();
        MyApplication app = MyApplication.getInstance();
        app.secondsPerImage = 2.0F;
        app.selectedTheme = TransitionPreset.Shine;
        app.saveTheme(TransitionPreset.Shine.toString());
        app.setSelectedMusic(null);
        // Clears the completion flags that waitRendered and the export read, so a finished render
        // from an earlier test cannot satisfy them.
        ImageCreatorService.progressActivity = null;
        ImageCreatorService.isImageComplete = false;
        ImageCreatorService.imagesReady = false;
        MyApplication.stopCreation = false;
        MyApplication.pauseCreation = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Stops any render still running before the service is destroyed.
        MyApplication.stopCreation = true;
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void openRendersTheFramesAndPlaysThemAsTheyComeWithThePresetMusic() throws Exception {
        // Three photos give Shine two pairs: red to green, then green to blue.
        open(Color.RED, Color.GREEN, Color.BLUE);
        MyApplication app = MyApplication.getInstance();
        // Shine: two pairs of 30 frames, the first pair a cube turning bottom to top
        assertArrayEquals(new String[]{"IMG_000", "IMG_001"}, sorted(frames("Shine").list()));
        // Two pairs of 30 frames make 60 frames.
        assertEquals(60, app.videoImages.size());
        assertColor(Color.RED, frame("Shine", 0, 0), 200, 200);
        // The last frame of the first pair is the second photo, and the last frame of the second
        // pair is the third.
        assertColor(Color.GREEN, frame("Shine", 0, 29), 200, 200);
        assertColor(Color.BLUE, frame("Shine", 1, 29), 200, 200);
        // The preset's bundled track was copied to temp.mp3 and set as the music, but it does not
        // count as the user's pick.
        assertArrayEquals(bytes(activity.getResources().openRawResource(R.raw._1)),
                Files.readAllBytes(new File(StorageFiles.tempAudioDir, "temp.mp3").toPath()));
        assertEquals("temp", app.selectedMusic.title);
        assertFalse(app.isMusicSelected);

        // the preview shows rendered frames one a tick and the seek bar follows
        SeekBar seek = activity.findViewById(R.id.sbPlayTime);
        int before = seek.getProgress();
        waitUntil(() -> seek.getProgress() > before, 30);
        // Secondary progress marks the frames rendered: all 60.
        waitUntil(() -> seek.getSecondaryProgress() == 60, 30);
        ImageView preview = activity.findViewById(R.id.previewImageView1);
        // The preview shows frames at their 400-pixel rendered width.
        waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 400, 30);
        assertEquals(View.GONE, activity.findViewById(R.id.flLoader).getVisibility());

        // tapping the picture pauses and plays
        View clicker = activity.findViewById(R.id.video_clicker);
        // The first tap pauses: progress holds still for 500 ms of looper time, then a second tap
        // resumes it.
        clicker.performClick();
        idleFor(100);
        int paused = seek.getProgress();
        idleFor(500);
        assertEquals(paused, seek.getProgress());
        clicker.performClick();
        waitUntil(() -> seek.getProgress() != paused, 30);

        // a drag stops at what is rendered
        activity.onStartTrackingTouch(seek);
        seek.setProgress(seek.getMax());
        // The seek bar's max can be larger than the frames rendered so far; the drag clamps to the
        // 60 that exist.
        assertEquals(60, seek.getProgress());
        activity.onStopTrackingTouch(seek);
    }

    @Test
    public void theThirtySixPresetsAreListedAndOneChosenRendersItsEffectsWithItsMusic() throws Exception {
        open(Color.RED, Color.GREEN);
        RecyclerView presets = activity.findViewById(R.id.rvThemes);
        // One row per preset, in enum order, which lets the row be found by ordinal.
        assertEquals(36, presets.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = row(presets, TransitionPreset.CIRCLE_IN_SPD.ordinal());
        assertEquals("CIRCLE_IN_SPD", ((TextView) row.itemView.findViewById(R.id.tvThemeName)).getText().toString());
        // The listener is set before the click, so every player made for the new music is
        // recorded.
        ArrayList<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        row.itemView.findViewById(R.id.clickableView).performClick();
        // The loader shows while the new preset renders.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flLoader).getVisibility());
        renderedAgain();

        MyApplication app = MyApplication.getInstance();
        assertEquals("CIRCLE_IN_SPD", app.getSavedTheme());
        // Frames of the preset that was left are deleted.
        assertFalse(frames("Shine").exists());
        // Two photos make a single pair of 30 frames.
        assertEquals(30, app.videoImages.size());
        // the iris closes on the first photo
        Bitmap closing = frame("CIRCLE_IN_SPD", 0, 22);
        // Frame 22 has the first photo at the centre and the second photo at the corner.
        assertColor(Color.RED, closing, 200, 200);
        assertColor(Color.GREEN, closing, 2, 2);
        waitUntil(() -> {
            try {
                return Arrays.equals(bytes(activity.getResources().openRawResource(R.raw._5)),
                        Files.readAllBytes(new File(StorageFiles.tempAudioDir, "temp.mp3").toPath()));
            } catch (IOException e) {
                return false;
            }
        }, 30);
        // the players made for the new music, the one that reads its length included, are all
        // freed but the one playing
        waitUntil(() -> players.size() >= 3 && players.subList(0, players.size() - 1).stream()
                .allMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.END), 30);
    }

    @Test
    public void secondsPerPhotoRendersAgain() throws Exception {
        open(Color.RED, Color.GREEN);
        MyApplication app = MyApplication.getInstance();
        activity.findViewById(R.id.ibAddDuration).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvDuration).getVisibility());
        // Row 4 of the duration list sets 3 s a photo and clears the frames at once, before the
        // render starts again.
        row(activity.findViewById(R.id.rvDuration), 4).itemView.findViewById(R.id.text1_chechk).performClick();
        assertEquals(3.0F, app.secondsPerImage, 0.0F);
        assertTrue(app.videoImages.isEmpty());
        renderedAgain();
        assertEquals(30, app.videoImages.size());
        TextView end = activity.findViewById(R.id.tvEndTime);
        // Two photos at 3 s each end at 00:06.
        waitUntil(() -> end.getText().toString().equals("00:06"), 30);
    }

    @Test
    public void overlayThemesBordersMusicTextAndStickers() throws Exception {
        open(Color.RED, Color.GREEN);
        // the bundled overlay theme is unpacked before the tiles are made
        LinearLayout tiles = activity.findViewById(R.id.effectLayout);
        // Only the bundled theme has a tile before any store pick.
        assertEquals(1, tiles.getChildCount());
        // the animator decodes its frames on its own thread
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.ivOverlay)).getDrawable() != null, 10);
        File themes = new File(FilePaths.getThemeZipDirectory(activity));
        File hearts = new File(themes, "Hearts");
        // A theme folder with a thumbnail and two frames, as the store result below names it.
        for (String name : new String[]{"thumb.png", "d1.png", "d2.png"}) {
            PhotoTestSupport.photo(hearts, name, 40, 40, Color.MAGENTA, 0);
        }
        activity.findViewById(R.id.ll_ivoverlay_click).performClick();
        activity.findViewById(R.id.imgStore).performClick();
        // Request 100 is the theme store's result; it adds a tile for the new folder.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "Hearts"));
        assertEquals(2, tiles.getChildCount());
        // Tiles follow the order listFiles gives for the theme folder, so the Hearts tile is found
        // at that index.
        tiles.getChildAt(Arrays.asList(themes.listFiles()).indexOf(hearts)).findViewById(R.id.effectItem).performClick();
        assertEquals("Hearts", MyApplication.currentTheme);

        // borders: row 0 is none
        activity.findViewById(R.id.ll_iveditview_click).performClick();
        activity.findViewById(R.id.ll_ivFramerecycle_click).performClick();
        ImageView border = activity.findViewById(R.id.mIvFrame);
        // Row 2 gives a 400-pixel border, and row 0 leaves the border view with no bitmap.
        clickRow(activity.findViewById(R.id.recyclerFrameEffect), 2);
        assertEquals(400, ((BitmapDrawable) border.getDrawable()).getBitmap().getWidth());
        clickRow(activity.findViewById(R.id.recyclerFrameEffect), 0);
        assertNull(((BitmapDrawable) border.getDrawable()).getBitmap());

        // music: back from the picker keeps the preset's track, a pick is taken; each new player
        // frees the one it replaces
        ArrayList<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity.findViewById(R.id.ll_ibAddMusic_click).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Request 101 is the music picker.
        assertEquals(101, picker.requestCode);
        // A false result keeps the preset's track; a true result marks the chosen track as picked.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", false));
        assertFalse(MyApplication.getInstance().isMusicSelected);
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertTrue(MyApplication.getInstance().isMusicSelected);
        // The first player was released when the chosen track replaced it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // text and stickers go on the captured layer
        FrameLayout layer = activity.findViewById(R.id.llContainer);
        activity.findViewById(R.id.ibAddText).performClick();
        // Request 5555 is the text screen. Its result reads the static textBitmap, so the bitmap
        // is set before the result is delivered.
        assertEquals(5555, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        TextActivity.textBitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        activity.onActivityResult(5555, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.ibAddStrickers).performClick();
        RecyclerView grid = activity.findViewById(R.id.rvselect_strickers);
        clickRow(grid, 0);
        // The text and the sticker are the two views on the layer, and StickerManager holds both.
        assertEquals(2, layer.getChildCount());
        assertEquals(2, StickerManager.stickers.size());

        // a pack from the sticker store, then the bundled pack again from its row
        File stickers = new File(FilePaths.getStickerDirectory(activity));
        // The WarmShapes folder has two files, but the sticker grid below shows one item.
        PhotoTestSupport.photo(new File(stickers, "WarmShapes"), "thumb.png", 20, 20, Color.YELLOW, 0);
        PhotoTestSupport.photo(new File(stickers, "WarmShapes"), "sun.png", 20, 20, Color.YELLOW, 0);
        activity.findViewById(R.id.stickerMore).performClick();
        // Request 444 is the sticker store's result and switches the grid to the named pack.
        activity.onActivityResult(444, Activity.RESULT_OK, new Intent().putExtra("result", "WarmShapes"));
        assertEquals("WarmShapes", MultipleActivity.stickerFolder);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Category rows follow listFiles order for the sticker folder, so the bundled pack is
        // found at its index.
        int bundled = Arrays.asList(stickers.listFiles()).indexOf(new File(stickers, "stiker"));
        clickRow(activity.stickerCategoryRecycler, bundled);
        assertEquals("stiker", MultipleActivity.stickerFolder);
    }

    @Test
    public void photosAddedInTheGalleryRenderAgain() throws Exception {
        open(Color.RED, Color.GREEN);
        activity.findViewById(R.id.llAddPhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery is told it was opened from the editor, and the render pauses while it is
        // open.
        assertTrue(gallery.intent.getBooleanExtra("onActivity", false));
        assertTrue(MyApplication.pauseCreation);

        // Stands for the photo the gallery adds to selectedItems before it returns.
        MyApplication.getInstance().selectedItems.add(image(Color.BLUE, 2));
        activity.onActivityResult(4444, Activity.RESULT_OK, new Intent());
        renderedAgain();
        // Three photos give two pairs again, and the last frame of the second pair is the added
        // blue photo.
        assertEquals(60, MyApplication.getInstance().videoImages.size());
        assertColor(Color.BLUE, frame("Shine", 1, 29), 200, 200);
    }

    /**
     * Five files as the end title leaves them (start title, three photos, end title), exported
     * with Shine at 2.5 s a photo on a comma locale: the export waits for the frames, then the
     * video is 12.5 s, starts on the start title and has one video and one audio stream.
     */
    @Test
    public void titlesAndThreePhotosExportToAnMp4ThatStartsOnTheStartTitle() throws Exception {
        // Restored by tearDown.
        Locale.setDefault(Locale.GERMANY);
        open(Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        activity.findViewById(R.id.ibAddDuration).performClick();
        // Row 3 of the duration list sets 2.5 s a photo, so five files make 12.5 s.
        row(activity.findViewById(R.id.rvDuration), 3).itemView.findViewById(R.id.text1_chechk).performClick();
        // Lets the 1 s restart delay pass, then hands the restart to the service.
        idleFor(1100);
        runServices();
        // an earlier, longer export left frames behind
        File newTemp = new File(StorageFiles.appDir, "new_temp");
        // A high-numbered frame from an earlier export.
        PhotoTestSupport.photo(newTemp, "img500.jpg", 400, 400, Color.BLACK, 0);
        // Gives the window a 480 by 800 size so its views have dimensions when Next runs.
        layout();
        activity.findViewById(R.id.iv_next_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The export starts before the preview frames are all ready and waits for them.
        assertFalse(ImageCreatorService.imagesReady);

        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, next).setup().get();
        // Back is ignored while the export runs.
        progress.onBackPressed();
        assertFalse(progress.isFinishing());
        Intent[] preview = new Intent[1];
        // Waits up to 600 s on the looper's clock; the array lets the lambda keep the intent it
        // found.
        waitUntil(() -> (preview[0] = shadowOf(progress).getNextStartedActivity()) != null, 600);
        assertEquals(PreviewVideoActivity.class.getName(), preview[0].getComponent().getClassName());
        File video = new File(preview[0].getStringExtra("filepath"));
        assertEquals(StorageFiles.dcimAppDir, video.getParentFile());
        // 12.5 s at 9.6 frames a second is 120, so the folder holds the export's own frames and
        // not the leftover img500.jpg.
        assertEquals(120, newTemp.list().length);
        // ffprobe prints the two stream types, then the format duration, one per line.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", video.getAbsolutePath());
        assertEquals(Arrays.asList("video", "audio"), Arrays.asList(streams.trim().split("\n")).subList(0, 2));
        // Double.parseDouble reads a dot whatever the default locale, so the German locale affects
        // only the app code.
        double seconds = Double.parseDouble(streams.trim().split("\n")[2]);
        assertTrue("length " + seconds, Math.abs(seconds - 12.5) < 0.3);
        // The first frame is the yellow start title.
        assertVideoColor(Color.YELLOW, video, 0.0);
        // frames 59 and 60 (of 9.6 a second) are the second photo itself
        assertVideoColor(Color.GREEN, video, 6.3);
        // the export ends by clearing the session
        waitUntil(() -> MyApplication.getInstance().selectedItems.isEmpty(), 30);
        // Gives the export's thread a moment to finish after the session is cleared, before
        // tearDown runs.
        Thread.sleep(200);
    }

    @Test
    public void aTrackThePlayerCannotOpenLeavesThePreviewPlayingWithoutMusic() throws Exception {
        open(Color.RED, Color.GREEN);
        ShareItem track = track("broken.mp3", new byte[]{1, 2, 3});
        // The player fails to open this track's data source with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(track.path)), new IOException("unsupported"));
        MyApplication.getInstance().setSelectedMusic(track);
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", true));
        SeekBar seek = activity.findViewById(R.id.sbPlayTime);
        int before = seek.getProgress();
        // The preview keeps advancing without music.
        waitUntil(() -> seek.getProgress() != before, 30);
    }

    @Test
    public void aTrackWithASpaceInItsPathIsExportedWithTheVideo() throws Exception {
        open(Color.RED, Color.GREEN);
        MyApplication.getInstance().setSelectedMusic(track("my song.mp3", bytes(activity.getResources().openRawResource(R.raw._1))));
        ProgressActivity progress = export();
        waitUntil(() -> !MyApplication.isProcessing, 120);
        Intent[] preview = new Intent[1];
        // Stops calling getNextStartedActivity once it has found an intent.
        waitUntil(() -> preview[0] != null || (preview[0] = shadowOf(progress).getNextStartedActivity()) != null, 10);
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                preview[0].getStringExtra("filepath"));
        // Both streams are present, so the track was read despite the space in its path.
        assertEquals("video\naudio", streams.trim());
        waitUntil(() -> MyApplication.getInstance().selectedItems.isEmpty(), 30);
    }

    @Test
    public void afterAFailedExportBackLeavesTheProgressScreen() throws Exception {
        open(Color.RED, Color.GREEN);
        // a file ffmpeg cannot read as music
        MyApplication.getInstance().setSelectedMusic(track("notes.mp3", new byte[]{1, 2, 3}));
        ProgressActivity progress = export();
        waitUntil(() -> !MyApplication.isProcessing, 120);
        // Unlike the Back during a running export, this Back, after a failed export has ended,
        // closes the progress screen.
        progress.onBackPressed();
        assertTrue(progress.isFinishing());
    }

    @Test
    public void backAsksAndYesStopsTheRender() throws Exception {
        open(Color.RED, Color.GREEN);
        // Adds a text layer, which the confirmed Back must discard.
        TextActivity.textBitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        activity.onActivityResult(5555, Activity.RESULT_OK, new Intent());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.stopCreation);
        assertTrue(StickerManager.stickers.isEmpty());
        runServices();
        // Replaying the screen's stop request destroyed the service and cleared the field.
        assertNull(service);
    }

    /**
     * Fills selectedItems with one photo per colour, in argument order, then opens the screen and
     * waits for the first full render.
     */
    private void open(int... colors) throws Exception {
        ArrayList<ImageData> items = MyApplication.getInstance().selectedItems;
        items.clear();
        for (int i = 0; i < colors.length; i++) {
            items.add(image(colors[i], i));
        }
        // setup() creates, starts and resumes the screen, which asks for the render service.
        activity = Robolectric.buildActivity(MultipleActivity.class).setup().get();
        waitRendered();
    }

    /** A file of the given bytes set as the chosen music, its length given as 8 s. */
    private ShareItem track(String name, byte[] data) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        ShareItem track = new ShareItem();
        track.path = file.getAbsolutePath();
        track.title = name;
        track.durationMs = 8045;
        return track;
    }

    /** Next, then the progress screen it opens. */
    private ProgressActivity export() {
        // Sizes the window before Next, as the export test does.
        layout();
        activity.findViewById(R.id.iv_next_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProgressActivity.class, next).setup().get();
    }

    private ImageData image(int color, int index) throws IOException {
        ImageData image = new ImageData();
        // A 60 by 40 photo named by index, so each photo in a test gets its own file.
        image.imagePath = PhotoTestSupport.photo(tmp.getRoot(), "photo" + index + ".jpg", 60, 40, color, 0)
                .getAbsolutePath();
        return image;
    }

    /** Starts and stops the service as Android does when the screens ask for it. */
    private void runServices() {
        // Stop requests are replayed before start requests, so a stop then start in one pass
        // leaves a fresh service.
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        while (shadow.getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        Intent started;
        while ((started = shadow.getNextStartedService()) != null) {
            if (service == null) {
                // Android keeps one instance, so the service is created only on the first start
                // and later starts reuse it.
                service = Robolectric.buildService(ImageCreatorService.class, started).create();
            }
            // Each recorded start intent becomes its own start command.
            service.withIntent(started).startCommand(0, 1);
        }
    }

    /** After a change the screen restarts the render 1 s later. */
    private void renderedAgain() throws InterruptedException {
        // 1100 ms of looper time covers the 1 s delay before the render restarts.
        idleFor(1100);
        runServices();
        waitRendered();
    }

    private void waitRendered() throws InterruptedException {
        waitUntil(() -> ImageCreatorService.isImageComplete, 300);
    }

    /**
     * Runs the main looper and the service until done holds (at most seconds on the looper's clock).
     */
    private void waitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        boolean held;
        // Each round runs 50 ms of looper time, replays services, and sleeps 20 ms of real time so
        // the render thread can progress. 30 seconds means at most 600 rounds.
        for (int i = 0; !(held = done.getAsBoolean()) && i < seconds * 20; i++) {
            idleFor(50);
            runServices();
            Thread.sleep(20);
        }
        // Fails if the condition still does not hold after the last round.
        assertTrue(held);
    }

    private void layout() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        // Runs the work the click posted before the caller checks its effect.
        idleFor(10);
    }

    private static File frames(String preset) {
        return new File(StorageFiles.tempDir, preset);
    }

    private static Bitmap frame(String preset, int pair, int index) {
        // Preset Shine, pair 1, index 29 reads Shine/IMG_001/img029.jpg; Locale.ENGLISH keeps the
        // names the same under any default locale.
        return BitmapFactory.decodeFile(new File(new File(frames(preset), String.format(Locale.ENGLISH, "IMG_%03d", pair)),
                String.format(Locale.ENGLISH, "img%03d.jpg", index)).getPath());
    }

    private static String[] sorted(String[] names) {
        // list() gives no order, so names are sorted in place before comparison.
        Arrays.sort(names);
        return names;
    }
}
