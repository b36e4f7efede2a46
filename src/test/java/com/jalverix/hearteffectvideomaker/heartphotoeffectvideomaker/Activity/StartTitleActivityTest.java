/*
 * Tests the start-title screen under Robolectric against a local store server. setUp puts three
 * solid-colour photos in the camera folder and selects them. Each test then reaches the title
 * screen through the arrange screen's Next and drives its opening dialog, title rows, sticker
 * packs and back button. The store URL, the title lists and the download queue are static, shared
 * state, so setUp points the URL at the server and holds downloads, and tearDown restores the URL
 * and stops Glide. Downloads run only when a test calls runDownloads or polls the queue, so it can
 * check the progress dialog before and after.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.downloads;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.holdDownloads;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.photo;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.runDownloads;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import data.ImageData;
import host.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StartTitleActivityTest {

    /**
     * Expected colours of the first and second start-title images in the store content, as read at
     * pixel (2, 2) of the preview.
     */
    static final int START1 = Color.rgb(216, 27, 96), START2 = Color.rgb(239, 108, 0);

    /**
     * Local store server started fresh for each test and stopped in tearDown.
     */
    private StoreServer server;
    /**
     * Holds the real store URL so tearDown can put it back; MyApplication.storeUrl is static and
     * would otherwise leak the server address into later tests.
     */
    private String storeUrl;
    /**
     * The three 40x30 photos, red, green and blue, whose paths seed selectedImages in this order.
     */
    File[] photos;

    @Before
    public void setUp() throws Exception {
        // Must start before storeUrl is swapped, since the new URL comes from this server's
        // baseUrl.
        server = StoreServer.start();
        storeUrl = MyApplication.storeUrl;
        MyApplication.storeUrl = server.baseUrl;
        // MyApplication renews the other three lists when it starts
        MyApplication.titleThumbUrls.clear();
        // From here on, downloads are queued rather than run, so each test decides when a title
        // download happens.
        holdDownloads();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        photos = new File[]{photo(camera, "a.jpg", 40, 30, Color.RED, 0),
                photo(camera, "b.jpg", 40, 30, Color.GREEN, 0), photo(camera, "c.jpg", 40, 30, Color.BLUE, 0)};
        // selectedImages is static; it is cleared so that only this test's three paths, a, b and
        // c, reach the arrange screen.
        MyApplication.selectedImages.clear();
        for (File photo : photos) {
            MyApplication.selectedImages.add(photo.getPath());
        }
    }

    @After
    public void tearDown() {
        MyApplication.storeUrl = storeUrl;
        server.stop();
        // a thumbnail load still running would call its listener in the next test, over its lists
        Glide.tearDown();
    }

    /** Arrange's Next with the three photos opens the start titles; their lists come from the store. */
    static ActivityController<StartTitleActivity> fromArrange(ArrangePhotoesActivity arrange) throws InterruptedException {
        // Next on the arrange screen launches the title screen; the intent is only recorded, so it
        // is read back and used to build the activity by hand.
        arrange.findViewById(R.id.iv_next).performClick();
        Intent next = shadowOf(arrange).getNextStartedActivity();
        ActivityController<StartTitleActivity> start = Robolectric.buildActivity(StartTitleActivity.class, next).setup().visible();
        // Thumbnails and title URLs load in the background; waiting for three of each keeps the
        // row count in the tests from racing the store.
        waitUntil(() -> MyApplication.thumbnails.size() == 3 && MyApplication.titleThumbUrls.size() == 3);
        // Lays out the screen again so the RecyclerView binds its rows before a test looks them up
        // by position.
        EditPhotoActivityTest.relayout(start.get());
        return start;
    }

    /**
     * Goes through fromArrange, then taps Yes on the dialog the title screen shows when it opens,
     * which keeps the user on this screen.
     */
    static StartTitleActivity openAndSayYes() throws InterruptedException {
        StartTitleActivity start = fromArrange(Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible().get()).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        return start;
    }

    /**
     * Returns the bound item view at the given position of the title list (rvFrames).
     */
    static View row(Activity activity, int position) {
        return EditPhotoActivityTest.itemAt(activity, activity.findViewById(R.id.rvFrames), position);
    }

    /**
     * Assumes the preview holds a BitmapDrawable; any other drawable fails the cast with
     * ClassCastException.
     */
    static int previewPixel(Activity activity, int x, int y) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgFramePreview)).getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Path of a file as served by the store, used to check downloaded bytes byte for byte.
     */
    static File stored(String name) {
        return new File(StoreServer.DEFAULT_CONTENT, name);
    }

    @Test
    public void noOpensTheEditorWithThePhotos_yesStaysOnTheStartTitles() throws Exception {
        // No (btnCancel) on the opening dialog must leave for the multi-image editor and finish
        // this screen.
        StartTitleActivity start = fromArrange(Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible().get()).get();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnCancel).performClick();

        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(MultipleImagesActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(start.isFinishing());
        List<String> paths = new ArrayList<>();
        // The editor gets the photos under new names, img00 to img02, in the order a, b, c were
        // selected.
        for (ImageData item : MyApplication.getInstance().selectedItems) {
            paths.add(new File(item.imagePath).getName());
        }
        assertEquals(Arrays.asList("img00.jpg", "img01.jpg", "img02.jpg"), paths);

        // A second title screen, built without an intent, shows the same dialog; Yes must only
        // close it.
        StartTitleActivity again = Robolectric.buildActivity(StartTitleActivity.class).setup().visible().get();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnYes).performClick();
        assertFalse(ask.isShowing());
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void listShowsTheStoreThumbnails_andTheBuiltInFirstRowNeedsNoDownload() throws Exception {
        // Store lists three titles; each row's thumbnail loads asynchronously, hence the wait per
        // row.
        StartTitleActivity start = openAndSayYes();
        RecyclerView list = start.findViewById(R.id.rvFrames);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumb = row(start, i).findViewById(R.id.imgFrame);
            waitUntil(() -> thumb.getDrawable() != null);
        }
        // Row 0 is built in: no semi-transparent overlay. Row 1 has the overlay and row 2 shows
        // the download icon, both marking titles not yet on disk.
        assertEquals(View.GONE, row(start, 0).findViewById(R.id.viewSemiTrans).getVisibility());
        assertEquals(View.VISIBLE, row(start, 1).findViewById(R.id.viewSemiTrans).getVisibility());
        assertEquals(View.VISIBLE, row(start, 2).findViewById(R.id.imgDownload).getVisibility());

        // Tapping the built-in title fills the preview without queuing any download, and the frame
        // width is 400.
        row(start, 0).performClick();
        ImageView preview = start.findViewById(R.id.imgFramePreview);
        waitUntil(() -> preview.getDrawable() != null);
        assertEquals(START1, previewPixel(start, 2, 2));
        assertTrue(downloads.isEmpty());
        assertEquals(400, start.frameWidth);
        assertEquals(View.VISIBLE, row(start, 0).findViewById(R.id.imgSelection).getVisibility());
    }

    @Test
    public void titleNotOnDiskDownloadsWithProgress_andShowsInThePreview() throws Exception {
        StartTitleActivity start = openAndSayYes();
        // Row 1 is not on disk, so the tap opens a progress dialog and queues the download;
        // runDownloads then runs it to the end.
        row(start, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        runDownloads();

        assertEquals("100%", ((TextView) dialog.findViewById(R.id.txtDownloading)).getText().toString());
        assertFalse(dialog.isShowing());
        // The saved title must equal the store's start2.png exactly, which rules out partial or
        // re-encoded writes.
        File file = new File(FilePaths.getTitleFramesDirectory(start), "titles/start2.png");
        assertArrayEquals(Files.readAllBytes(stored("Get_video_Start_image/start2.png").toPath()), Files.readAllBytes(file.toPath()));
        // Relayout rebinds the list, after which row 1 loses its overlay because its file now
        // exists.
        EditPhotoActivityTest.relayout(start);
        assertEquals(START2, previewPixel(start, 2, 2));
        View overlay = row(start, 1).findViewById(R.id.viewSemiTrans);
        waitUntil(() -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void brokenDownloadLeavesNoFile() throws Exception {
        // answers with the start of a body, then hangs up
        ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Serves connections until accept throws, which happens once the finally block closes
            // the socket; the thread then returns.
            while (true) {
                try (Socket socket = broken.accept()) {
                    InputStream in = socket.getInputStream();
                    // Reads the request until the blank line that ends HTTP headers; last keeps
                    // the most recent four bytes, shifting each new byte in.
                    for (int last = 0, c; (c = in.read()) != -1; ) {
                        last = (last << 8 | c) & 0xffffffff;
                        if (last == 0x0d0a0d0a) {
                            break;
                        }
                    }
                    OutputStream out = socket.getOutputStream();
                    // Sends headers for a chunked body, then one 10-byte chunk (hex a) and no
                    // final zero-length chunk. Closing the socket at the end of the try block cuts
                    // the body short.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        try {
            StartTitleActivity start = openAndSayYes();
            // Points the third title at the broken server so that its download fails partway.
            MyApplication.startImages.set(2, "http://127.0.0.1:" + broken.getLocalPort() + "/start3.png");
            row(start, 2).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Takes the one queued download and runs it on the test thread, so the file check
            // below happens before any main-thread callback.
            downloads.poll().run();
            // checked before the list rebinds: Robolectric's decodeFile of a missing file creates it empty
            assertFalse(new File(FilePaths.getTitleFramesDirectory(start), "titles/start3.png").exists());
            // Runs the main-thread work the failed download posted: the dialog is dismissed and
            // the failure toast is shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            broken.close();
        }
    }

    @Test
    public void tapOnAStickerPackShowsThatPacksStickers() throws Exception {
        // Files for a second sticker pack, WarmShapes, written under files/Sticker before the
        // screen opens so that it lists the pack.
        File stickers = new File(MyApplication.getInstance().getFilesDir(), "Sticker");
        photo(new File(stickers, "WarmShapes"), "thumb.png", 20, 20, Color.YELLOW, 0);
        photo(new File(stickers, "WarmShapes"), "sun.png", 20, 20, Color.YELLOW, 0);
        StartTitleActivity start = openAndSayYes();
        start.findViewById(R.id.llStickerMain).performClick();
        RecyclerView grid = start.findViewById(R.id.rvselect_strickers);
        // Four items before any pack is picked come from what the screen shows by default.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Category positions are looked up by index in the directory listing, which the test takes
        // to be the order of the category list.
        List<File> packs = Arrays.asList(stickers.listFiles());
        EditPhotoActivityTest.itemAt(start, start.categoryRecycler, packs.indexOf(new File(stickers, "WarmShapes"))).performClick();
        // WarmShapes holds two files but gives one item, so thumb.png is not shown as a sticker.
        assertEquals(1, grid.getAdapter().getItemCount());
        EditPhotoActivityTest.itemAt(start, start.categoryRecycler, packs.indexOf(new File(stickers, "stiker"))).performClick();
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    /** The sticker store, opened from the sticker tab, hands back a new pack while the screen is paused. */
    static void pickPackInTheStore(ActivityController<? extends Activity> controller) throws Exception {
        // Reached with only the controller so that the screen can be paused and resumed around the
        // result.
        Activity activity = controller.get();
        // Wi-Fi is switched on before the store is opened.
        EffectStoreActivityTest.setWifi(true);
        activity.findViewById(R.id.llStickerMain).performClick();
        activity.findViewById(R.id.stickerMore).performClick();
        // Request code 444 is the one the screen uses to tell the sticker store's result apart.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(444, request.requestCode);
        // Writes the CoolShapes pack where the store would have unpacked it, before the result
        // arrives, so the screen can read it.
        File pack = new File(MyApplication.getInstance().getFilesDir(), "Sticker/CoolShapes");
        photo(pack, "thumb.png", 8, 8, Color.CYAN, 0);
        photo(pack, "a.png", 8, 8, Color.CYAN, 0);
        // The result is delivered between pause and resume, in the order Android uses when a
        // started activity returns.
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "CoolShapes"));
        controller.resume();
        EditPhotoActivityTest.relayout(activity);
        // After relayout the sticker grid must hold only the returned pack.
        assertEquals(Collections.singleton("CoolShapes"), EditPhotoActivityTest.gridFolders(activity));
    }

    @Test
    public void backClosesEitherTitleScreen() throws Exception {
        StartTitleActivity start = openAndSayYes();
        // Next saves the start title as start_title.png in the temp titles folder and launches the
        // end-title screen.
        start.findViewById(R.id.imgNext).performClick();
        assertTrue(new File(StorageFiles.tempTitlesDir, "start_title.png").isFile());
        EndTitleActivity end = Robolectric.buildActivity(EndTitleActivity.class, shadowOf(start).getNextStartedActivity()).setup().visible().get();

        // Back on the end screen finishes only that screen; the start screen stays until its own
        // back button is pressed.
        end.findViewById(R.id.ivBack).performClick();
        assertTrue(end.isFinishing());
        assertFalse(start.isFinishing());
        start.findViewById(R.id.ivBack).performClick();
        assertTrue(start.isFinishing());
    }
}
