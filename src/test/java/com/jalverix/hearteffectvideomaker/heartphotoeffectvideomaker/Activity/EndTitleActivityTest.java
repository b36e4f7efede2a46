/*
 * Robolectric tests for the end-title screen, reached by tapping Next on the start-title screen.
 * Each test reuses a StartTitleActivityTest instance as a shared fixture, so its store server,
 * title downloads and three photos are set up before each test and torn down after it. The tests
 * check three things: a failed download shows a toast; a cut-short title file leaves the frame
 * size alone; and the full flow writes the start title, three photos and end title in order as
 * numbered files that selectedItems lists. That flow starts on the arrange screen, passes through
 * both title screens, and returns to arrange, which puts the three photos back.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.StartTitleActivityTest.START2;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.StartTitleActivityTest.previewPixel;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.StartTitleActivityTest.row;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.runDownloads;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.ImageData;

@RunWith(RobolectricTestRunner.class)
public class EndTitleActivityTest {

    /**
     * The colour the third end title shows at pixel (2, 2), both in the preview and in the saved
     * end_title.png.
     */
    private static final int END3 = Color.rgb(21, 101, 192);

    /** The store server, the title downloads and the three photos. */
    private final StartTitleActivityTest fixture = new StartTitleActivityTest();

    @Before
    public void setUp() throws Exception {
        // JUnit runs only this class's own @Before methods, so the fixture's setup has to be
        // called by hand.
        fixture.setUp();
    }

    @After
    public void tearDown() {
        // Called by hand for the same reason as setUp.
        fixture.tearDown();
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Checks that dir holds exactly the given files as img00.jpg, img01.jpg and so on, byte for
     * byte and in order. It also checks that selectedItems lists those copies' absolute paths in
     * the same order.
     */
    private static void assertFolderHolds(File dir, File... files) throws IOException {
        String[] names = dir.list();
        // dir.list() gives no order, and the two-digit zero-padded names sort the same way as
        // their numbers.
        Arrays.sort(names);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Index 0 expects img00.jpg and index 4 expects img04.jpg.
            File copy = new File(dir, String.format("img%02d.jpg", i));
            assertEquals(copy.getName(), names[i]);
            assertArrayEquals(bytes(files[i]), bytes(copy));
            paths.add(copy.getAbsolutePath());
        }
        assertEquals(files.length, names.length);
        List<String> listed = new ArrayList<>();
        for (ImageData item : MyApplication.getInstance().selectedItems) {
            listed.add(item.imagePath);
        }
        assertEquals(paths, listed);
    }

    /**
     * Opens the start-title screen and answers yes to its dialog, then taps Next. It builds the
     * end-title screen from the intent the start screen started, because Robolectric records that
     * intent without launching anything.
     */
    private static ActivityController<EndTitleActivity> openEndTitles() throws Exception {
        StartTitleActivity start = StartTitleActivityTest.openAndSayYes();
        start.findViewById(R.id.imgNext).performClick();
        ActivityController<EndTitleActivity> end = Robolectric.buildActivity(EndTitleActivity.class, shadowOf(start).getNextStartedActivity()).setup().visible();
        // Lays the screen out so its views have sizes before rows are tapped or pixels read.
        EditPhotoActivityTest.relayout(end.get());
        return end;
    }

    @Test
    public void failedDownloadSaysSo_andATitleFileCutShortKeepsTheFrame() throws Exception {
        EndTitleActivity end = openEndTitles().get();
        // Points the third end title at a local address where the download fails, which the toast
        // assertion below relies on.
        MyApplication.endImages.set(2, "http://127.0.0.1:1/end3.png");
        row(end, 2).performClick();
        runDownloads();
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());

        // what an interrupted download leaves: the first bytes of the image
        File part = new File(FilePaths.getTitleFramesDirectory(end), "titles/end3.png");
        part.getParentFile().mkdirs();
        // Keeps only the first 16 bytes of the stored image.
        Files.write(part.toPath(), Arrays.copyOf(bytes(StartTitleActivityTest.stored("Get_video_End_image/end3.png")), 16));
        row(end, 2).performClick();
        // The frame width stays 400 even though the cached file cannot be a whole image.
        assertEquals(400, end.frameWidth);
    }

    @Test
    public void packPickedInTheStoreStaysShown() throws Exception {
        // Runs the shared store-pick scenario against the end-title screen.
        StartTitleActivityTest.pickPackInTheStore(openEndTitles());
    }

    @Test
    public void threePhotosWithTitlesGiveFiveFiles_andArrangeGetsItsPhotosBack() throws Exception {
        ActivityController<ArrangePhotoesActivity> arrange = Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible();
        StartTitleActivity start = StartTitleActivityTest.fromArrange(arrange.get()).get();
        // Says yes to the dialog the start-title screen shows on opening, then picks the start
        // title in row 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        row(start, 1).performClick();
        runDownloads();

        // a sticker and a red "Hi" over the start title
        start.findViewById(R.id.llStickerMain).performClick();
        EditPhotoActivityTest.relayout(start);
        EditPhotoActivityTest.stickerItem(start, "/2.png").performClick();
        start.findViewById(R.id.llTextStickerMain).performClick();
        ShadowActivity.IntentForResult forText = shadowOf(start).getNextStartedActivityForResult();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, forText.intent).setup().visible().get();
        ((EditText) text.findViewById(R.id.edText)).setText("Hi");
        text.findViewById(R.id.txtColor).performClick();
        TextActivityTest.pick(text, R.id.gridTextColor, Color.RED);
        EditPhotoActivityTest.relayout(text);
        text.findViewById(R.id.imgTextOk).performClick();
        shadowOf(start).receiveResult(forText.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        // One child is the sticker and the other is the text's view.
        assertEquals(2, ((FrameLayout) start.findViewById(R.id.llContainer)).getChildCount());
        EditPhotoActivityTest.relayout(start);
        start.findViewById(R.id.imgNext).performClick();

        File startTitle = new File(StorageFiles.tempTitlesDir, "start_title.png");
        Bitmap rendered = BitmapFactory.decodeFile(startTitle.getPath());
        // The start title is saved at 400 by 400, with the title's own colour at the corner.
        assertEquals(400, rendered.getWidth());
        assertEquals(400, rendered.getHeight());
        assertEquals(START2, rendered.getPixel(2, 2));
        // More than 20 red pixels show that the red text was drawn into the saved title.
        assertTrue(TextActivityTest.countRed(rendered) > 20);
        Intent toEnd = shadowOf(start).getNextStartedActivity();
        // The start-title row that was picked is passed on to the end screen.
        assertEquals(1, toEnd.getIntExtra("selectedPos", -1));

        EndTitleActivity end = Robolectric.buildActivity(EndTitleActivity.class, toEnd).setup().visible().get();
        EditPhotoActivityTest.relayout(end);
        row(end, 2).performClick();
        runDownloads();
        EditPhotoActivityTest.relayout(end);
        assertEquals(END3, previewPixel(end, 2, 2));
        end.findViewById(R.id.imgNext).performClick();

        File endTitle = new File(StorageFiles.tempTitlesDir, "end_title.png");
        assertEquals(END3, BitmapFactory.decodeFile(endTitle.getPath()).getPixel(2, 2));
        File dir = new File(StorageFiles.appDir, ".SelectedImage");
        File[] photos = fixture.photos;
        // Start title, the three photos and the end title become img00.jpg to img04.jpg, in that
        // order.
        assertFolderHolds(dir, startTitle, photos[0], photos[1], photos[2], endTitle);
        assertTrue(MyApplication.getInstance().titlesAdded);
        assertEquals(MultipleActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(end.isFinishing());
        assertTrue(start.isFinishing());

        // Resuming the arrange screen leaves only the three photos in the folder, now as img00.jpg
        // to img02.jpg.
        arrange.pause().resume();
        assertFolderHolds(dir, photos);
    }
}
