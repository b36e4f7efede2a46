/*
 * Robolectric tests that drive MultipleImagesActivity from the chosen photos through to an
 * exported MP4. Each test writes small solid-colour JPEGs into a temporary folder and puts them in
 * the application's global selection list. It then starts the activity and polls until the
 * background render is done. Checks read the rendered frame JPEGs back from the temp image folder
 * and compare pixel colours within a tolerance, click through the transition, theme, border,
 * duration, sticker and music tabs, and call onActivityResult directly with the request codes the
 * activity uses for the screens it starts. Render threads run in real time while the main looper
 * only moves when told to, so waiting means alternating looper advances with short real sleeps,
 * and state on MyApplication, StickerManager and static activity fields carries over between tests
 * unless setUp resets it.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SingleEffectActivityTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.EffectMath;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FrameRenderer;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import data.ImageData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/**
 * Views, shared preferences and MediaPlayer are Robolectric shadows here, while the rendered
 * frames and the exported video are real files on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleImagesActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the source photos
     * never leak from one test into the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned by open or by the lifecycle test; frames, frame and waitRendered all read it, so
     * they only work after one of those has run.
     */
    private MultipleImagesActivity activity;

    @Before
    public void setUp() {
        // Every MediaPlayer source, the default soundtrack included, reports an 8000 ms duration
        // and prepares with no delay, so playback can start without real audio decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Stickers live in static state that would otherwise carry over from a previous test's
        // layer.
        StickerManager.clear();
        // The render and export read these globals, and the duration and theme tests change them,
        // so each test starts again from two seconds per photo and the bundled theme.
        MyApplication.getInstance().secondsPerImage = 2.0F;
        MyApplication.currentTheme = "theme1";
    }

    @Test
    public void openRendersTheFramesAndPlaysThemWithTheDefaultSoundtrack() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);

        // One folder per chosen photo, named by zero-based index; listing order is not guaranteed,
        // hence the sort.
        String[] folders = frames().list();
        Arrays.sort(folders);
        assertArrayEquals(new String[]{"IMG_000", "IMG_001", "IMG_002"}, folders);
        // Three photos give three folders of FrameRenderer.totalFrames frames each, and every
        // frame is one playlist entry.
        assertEquals(3 * FrameRenderer.totalFrames, activity.imageItems.size());
        // Whatever slide the random choice took, it starts on the photo before and ends on this one.
        assertColor(Color.RED, frame("IMG_001", 0), 200, 200);
        assertColor(Color.GREEN, frame("IMG_001", FrameRenderer.totalFrames - 1), 200, 200);
        // Playback starts once five frames exist.
        ImageView preview = activity.findViewById(R.id.imagePreview);
        // Up to ten seconds of polling, since the preview only gets a drawable once the render has
        // produced enough frames.
        waitUntil(() -> preview.getDrawable() != null, 10);
        // With no music chosen, the bundled raw soundtrack must be copied byte for byte into the
        // temp audio file.
        assertArrayEquals(bytes(activity.getResources().openRawResource(R.raw._6)),
                Files.readAllBytes(new File(StorageFiles.tempAudioDir, "temp.mp3").toPath()));

        View playPause = activity.findViewById(R.id.layoutPlayPause);
        // Autoplay may or may not have started by now, so the toggle is first brought to a known
        // paused state before each click is checked.
        if (activity.isPlaying) {
            playPause.performClick();
        }
        assertFalse(activity.isPlaying);
        assertFalse(activity.musicPlayer.isPlaying());
        playPause.performClick();
        assertTrue(activity.isPlaying);
        assertTrue(activity.musicPlayer.isPlaying());

        // The asserts expect the seek bar progress to become the play index and the time label to
        // be rewritten from it.
        activity.playSeekBar.setProgress(36);
        assertEquals(36, activity.playIndex);
        assertEquals("00:03", activity.currentTimeText.getText().toString());
    }

    @Test
    public void eachKindOfTransitionRendersTheFramesAgain() throws Exception {
        open(Color.RED, Color.GREEN);
        RecyclerView transitions = activity.findViewById(R.id.rvTransition);

        // Jalousie: the strips turn (flat here), so the second half shows the second photo.
        clickRow(transitions, 8);
        // Every transition change starts a new render, which must finish before its frames are
        // read.
        waitRendered();
        assertEquals(2 * FrameRenderer.totalFrames, activity.imageItems.size());
        assertColor(Color.RED, frame("IMG_001", 0), 200, 200);
        // Row 10 of the frame just past the halfway point, so the turned strips already show the
        // second photo there.
        assertColor(Color.GREEN, frame("IMG_001", FrameRenderer.frameCount / 2 + 1), 200, 10);
        assertColor(Color.GREEN, frame("IMG_001", FrameRenderer.frameCount), 200, 200);

        // Circle out: one folder for the pair, the disc of the second photo growing from the centre.
        clickRow(transitions, 24);
        waitRendered();
        // This kind of transition renders a single folder for the whole pair instead of one per
        // photo.
        assertArrayEquals(new String[]{"IMG_000"}, frames().list());
        assertEquals(EffectMath.totalSteps, activity.imageItems.size());
        assertColor(Color.RED, frame("IMG_000", 0), 200, 200);
        // A quarter of the way through, the centre pixel is already inside the growing disc while
        // the corner at (5, 5) is still outside it.
        Bitmap quarter = frame("IMG_000", EffectMath.stepCount / 4);
        assertColor(Color.GREEN, quarter, 200, 200);
        assertColor(Color.RED, quarter, 5, 5);
        assertColor(Color.GREEN, frame("IMG_000", EffectMath.stepCount), 5, 5);

        // Row 19 is expected to give the same single-folder frame count as the circle transition.
        clickRow(transitions, 19);
        waitRendered();
        assertEquals(EffectMath.totalSteps, activity.imageItems.size());

        // Row 0 brings back the per-photo layout of two folders of totalFrames frames each.
        clickRow(transitions, 0);
        waitRendered();
        assertEquals(2 * FrameRenderer.totalFrames, activity.imageItems.size());
    }

    @Test
    public void aSavedTransitionPastTheListStillLetsATapMarkItsRow() throws Exception {
        // A stored transition index of 99 lies past the end of the list, yet the tap below must
        // still mark row 8.
        MyApplication.getInstance().getSharedPreferences("theme", 0).edit().putInt("position", 99).commit();
        open(Color.RED);
        RecyclerView transitions = activity.findViewById(R.id.rvTransition);
        clickRow(transitions, 8);
        waitRendered();
        assertEquals(View.VISIBLE, row(transitions, 8).itemView.findViewById(R.id.selectedtheme_img).getVisibility());
    }

    @Test
    public void aMaskTransitionWithOnePhotoStillGivesFrames() throws Exception {
        open(Color.RED);
        // Row 30 is a mask transition; with one photo there is no second image, but the asserts
        // still expect a full set of steps ending on the photo.
        clickRow(activity.findViewById(R.id.rvTransition), 30);
        waitRendered();
        assertEquals(EffectMath.totalSteps, activity.imageItems.size());
        assertColor(Color.RED, frame("IMG_000", EffectMath.stepCount), 200, 200);
    }

    @Test
    public void themesPlayOverThePreviewAndTheStoreResultSelectsItsTheme() throws Exception {
        open(Color.RED, Color.GREEN);
        // Themes are folders in this directory; clickTheme finds rows by their order here.
        File themes = new File(FilePaths.getThemeZipDirectory(activity));
        // The bundled theme is unpacked before the list is built, so it is there on the first start.
        assertEquals(1, activity.fileAdapter.getItemCount());
        assertEquals(new File(themes, "theme1").getAbsolutePath(), activity.themeDir);
        // the animator decodes its frames on its own thread
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.imageOverlay)).getDrawable() != null, 10);

        File hearts = new File(themes, "Hearts");
        for (String name : new String[]{"thumb.png", "d1.png", "d2.png", "d3.png"}) {
            PhotoTestSupport.photo(hearts, name, 40, 40, Color.MAGENTA, 0);
        }
        // Request code 100 stands for the theme store returning the name of a downloaded folder;
        // the four magenta files above act as its thumbnail and frames.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result", "Hearts"));
        assertEquals("Hearts", MyApplication.currentTheme);
        assertEquals(hearts.getAbsolutePath(), activity.themeDir);
        // The theme list is read again from disk, so it now holds the bundled theme and Hearts.
        assertEquals(2, activity.fileAdapter.getItemCount());

        // The effect tab must be opened before its list has laid-out rows to tap.
        activity.findViewById(R.id.layoutEffectMain).performClick();
        clickTheme("theme1");
        assertEquals("theme1", MyApplication.currentTheme);
        assertEquals(new File(themes, "theme1").getAbsolutePath(), activity.themeDir);
    }

    @Test
    public void bordersSecondsPerPhotoAndMusic() throws Exception {
        open(Color.RED, Color.GREEN);
        ImageView border = activity.findViewById(R.id.frameImage);
        activity.findViewById(R.id.layoutMoreMain).performClick();
        activity.findViewById(R.id.layoutFrameMain).performClick();
        RecyclerView borders = activity.findViewById(R.id.rvFrame);
        // Row 2 is a border whose bitmap is 400 pixels wide, while row 0 clears the border and
        // leaves a drawable with a null bitmap.
        clickRow(borders, 2);
        Bitmap shown = ((BitmapDrawable) border.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        clickRow(borders, 0);
        assertNull(((BitmapDrawable) border.getDrawable()).getBitmap());

        activity.findViewById(R.id.layoutMoreMain).performClick();
        activity.findViewById(R.id.layoutDurationMain).performClick();
        RecyclerView.ViewHolder chip = row(activity.findViewById(R.id.rvDuration), 0);
        // The click goes on the chip view inside the row, not on the row itself; chip 0 stands for
        // one second per photo.
        chip.itemView.findViewById(R.id.text1_chechk).performClick();
        assertEquals(1.0F, MyApplication.getInstance().secondsPerImage, 0.0F);
        assertEquals(1.0F, activity.selectedDuration, 0.0F);

        activity.findViewById(R.id.layoutMusic).performClick();
        // Returns the next intent started for a result, so the music picker's class name and
        // request code 101 can be checked without running it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.audio_activity_tab",
                picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);
        MediaPlayer before = activity.musicPlayer;
        // A music result must replace the player, and the old one must reach END, meaning it was
        // released.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertTrue(MyApplication.getInstance().isMusicSelected);
        assertNotSame(before, activity.musicPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    @Test
    public void theMusicTabRightAfterANewTransitionRewindsTheEmptiedPreview() throws Exception {
        open(Color.RED, Color.GREEN);
        // Waits until playback has moved the seek bar, so resetting it to 0 below is a real
        // change.
        waitUntil(() -> activity.playSeekBar.getProgress() > 0, 10);
        // the new transition empties the frames; the music tab then puts the seek bar back to 0
        row(activity.findViewById(R.id.rvTransition), 8).itemView.performClick();
        // The transition click is not followed by waitRendered, so the music tab is opened while
        // the frame list is still empty.
        activity.findViewById(R.id.layoutMusic).performClick();
        assertEquals(0, activity.playSeekBar.getProgress());
        assertEquals("00:00", activity.currentTimeText.getText().toString());
    }

    @Test
    public void aScreenLeftWhileTheFirstFramesRenderStartsPlayingWhenItComesBack() throws Exception {
        select(Color.RED, Color.GREEN);
        // The screen is built without open, so it can be paused before the first render finishes.
        ActivityController<MultipleImagesActivity> screen = Robolectric.buildActivity(MultipleImagesActivity.class).setup();
        activity = screen.get();
        // Pausing while frames render must stop playback from starting on its own, even a second
        // of looper time after the render.
        screen.pause();
        waitRendered();
        idleFor(1000);
        ImageView preview = activity.findViewById(R.id.imagePreview);
        assertNull(preview.getDrawable());
        assertFalse(activity.musicPlayer.isPlaying());
        // Resuming is what must start the preview and the music.
        screen.resume();
        waitUntil(() -> preview.getDrawable() != null, 10);
        assertTrue(activity.musicPlayer.isPlaying());
    }

    @Test
    public void photosAddedInTheGalleryReplaceTheRunningRender() throws Exception {
        open(Color.RED, Color.GREEN);
        // The add-photo button opens the gallery with onActivity set and request code 4444.
        activity.findViewById(R.id.llAddPhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertTrue(gallery.intent.getBooleanExtra("onActivity", false));
        assertEquals(4444, gallery.requestCode);

        // A render is running when the gallery comes back with a third photo.
        activity.findViewById(R.id.layoutTransitionMain).performClick();
        // The transition click starts a render that is not waited for, so the gallery result
        // arrives while it runs.
        clickRow(activity.findViewById(R.id.rvTransition), 8);
        // The third photo is added to the shared selection list, as the gallery would before
        // returning.
        MyApplication.getInstance().selectedItems.add(image(Color.BLUE, 2));
        activity.onActivityResult(4444, Activity.RESULT_OK, new Intent());
        waitRendered();
        ArrayList<String> paths = new ArrayList<>();
        for (ImageData item : activity.imageItems) {
            paths.add(item.imagePath);
        }
        assertEquals(3 * FrameRenderer.totalFrames, paths.size());
        // Every frame path is distinct, so no frame of the abandoned render is listed twice beside
        // the new ones.
        assertEquals(paths.size(), new HashSet<>(paths).size());
        assertColor(Color.BLUE, frame("IMG_002", FrameRenderer.frameCount), 200, 200);
    }

    @Test
    public void textAndStickersGoOnTheLayerOverThePreview() throws Exception {
        open(Color.RED, Color.GREEN);
        FrameLayout layer = activity.findViewById(R.id.layoutContainer);

        activity.findViewById(R.id.layoutMoreMain).performClick();
        activity.findViewById(R.id.layoutText).performClick();
        assertEquals(5555, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The text screen hands its bitmap back through this static field, so it is set before the
        // 5555 result is delivered.
        TextActivity.textBitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        activity.onActivityResult(5555, Activity.RESULT_OK, new Intent());
        // The text becomes one child view of the overlay layer and one entry in StickerManager.
        assertEquals(1, layer.getChildCount());
        assertEquals(1, StickerManager.stickers.size());

        activity.findViewById(R.id.layoutMoreMain).performClick();
        activity.findViewById(R.id.layoutStickerMain).performClick();
        RecyclerView grid = activity.findViewById(R.id.rvSubSticker);
        clickRow(grid, 0);
        assertEquals(2, layer.getChildCount());
        assertEquals(2, StickerManager.stickers.size());

        // A pack from the sticker store comes back by name and is shown.
        File stickers = new File(FilePaths.getStickerDirectory(activity));
        // Two files are written but the grid is expected to list one, the same one-fewer count the
        // bundled pack check below uses.
        PhotoTestSupport.photo(new File(stickers, "WarmShapes"), "thumb.png", 20, 20, Color.YELLOW, 0);
        PhotoTestSupport.photo(new File(stickers, "WarmShapes"), "sun.png", 20, 20, Color.YELLOW, 0);
        // Request code 444 stands for the sticker store returning a pack folder name, which
        // becomes the static selectedFolder.
        activity.onActivityResult(444, Activity.RESULT_OK, new Intent().putExtra("result", "WarmShapes"));
        assertEquals("WarmShapes", MultipleImagesActivity.selectedFolder);
        assertEquals(1, grid.getAdapter().getItemCount());

        // Its row in the pack list takes the pack's folder from the thumb's path.
        File[] packs = stickers.listFiles();
        // The pack list is assumed to follow listFiles order, so the bundled "stiker" folder's
        // index there is its row.
        int bundled = Arrays.asList(packs).indexOf(new File(stickers, "stiker"));
        clickRow(activity.stickerRecycler, bundled);
        assertEquals("stiker", MultipleImagesActivity.selectedFolder);
        assertEquals(new File(stickers, "stiker").list().length - 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void threePhotosWithJalousieAThemeAndTwoSecondsExportToAnMp4() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE);
        // Row 8 is the jalousie transition described in the earlier test.
        clickRow(activity.findViewById(R.id.rvTransition), 8);
        waitRendered();
        activity.findViewById(R.id.layoutEffectMain).performClick();
        clickTheme("theme1");
        activity.findViewById(R.id.layoutMoreMain).performClick();
        activity.findViewById(R.id.layoutDurationMain).performClick();
        // Chip 2 is expected to mean two seconds per photo, the value asserted just below.
        row(activity.findViewById(R.id.rvDuration), 2).itemView.findViewById(R.id.text1_chechk).performClick();
        assertEquals(2.0F, MyApplication.getInstance().secondsPerImage, 0.0F);

        // Starts the export; the preview screen is launched only when the MP4 is done.
        activity.findViewById(R.id.cardNext).performClick();
        Intent[] preview = new Intent[1];
        // getNextStartedActivity hands over each started intent once, so the array keeps it once
        // seen and the short-circuit stops further polling; the array is needed because a lambda
        // can only capture effectively final locals.
        waitUntil(() -> preview[0] != null || (preview[0] = shadowOf(activity).getNextStartedActivity()) != null, 120);
        assertEquals(PreviewVideoActivity.class.getName(), preview[0].getComponent().getClassName());
        assertFalse(preview[0].getBooleanExtra("backpressed", true));
        File video = new File(preview[0].getStringExtra("filepath"));
        assertEquals(StorageFiles.dcimAppDir, video.getParentFile());
        double seconds = SingleEffectActivityTest.seconds(video);
        // Three photos at two seconds each make six seconds, and the check allows half a second
        // less to one and a half more.
        assertTrue("length " + seconds, seconds >= 5.5 && seconds <= 7.5);
        // The sample times 0.5, 3.9 and 5.9 fall inside the first, second and third two-second
        // slots.
        assertVideoColor(Color.RED, video, 0.5);
        assertVideoColor(Color.GREEN, video, 3.9);
        assertVideoColor(Color.BLUE, video, 5.9);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open(Color.RED, Color.GREEN);
        TextActivity.textBitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        // A text sticker is added first, so leaving can be shown to clear it.
        activity.onActivityResult(5555, Activity.RESULT_OK, new Intent());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must only close the dialog and keep the activity open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The back icon asks the same question; this time the positive button finishes the
        // activity and empties StickerManager.
        activity.findViewById(R.id.ivBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(activity.isFinishing());
        assertTrue(StickerManager.stickers.isEmpty());
    }

    private void open(int... colors) throws Exception {
        // The selection must be in place before the activity is created, since the render starts
        // from it.
        select(colors);
        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MultipleImagesActivity.class).setup().get();
        waitRendered();
    }

    /** One photo of each colour, in order, as the chosen photos. */
    private void select(int... colors) throws IOException {
        // This list lives on the application object and is read by the activity, so it is cleared
        // to drop a previous test's photos.
        ArrayList<ImageData> items = MyApplication.getInstance().selectedItems;
        items.clear();
        for (int i = 0; i < colors.length; i++) {
            items.add(image(colors[i], i));
        }
    }

    private ImageData image(int color, int index) throws IOException {
        ImageData image = new ImageData();
        // A 60 by 40 photo named by index, e.g. index 2 gives photo2.jpg, so each colour gets its
        // own file.
        image.imagePath = PhotoTestSupport.photo(tmp.getRoot(), "photo" + index + ".jpg", 60, 40, color, 0)
                .getAbsolutePath();
        return image;
    }

    private void waitRendered() throws InterruptedException {
        // Both the render flag and the hidden progress layout are required, so the UI has finished
        // reacting as well; the limit is 60 seconds.
        waitUntil(() -> activity.renderDone && activity.processLayout.getVisibility() == View.GONE, 60);
    }

    private static void waitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // The deadline is in real time, e.g. 10 seconds gives now plus 10000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advancing the looper delivers posted UI work, and the real sleep gives background
            // render threads time to run.
            idleFor(50);
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails here rather than going unnoticed.
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row at position, scrolled to and laid out. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A row has no view holder until it is laid out, so the list is scrolled and the looper
        // idled before the lookup.
        list.scrollToPosition(position);
        idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).itemView.performClick();
        // Gives the click's posted work time to run before the test checks its effect.
        idleFor(10);
    }

    private void clickTheme(String name) {
        File[] themes = new File(FilePaths.getThemeZipDirectory(activity)).listFiles();
        // The row position is the folder's index in listFiles, so this relies on the effect list
        // showing theme folders in that same order.
        int position = Arrays.asList(themes).indexOf(new File(FilePaths.getThemeZipDirectory(activity), name));
        row(activity.findViewById(R.id.rvEffect), position).itemView.findViewById(R.id.frameItemLayout).performClick();
        idleFor(10);
    }

    private File frames() {
        // The rendered frames sit in a subfolder of the temp image directory named by a string
        // resource.
        return new File(StorageFiles.tempImageDir, activity.getString(R.string.effect_folder));
    }

    private Bitmap frame(String folder, int index) {
        // %02d pads to at least two digits, so index 5 reads img05.jpg and index 123 reads
        // img123.jpg; a missing file decodes to null and fails at getPixel.
        return BitmapFactory.decodeFile(new File(new File(frames(), folder), String.format("img%02d.jpg", index)).getPath());
    }

    static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        assertColor(expected, bitmap.getPixel(x, y));
    }

    static void assertColor(int expected, int actual) {
        String message = String.format("expected %08x, was %08x", expected, actual);
        // Each channel may differ by up to 47 so JPEG and video compression pass, e.g. red 230
        // against 255 passes while 200 fails.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 48);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 48);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 48);
    }

    /** The colour in the middle of the video's frame at the given second, decoded by ffmpeg. */
    static void assertVideoColor(int expected, File video, double second) throws Exception {
        // Seeks to the given second, decodes one frame and crops a 2 by 2 block starting at (199,
        // 199), written as raw RGB bytes to stdout; ffmpeg must be on the path.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i",
                video.getAbsolutePath(), "-frames:v", "1", "-vf", "crop=2:2:199:199", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        // Standard output is read to its end before waitFor, so the process never blocks on a full
        // pipe.
        byte[] rgb = bytes(process.getInputStream());
        process.waitFor();
        // Two by two pixels at three bytes each give 12 bytes.
        assertEquals(12, rgb.length);
        // Only the first pixel is checked; masking with 0xff turns Java's signed bytes into 0 to
        // 255.
        assertColor(expected, Color.rgb(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff));
    }
}
