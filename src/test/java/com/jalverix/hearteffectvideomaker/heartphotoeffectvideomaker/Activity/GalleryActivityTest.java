/*
 * Robolectric tests for the gallery's folder list and the per-folder photo picker, run against
 * photo files written under external storage. Setup grants storage permissions and registers the
 * test media provider before any screen opens. It also clears the selection lists and other static
 * state that MyApplication keeps across tests, then writes five photos into two folders. Folder
 * and photo lists fill in asynchronously, so helpers wait for grid cells before tapping them.
 * Started screens are only recorded, so helpers build the next screen from the captured intent.
 * The tests cover folder names and counts, picking and unpicking in the strip, the limits on Next,
 * Back clearing the selection, and adding photos from the editor between existing titles.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.photo;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import data.ImageData;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the gallery goes straight to its storage query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before any screen opens, so the gallery's queries find the files written
        // below.
        MediaStoreProvider.register();
        // These lists and fields are static and outlive a test, so each test starts from empty.
        MyApplication.imageFolders.clear();
        MyApplication.selectedImages.clear();
        MyApplication.selectedImagesMirror.clear();
        GalleryImagesListActivity.openedActivity = null;
        File root = Environment.getExternalStorageDirectory();
        // newest first: the Camera folder comes before Trips
        a = photo(new File(root, "DCIM/Camera"), "a.jpg", 40, 30, Color.RED, 50);
        b = photo(new File(root, "DCIM/Camera"), "b.jpg", 40, 30, Color.GREEN, 60);
        c = photo(new File(root, "DCIM/Camera"), "c.jpg", 40, 30, Color.BLUE, 70);
        photo(new File(root, "Pictures/Trips"), "d.png", 30, 40, Color.YELLOW, 80);
        photo(new File(root, "Pictures/Trips"), "e.png", 30, 40, Color.CYAN, 90);
    }

    private GalleryActivity openGallery(Intent intent) throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        // Folders load asynchronously; this waits until both the Camera cell and the Trips cell
        // are laid out.
        waitUntil(() -> ((GridView) gallery.findViewById(R.id.gridFolder)).getChildCount() == 2);
        return gallery;
    }

    /** Opens the folder at position the way a tap on its cell does. */
    private GalleryImagesListActivity openFolder(GalleryActivity gallery, int position) throws InterruptedException {
        ((GridView) gallery.findViewById(R.id.gridFolder)).getChildAt(position).performClick();
        // The tap only records the list screen's intent; the test builds that screen itself.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        GalleryImagesListActivity photos = Robolectric.buildActivity(GalleryImagesListActivity.class, open).setup().visible().get();
        // Waits for the folder's photos to load before any test taps one.
        waitUntil(() -> ((GridView) photos.findViewById(R.id.gridFolder)).getChildCount() > 0);
        return photos;
    }

    private static void tapPhoto(GalleryImagesListActivity photos, int position) {
        ((GridView) photos.findViewById(R.id.gridFolder)).getChildAt(position).performClick();
        // Runs the posted work so the count and strip reflect the tap before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void folders_showNameAndCount_andOpenTheirPhotos() throws Exception {
        GalleryActivity gallery = openGallery(new Intent());
        GridView folders = gallery.findViewById(R.id.gridFolder);
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_foldername)).getText().toString());
        assertEquals("3", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("Trips", ((TextView) folders.getChildAt(1).findViewById(R.id.tv_foldername)).getText().toString());
        assertEquals("2", ((TextView) folders.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());

        GalleryImagesListActivity photos = openFolder(gallery, 1);

        assertEquals("Trips", text(photos, R.id.tv_title));
        assertEquals(2, ((GridView) photos.findViewById(R.id.gridFolder)).getAdapter().getCount());
    }

    @Test
    public void tappedPhotosFillTheStrip_andAStripTapRemovesOne() throws Exception {
        GalleryImagesListActivity photos = openFolder(openGallery(new Intent()), 0);

        // Tapping the same photo twice selects it twice; the selection is a list that keeps
        // duplicates.
        tapPhoto(photos, 0);
        tapPhoto(photos, 0);
        tapPhoto(photos, 1);

        assertEquals(Arrays.asList(a.getPath(), a.getPath(), b.getPath()), MyApplication.selectedImages);
        assertEquals("(3)", text(photos, R.id.tv_count));
        RecyclerView strip = photos.findViewById(R.id.recyclerView);
        waitUntil(() -> strip.getChildCount() == 3);

        // Position 1 is the second copy of a.jpg, so removing it leaves a.jpg then b.jpg.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performClick();

        assertEquals(Arrays.asList(a.getPath(), b.getPath()), MyApplication.selectedImages);
        assertEquals("(2)", text(photos, R.id.tv_count));
    }

    @Test
    public void next_wantsTwoToFiftyPhotos_thenOpensArrange() throws Exception {
        GalleryActivity gallery = openGallery(new Intent());
        GalleryImagesListActivity photos = openFolder(gallery, 0);

        tapPhoto(photos, 0);
        // With one photo picked, Next refuses with a toast.
        photos.findViewById(R.id.iv_next).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());

        // 1 picked plus 50 copies makes 51, one more than the limit.
        MyApplication.selectedImages.addAll(Collections.nCopies(50, c.getPath()));
        photos.findViewById(R.id.iv_next).performClick();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        // Neither refused tap started a screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Removing indices 2 to 50 from the 51 leaves two: a.jpg and one copy of c.jpg, the lowest
        // count Next accepts.
        MyApplication.selectedImages.subList(2, 51).clear();
        photos.findViewById(R.id.iv_next).performClick();
        // Gives the screen 100 ms of looper time before the arrange screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The arrange start is recorded on the gallery screen, not on the list screen that was
        // tapped.
        Intent arrange = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ArrangePhotoesActivity.class.getName(), arrange.getComponent().getClassName());
        assertTrue(photos.isFinishing());
    }

    @Test
    public void back_clearsTheSelection() throws Exception {
        GalleryActivity gallery = openGallery(new Intent());
        MyApplication.selectedImages.addAll(Arrays.asList(a.getPath(), b.getPath()));
        // One dummy item is enough to show that Back also empties selectedItems.
        MyApplication.getInstance().selectedItems.add(new ImageData());

        gallery.findViewById(R.id.iv_back).performClick();

        assertTrue(MyApplication.selectedImages.isEmpty());
        assertTrue(MyApplication.getInstance().selectedItems.isEmpty());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void addingFromTheEditor_keepsTitlesAroundTheNewPhotos_andClosesBothScreens() throws Exception {
        MyApplication app = MyApplication.getInstance();
        File selected = new File(StorageFiles.appDir, ".SelectedImage");
        selected.mkdirs();
        // Removes files other tests left in the shared folder so the count below is exact.
        for (File old : selected.listFiles()) {
            old.delete();
        }
        // img00.jpg stands as the start title and img02.jpg as the end title; titlesAdded marks
        // both as titles.
        File startTitle = photo(selected, "img00.jpg", 20, 20, Color.WHITE, 0);
        photo(selected, "img01.jpg", 20, 20, Color.GRAY, 0);
        File endTitle = photo(selected, "img02.jpg", 20, 20, Color.BLACK, 0);
        byte[] startBytes = Files.readAllBytes(startTitle.toPath());
        byte[] endBytes = Files.readAllBytes(endTitle.toPath());
        app.titlesAdded = true;
        // The onActivity extra opens the gallery the way the editor does when it adds photos.
        GalleryActivity gallery = openGallery(new Intent().putExtra("onActivity", true));
        GalleryImagesListActivity photos = openFolder(gallery, 0);
        // Picks c.jpg and then a.jpg, so c.jpg comes first among the new photos.
        tapPhoto(photos, 2);
        tapPhoto(photos, 0);

        photos.findViewById(R.id.iv_next).performClick();

        // The start title stays img00.jpg, the picks follow in tap order, and the end title moves
        // to img03.jpg. The gray img01.jpg is not among the four files.
        File[] expected = {startTitle, new File(selected, "img01.jpg"), new File(selected, "img02.jpg"), new File(selected, "img03.jpg")};
        assertEquals(4, selected.listFiles().length);
        assertArrayEquals(startBytes, Files.readAllBytes(expected[0].toPath()));
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(expected[1].toPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(expected[2].toPath()));
        assertArrayEquals(endBytes, Files.readAllBytes(expected[3].toPath()));
        assertEquals(4, app.selectedItems.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i].getAbsolutePath(), app.selectedItems.get(i).imagePath);
        }
        // The gallery was opened for a result, so OK goes back to the editor and both screens
        // close.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
        assertTrue(photos.isFinishing());
    }
}
