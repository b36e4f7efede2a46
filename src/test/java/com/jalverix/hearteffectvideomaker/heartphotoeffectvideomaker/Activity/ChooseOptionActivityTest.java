/*
 * Drives the option screen under Robolectric: most tests build the activity, click one of its
 * tiles, and check the intent it starts next, the shared selection on MyApplication, or files on
 * the emulated external storage. setUp grants storage permissions, registers the in-process
 * media-store provider and empties the static selection, so one test's picks are never seen by the
 * next. The photo and video tests hand a result back against the very request the activity
 * started, so its result handler runs as it would after a real picker. Two static helpers stage
 * and remove a blocked old output folder, and DashboardActivityTest reuses them.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import data.ImageData;
import host.MediaStoreProvider;
import transition.TransitionPreset;

/**
 * Robolectric simulates the Android framework inside the JVM, so activities, content resolvers and
 * the main looper all run in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseOptionActivityTest {

    @Before
    public void setUp() {
        // Granted before any activity is built, so every screen here starts with storage access
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // singlePhoto_pickedFileOpensCrop depends on this provider to find the picked file's row
        // by its _data path.
        MediaStoreProvider.register();
        // selectedImages is static, so anything a test adds would otherwise still be there for the
        // next test.
        MyApplication.selectedImages.clear();
        // The folder loader queries on the calling thread, so no query of one test is still
        // running, against a provider already gone, when the next test starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Starting from ALL_SPD, both in memory and in saved settings, lets the asserts show that the
     * click replaced both values with Shine before the gallery opened.
     */
    @Test
    public void multiplePhotos_opensGalleryWithShinePreset() {
        MyApplication app = MyApplication.getInstance();
        app.selectedTheme = TransitionPreset.ALL_SPD;
        app.saveTheme("ALL_SPD");
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();

        activity.findViewById(R.id.multipleRL).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TransitionPreset.Shine, app.selectedTheme);
        assertEquals("Shine", app.getSavedTheme());
    }

    @Test
    public void singlePhoto_pickedFileOpensCrop() throws Exception {
        // A 40 by 30 red JPEG in DCIM/Camera, the file the picker is made to return.
        File source = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "one.jpg", 40, 30, Color.RED, 0);
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();

        activity.findViewById(R.id.singleRL).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The pick has to go out as a request for a result, under request code 7458, because
        // receiveResult below is matched against it.
        assertEquals(7458, pick.requestCode);

        // The uri is built the way the media store hands one back: the row id found by querying
        // for the file's absolute path, appended to the images content uri. If no row matches,
        // moveToFirst fails the test before any result is delivered.
        Uri picked;
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{source.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        // Passing pick.intent lets Robolectric route the result to onActivityResult under the
        // request code the activity itself asked for.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(0, crop.getIntExtra("selectedPos", -1));
        assertTrue(crop.getBooleanExtra("isFromSingle", false));
        // The crop screen gets a file path, not the uri; matching bytes show the uri was resolved
        // to a file with the source's contents, whether that is the original or a copy.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(crop.getStringExtra("path")).toPath()));
    }

    @Test
    public void video_durationReadThenPreviewOpened() {
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();

        activity.findViewById(R.id.videoRL).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(444, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        Uri video = Uri.parse("content://media/external/video/media/7");
        // Robolectric's retriever knows only the sources it is told of: the host's part
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The result is sent against the chooser intent, since that is what the activity started
        // for a result.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the uri as its string form, and the duration as a long: the metadata
        // string "4000" becomes 4000L.
        assertEquals(video.toString(), preview.getStringExtra("path"));
        assertEquals(4000L, preview.getLongExtra("duration", -1));
    }

    /**
     * No metadata is registered for this uri, so the shadow retriever has no duration to give; the
     * preview still opens with 0, not getLongExtra's -1 default, so the activity must have put 0
     * itself.
     */
    @Test
    public void video_withoutDurationMetadataStillOpensThePreview() {
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();
        activity.findViewById(R.id.videoRL).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();

        Uri video = Uri.parse("content://media/external/video/media/8");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0L, preview.getLongExtra("duration", -1));
    }

    /**
     * A video (bytes 1, 2, 3) in the old output folder, beside an app folder that is already there
     * and not empty, so the old folder cannot take its name.
     */
    static File oldVideoThatCannotMove() throws IOException {
        // mkdirs creates both levels, HeartEffectVideoMaker and the folder inside it, in one call.
        File old = new File(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"), "Heart Effect Video Maker");
        old.mkdirs();
        File oldVideo = new File(old, "mine.mp4");
        Files.write(oldVideo.toPath(), new byte[]{1, 2, 3});
        StorageFiles.externalAppDir.mkdirs();
        Files.write(new File(StorageFiles.externalAppDir, "other.mp4").toPath(), new byte[]{4});
        return oldVideo;
    }

    /** Removes what oldVideoThatCannotMove made; the app folder may have moved on into DCIM. */
    static void removeFoldersThatCouldNotMove() {
        ChooseOptionActivity.deleteRecursive(StorageFiles.externalAppDir);
        // Only other.mp4 is removed from dcimAppDir, leaving anything else a test put in that
        // folder untouched.
        new File(StorageFiles.dcimAppDir, "other.mp4").delete();
        ChooseOptionActivity.deleteRecursive(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"));
    }

    /**
     * Building the activity runs its create-time handling of the old folder; unchanged bytes 1, 2,
     * 3 show the old video was neither lost nor overwritten when it could not move.
     */
    @Test
    public void create_keepsTheOldOutputFolderWhenItCannotBeMoved() throws Exception {
        File oldVideo = oldVideoThatCannotMove();

        Robolectric.buildActivity(ChooseOptionActivity.class).setup();

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(oldVideo.toPath()));
        removeFoldersThatCouldNotMove();
    }

    @Test
    public void back_closesTheScreen() {
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();

        activity.findViewById(R.id.ivBack).performClick();

        // isFinishing becomes true once the back button has called finish on the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Unpacking happens during create, so checking two files under filesDir/Theme_Zip/theme1
     * straight after setup is enough.
     */
    @Test
    public void create_unpacksTheBundledTheme() {
        ChooseOptionActivity activity = Robolectric.buildActivity(ChooseOptionActivity.class).setup().get();

        File theme = new File(activity.getFilesDir(), "Theme_Zip/theme1");
        assertTrue(new File(theme, "thumb.png").isFile());
        assertTrue(new File(theme, "d1.png").isFile());
    }

    /**
     * setup() has already resumed once; the temp video, selected path and selected item are
     * planted afterwards, so only the second resume can be the one that clears them. Files.write
     * needs the .Tempvideos folder to exist by then, or it throws.
     */
    @Test
    public void resume_emptiesTempVideosAndSelection() throws Exception {
        ActivityController<ChooseOptionActivity> controller = Robolectric.buildActivity(ChooseOptionActivity.class).setup();
        File tempVideo = new File(new File(StorageFiles.appDir, ".Tempvideos"), "part1.mp4");
        Files.write(tempVideo.toPath(), new byte[]{1, 2, 3});
        MyApplication.selectedImages.add("/sdcard/DCIM/a.jpg");
        MyApplication.getInstance().selectedItems.add(new ImageData());

        // pause().resume() runs onResume again on the same instance without recreating the
        // activity.
        controller.pause().resume();

        assertFalse(tempVideo.exists());
        assertTrue(MyApplication.selectedImages.isEmpty());
        assertTrue(MyApplication.getInstance().selectedItems.isEmpty());
    }
}
