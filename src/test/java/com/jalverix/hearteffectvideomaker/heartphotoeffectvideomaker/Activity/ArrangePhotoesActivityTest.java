/*
 * Robolectric tests of the photo-arranging screen. They check that a drag reorders the photos,
 * that delete asks for confirmation first, that an edit goes through the crop and edit screens and
 * puts the new photo back in the same place, and that Next copies the photos in list order. Each
 * test starts from three solid-colour 40×30 photos, a, b and c, listed in that order in the shared
 * static MyApplication.selectedImages. grid() waits until every photo has a bound row before a
 * test touches the rows. drag() feeds real touch events to the grid, starting on a row's move
 * handle.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.photo;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArrangePhotoesActivityTest {

    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        a = photo(camera, "a.jpg", 40, 30, Color.RED, 0);
        b = photo(camera, "b.jpg", 40, 30, Color.GREEN, 0);
        c = photo(camera, "c.jpg", 40, 30, Color.BLUE, 0);
        // selectedImages is static and outlives each test, so it is cleared before the three fresh
        // paths go in.
        MyApplication.selectedImages.clear();
        MyApplication.selectedImages.addAll(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
    }

    private static RecyclerView grid(ArrangePhotoesActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rvVideoAlbum);
        // Rows are bound after layout, so this waits until there is one child per selected photo;
        // after that, findViewHolderForAdapterPosition returns holders instead of null.
        waitUntil(() -> grid.getChildCount() == MyApplication.selectedImages.size());
        return grid;
    }

    private static void touch(RecyclerView grid, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        // Idling the main looper after each event lets the drag helper's posted work run before
        // the next event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Holds the move handle of the photo at from and drags it onto the photo at to. */
    private static void drag(RecyclerView grid, int from, int to) {
        View source = grid.findViewHolderForAdapterPosition(from).itemView;
        View target = grid.findViewHolderForAdapterPosition(to).itemView;
        View handle = source.findViewById(R.id.imgMove);
        // Adding the handle's offset inside the row to the row's own position gives the handle's
        // centre in the grid's coordinates.
        float x = source.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = source.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // past the target's far edge, so that the helper takes it as the drop target
        float dx = target.getLeft() - source.getLeft() + Math.signum(target.getLeft() - source.getLeft()) * 10;
        // signum is 0 when both rows share a top, so only the horizontal move overshoots. For a
        // source at left 0 and a target at left 200, dx is 210 and dy is 0.
        float dy = target.getTop() - source.getTop() + Math.signum(target.getTop() - source.getTop()) * 10;
        long downTime = SystemClock.uptimeMillis();
        touch(grid, downTime, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a tenth of the offset each make the drag gradual, so the helper can see
        // each row it passes; step 10 lands on the full offset.
        for (int step = 1; step <= 10; step++) {
            touch(grid, downTime, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        touch(grid, downTime, MotionEvent.ACTION_UP, x + dx, y + dy);
        // A second of idling lets the drop settle and clearView run, which makes the adapter
        // report the finished move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragReordersThePhotos() throws Exception {
        ArrangePhotoesActivity activity = Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible().get();

        // Dropping the first photo on the third shifts the other two forward, so a ends up last.
        drag(grid(activity), 0, 2);

        assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()), MyApplication.selectedImages);
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() throws Exception {
        ArrangePhotoesActivity activity = Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible().get();

        grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A visible cancel button shows that delete opens a confirmation and does not remove the
        // photo at once.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(a.getPath(), c.getPath()), MyApplication.selectedImages);
        // Called again to wait until the grid has shrunk to two rows.
        grid(activity);
    }

    @Test
    public void editOpensCrop_andTheEditedPhotoTakesItsPlace() throws Exception {
        ActivityController<ArrangePhotoesActivity> arrange = Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible();

        grid(arrange.get()).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgEdit).performClick();

        Intent cropIntent = shadowOf(arrange.get()).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(1, cropIntent.getIntExtra("selectedPos", -1));
        assertEquals(b.getPath(), cropIntent.getStringExtra("path"));

        // Stopping the arranging screen and later restarting it acts like leaving for the crop
        // screen and coming back.
        arrange.pause().stop();
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cropIntent).setup().visible().get();
        // OK is only pressed once the crop preview has loaded its image.
        waitUntil(() -> ((android.widget.ImageView) crop.findViewById(R.id.previewImageView1Crop)).getDrawable() != null);
        crop.findViewById(R.id.relOk).performClick();
        waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null);
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(crop).getNextStartedActivity()).setup().visible().get();
        edit.findViewById(R.id.iv_next_done).performClick();
        waitUntil(edit::isFinishing);
        arrange.restart().resume();

        String edited = MyApplication.selectedImages.get(1);
        // The edited photo is saved as a new file, whose path replaces b's at the same index.
        assertNotEquals(b.getPath(), edited);
        assertEquals(Arrays.asList(a.getPath(), edited, c.getPath()), MyApplication.selectedImages);
        grid(arrange.get());
    }

    @Test
    public void nextCopiesThePhotosInOrder_andOpensTheTitleScreen() throws Exception {
        // The list is put in the order c, a, b, so the copies are shown to follow the list order
        // and not the file names.
        MyApplication.selectedImages.clear();
        MyApplication.selectedImages.addAll(Arrays.asList(c.getPath(), a.getPath(), b.getPath()));
        ArrangePhotoesActivity activity = Robolectric.buildActivity(ArrangePhotoesActivity.class).setup().visible().get();

        activity.findViewById(R.id.iv_next).performClick();

        File dir = new File(StorageFiles.appDir, ".SelectedImage");
        File[] order = {c, a, b};
        // Exactly three files means nothing left over in the folder and no extra copies.
        assertEquals(3, dir.listFiles().length);
        assertEquals(3, MyApplication.getInstance().selectedItems.size());
        for (int i = 0; i < 3; i++) {
            // Copies are named by position, img00.jpg through img02.jpg, and each must match its
            // source byte for byte.
            File copy = new File(dir, String.format("img%02d.jpg", i));
            assertArrayEquals(Files.readAllBytes(order[i].toPath()), Files.readAllBytes(copy.toPath()));
            assertEquals(copy.getAbsolutePath(), MyApplication.getInstance().selectedItems.get(i).imagePath);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartTitleActivity.class.getName(), next.getComponent().getClassName());
    }
}
