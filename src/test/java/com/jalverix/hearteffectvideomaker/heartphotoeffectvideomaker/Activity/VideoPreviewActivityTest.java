/*
 * Tests the video editing screen from end to end with real media made by ffmpeg. A grey clip with
 * a green left edge and a 1000 Hz tone is put in the camera folder. It is picked through the
 * option chooser, and the screen is shown once its 400x400 square copy is ready. Robolectric's
 * players and video view play nothing, so every created player is recorded, each player is told
 * the clip's length through videoMs, and prepareVideo stands in for the video view opening its
 * file. Exports are checked with ffprobe for streams and length, with firstFrame for pixels and
 * with hertz for whose sound was kept.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.assertNear;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.framesShown;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.last;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.nextForResult;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.run;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import data.ShareItem;
import host.MediaStoreProvider;

/**
 * Robolectric test class; the ffmpeg and ffprobe runs below need both tools on the path.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /** The test video: grey, with a green stripe down its left edge, and a 1000 Hz tone. */
    static final int GREY = Color.rgb(128, 128, 128);
    /**
     * Tone of the test clip's own sound, told apart from MUSIC_HZ when the sound of an export is
     * measured.
     */
    static final int VIDEO_HZ = 1000;
    /**
     * Tone used for the picked music track.
     */
    static final int MUSIC_HZ = 440;
    /**
     * Expected colour of the hearts, both the sticker and the Hearts theme, in exported frames.
     */
    static final int HEART_RED = Color.rgb(229, 57, 53);

    private Context context;
    private MyApplication app;
    /**
     * Length in milliseconds that the media-info provider reports for any player; set by video and
     * cleared in one test to stand for a video without a duration.
     */
    private int videoMs;
    /**
     * Every MediaPlayer created during a test, in creation order, so last(players) is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        app = MyApplication.getInstance();
        // Stickers are kept in a static list and would otherwise carry over from earlier tests.
        StickerManager.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // open looks the clip up in MediaStore by its file path, and needs this provider
        // registered to find it.
        MediaStoreProvider.register();
        // Robolectric's players read no files: each is told the length of the video under test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        // Records every player, including those the screen makes for the video and for music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Marks the network as connected Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    /** A video in the phone's camera folder, made with ffmpeg. */
    private File video(int seconds, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File out = new File(dir, "clip.mp4");
        // Grey frames of the given size at 25 fps, with a green box a tenth of the width wide down
        // the left edge, e.g. 16 px for a 160-wide clip. The sine input adds the tone, and
        // -shortest ends the file with the shorter input.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=" + width + "x" + height + ":d=" + seconds
                        + ":r=25,drawbox=x=0:y=0:w=" + width / 10 + ":h=" + height + ":color=green:t=fill",
                "-f", "lavfi", "-i", "sine=frequency=" + VIDEO_HZ + ":duration=" + seconds,
                "-shortest", "-pix_fmt", "yuv420p", out.getAbsolutePath());
        // Must be set after the file exists and before open, because both the metadata added in
        // open and each player's length read it.
        videoMs = seconds * 1000;
        return out;
    }

    /** The option chooser's video button, the video picked from the gallery, then this screen. */
    private VideoPreviewActivity open(File video) throws Exception {
        ChooseOptionActivity chooser = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();
        // The video button asks the gallery for a video with startActivityForResult; the request
        // is read back to answer it.
        chooser.findViewById(R.id.videoRL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        Uri picked;
        try (Cursor cursor = chooser.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{video.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            picked = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        // The shadow retriever has no real decoder, so the duration the chooser reads for this Uri
        // is given here.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(chooser, picked),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(videoMs));
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After the result the chooser starts the preview screen; that intent is used to build it
        // with setup and visible.
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().visible().get();
    }

    /** Waits for the square copy, then lets the video view's player prepare it. */
    private VideoPreviewActivity ready(VideoPreviewActivity activity) throws Exception {
        // The dialog showing at this point is the one up while the square copy is made; the copy
        // is ready when it closes.
        Dialog fixing = ShadowDialog.getLatestDialog();
        waitUntil(() -> !fixing.isShowing());
        File copy = new File(shadowOf((VideoView) activity.findViewById(R.id.viFootage)).getVideoPath());
        // Registers the copy's real length, measured by ffprobe and rounded to milliseconds, for
        // any retriever reading it.
        ShadowMediaMetadataRetriever.addMetadata(copy.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(SingleEffectActivityTest.seconds(copy) * 1000)));
        prepareVideo(activity);
        return activity;
    }

    /** What the platform's video view does when it (re)opens its video: a player, prepared, to its listener. */
    private static MediaPlayer prepareVideo(Activity activity) throws Exception {
        ShadowVideoView view = shadowOf((VideoView) activity.findViewById(R.id.viFootage));
        // A player on the view's current path, prepared at once; its length comes from videoMs
        // through the provider set in setUp.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(view.getVideoPath());
        player.prepare();
        // Hands the prepared player to the screen's listener, which is where the screen sets
        // looping and volume.
        view.getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** What the music picker leaves: the cut track as the chosen music, and its answer. */
    private ShareItem pickMusic(Activity activity, File track, boolean result) {
        // The music button must open the music picker with request code 101.
        activity.findViewById(R.id.ll_ibAddMusic).performClick();
        ShadowActivity.IntentForResult picker = nextForResult(activity);
        assertEquals(audio_activity_tab.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);
        ShareItem item = new ShareItem();
        item.path = track.getAbsolutePath();
        item.title = "picked";
        // true stands for a track chosen in the picker, which leaves it in the app as the selected
        // music; false stands for leaving with back, which leaves nothing.
        if (result) {
            app.setSelectedMusic(item);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return item;
    }

    private static File tone(File file, int hertz, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // ffmpeg picks the output format from the file's extension, so .mp3 and .ogg give
        // different encodings.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + hertz + ":duration=" + seconds,
                file.getAbsolutePath());
        return file;
    }

    /** The main frequency of a file's sound, from its zero crossings (0.2 s to 0.7 s). */
    static double hertz(File media) throws Exception {
        // Decodes 0.5 s starting at 0.2 s into mono, 8000 Hz, signed 16-bit little-endian PCM, so
        // each two bytes make one sample.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "0.2", "-t", "0.5", "-i",
                media.getAbsolutePath(), "-ac", "1", "-ar", "8000", "-f", "s16le", "-").start();
        byte[] pcm = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        int crossings = 0;
        short previous = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Low byte first; masking it with 0xff keeps its sign bit from spreading into the high
            // byte.
            short sample = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff));
            if ((sample < 0) != (previous < 0)) {
                crossings++;
            }
            previous = sample;
        }
        // Each cycle crosses zero twice. For 0.5 s of a 1000 Hz tone: 8000 bytes make 4000
        // samples, 0.5 s, and about 1000 crossings, so 1000 / 2 / 0.5 = 1000 Hz.
        return crossings / 2.0 / (pcm.length / 2 / 8000.0);
    }

    /** Clicks Export and waits for the screen it opens (the preview) or for the progress to close. */
    private static Intent export(Activity activity) throws InterruptedException {
        // Relayout gives the views a size before they are drawn into the export.
        SingleEffectActivityTest.relayout(activity);
        // Clears launches recorded earlier so that only one caused by this click can end the wait.
        shadowOf(activity).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.iv_next).performClick();
        // && binds tighter than ||, so the wait ends on a started activity, or on a new dialog
        // that has closed (for example after a failure). A dialog already latest before the click
        // does not count.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // Null when export ends with no screen started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String streams(File video) throws Exception {
        // One CSV line per stream, codec type then width and height; the tests expect audio
        // streams to print only their type.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0",
                video.getAbsolutePath());
    }

    private static Bitmap firstFrame(File video) throws Exception {
        // Writes the first frame as a PNG next to the video and decodes it for pixel checks.
        File png = new File(video.getParentFile(), video.getName() + ".png");
        run("ffmpeg", "-y", "-v", "error", "-i", video.getAbsolutePath(), "-frames:v", "1", png.getAbsolutePath());
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    /** The store's Hearts theme, downloaded and unzipped as EffectAdapter does. */
    private void downloadHearts() throws Exception {
        File download = new File(context.getCacheDir(), "Hearts");
        // The zip is read from the store stub's content folder, relative to the working directory
        // of the test run.
        Files.copy(new File("stubs/host/content/Get_Theme/Hearts.zip").toPath(), download.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        FileZipUtils.unzipWithRename(download.getAbsolutePath(), context.getFilesDir() + "/Theme_Zip/Hearts/");
    }

    private void chooseHeartsFromTheStore(Activity activity) throws Exception {
        // More effects opens the effect store with request code 100; the theme is unpacked before
        // the result is handed back, so the screen finds its files.
        activity.findViewById(R.id.llMoreEffect).performClick();
        ShadowActivity.IntentForResult store = nextForResult(activity);
        assertEquals(EffectStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(100, store.requestCode);
        downloadHearts();
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "HEARTS"));
    }

    @Test
    public void openMakesASquareCopyWhileBackWaitsThenPlaysItLoopedWithTheTheme() throws Exception {
        // Clip of 3 s at 160x120, so the screen must crop it to a square as well as scale it.
        VideoPreviewActivity activity = open(video(3, 160, 120));
        Dialog fixing = ShadowDialog.getLatestDialog();
        assertTrue(fixing.isShowing());
        // Back while the copy is being made must not close the dialog.
        fixing.onBackPressed();
        assertTrue(fixing.isShowing());
        ready(activity);

        VideoView view = activity.findViewById(R.id.viFootage);
        File copy = new File(shadowOf(view).getVideoPath());
        assertEquals(new File(StorageFiles.appDir, ".Tempvideos"), copy.getParentFile());
        // The copy is 400x400 and keeps an audio stream, and that stream is still the clip's own
        // tone.
        assertEquals("video,400,400\naudio", streams(copy));
        assertEquals(VIDEO_HZ, hertz(copy), VIDEO_HZ / 10.0);
        // the picture is scaled to the square's height: the green edge of the 4:3 video is cut off
        assertNear(GREY, firstFrame(copy).getPixel(10, 200));
        // The video view is playing, its player loops, and more than one frame in 500 ms shows the
        // theme animating over the video.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(last(players).isLooping());
        assertTrue(framesShown(activity, 500).size() > 1);

        View preview = activity.findViewById(R.id.effectPreviewLayout);
        preview.performClick();
        // Tapping the preview pauses both the video and the theme, so only one distinct frame
        // appears; a second tap restarts both.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        assertEquals(1, framesShown(activity, 500).size());
        preview.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(framesShown(activity, 500).size() > 1);
    }

    @Test
    public void themesAnimateEveryFrameTheStoreThemeIsChosenAndFramesGoOverTheVideo() throws Exception {
        // A local theme, Colors, whose frames d1 to d3 are solid red, green and blue, beside a
        // grey thumbnail.
        File colors = new File(context.getFilesDir(), "Theme_Zip/Colors");
        colors.mkdirs();
        SingleEffectActivityTest.write(SingleEffectActivityTest.solid(Color.GRAY), new File(colors, "thumb.png"));
        int[] frames = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < frames.length; i++) {
            SingleEffectActivityTest.write(SingleEffectActivityTest.solid(frames[i]), new File(colors, "d" + (i + 1) + ".png"));
        }
        VideoPreviewActivity activity = ready(open(video(2, 160, 120)));
        ViewGroup strip = activity.findViewById(R.id.effectLayout);
        // Two themes in the strip before the store theme is added.
        assertEquals(2, strip.getChildCount());

        // Theme positions are not fixed, so items are clicked in turn until Colors is the current
        // theme.
        for (int i = 0; !"Colors".equals(MyApplication.currentTheme); i++) {
            SingleEffectActivityTest.themeItem(activity, i).performClick();
        }
        // The first 200 ms of frames are dropped so the switch from the previous theme has
        // settled.
        framesShown(activity, 200);
        Set<Integer> shown = new HashSet<>();
        for (Bitmap frame : framesShown(activity, 800)) {
            shown.add(frame.getPixel(20, 20));
        }
        // 800 ms of frames must show each of the three colours and no other at pixel (20, 20).
        assertEquals(Set.of(Color.RED, Color.GREEN, Color.BLUE), shown);

        chooseHeartsFromTheStore(activity);
        // The store theme adds one entry to the strip, and its animation shows four distinct heart
        // positions.
        assertEquals(3, strip.getChildCount());
        framesShown(activity, 200);
        Set<Integer> hearts = new HashSet<>();
        for (Bitmap frame : framesShown(activity, 800)) {
            hearts.add(SingleEffectActivityTest.heartAt(frame));
        }
        assertEquals(4, hearts.size());

        activity.findViewById(R.id.ll_frame_click).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        RecyclerView borders = activity.findViewById(R.id.recyclerFrameEffect);
        // One row more than the Border assets; row 0 has no frame and clears the frame image.
        assertEquals(1 + context.getAssets().list("Border").length, borders.getAdapter().getItemCount());
        ImageView frame = activity.findViewById(R.id.mIvFrame);
        EditPhotoActivityTest.itemAt(activity, borders, SingleEffectActivityTest.BLUE_FRAME_ROW).performClick();
        Bitmap border = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The border is drawn at the video's width, and at pixel (5, 200), on its left edge, it is
        // blue.
        assertEquals(MyApplication.videoWidth, border.getWidth());
        assertEquals(SingleEffectActivityTest.BLUE, border.getPixel(5, 200));
        EditPhotoActivityTest.itemAt(activity, borders, 0).performClick();
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void stickersTextAndTheStickerStorePackGoOverTheVideo() throws Exception {
        VideoPreviewActivity activity = ready(open(video(2, 160, 120)));
        FrameLayout container = activity.findViewById(R.id.llContainer);

        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerLayout).getVisibility());
        // Only the bundled pack, named stiker, is in the grid before any store pack exists.
        assertEquals(Set.of("stiker"), EditPhotoActivityTest.gridFolders(activity));
        EditPhotoActivityTest.stickerItem(activity, "1.png").performClick();
        assertEquals(1, container.getChildCount());
        // The sticker's view in the container is the same one StickerManager keeps, so both count
        // the same stickers.
        assertSame(container.getChildAt(0), StickerManager.stickers.get(0).view);

        SingleEffectActivityTest.stickerStorePackThenTheBundledOne(activity);

        // TextActivity never runs here, so its static result bitmap is set beforehand to stand in
        // for typed text.
        TextActivity.textBitmap = SingleEffectActivityTest.solid(Color.RED);
        activity.findViewById(R.id.ll_text_click).performClick();
        ShadowActivity.IntentForResult text = nextForResult(activity);
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());
        assertEquals(5555, text.requestCode);
        // Code 5555 with a null intent is enough; the text comes from textBitmap and is added as
        // one more sticker.
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, null);
        assertEquals(2, container.getChildCount());
        assertEquals(2, StickerManager.stickers.size());
    }

    @Test
    public void pickedMusicPlaysInsteadOfTheVideosSoundOneTrackAtATime() throws Exception {
        VideoPreviewActivity activity = ready(open(video(2, 160, 120)));
        // A 3 s, 440 Hz track stored as temp.mp3 in the temp audio folder.
        File track = tone(new File(StorageFiles.tempAudioDir, "temp.mp3"), MUSIC_HZ, 3);

        pickMusic(activity, track, true);
        assertTrue(app.isMusicSelected);
        MediaPlayer first = last(players);
        // Choosing music starts a new player on that track at once.
        assertEquals(DataSource.toDataSource(track.getAbsolutePath()), shadowOf(first).getDataSource());
        assertTrue(first.isPlaying());
        // back on this screen the video view reopens its video: silent now, and still looping
        MediaPlayer video = prepareVideo(activity);
        // Once music is chosen, the reopened video plays at volume 0 and keeps looping.
        assertEquals(0f, shadowOf(video).getLeftVolume(), 0f);
        assertTrue(video.isLooping());

        // the picker closed with back: the track plays on, alone
        int count = players.size();
        // Leaving the picker with back must not create a player or stop the current track.
        pickMusic(activity, track, false);
        assertEquals(count, players.size());
        assertTrue(first.isPlaying());

        pickMusic(activity, track, true);
        MediaPlayer second = last(players);
        assertTrue(second != first && second.isPlaying());
        // Choosing again replaces the player; the old one reaches END, so only one track plays at
        // a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void fiveSecondVideoWithThemeStickerAndNewMusicExportsASquareMp4WithTheMusic() throws Exception {
        // 5 s at 320x240 with 6 s of music, so the export's length must follow the video and not
        // the music.
        VideoPreviewActivity activity = ready(open(video(5, 320, 240)));
        chooseHeartsFromTheStore(activity);
        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        EditPhotoActivityTest.stickerItem(activity, "1.png").performClick();
        pickMusic(activity, tone(new File(StorageFiles.tempAudioDir, "temp.mp3"), MUSIC_HZ, 6), true);
        // Returning from the picker reopens the video, as the platform's view would.
        prepareVideo(activity);

        Intent preview = export(activity);
        assertNotNull(preview);
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // The default passed here is true, so false means the screen set the extra itself.
        assertFalse(preview.getBooleanExtra("backpressed", true));
        File video = new File(preview.getStringExtra("filepath"));
        assertEquals(StorageFiles.dcimAppDir, video.getParentFile());
        assertEquals("video,400,400\naudio", streams(video));
        // Within 0.3 s of the video's 5 s, with the music's 440 Hz in place of the clip's tone.
        assertEquals(5.0, SingleEffectActivityTest.seconds(video), 0.3);
        assertEquals(MUSIC_HZ, hertz(video), MUSIC_HZ / 10.0);

        Bitmap frame = firstFrame(video);
        // the square copy (the 4:3 picture's green edge cut off), not the picked file stretched
        assertNear(GREY, frame.getPixel(30, 330));
        // the sticker in the middle and the theme's first frame, its heart on the left
        assertNear(HEART_RED, frame.getPixel(200, 200));
        assertNear(HEART_RED, frame.getPixel(66, 200));
        // Right of centre, at x = 300, neither the sticker nor the theme's heart covers the grey
        // video.
        assertNear(GREY, frame.getPixel(300, 200));
    }

    @Test
    public void aVideoOfUnknownLengthIsStillMadeSquareAndExported() throws Exception {
        File clip = video(2, 160, 120);
        // the chooser passes 0 for a video without duration metadata
        videoMs = 0;
        VideoPreviewActivity activity = ready(open(clip));

        assertEquals("video,400,400\naudio", streams(new File(export(activity).getStringExtra("filepath"))));
    }

    @Test
    public void withoutNewMusicAnEarlierSlideshowsTrackIsLeftOutAndTheVideoKeepsItsSound() throws Exception {
        VideoPreviewActivity activity = open(video(2, 160, 120));
        // a track left in the app's state (a photo slideshow's default music), never picked here
        ShareItem earlier = new ShareItem();
        earlier.path = tone(new File(StorageFiles.tempAudioDir, "temp.mp3"), MUSIC_HZ, 3).getAbsolutePath();
        // Set before ready, as if left over from a slideshow; nothing is picked on this screen.
        app.setSelectedMusic(earlier);
        ready(activity);

        File video = new File(export(activity).getStringExtra("filepath"));
        assertEquals("video,400,400\naudio", streams(video));
        // The export keeps the clip's 1000 Hz tone, so the leftover track was not mixed in.
        assertEquals(VIDEO_HZ, hertz(video), VIDEO_HZ / 10.0);
    }

    @Test
    public void oggMusicIsConvertedToMp3BesideItThenExported() throws Exception {
        VideoPreviewActivity activity = ready(open(video(2, 160, 120)));
        // A .ogg file in app storage, made by ffmpeg from its extension.
        File ogg = tone(new File(context.getFilesDir(), "music/song.ogg"), MUSIC_HZ, 3);
        pickMusic(activity, ogg, true);

        Intent preview = export(activity);
        assertNotNull(preview);
        File mp3 = new File(ogg.getParentFile(), "song.mp3");
        // After export the selected music points at the converted mp3 beside the ogg, and ffprobe
        // confirms its codec.
        assertEquals(mp3.getAbsolutePath(), app.selectedMusic.path);
        assertEquals("mp3", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0",
                mp3.getAbsolutePath()));
        assertEquals(MUSIC_HZ, hertz(new File(preview.getStringExtra("filepath"))), MUSIC_HZ / 10.0);
    }
}
