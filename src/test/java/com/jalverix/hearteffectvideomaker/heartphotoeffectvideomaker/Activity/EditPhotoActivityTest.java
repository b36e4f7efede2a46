/*
 * Robolectric tests that drive EditPhotoActivity through its real views, from a 200x200
 * solid-colour PNG written fresh for each test and also handed over as
 * MyApplication.croppedBitmap. Static helpers are shared by the tests, and some by other test
 * classes. itemAt scrolls a RecyclerView and forces a layout so the wanted row is bound. touch and
 * drag send MotionEvents, snapshot and previewPixel read drawn pixels, and runNext clicks Next and
 * returns the intent it started. The tests rely on static state in MyApplication and
 * StickerManager, so setUp resets the sticker list and the cropped bitmap before each one.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
    /** MyApplication adds None, ten GPU filters, then Struck and Clarendon. */
    static final int CLARENDON = 12;
    /**
     * Solid colour of every test photo: a pixel still equal to it after an edit shows that the
     * photo was left unfiltered at that spot.
     */
    static final int PHOTO = Color.rgb(100, 150, 200);
    /**
     * Colour expected wherever the sticker 2.png is drawn; it is compared with pixels from
     * container snapshots and from the saved output.
     */
    static final int BLUE = Color.rgb(30, 136, 229);

    private Context context;
    private File photo;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // StickerManager.stickers is static, so without clearing it, stickers from an earlier test
        // would break the count of one asserted after the first tap.
        StickerManager.clear();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        photo = new File(context.getFilesDir(), "photo.png");
        writePng(bitmap, photo);
        // Decoding the written PNG means croppedBitmap holds the same pixels as the file whose
        // path the intent passes as imgpath.
        MyApplication.croppedBitmap = BitmapFactory.decodeFile(photo.getPath());
    }

    /**
     * PNG is lossless, so the solid colours come back exactly and tests can compare pixels with
     * assertEquals; try-with-resources closes the stream even if compress throws.
     */
    static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Passes the photo path, the list position and the single-photo flag as extras; setup() runs
     * the activity up to resumed and visible() attaches its window so views get measured and laid
     * out.
     */
    private ActivityController<EditPhotoActivity> open(boolean single, int pos) {
        Intent intent = new Intent(context, EditPhotoActivity.class)
                .putExtra("imgpath", photo.getAbsolutePath())
                .putExtra("selectedPos", pos)
                .putExtra("isFromSingle", single);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().visible();
    }

    static void relayout(Activity activity) {
        // Runs work that clicks posted to the main looper first, then measures at exactly the
        // current size and lays out in place, so new children and adapter changes get positions
        // without resizing the window.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /**
     * scrollToPosition only requests a scroll; the relayout makes the RecyclerView bind that row,
     * since findViewHolderForAdapterPosition returns null for an unbound position and itemView
     * would then throw.
     */
    static View itemAt(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        relayout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The sticker grid's row whose path ends with the given name. */
    static View stickerItem(Activity activity, String name) {
        RecyclerView grid = activity.findViewById(R.id.rvselect_strickers);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = itemAt(activity, grid, i);
            // Each grid row's tag holds the sticker's file path; matching on "/2.png" with the
            // slash avoids also matching a name such as 12.png.
            if (((String) item.getTag()).endsWith(name)) {
                return item;
            }
        }
        throw new AssertionError("no sticker " + name);
    }

    static Set<String> gridFolders(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.rvselect_strickers);
        Set<String> folders = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Collects the parent folder name of every sticker path in the grid, which tells the
            // tests which category or pack the grid is showing.
            folders.add(new File((String) itemAt(activity, grid, i).getTag()).getParentFile().getName());
        }
        return folders;
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times and meta state are all 0; x and y are in the view's own coordinates
        // because the event is dispatched straight to it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends down, one move to the midpoint, a move to the end and up; for 130,130 to 60,60 the
     * moves land at 95,95 and then 60,60.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static Bitmap snapshot(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int previewPixel(Activity activity) {
        ImageView preview = activity.findViewById(R.id.imgPreview);
        // Reads the preview drawable's own bitmap rather than the screen, so only the applied
        // filter shows in the pixel, not any overlay.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(50, 50);
    }

    static Intent runNext(Activity activity) {
        activity.findViewById(R.id.iv_next_done).performClick();
        // Advances the main looper by 100 ms of virtual time so posted and delayed work after the
        // click can run; getNextStartedActivity returns null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void filterStripShowsPreviewsAppliesAPhotoFilterAndNoneRestores() {
        EditPhotoActivity activity = open(true, 0).get();
        RecyclerView strip = activity.findViewById(R.id.rvFilter);
        // The strip has one row per entry in MyApplication.filterItems.
        assertEquals(MyApplication.filterItems.size(), strip.getAdapter().getItemCount());

        ImageView thumb = itemAt(activity, strip, CLARENDON).findViewById(R.id.imgThumb);
        // assertSame checks that the thumbnail shows the very bitmap object stored on the filter
        // item.
        assertSame(MyApplication.filterItems.get(CLARENDON).bitmap, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        thumb.performClick();
        assertNotEquals(PHOTO, previewPixel(activity));

        // The None row at position 0 is clicked through llNone rather than imgThumb.
        itemAt(activity, strip, 0).findViewById(R.id.llNone).performClick();
        assertEquals(PHOTO, previewPixel(activity));

        // grayscale, a GPU filter: its stand-in hands back the photo unchanged
        itemAt(activity, strip, 1).findViewById(R.id.imgThumb).performClick();
        assertEquals(PHOTO, previewPixel(activity));
    }

    @Test
    public void tappedStickerIsAddedOverThePhotoAndDragsTurnsScalesAndDeletes() {
        EditPhotoActivity activity = open(true, 0).get();
        activity.findViewById(R.id.llSticker).performClick();
        relayout(activity);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvcat_strickers)).getAdapter().getItemCount());
        // With no packs downloaded, the panel shows one category holding four stickers.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvselect_strickers)).getAdapter().getItemCount());

        stickerItem(activity, "/2.png").performClick();
        ViewGroup container = activity.findViewById(R.id.llContainer);
        relayout(activity);
        assertEquals(1, container.getChildCount());
        assertEquals(1, StickerManager.stickers.size());
        // a 96 px blue square in the middle of the 260 px frame
        assertEquals(BLUE, snapshot(container).getPixel(130, 130));

        // The 96 px square spans 82 to 178; dragging its centre by -70 moves it to 12..108, so
        // (30,85) is covered and (130,130) is transparent.
        drag(container, 130, 130, 60, 60);
        Bitmap moved = snapshot(container);
        assertEquals(BLUE, moved.getPixel(30, 85));
        assertEquals(0, Color.alpha(moved.getPixel(130, 130)));

        // the drag selected it; its corner handle (bottom-right, at 108,108) turns it by 45
        // degrees and scales it by 1.5
        drag(container, 108, 108, 60, 60 + 1.5f * 48 * (float) Math.sqrt(2));
        Bitmap turned = snapshot(container);
        // The turned square is a diamond around 60,60 reaching |dx|+|dy| ≤ 72√2 ≈ 101.8; (60,140)
        // gives 80, inside, and (125,125) gives 130, outside.
        assertEquals(BLUE, turned.getPixel(60, 140));
        assertEquals(0, Color.alpha(turned.getPixel(125, 125)));

        // a second sticker: tapping selects it, its delete handle (top-left) removes it
        stickerItem(activity, "/3.png").performClick();
        relayout(activity);
        assertEquals(2, container.getChildCount());
        View second = container.getChildAt(1);
        // The tap at 130,150 is far from the first sticker's diamond (70+90 = 160 > 101.8), so it
        // selects the new one; 82,82 is the top-left corner of a 96 px sticker centred in the
        // frame.
        touch(container, MotionEvent.ACTION_DOWN, 130, 150);
        touch(container, MotionEvent.ACTION_UP, 130, 150);
        touch(container, MotionEvent.ACTION_DOWN, 82, 82);
        touch(container, MotionEvent.ACTION_UP, 82, 82);
        assertEquals(1, container.getChildCount());
        // The child left is the first sticker, not the deleted second one.
        assertNotEquals(second, container.getChildAt(0));
    }

    @Test
    public void stickerStoreOpensForItsRequestAndTheReturnedPackStaysShown() throws IOException {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network before the editor opens; the store request below is
        // asserted with this network state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<EditPhotoActivity> controller = open(true, 0);
        EditPhotoActivity activity = controller.get();
        activity.findViewById(R.id.llSticker).performClick();
        activity.findViewById(R.id.stickerMore).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerStoreActivity.class.getName(), request.intent.getComponent().getClassName());
        // The result below is delivered against this same request, with request code 444.
        assertEquals(444, request.requestCode);

        // the store unpacks the downloaded pack into the sticker folder and names it
        File pack = new File(FilePaths.getStickerDirectory(activity), "CoolShapes");
        pack.mkdirs();
        Bitmap shape = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.CYAN);
        for (String name : Arrays.asList("thumb.png", "a.png", "b.png")) {
            writePng(shape, new File(pack, name));
        }
        // Pausing before the result and resuming after it follows the lifecycle of returning from
        // another activity.
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "CoolShapes"));
        controller.resume();
        relayout(activity);
        // After the result, the grid shows only the returned pack's folder.
        assertEquals(new HashSet<>(Arrays.asList("CoolShapes")), gridFolders(activity));

        // each category opens its own folder
        RecyclerView categories = activity.findViewById(R.id.rvcat_strickers);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            itemAt(activity, categories, i).performClick();
            shown.addAll(gridFolders(activity));
        }
        // The categories together show the new pack and the bundled folder "stiker"; no category
        // shows any other folder.
        assertEquals(new HashSet<>(Arrays.asList("CoolShapes", "stiker")), shown);
    }

    @Test
    public void nextForTheSinglePhotoSavesAPngAndOpensTheEffectScreen() {
        EditPhotoActivity activity = open(true, 0).get();
        Intent next = runNext(activity);
        assertEquals(SingleEffectActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("processedImagePath"));
        // The saved image is square at MyApplication.outputSize; pixel (200,200) keeps the plain
        // photo colour because no edit was made.
        assertEquals(MyApplication.outputSize, saved.getWidth());
        assertEquals(MyApplication.outputSize, saved.getHeight());
        assertEquals(PHOTO, saved.getPixel(200, 200));
    }

    @Test
    public void nextForOnePhotoOfTheListReplacesItAndClosesBackToArrange() {
        // A list of three paths; the editor is opened below for position 1 with the single-photo
        // flag off.
        MyApplication.selectedImages = new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png"));
        Activity crop = Robolectric.buildActivity(CropPhotoActivity.class,
                new Intent(context, CropPhotoActivity.class).putExtra("path", photo.getAbsolutePath())).setup().get();
        EditPhotoActivity activity = open(false, 1).get();
        runNext(activity);
        assertEquals(3, MyApplication.selectedImages.size());
        assertEquals("a.png", MyApplication.selectedImages.get(0));
        // Only index 1 is replaced, with a path to a newly saved file holding the photo's colour;
        // the size and the other entries stay as they were.
        assertEquals(PHOTO, BitmapFactory.decodeFile(MyApplication.selectedImages.get(1)).getPixel(10, 10));
        assertEquals("c.png", MyApplication.selectedImages.get(2));
        assertTrue(activity.isFinishing());
        assertTrue(crop.isFinishing());
    }
    @Test
    public void croppedPhotoWithClarendonACornerStickerAndRedTextSavesThemWherePlaced() throws InterruptedException {
        // crop: the crop screen's OK crops the photo (whole, here) and opens the editor
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, new Intent(context, CropPhotoActivity.class)
                .putExtra("path", photo.getAbsolutePath()).putExtra("isFromSingle", true)).setup().visible().get();
        crop.findViewById(R.id.relOk).performClick();
        Intent toEditor = null;
        // Polls up to 200 times with a 25 ms real sleep, idling the main looper each time, until
        // the crop screen has started the editor; after about 5 s it gives up with toEditor still
        // null.
        for (int i = 0; i < 200 && toEditor == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            toEditor = shadowOf(crop).getNextStartedActivity();
        }
        // The editor is built from the intent the crop screen started, so it gets that screen's
        // extras.
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, toEditor).setup().visible().get();

        RecyclerView strip = editor.findViewById(R.id.rvFilter);
        itemAt(editor, strip, CLARENDON).findViewById(R.id.imgThumb).performClick();

        // the blue square dragged from the middle into the top-left corner of the 260 px frame
        editor.findViewById(R.id.llSticker).performClick();
        relayout(editor);
        stickerItem(editor, "/2.png").performClick();
        relayout(editor);
        // Dragging from 130 to 48 moves the 96 px square to 0..96, so it fills the top-left corner
        // of the frame.
        drag(editor.findViewById(R.id.llContainer), 130, 130, 48, 48);

        editor.findViewById(R.id.llFontSticker).performClick();
        ShadowActivity.IntentForResult forText = shadowOf(editor).getNextStartedActivityForResult();
        // The text button starts TextActivity for a result with request code 5555.
        assertEquals(5555, forText.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, forText.intent).setup().visible().get();
        ((android.widget.EditText) text.findViewById(R.id.edText)).setText("Hi");
        text.findViewById(R.id.txtColor).performClick();
        TextActivityTest.pick(text, R.id.gridTextColor, Color.RED);
        relayout(text);
        text.findViewById(R.id.imgTextOk).performClick();
        // The text screen's own result code and intent are handed to the editor against the
        // request it made, as if returning from that screen.
        shadowOf(editor).receiveResult(forText.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        relayout(editor);

        Bitmap saved = BitmapFactory.decodeFile(runNext(editor).getStringExtra("processedImagePath"));
        Bitmap plain = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        plain.eraseColor(PHOTO);
        // Runs the same Clarendon filter on a 1x1 photo-coloured bitmap to get the expected
        // filtered colour; the next line checks that this colour differs from the plain one, so
        // the corner checks can tell filtered from plain.
        int clarendon = MyApplication.filterItems.get(CLARENDON).filter.processFilter(plain).getPixel(0, 0);
        assertNotEquals(PHOTO, clarendon);
        // Scales 260 px frame coordinates to the output; if outputSize were 520, k would be 2 and
        // the sticker point (48,48) would map to (96,96).
        float k = MyApplication.outputSize / 260f;
        assertEquals(BLUE, saved.getPixel((int) (48 * k), (int) (48 * k)));
        // The top-right and bottom-right corners are clear of the sticker and the text, so they
        // must show the filtered photo.
        assertEquals(clarendon, saved.getPixel((int) (230 * k), (int) (30 * k)));
        assertEquals(clarendon, saved.getPixel((int) (230 * k), (int) (230 * k)));
        // the text sits in the middle, where it was added
        int middle = (int) (130 * k), reach = (int) (50 * k);
        assertTrue(TextActivityTest.countRed(Bitmap.createBitmap(saved, middle - reach, middle - reach, 2 * reach, 2 * reach)) > 20);
        assertEquals(0, TextActivityTest.countRed(Bitmap.createBitmap(saved, 0, 0, MyApplication.outputSize, middle - reach)));
    }
}
