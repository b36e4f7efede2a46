/*
 * Plays a finished video, named by the "filepath" extra, in a JZVideoPlayer. Share buttons send it
 * to one fixed app each, or through a chooser, and a rate dialog can appear once. The
 * "backpressed" extra marks a revisit: playback then starts at once, the rate dialog is skipped,
 * and back only finishes this screen. Without that extra, back opens DashboardActivity and clears
 * the task. onCreate also empties the .Tempvideos folder under StorageFiles.appDir, onPause
 * releases every player, and VideoEventListener logs each player user event.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ads.AdManager;

import cn.jzvd.JZUserActionStandard;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import java.io.File;

public class PreviewVideoActivity extends AppCompatActivity implements View.OnClickListener {

    public static boolean openDashboardOnBack = false;
    /**
     * Read from the "backpressed" extra, defaulting to false; it decides autoplay, whether the
     * rate dialog shows and where back goes.
     */
    boolean isRevisit = false;
    private ImageView instagramButton;
    private ImageView whatsappButton;
    private ImageView facebookButton;
    private ImageView moreButton;
    /**
     * Absolute path of the video; every share builds its File from it.
     */
    private String videoPath;
    private JZVideoPlayerStandard videoPlayer;

    /**
     * The "later" button only closes the dialog and leaves the preference unchanged, so the dialog
     * appears again on the next non-revisit open.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();

    }

    /**
     * Handles the toolbar back icon and leaves the same way as onBackPressed, but without first
     * closing a fullscreen or floating player.
     */
    private void onBackClicked(View v) {
        if (isRevisit) {
            finish();
        } else {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            finishAffinity();
        }
    }

    /**
     * The intent is limited to packageName, so a missing app makes startActivity throw
     * ActivityNotFoundException, which ends in a toast. Below API 24 a plain file Uri is sent.
     * From API 24 on, a file Uri handed to another app throws FileUriExposedException under the
     * default policy, so a FileProvider content Uri is used instead; its authority must match a
     * provider declared in the manifest.
     */
    private void shareVideoTo(File file, String packageName) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("video/*");
                shareIntent.setPackage(packageName);
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                shareIntent.putExtra("android.intent.extra.TEXT", "Downlaod App :https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(shareIntent);
                return;
            }

            Uri outputFileUri = FileProvider.getUriForFile(
                    PreviewVideoActivity.this,
                    "com.hearteffectvideomaker.heartphotoeffectvideomaker.fileprovider", file);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("video/*");
            shareIntent.setPackage(packageName);
            // The grant lets the target app read the content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra("android.intent.extra.STREAM", outputFileUri);
            shareIntent.putExtra("android.intent.extra.TEXT", "Downlaod App :https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(shareIntent);


        } catch (ActivityNotFoundException e) {
            Toast.makeText(PreviewVideoActivity.this, "This App is not installed ", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Opens this package's store page and stores checkRateas=false, so onCreate never shows the
     * dialog again.
     */
    private void onRateClicked(Dialog dialog, View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        getSharedPreferences("Rate_As", MODE_PRIVATE).edit().putBoolean("checkRateas", false).apply();
        dialog.dismiss();
    }

    /**
     * Deletes only the files directly inside .Tempvideos; listFiles returns null on an I/O error
     * or non-directory, which ends the cleanup.
     */
    private void clearTempVideos() {
        File tempDir = new File(StorageFiles.appDir, ".Tempvideos");
        if (tempDir.exists()) {
            File[] files = tempDir.listFiles();
            if (files == null) {
                return;
            }
            for (int j = 0; j < files.length; j++) {
                // Delete results are ignored; a file that fails to delete, or a non-empty
                // subfolder, stays in place.
                files[j].delete();
            }
        }

    }

    /**
     * On a first visit the dashboard is started first and finishAffinity then closes this task's
     * activities, so back from the dashboard cannot return here.
     */
    @Override
    public void onBackPressed() {
        // A fullscreen or tiny floating player is closed first instead of leaving.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (isRevisit) {
            finish();
        } else {
            startActivity(new Intent(PreviewVideoActivity.this, DashboardActivity.class));
            finishAffinity();
            finish();
        }
    }

    /**
     * Every tap animates the tapped view and then its button field. The first three cases share
     * through shareVideoTo to a fixed package. The "more" case goes through a chooser with no
     * target package.
     */
    @Override
    public void onClick(View v) {
        AdManager.animateView(v);
        File file = new File(videoPath);

        switch (v.getId()) {

            case R.id.iv_facebook:
                AdManager.animateView(facebookButton);
                shareVideoTo(file, "com.facebook.katana");
                return;

            case R.id.iv_instagram:
                AdManager.animateView(instagramButton);
                shareVideoTo(file, "com.instagram.android");
                return;

            case R.id.iv_whatsapp:
                AdManager.animateView(whatsappButton);
                shareVideoTo(file, "com.whatsapp");
                return;

            case R.id.iv_more:
                AdManager.animateView(moreButton);
                // Below API 24 a plain file Uri is shared with a shorter text. An
                // ActivityNotFoundException is only logged here, without a toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    try {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("video/*");
                        shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                        String shareBody = "Download App :  https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(shareIntent, "Share Video using"));
                        return;

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // From API 24 on, the same content Uri and read grant as in shareVideoTo are used;
                // the text adds the app name above the download line.
                try {
                    Uri outputFileUri = FileProvider.getUriForFile(PreviewVideoActivity.this
                            , "com.hearteffectvideomaker.heartphotoeffectvideomaker.fileprovider", file);

                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                    String shareBody = "\n" + getResources().getString(R.string.app_name) + ", Present Your Creativity" + "\n\n ";
                    shareBody = shareBody + "Download Now :  https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                    shareIntent.putExtra("android.intent.extra.TEXT", shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Share Video using"));


                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_new);
        StickerManager.setStatusBarColor(PreviewVideoActivity.this, getResources().getColor(R.color.colorPrimary));


        // The "filepath" extra is required, because a null string makes the File constructor
        // throw.
        videoPath = new File(getIntent().getStringExtra("filepath")).getAbsolutePath();
        isRevisit = getIntent().getBooleanExtra("backpressed", false);

        // Initialize Native Ad
        AdManager.loadNativeAd(PreviewVideoActivity.this, findViewById(R.id.nativeAdll), true);

        whatsappButton = findViewById(R.id.iv_whatsapp);
        facebookButton = findViewById(R.id.iv_facebook);
        instagramButton = findViewById(R.id.iv_instagram);
        moreButton = findViewById(R.id.iv_more);

        // Replaces the VM policy with an empty one, so no VM-level violation, including a file Uri
        // exposure, is detected or penalised.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        videoPlayer = findViewById(R.id.video_view_lib);
        videoPlayer.setUp(videoPath
                , JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");

        // Glide decodes a frame of the local video file into the player's thumbnail view.
        Glide.with(this).load(videoPath).into(videoPlayer.thumbImageView);
        // The listener is set on the JZVideoPlayer class, not on this player, so it receives
        // events from any player in the library.
        JZVideoPlayer.setJzUserAction(new VideoEventListener());

        clearTempVideos();

        // Only a revisit starts playback on its own; a first visit waits for the user to press
        // play.
        if (isRevisit && videoPlayer != null) {
            videoPlayer.startVideo();
        }


        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> onBackClicked(v));
        // The preference defaults to true, so the dialog shows on each first visit until rate is
        // tapped. It fills the screen on a transparent background. Touching outside does not close
        // it, so it closes through one of its buttons or through back.
        if (getSharedPreferences("Rate_As", MODE_PRIVATE).getBoolean("checkRateas", true) && !isRevisit) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_save_rate);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.findViewById(R.id.bt_rate).setOnClickListener(v -> PreviewVideoActivity.this.onRateClicked(dialog, v));
            dialog.findViewById(R.id.bt_later).setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases every player when the screen leaves the foreground, so playback does
        // not keep running behind other screens.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Turns each player user event into one log line under the tag "USER_EVENT". For example,
     * ON_CLICK_PAUSE with no extras, url "/v.mp4" and screen 0 gives "ON_CLICK_PAUSE title is :
     * url is : /v.mp4 screen is : 0".
     */
    final class VideoEventListener implements JZUserActionStandard {
        @Override
        public final void onEvent(int event, Object url, int screen, Object... objects) {
            String message;
            StringBuilder sb;
            Object obj;
            switch (event) {
                case ON_CLICK_START_ICON:
                    sb = new StringBuilder("ON_CLICK_START_ICON title is : ");
                    // Each case follows this pattern: the first extra object is taken as the
                    // title, or an empty string when none was passed. break then leads to the
                    // shared message build after the switch.
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_START_ERROR:
                    sb = new StringBuilder("ON_CLICK_START_ERROR title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_START_AUTO_COMPLETE:
                    sb = new StringBuilder("ON_CLICK_START_AUTO_COMPLETE title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_PAUSE:
                    sb = new StringBuilder("ON_CLICK_PAUSE title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_RESUME:
                    sb = new StringBuilder("ON_CLICK_RESUME title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_SEEK_POSITION:
                    sb = new StringBuilder("ON_SEEK_POSITION title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_AUTO_COMPLETE:
                    sb = new StringBuilder("ON_AUTO_COMPLETE title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_ENTER_FULLSCREEN:
                    sb = new StringBuilder("ON_ENTER_FULLSCREEN title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_QUIT_FULLSCREEN:
                    sb = new StringBuilder("ON_QUIT_FULLSCREEN title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_ENTER_TINYSCREEN:
                    sb = new StringBuilder("ON_ENTER_TINYSCREEN title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_QUIT_TINYSCREEN:
                    sb = new StringBuilder("ON_QUIT_TINYSCREEN title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_TOUCH_SCREEN_SEEK_VOLUME:
                    sb = new StringBuilder("ON_TOUCH_SCREEN_SEEK_VOLUME title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_TOUCH_SCREEN_SEEK_POSITION:
                    sb = new StringBuilder("ON_TOUCH_SCREEN_SEEK_POSITION title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_START_THUMB:
                    sb = new StringBuilder("ON_CLICK_START_THUMB title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                case ON_CLICK_BLANK:
                    sb = new StringBuilder("ON_CLICK_BLANK title is : ");
                    if (objects.length != 0) {
                        obj = objects[0];
                        break;
                    }
                    obj = "";
                    break;
                // An unlisted event code logs a fixed word and returns before the message build,
                // because sb and obj are unset here.
                default:
                    message = "unknow";
                    Log.i("USER_EVENT", message);
                    return;
            }
            // append turns the url object and the screen int into text, so a null url prints as
            // "null".
            message = sb.append(obj).append(" url is : ").append(url).append(" screen is : ").append(screen).toString();
            Log.i("USER_EVENT", message);

        }
    }
}
