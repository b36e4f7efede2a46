/*
 * Robolectric tests of SingleEffectActivity, the screen that shows an edited photo under an
 * animated theme overlay with music and exports it as an mp4. setUp resets the stickers, makes
 * every shadow MediaPlayer report a 4000 ms track and records it in players, reports a connected
 * Wi-Fi network and writes a PHOTO-coloured square photo. open returns only once the newest player
 * is playing. Animation is sampled by stepping both the looper clock and the wall clock in 10 ms
 * ticks. Export tests run the real ffmpeg and ffprobe as processes through run, then check the
 * streams, length and pixels of the output.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SingleEffectActivityTest {
    /**
     * The colour of the test photo, checked on screen and in the exported video's first frame.
     */
    static final int PHOTO = Color.rgb(100, 150, 200);
    /** Border/border_2.png: a blue edge 24 px wide on 400 px. */
    static final int BLUE_FRAME_ROW = 3;
    /**
     * The colour of that frame's edge; both sample points, x=5 on screen and x=8 in the export,
     * lie inside its 24 px width.
     */
    static final int BLUE = Color.rgb(30, 90, 200);
    /**
     * The length every shadow player reports; it shows up as selectedMusic.durationMs after
     * opening.
     */
    static final int MUSIC_MS = 4000;

    private Context context;
    private MyApplication app;
    private File photo;
    /**
     * Every MediaPlayer created during a test, in creation order; the last one is the player
     * currently in use.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        app = MyApplication.getInstance();
        StickerManager.clear();
        // MediaInfo takes a duration and a preparation delay, so every source lasts 4000 ms and
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MUSIC_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the phone's DCIM folder, which the app's export folder goes in
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        photo = new File(context.getFilesDir(), "edited.png");
        Bitmap bitmap = Bitmap.createBitmap(MyApplication.outputSize, MyApplication.outputSize, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private SingleEffectActivity open(Intent intent) throws InterruptedException {
        SingleEffectActivity activity = Robolectric.buildActivity(SingleEffectActivity.class, intent).setup().visible().get();
        // The isEmpty check comes first so that last is never called on an empty list; waitUntil
        // fails the test after 20 s.
        waitUntil(() -> !players.isEmpty() && last(players).isPlaying());
        return activity;
    }

    private SingleEffectActivity open() throws InterruptedException {
        return open(new Intent(context, SingleEffectActivity.class).putExtra("processedImagePath", photo.getAbsolutePath()));
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Runs the main looper, letting time pass, until done holds (20 s at most: exports run ffmpeg). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds instead of the default five, because exports wait on real ffmpeg
        // processes.
        PhotoTestSupport.waitUntil(done, 20);
    }

    static Bitmap overlay(Activity activity) {
        // The cast assumes the overlay holds a BitmapDrawable; an ImageView with no drawable
        // yields null.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivOverlay)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The overlay bitmaps shown while the animation runs for the given time. */
    static Set<Bitmap> framesShown(Activity activity, int millis) throws InterruptedException {
        // Collected in a set, so a paused animation that keeps one bitmap counts as 1, and a
        // running one counts as more than 1.
        Set<Bitmap> shown = new HashSet<>();
        for (int t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            if (overlay(activity) != null) {
                shown.add(overlay(activity));
            }
        }
        return shown;
    }

    static void relayout(Activity activity) {
        EditPhotoActivityTest.relayout(activity);
    }

    /** A theme folder as the effect store leaves it: thumb.png and the frames d1.png... */
    private File theme(String name, int... colors) throws IOException {
        // Frames are numbered from 1, so three colours give d1.png, d2.png and d3.png beside a
        // grey thumb.png.
        File dir = new File(context.getFilesDir(), "Theme_Zip/" + name);
        dir.mkdirs();
        write(solid(Color.GRAY), new File(dir, "thumb.png"));
        for (int i = 0; i < colors.length; i++) {
            write(solid(colors[i]), new File(dir, "d" + (i + 1) + ".png"));
        }
        return dir;
    }

    static Bitmap solid(int color) {
        // 40x40, so the pixel at (20, 20) read from each theme frame is its centre.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The store's Hearts theme, downloaded and unzipped as EffectAdapter does. */
    private void downloadHearts() throws IOException {
        File download = new File(context.getCacheDir(), "Hearts");
        // The zip path is relative to the working directory, and Files.copy throws if the cache
        // file already exists.
        Files.copy(new File("stubs/host/content/Get_Theme/Hearts.zip").toPath(), download.toPath());
        FileZipUtils.unzipWithRename(download.getAbsolutePath(), context.getFilesDir() + "/Theme_Zip/Hearts/");
    }

    /** The left edge of the red heart on the middle row of a Hearts frame (each frame has it elsewhere). */
    static int heartAt(Bitmap frame) {
        // Scans the middle row from the left for the first pixel that is not fully transparent,
        // and returns -1 if the whole row is transparent.
        int y = frame.getHeight() / 2;
        for (int x = 0; x < frame.getWidth(); x++) {
            if (Color.alpha(frame.getPixel(x, y)) > 0) {
                return x;
            }
        }
        return -1;
    }

    static View themeItem(Activity activity, int i) {
        ViewGroup strip = activity.findViewById(R.id.effectLayout);
        // Each child of the theme strip holds the clickable effectItem view.
        return strip.getChildAt(i).findViewById(R.id.effectItem);
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Idling first runs the click's posted work, so the started activity has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static byte[] bytes(InputStream in) throws IOException {
        // try-with-resources closes the stream the caller passed in.
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout, so a non-zero exit fails with ffmpeg's own messages; the
        // output is read fully before waitFor, so a full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        // Trimmed so ffprobe's trailing newline does not break exact string comparisons.
        return output.trim();
    }

    static File tone(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        // A 440 Hz sine of the given length from the lavfi source, encoded in the format the file
        // extension names, so ".m4a" gives an m4a; -y overwrites an existing file.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getAbsolutePath());
        return out;
    }

    /** Clicks Export and waits for the screen it opens (the preview) or for the progress dialog to go. */
    static Intent export(SingleEffectActivity activity) throws InterruptedException {
        relayout(activity);
        // Clears earlier starts, such as a picker, so the return value can only be what Export
        // opened.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.iv_next_done).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Stops either when an activity starts or when the progress dialog closes without one; in
        // the second case null is returned.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || !progress.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The sticker store returns a pack it unzipped into the sticker folder, and the grid shows it;
     * a category tap shows the bundled folder again.
     */
    static void stickerStorePackThenTheBundledOne(Activity activity) throws Exception {
        // The pack is unzipped into the sticker folder before the store answers, as the store
        // would leave it.
        FileZipUtils.unzipFromStream(new FileInputStream("stubs/host/content/Get_Sticker/CoolShapes.zip"),
                FilePaths.getStickerDirectory(activity) + "CoolShapes");
        activity.findViewById(R.id.stickerMore).performClick();
        ShadowActivity.IntentForResult store = nextForResult(activity);
        assertEquals(StickerStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(444, store.requestCode);
        // The result names the folder just unzipped.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "CoolShapes"));
        assertEquals(Set.of("CoolShapes"), EditPhotoActivityTest.gridFolders(activity));
        RecyclerView categories = activity.findViewById(R.id.rvcat_strickers);
        // Taps the categories in order until the grid shows the bundled "stiker" folder again.
        for (int i = 0; !EditPhotoActivityTest.gridFolders(activity).contains("stiker"); i++) {
            EditPhotoActivityTest.itemAt(activity, categories, i).performClick();
        }
        assertEquals(Set.of("stiker"), EditPhotoActivityTest.gridFolders(activity));
    }

    /**
     * The music button, then the picker setting a 3 s tone of that name as the chosen track (a
     * duration it could not read: 0) and answering true.
     */
    private data.ShareItem pickMusic(SingleEffectActivity activity, String name) throws Exception {
        activity.findViewById(R.id.ll_ibAddMusic_click).performClick();
        ShadowActivity.IntentForResult picker = nextForResult(activity);
        assertEquals(audio_activity_tab.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);
        data.ShareItem track = new data.ShareItem();
        track.path = tone(context.getFilesDir(), name + ".m4a", 3).getAbsolutePath();
        track.title = name;
        // The track is set on the application before the result arrives, because the result
        // carries only true.
        app.setSelectedMusic(track);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result", true));
        return track;
    }

    static double seconds(File video) throws Exception {
        // Prints only the container duration as a bare number, which parseDouble reads.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", video.getAbsolutePath()));
    }

    static void assertNear(int expected, int actual) {
        // Each RGB channel may differ by up to 15, which allows for lossy encoding; alpha is
        // ignored.
        assertTrue(String.format("expected #%06x, was #%06x", expected & 0xffffff, actual & 0xffffff),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void openShowsThePhotoAnimatesTheThemeWithTheDefaultMusicAndATapPausesBoth() throws Exception {
        SingleEffectActivity activity = open();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFootage)).getDrawable()).getBitmap();
        assertEquals(PHOTO, shown.getPixel(200, 200));
        File temp = new File(StorageFiles.tempAudioDir, "temp.mp3");
        // temp.mp3 must be a byte-for-byte copy of the selected theme's raw music resource.
        assertArrayEquals(bytes(context.getResources().openRawResource(app.selectedTheme.getRawRes())),
                Files.readAllBytes(temp.toPath()));
        assertEquals(temp.getAbsolutePath(), app.selectedMusic.path);
        assertEquals(MUSIC_MS, app.selectedMusic.durationMs);
        MediaPlayer music = last(players);
        assertEquals(DataSource.toDataSource(temp.getAbsolutePath()), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        // In 500 ms a running animation shows more than one overlay bitmap.
        assertTrue(framesShown(activity, 500).size() > 1);

        View preview = activity.findViewById(R.id.effectPreviewLayout);
        preview.performClick();
        assertFalse(music.isPlaying());
        // While paused, the overlay keeps a single bitmap.
        assertEquals(1, framesShown(activity, 500).size());
        preview.performClick();
        assertTrue(music.isPlaying());
        assertTrue(framesShown(activity, 500).size() > 1);
    }

    @Test
    public void themesFromTheThemeFolderAnimateEveryFrameAndTheStoreResultSelectsItsTheme() throws Exception {
        theme("Colors", Color.RED, Color.GREEN, Color.BLUE);
        SingleEffectActivity activity = open();
        ViewGroup strip = activity.findViewById(R.id.effectLayout);
        // Two items before the store download and three after it.
        assertEquals(2, strip.getChildCount());

        // Taps items in order until Colors becomes the current theme.
        for (int i = 0; !"Colors".equals(MyApplication.currentTheme); i++) {
            themeItem(activity, i).performClick();
        }
        // The first 200 ms are discarded, so frames left from the previous theme are not counted.
        framesShown(activity, 200);
        Set<Integer> colors = new HashSet<>();
        for (Bitmap frame : framesShown(activity, 800)) {
            // Each solid frame is recognised by its centre colour.
            colors.add(frame.getPixel(20, 20));
        }
        assertEquals(Set.of(Color.RED, Color.GREEN, Color.BLUE), colors);

        activity.findViewById(R.id.llMoreEffect).performClick();
        ShadowActivity.IntentForResult store = nextForResult(activity);
        assertEquals(EffectStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(100, store.requestCode);
        downloadHearts();
        // This test passes the name in upper case, and the full export test passes "Hearts"; both
        // lead to the downloaded theme being shown.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "HEARTS"));

        assertEquals(3, strip.getChildCount());
        framesShown(activity, 200);
        Set<Integer> hearts = new HashSet<>();
        for (Bitmap frame : framesShown(activity, 800)) {
            // Each frame's heart starts at a different x, so the number of distinct positions
            // counts the frames shown.
            hearts.add(heartAt(frame));
        }
        // all four frames of the theme, each with its heart further right
        assertEquals(4, hearts.size());
        assertFalse(hearts.contains(-1));
    }

    @Test
    public void frameIsDrawnOverThePhotoAndTheFirstEntryClearsIt() throws Exception {
        SingleEffectActivity activity = open();
        activity.findViewById(R.id.ll_frame_click).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        RecyclerView frames = activity.findViewById(R.id.recyclerFrameEffect);
        // "none", then the Border assets
        assertEquals(1 + context.getAssets().list("Border").length, frames.getAdapter().getItemCount());
        ImageView frame = activity.findViewById(R.id.mIvFrame);

        EditPhotoActivityTest.itemAt(activity, frames, BLUE_FRAME_ROW).performClick();
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The frame is scaled to the video size, not to the photo.
        assertEquals(MyApplication.videoWidth, shown.getWidth());
        assertEquals(MyApplication.videoHeight, shown.getHeight());
        assertEquals(BLUE, shown.getPixel(5, 200));

        EditPhotoActivityTest.itemAt(activity, frames, 0).performClick();
        // The "none" row leaves a drawable that holds no bitmap, not a missing drawable.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void stickersTextAndTheStickerStorePackGoOverThePhoto() throws Exception {
        SingleEffectActivity activity = open();
        FrameLayout container = activity.findViewById(R.id.llContainer);

        activity.findViewById(R.id.llStrickers).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerLayout).getVisibility());
        assertEquals(Set.of("stiker"), EditPhotoActivityTest.gridFolders(activity));
        // A bundled sticker becomes the only child of the container, and it is the same view
        // StickerManager records.
        EditPhotoActivityTest.stickerItem(activity, "1.png").performClick();
        assertEquals(1, container.getChildCount());
        assertSame(container.getChildAt(0), StickerManager.stickers.get(0).view);

        stickerStorePackThenTheBundledOne(activity);

        // The text screen's bitmap is static and is set before the result arrives; the store pack
        // added nothing to the container, so the text is the second child.
        TextActivity.textBitmap = solid(Color.RED);
        activity.findViewById(R.id.llAddText).performClick();
        ShadowActivity.IntentForResult text = nextForResult(activity);
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK, null);
        assertEquals(2, container.getChildCount());
        assertEquals(2, StickerManager.stickers.size());
    }

    @Test
    public void pickedMusicReplacesTheSoundtrackAndExportsEvenAsM4aOfUnknownLength() throws Exception {
        SingleEffectActivity activity = open();
        data.ShareItem track = pickMusic(activity, "picked");
        assertTrue(app.isMusicSelected);
        // The newest player now plays the picked file instead of the theme music.
        assertEquals(DataSource.toDataSource(track.path), shadowOf(last(players)).getDataSource());

        Intent preview = export(activity);
        assertNotNull(preview);
        File video = new File(preview.getStringExtra("filepath"));
        assertEquals(1, Files.readAllLines(new File(StorageFiles.tempDir, "audio.txt").toPath()).size());
        // ffprobe lists one codec type per line: a video stream, then an audio stream.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video.getAbsolutePath()));
        // the code's span: the music looped to 10 s
        assertEquals(10.0, seconds(video), 0.3);

        // a second export keeps its own file
        File again = new File(export(open()).getStringExtra("filepath"));
        // Both exports exist and have different names, so the second did not overwrite the first.
        assertTrue(video.isFile() && again.isFile() && !again.equals(video));
    }

    @Test
    public void pickedMusicWithAQuoteInItsNameExports() throws Exception {
        SingleEffectActivity activity = open();
        // An apostrophe in the track's file name still lets the export reach the preview.
        pickMusic(activity, "it's mine");

        assertNotNull(export(activity));
    }

    @Test
    public void cancelledMusicPickThenATapPlaysTheMusicAgain() throws Exception {
        SingleEffectActivity activity = open();
        MediaPlayer music = last(players);
        // a call the player's state does not allow fails, as on a device
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.findViewById(R.id.ll_ibAddMusic_click).performClick();
        ShadowActivity.IntentForResult picker = nextForResult(activity);
        // Opening the picker pauses the music.
        assertFalse(music.isPlaying());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.effectPreviewLayout).performClick();
        // With invalid states emulated, this passes only if the tap brings the player back into a
        // state where it can start after the cancelled pick.
        assertTrue(music.isPlaying());
    }

    @Test
    public void photoEditedThenThemeAndFrameExportAnMp4WithThePhotoUnderTheFrame() throws Exception {
        // photo -> edit -> Next
        MyApplication.croppedBitmap = BitmapFactory.decodeFile(photo.getPath());
        // isFromSingle makes the editor's Next open this screen; runNext returns the intent it
        // starts.
        Intent edit = new Intent(context, EditPhotoActivity.class).putExtra("imgpath", photo.getAbsolutePath())
                .putExtra("selectedPos", 0).putExtra("isFromSingle", true);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().visible().get();
        Intent next = EditPhotoActivityTest.runNext(editor);
        SingleEffectActivity activity = open(next);

        // a theme from the store, then a frame
        activity.findViewById(R.id.llMoreEffect).performClick();
        ShadowActivity.IntentForResult store = nextForResult(activity);
        downloadHearts();
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Hearts"));
        activity.findViewById(R.id.ll_frame_click).performClick();
        EditPhotoActivityTest.itemAt(activity, activity.findViewById(R.id.recyclerFrameEffect), BLUE_FRAME_ROW).performClick();

        Intent preview = export(activity);
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // false means the preview treats this as a fresh export and asks for a rating.
        assertFalse(preview.getBooleanExtra("backpressed", true));
        File video = new File(preview.getStringExtra("filepath"));
        assertEquals(StorageFiles.dcimAppDir, video.getParentFile());
        assertTrue(activity.isFinishing());
        // After the export, both this screen and the editor that opened it are finishing.
        assertTrue(editor.isFinishing());
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", video.getAbsolutePath()));
        assertEquals(10.0, seconds(video), 0.3);

        File first = new File(context.getCacheDir(), "first.png");
        // Extracts only the first video frame as a PNG to inspect its pixels.
        run("ffmpeg", "-y", "-v", "error", "-i", video.getAbsolutePath(), "-frames:v", "1", first.getAbsolutePath());
        Bitmap frame = BitmapFactory.decodeFile(first.getAbsolutePath());
        assertEquals(400, frame.getWidth());
        // (200, 100) lies inside the photo, and (8, 100) lies in the blue edge drawn over it.
        assertNear(PHOTO, frame.getPixel(200, 100));
        assertNear(BLUE, frame.getPixel(8, 100));
        // the theme's first frame: its heart on the left of the middle row
        assertNear(Color.rgb(229, 57, 53), frame.getPixel(60, 200));
    }

    @Test
    public void failedMusicJoinClosesTheProgressAndStays() throws Exception {
        SingleEffectActivity activity = open();
        File broken = new File(context.getFilesDir(), "broken.mp3");
        // A file that is not audio makes the music join fail, so no preview starts and the
        // progress dialog closes.
        Files.write(broken.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        app.selectedMusic.path = broken.getAbsolutePath();

        assertNull(export(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPhotoTellsAndCloses() throws Exception {
        // gone.png is never written, so the photo cannot be loaded.
        SingleEffectActivity activity = Robolectric.buildActivity(SingleEffectActivity.class,
                new Intent(context, SingleEffectActivity.class).putExtra("processedImagePath",
                        new File(context.getFilesDir(), "gone.png").getAbsolutePath())).setup().get();
        waitUntil(activity::isFinishing);
        assertEquals("ERROR: Cannot manipulate the selected photo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndYesLeaves() throws Exception {
        SingleEffectActivity activity = open();
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Answering no leaves the activity open; idle runs the work the click posted.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
