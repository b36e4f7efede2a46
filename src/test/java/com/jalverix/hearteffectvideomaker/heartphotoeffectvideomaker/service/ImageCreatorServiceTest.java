/*
 * Robolectric tests for ImageCreatorService, which renders transition frames from the selected
 * photos into the preset's folder under StorageFiles.tempDir. setUp resets the static flags on
 * MyApplication and ImageCreatorService and clears the frame list, because these static values
 * outlive a single test. photos writes solid-colour JPEGs into selectedItems, start sends the
 * service an intent naming the preset, and waitUntil polls imagesReady while the render runs on
 * other threads. The tests check the frame count, sample pixel colours in frames read back through
 * frame, and show that pauseCreation holds the render while stopCreation ends it without output.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import data.ImageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageCreatorServiceTest {

    /**
     * TemporaryFolder deletes the photo files after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created once by the first start call and reused by later ones in the same test; destroyed in
     * tearDown.
     */
    private ServiceController<ImageCreatorService> service;
    private MyApplication app;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        app.videoImages.clear();
        MyApplication.pauseCreation = false;
        MyApplication.stopCreation = false;
        ImageCreatorService.isImageComplete = false;
        ImageCreatorService.imagesReady = false;
        ImageCreatorService.progressActivity = null;
    }

    @After
    public void tearDown() {
        // Clearing pause here lets any render still held by a pause go on while the service is
        // destroyed.
        MyApplication.pauseCreation = false;
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void randomSquaresGiveEveryFrameOfThePair() throws Exception {
        photos(Color.RED, Color.GREEN);
        start("RECT_RANDOM_SPD");
        waitUntil(() -> ImageCreatorService.imagesReady);
        assertTrue(ImageCreatorService.isImageComplete);
        // A pair of photos gives 30 frames.
        assertEquals(30, app.videoImages.size());
        // the squares come in random order, so the first frame is checked as mostly the first photo
        Bitmap first = frame("RECT_RANDOM_SPD", 0);
        // Samples a 40 by 40 grid at x and y 5, 15, ... 395, which is 1600 points.
        int red = 0;
        for (int x = 5; x < 400; x += 10) {
            for (int y = 5; y < 400; y += 10) {
                red += Color.red(first.getPixel(x, y)) > 200 && Color.green(first.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        // More than 1200 of the 1600 points must be red (red above 200, green below 60), so the
        // first frame is mostly the first photo.
        assertTrue(red > 1600 * 3 / 4);
        // The last frame, index 29, is fully the second photo.
        assertColor(Color.GREEN, frame("RECT_RANDOM_SPD", 29), 200, 200);
    }

    @Test
    public void theCubesWithoutAnEditorRowTurnTheOtherWay() throws Exception {
        photos(Color.RED, Color.GREEN);
        start("Whole3D_BT");
        waitUntil(() -> ImageCreatorService.imagesReady);
        // bottom to top: the second photo comes up from below
        Bitmap up = frame("Whole3D_BT", 15);
        // Midway through the bottom-to-top transition the top is still red and the bottom already
        // green.
        assertColor(Color.RED, up, 200, 10);
        assertColor(Color.GREEN, up, 200, 390);

        app.videoImages.clear();
        start("Whole3D_LR");
        waitUntil(() -> ImageCreatorService.imagesReady);
        // left to right: the second photo comes in from the left
        Bitmap right = frame("Whole3D_LR", 15);
        // Midway through left to right the left edge is green and the right edge still red.
        assertColor(Color.GREEN, right, 10, 200);
        assertColor(Color.RED, right, 390, 200);
    }

    @Test
    public void aPauseHoldsTheRenderAndAStopEndsIt() throws Exception {
        photos(Color.RED, Color.GREEN);
        // Pause is set before the start command, so after half a second no frame may exist yet.
        MyApplication.pauseCreation = true;
        start("Shine");
        Thread.sleep(500);
        assertTrue(app.videoImages.isEmpty());
        MyApplication.pauseCreation = false;
        waitUntil(() -> ImageCreatorService.imagesReady);
        // Releasing the pause lets the same run finish with all 30 frames.
        assertEquals(30, app.videoImages.size());

        app.videoImages.clear();
        MyApplication.pauseCreation = true;
        start("Shine");
        assertFalse(ImageCreatorService.imagesReady);
        // Stop is set while the render is paused, and the pause is lifted only afterwards, so the
        // run must end without frames and without marking them ready.
        MyApplication.stopCreation = true;
        MyApplication.pauseCreation = false;
        Thread.sleep(500);
        assertTrue(app.videoImages.isEmpty());
        assertFalse(ImageCreatorService.imagesReady);
    }

    @Test
    public void framesOfAnEarlierLongerRunAreGone() throws Exception {
        // A file is left in the directory getNumberedImageDir returns for index 5, as if from an
        // earlier run with more photos.
        File stale = new File(StorageFiles.getNumberedImageDir("Shine", 5), "img000.jpg");
        stale.createNewFile();
        photos(Color.RED, Color.GREEN);
        start("Shine");
        waitUntil(() -> ImageCreatorService.imagesReady);
        // After the new run only IMG_000 remains in the preset's folder, so the stale numbered
        // directory has been removed.
        assertArrayEquals(new String[]{"IMG_000"}, new File(StorageFiles.tempDir, "Shine").list());
    }

    private void photos(int... colors) throws IOException {
        app.selectedItems.clear();
        for (int i = 0; i < colors.length; i++) {
            // Each photo is a 60x40 bitmap of one colour saved as JPEG at quality 95.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = tmp.newFile("photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            app.selectedItems.add(image);
        }
    }

    private void start(String preset) {
        Intent intent = new Intent().putExtra("selected_theme", preset);
        if (service == null) {
            // The service is created only once per test; a second start in the same test sends a
            // new start command to the same instance.
            service = Robolectric.buildService(ImageCreatorService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 15000 checks 20 ms apart, about five minutes; the assert after the loop reports a
        // render that never finished.
        for (int i = 0; !done.getAsBoolean() && i < 15000; i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap frame(String preset, int index) {
        // The path is tempDir/preset/IMG_000/imgNNN.jpg; for example index 15 gives img015.jpg.
        return BitmapFactory.decodeFile(new File(new File(new File(StorageFiles.tempDir, preset), "IMG_000"),
                String.format(Locale.ENGLISH, "img%03d.jpg", index)).getPath());
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        String message = String.format("expected %08x, was %08x", expected, actual);
        // Each channel may differ by up to 47 from the expected colour, which leaves room for JPEG
        // compression error.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 48);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 48);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 48);
    }
}
