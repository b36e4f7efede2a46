/*
 * Robolectric tests of PreviewVideoActivity, opened on a small clip copied into the app's DCIM
 * export folder, with a "backpressed" extra that marks a revisit. setUp clears FileProvider's
 * static root cache and copies the clip before each test. open builds the activity, makes it
 * visible and idles it. Each test then clicks buttons, presses back or answers dialogs, and checks
 * the intents the activity starts and whether it finishes. A fresh export asks for a rating, and
 * back leads to the dashboard; a revisit asks nothing, and back only closes.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {

    /**
     * The FileProvider authority that every share URI must carry; the share tests compare each
     * URI's authority with it.
     */
    private static final String AUTHORITY = "com.hearteffectvideomaker.heartphotoeffectvideomaker.fileprovider";

    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CreationVideosActivityTest.nativeGraphicsOnThisThread();
        // FileProvider keeps the roots it first read for the life of the process, and each test
        // here has a new external storage folder (on a device it never moves)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible, and get(null) reads it
        // without an instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the DCIM app folder the exports are saved in, where a device has it: under the external
        // storage root (Robolectric puts its public DCIM folder elsewhere)
        File folder = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), MyApplication.appFolderName);
        folder.mkdirs();
        // The asserted share path ends in this name, so the two must change together.
        video = new File(folder, "saved.mp4");
        // Files.copy without REPLACE_EXISTING throws if saved.mp4 already exists; it works here
        // only because each test gets a new external storage folder.
        try (InputStream in = getClass().getResourceAsStream("/video/tiny.mp4")) {
            Files.copy(in, video.toPath());
        }
    }

    @After
    public void tearDown() {
        // JZVideoPlayerManager holds the current player statically, so releasing all players after
        // each test stops one test's player from being seen by the next.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * The revisit flag goes into the "backpressed" extra; setup runs the activity through create,
     * start and resume, and visible attaches its window so performClick reaches the views.
     */
    private PreviewVideoActivity open(boolean revisit) {
        Intent intent = new Intent(app, PreviewVideoActivity.class)
                .putExtra("filepath", video.getAbsolutePath())
                .putExtra("backpressed", revisit);
        PreviewVideoActivity activity = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().visible().get();
        CreationVideosActivityTest.idle();
        return activity;
    }

    @Test
    public void freshExportAsksForARatingUntilRatedAndBackGoesHome() {
        PreviewVideoActivity activity = open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_later).performClick();
        assertFalse(dialog.isShowing());
        activity.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // After the first rating dialog is dismissed with Later, a second fresh opening asks again
        // with a new dialog.
        PreviewVideoActivity second = open(false);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.bt_rate).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // The latest dialog is still the one from the second opening, so once the user has tapped
        // Rate, a later fresh export shows no rating dialog.
        open(false);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void revisitAsksNothingAndBackJustCloses() {
        PreviewVideoActivity activity = open(true);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFirstLeavesTheFullscreenPlayer() throws Exception {
        PreviewVideoActivity activity = open(true);
        JZVideoPlayerStandard player = activity.findViewById(R.id.video_view_lib);
        player.fullscreenButton.performClick();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, JZVideoPlayerManager.getCurrentJzvd().currentScreen);
        // the player ignores a back press right after a change of window (it reads the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Both calls are needed: idleFor advances Robolectric's clock, and Thread.sleep advances
        // the wall clock the player reads.
        Thread.sleep(400);

        // The first back press only leaves fullscreen: the activity keeps running and the same
        // player stays current.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertSame(player, JZVideoPlayerManager.getCurrentJzvd());
        // Leaving fullscreen is itself a change of window, so the same wait comes before the
        // second back press, which then finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingClearsTheTempVideoFolder() throws Exception {
        File part = new File(new File(StorageFiles.appDir, ".Tempvideos"), "part1.mp4");
        part.getParentFile().mkdirs();
        part.createNewFile();
        open(true);
        assertFalse(part.exists());
    }

    @Test
    public void appButtonsShareTheVideoToTheirAppOrSayItIsMissing() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // being recorded, which is what the uninstalled case below relies on.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        int[] buttons = {R.id.iv_facebook, R.id.iv_instagram, R.id.iv_whatsapp};
        String[] targets = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (String target : targets) {
            ComponentName share = new ComponentName(target, target + ".Share");
            packages.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            packages.addIntentFilterForActivity(share, filter);
        }
        PreviewVideoActivity activity = open(true);

        // buttons[i] and targets[i] are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(targets[i], send.getPackage());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(AUTHORITY, uri.getAuthority());
            // FileProvider builds the path as the name of the matching root ("external_files")
            // followed by the file's path under that root.
            assertEquals("/external_files/DCIM/" + MyApplication.appFolderName + "/saved.mp4", uri.getPath());
        }

        // Once the package is removed, the third button's intent no longer resolves: nothing is
        // started and a toast is shown instead.
        packages.deletePackage("com.whatsapp");
        activity.findViewById(R.id.iv_whatsapp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This App is not installed ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreSharesTheVideoThroughAChooser() {
        PreviewVideoActivity activity = open(true);
        activity.findViewById(R.id.iv_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The inner send intent has no package, so the chooser can offer any app that accepts it.
        assertNull(send.getPackage());
        assertEquals(AUTHORITY, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
