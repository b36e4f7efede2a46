/*
 * Tests the home screen and where it leads: the launcher route through the splash, opened
 * notifications, the permission dialog, grouping media images into folders, and the links and
 * dialogs behind each button. setUp marks the update prompt as pending and empties the more-apps
 * list, both static, so every test starts from the same state. home() builds the activity and runs
 * the main looper; click() taps a view, runs the looper and takes the next started intent, so most
 * asserts read the intent a tap produced. Storage permission is granted per test through grant(),
 * because the permission-dialog test needs it absent.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.ExitActivity1;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MoreAppItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import data.ImageFolder;
import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // updatePromptPending is static; updatePromptFollowsTheStoredType sets it again before
        // each further home() for the same reason.
        FilePaths.updatePromptPending = true;
        MyApplication.moreApps.clear();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private DashboardActivity home() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Runs what the activity posted to the main looper while starting, so dialogs and view
        // visibility are settled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent click(DashboardActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensSplashThenHome() {
        // The launch intent is resolved from the package's launcher entry, so this checks the
        // splash is the entry point; three seconds of simulated time lets the splash go on to the
        // home screen and finish.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openedNotificationOpensItsUrlOrTheSplash() {
        // A notification carrying a url opens it with ACTION_VIEW; an empty one starts the splash
        // with isAdShow true. Both starts are recorded on the application's shadow, not an
        // activity's.
        OneSignal.getNotificationOpenedHandler().notificationOpened(new OSNotificationOpenedResult(new OSNotification("https://example.org/x")));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());

        OneSignal.getNotificationOpenedHandler().notificationOpened(new OSNotificationOpenedResult(new OSNotification("")));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("isAdShow", false));
    }

    @Test
    public void withoutPermissionTheDialogAsksForIt() {
        // Without grant() the dialog asking for storage access appears; its positive button sends
        // a permission request whose entry at index 1 is write storage.
        DashboardActivity activity = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void withPermissionImagesAreGroupedIntoFolders() throws Exception {
        // Three empty image files in two folders, one in DCIM/Camera and two in Pictures; provider
        // and permission are set before home() so its query finds them.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        camera.mkdirs();
        pictures.mkdirs();
        new File(camera, "a.jpg").createNewFile();
        new File(pictures, "b.png").createNewFile();
        new File(pictures, "c.jpg").createNewFile();
        MediaStoreProvider.register();
        grant();
        home();
        // The folders fill in later, so this polls up to 100 times, sleeping 50 ms and advancing
        // the looper 50 ms each time, about 5 s at most.
        for (int i = 0; i < 100 && MyApplication.imageFolders.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(2, MyApplication.imageFolders.size());
        for (ImageFolder folder : MyApplication.imageFolders) {
            // folderName holds the folder's absolute path, so Pictures must hold 2 images and
            // Camera 1.
            assertEquals(folder.folderName.equals(pictures.getAbsolutePath()) ? 2 : 1, folder.images.size());
        }
    }

    @Test
    public void slideshowOpensSkipWhoseSkipOpensTheChooser() {
        grant();
        // Slideshow opens SkipActivity, and that screen's skip button goes on to the option
        // chooser.
        Intent skip = click(home(), R.id.rl_slideshow);
        assertEquals(SkipActivity.class.getName(), skip.getComponent().getClassName());
        SkipActivity skipActivity = Robolectric.buildActivity(SkipActivity.class, skip).setup().get();
        skipActivity.findViewById(R.id.btnSkip).performClick();
        assertEquals(ChooseOptionActivity.class.getName(), shadowOf(skipActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creationsMovesTheOldFolderThenOpensTheList() throws Exception {
        // An old output folder holding one empty video; after the tap the video must be in
        // dcimAppDir and the whole HeartEffectVideoMaker tree gone.
        File old = new File(StorageFiles.externalRoot, "HeartEffectVideoMaker/Heart Effect Video Maker");
        old.mkdirs();
        new File(old, "v.mp4").createNewFile();
        grant();
        Intent creations = click(home(), R.id.lv_creation);
        assertEquals(CreationVideosActivity.class.getName(), creations.getComponent().getClassName());
        assertTrue(new File(StorageFiles.dcimAppDir, "v.mp4").exists());
        assertFalse(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker").exists());
    }

    @Test
    public void creationsKeepsTheOldFolderWhenItCannotBeMoved() throws Exception {
        // Stages an old folder whose move is blocked by a non-empty app folder; the creations
        // button must leave the old video in place.
        File oldVideo = ChooseOptionActivityTest.oldVideoThatCannotMove();
        grant();
        click(home(), R.id.lv_creation);
        assertTrue(oldVideo.exists());
        ChooseOptionActivityTest.removeFoldersThatCouldNotMove();
    }

    @Test
    public void rateSharesGiftAndMoreAppsOpenTheirLinks() {
        grant();
        DashboardActivity activity = home();
        // Robolectric by default records a started intent without checking that anything handles
        // it, so rate's first choice, the store's market uri for this package, is what comes back.
        assertEquals("market://details?id=" + app.getPackageName(), click(activity, R.id.lv_rateas).getDataString());

        // Sharing goes through a chooser; the wrapped intent's text ends with this package's id.
        Intent share = click(activity, R.id.lv_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        assertTrue(click(activity, R.id.llGift1).getDataString().contains("play.google.com/store/apps/details"));

        // With moreApps empty the button opens the developer page; once an item is listed it opens
        // ExitActivity1 with isFromMoreApps instead.
        assertTrue(click(activity, R.id.lv_moreapps).getDataString().contains("/developer?id="));
        MyApplication.moreApps.add(new MoreAppItem());
        Intent more = click(activity, R.id.lv_moreapps);
        assertEquals(ExitActivity1.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("isFromMoreApps", false));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        grant();
        DashboardActivity activity = home();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        // Only the web uri resolves, and checkActivities(true) makes starting an intent nothing
        // handles throw, so the market attempt fails and rate falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(app).checkActivities(true);
        assertEquals(web, click(activity, R.id.lv_rateas).getDataString());
    }

    private void storeUpdate(String status, String versionCode) {
        // The update fields live in default shared preferences; commit writes them at once, before
        // home() reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_truee", "true")
                .putString("version_code", versionCode).putString("status", status)
                .putString("url", "https://example.org/update").putString("message1", "New version").commit();
    }

    @Test
    public void updatePromptFollowsTheStoredType() {
        grant();
        storeUpdate("1", "2");
        DashboardActivity activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_newApp_apdate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_mainlayout).getVisibility());
        assertEquals("https://example.org/update", click(activity, R.id.ll_bottom_new_update).getDataString());

        FilePaths.updatePromptPending = true;
        storeUpdate("2", "2");
        activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_hard_apdate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_mainlayout).getVisibility());

        FilePaths.updatePromptPending = true;
        storeUpdate("3", "2");
        activity = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_mainlayout).getVisibility());
        // Don't show again closes the dialog and stores PRE_newappupdate as true.
        dialog.findViewById(R.id.tv_dontshowagain).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PRE_newappupdate", false));

        // With version code 1 the main layout shows and the stored flag reads false again.
        storeUpdate("3", "1");
        activity = home();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_mainlayout).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PRE_newappupdate", true));
    }

    @Test
    public void backShowsTheExitDialog() {
        grant();
        DashboardActivity activity = home();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((android.widget.TextView) dialog.findViewById(R.id.txt_title)).getText());
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtRateUs).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtExit).performClick();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity1.class.getName(), exit.getComponent().getClassName());
        ExitActivity1 exitActivity = Robolectric.buildActivity(ExitActivity1.class, exit).setup().get();
        exitActivity.findViewById(R.id.image_back).performClick();
        assertTrue(exitActivity.isFinishing());
    }
}
