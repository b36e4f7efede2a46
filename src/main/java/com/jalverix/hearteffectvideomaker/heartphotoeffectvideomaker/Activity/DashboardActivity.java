/*
 * Runs the app's home screen: it clears leftover temporary title and selected-image files, loads
 * ads, and asks for storage permission or loads the gallery. It then reads stored update data from
 * preferences to show a new-app screen, a forced-update screen, an optional update dialog, or the
 * normal main layout. Ten milliseconds after creation it starts a MediaStore cursor loader, and
 * onLoadFinished groups every image by parent folder into the shared MyApplication.imageFolders
 * list. The slideshow and creations buttons check permission, then may show an interstitial whose
 * close listener carries on the navigation. Back press opens an exit dialog that shows either a
 * native ad or a random cross-promotion taken from the parallel arrays at the end of the class.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.ExitActivity1;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StoragePermissionHelper;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPreferences;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import ads.AdManager;

import data.ImageFolder;
import data.ImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object that it casts to
 * Cursor itself.
 */
public class DashboardActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    /**
     * Checked before each storage access: the gallery load, the cursor loader start and the folder
     * moves all depend on isPermissionNeeded.
     */
    private StoragePermissionHelper permissionHelper;
    private RelativeLayout slideshowLayout;
    private LinearLayout shareAppLayout;
    private LinearLayout rateUsLayout;
    private RelativeLayout creationLayout;

    /**
     * The two full-screen update layouts; whenever onCreate makes one of them visible it hides the
     * other and mainLayout.
     */
    private RelativeLayout newAppUpdateLayout, hardUpdateLayout;
    private AppPreferences prefManager;
    private LinearLayout mainLayout;
    /**
     * Filled from preferences in onCreate and left null when nothing is stored; the update click
     * listeners read these fields only when clicked.
     */
    private String updateUrl;
    private String updateText;
    private boolean updateChecked = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher2);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        AdManager.showInterstitial(DashboardActivity.this, false);
        AdManager.loadNativeAd(DashboardActivity.this, null, false);
        // The temporary titles folder is wiped on each creation, so title files from an earlier
        // session never carry into a new project.
        File file = new File(StorageFiles.tempTitlesDir.getAbsolutePath());

        if (file.exists()) {
            StorageFiles.deleteRecursively(file);
        }

        this.slideshowLayout = findViewById(R.id.rl_slideshow);
        this.creationLayout = findViewById(R.id.lv_creation);
        this.rateUsLayout = findViewById(R.id.lv_rateas);
        this.shareAppLayout = findViewById(R.id.lv_shareapp);
        LinearLayout bannerLayout = findViewById(R.id.llAdBanner);
        AdManager.loadBannerAd(this, bannerLayout);
        this.permissionHelper = new StoragePermissionHelper(this);
        // While permission is still needed, only the dialog is shown and the application-level
        // gallery load is skipped.
        if (this.permissionHelper.isPermissionNeeded()) {
            this.permissionHelper.showPermissionDialog();
        } else {
            MyApplication.getInstance().loadGalleryImages();
        }

        // Posting delays the loader until onCreate has returned; loadImages checks permission
        // again, so no loader starts while the dialog above is pending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        }, 10);
        AdManager.loadNativeAd(DashboardActivity.this, null, true);
        LottieAnimationView llGift1 = findViewById(R.id.llGift1);

        llGift1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.lovevideomaker.photo.slideshow.video.heart.effects")));
            }
        });

        findViewById(R.id.lv_moreapps).setOnClickListener(this::openMoreApps);

        prefManager = new AppPreferences(this);
        this.mainLayout = findViewById(R.id.rl_mainlayout);
        this.newAppUpdateLayout = findViewById(R.id.rl_newApp_apdate);
        this.hardUpdateLayout = findViewById(R.id.rl_hard_apdate);
        // Stays 0 if the package lookup fails, so any positive stored version code then counts as
        // newer than the installed one.
        int localVersionCode = 0;
        try {
            localVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update flow runs only when the stored token equals "true", ignoring case; any other
        // value, or null, goes straight to the main layout.
        if (prefManager.getApiToken() != null && prefManager.getApiToken().equalsIgnoreCase("true")) {
            Log.e("SAdasdhjksa", " --> " + prefManager.getVersionCode());
            int apiVersionCode = Integer.parseInt(prefManager.getVersionCode());
            // The stored status value chooses the switch case below: 1 is a new app, 2 is a forced
            // update, 3 is an optional dialog.
            int updateType = Integer.parseInt(prefManager.preferences.getString(prefManager.statusKey, ""));
            if (prefManager.getUrl() != null) {
                updateUrl = prefManager.getUrl();
            }

            if (prefManager.getMessage1() != null) {
                updateText = prefManager.getMessage1();
            }
            Log.e("onCreatespider: ", String.valueOf(apiVersionCode));


            // Example: installed 5 and stored 7 with the flag set shows a prompt. The static flag
            // is cleared first, so a recreated activity skips the prompt unless other code sets
            // the flag to true again.
            if (localVersionCode < apiVersionCode && FilePaths.updatePromptPending) {
                FilePaths.updatePromptPending = false;
                // 1: new app available, 2: forced update, 3: optional update dialog
                switch (updateType) {
                    case 1:
                        // The new-app screen replaces the main layout, and its bottom button opens
                        // updateUrl through openLink.
                        newAppUpdateLayout.setVisibility(View.VISIBLE);
                        LinearLayout ll_bottom_new_update = findViewById(R.id.ll_bottom_new_update);
                        TextView tv_bottom_new_update = findViewById(R.id.tv_bottom_new_update);
                        tv_bottom_new_update.setText(updateText);
                        ll_bottom_new_update.setOnClickListener(view -> openLink(updateUrl, view));
                        hardUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        // The forced-update screen hides the main layout, and this branch gives no
                        // way back to it; the only button opens updateUrl.
                        hardUpdateLayout.setVisibility(View.VISIBLE);
                        LinearLayout ll_bottom_hard_update = findViewById(R.id.ll_bottom_hard_update);
                        TextView tv_bottom_hard_update = findViewById(R.id.tv_bottom_hard_update);
                        tv_bottom_hard_update.setText(updateText);
                        ll_bottom_hard_update.setOnClickListener(view -> openUpdateUrl(updateUrl, view));
                        newAppUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        break;

                    case 3:
                        hardUpdateLayout.setVisibility(View.GONE);
                        newAppUpdateLayout.setVisibility(View.GONE);
                        // This flag becomes true once the user taps "don't show again" or the
                        // update button, and from then on the optional dialog is skipped.
                        boolean isNewAppUpdate = prefManager.preferences.getBoolean(prefManager.newAppUpdateKey, false);
                        if (!isNewAppUpdate) {
                            // The optional dialog is built only with a network connection;
                            // offline, the branch falls through to showing the main layout.
                            if (AdManager.isNetworkAvailable(this)) {
                                final Dialog dialog = new Dialog(this);
                                dialog.setContentView(R.layout.dialog_optional_upadate);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                final TextView tv_dontshowagain = dialog.findViewById(R.id.tv_dontshowagain);
                                final LinearLayout tv_cancel = dialog.findViewById(R.id.tv_cancel);
                                LinearLayout tv_rate_update = dialog.findViewById(R.id.tv_rate_update);
                                TextView tv_rate_text_optional = dialog.findViewById(R.id.tv_rate_text_optional);
                                tv_rate_text_optional.setText(updateText);
                                dialog.show();
                                // "Don't show again" stores the flag, cancel only dismisses so the
                                // dialog can return on a later launch, and update stores the flag
                                // and opens the link.
                                tv_dontshowagain.setOnClickListener(view -> disableUpdatePrompt(dialog, view));
                                tv_cancel.setOnClickListener(view -> dismissDialog(dialog, view));
                                tv_rate_update.setOnClickListener(view -> dismissAndOpenUrl(dialog, updateUrl, view));
                            }
                        }

                        // Unlike cases 1 and 2, this case always ends on the main layout, and the
                        // dialog, if any, floats above it.
                        hardUpdateLayout.setVisibility(View.GONE);
                        newAppUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);

                        break;


                }

            } else {
                // When the versions match, the stored flag is cleared so that a later, newer
                // version can raise the optional dialog again; an installed version above the
                // stored one leaves it untouched.
                if (localVersionCode == apiVersionCode) {
                    prefManager.setNewAppUpdate(false);
                }
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }

        // Only the direct children are deleted; File.delete fails on a non-empty subfolder, so
        // nested content would remain.
        final File selectedImage = new File(StorageFiles.appDir, ".SelectedImage");
        if (selectedImage.exists()) {
            File[] files = selectedImage.listFiles();
            if (files != null) {
                for (File file2 : files) {
                    file2.delete();
                }
            }
        }

        // Click handlers are bound last, after every layout and the permission helper exist.
        this.slideshowLayout.setOnClickListener(view -> onSlideshowClicked(view));
        this.creationLayout.setOnClickListener(view -> onCreationsClicked(view));
        this.rateUsLayout.setOnClickListener(view -> rateApp(view));
        this.shareAppLayout.setOnClickListener(view -> shareApp(view));
    }

    /**
     * Closes the dialog without storing the flag, so the optional prompt can appear again later.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The flag is stored before leaving, so returning from the link does not bring the optional
     * dialog back.
     */
    private void dismissAndOpenUrl(Dialog dialog, String url, View v) {
        dialog.dismiss();
        prefManager.setNewAppUpdate(true);
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * Builds a plain-text chooser whose body is the store page link for this app's own package
     * name.
     */
    private void shareApp(View view) {
        AdManager.animateView(this.shareAppLayout);
        String shareBody = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareBody);
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    /**
     * Used by the new-app screen; the link passed in is the stored updateUrl.
     */
    private void openLink(String msg, View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(msg)));
    }

    /**
     * Stores the flag so that the optional dialog checks in case 3 skip it from now on.
     */
    private void disableUpdatePrompt(Dialog dialog, View v) {
        prefManager.setNewAppUpdate(true);
        dialog.dismiss();
    }




    /**
     * Tries the market scheme first and falls back to the web store page when no activity handles
     * it. NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
     * opens it in its own task.
     */
    private void rateApp(View view) {
        AdManager.animateView(this.rateUsLayout);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Used by the forced-update screen; it behaves like openLink but is bound to a different
     * button.
     */
    private void openUpdateUrl(String url, View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * There are three outcomes: the permission dialog, an interstitial with navigation put off
     * until onAdClosed, or direct navigation. The listener replaces any earlier one on the shared
     * MyApplication.interstitialAd.
     */
    private void onCreationsClicked(View view) {
        AdManager.animateView(this.creationLayout);
        if (this.permissionHelper.isPermissionNeeded()) {
            this.permissionHelper.showPermissionDialog();
        } else if (AdManager.showInterstitial(DashboardActivity.this, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdManager.showInterstitial(DashboardActivity.this, false);
                    DashboardActivity.this.openCreationVideos();
                }
            });

        } else {
            openCreationVideos();
        }
    }

    /**
     * Same pattern as onCreationsClicked, except here the next screen is started before
     * showInterstitial is called with false.
     */
    private void onSlideshowClicked(View view) {
        AdManager.animateView(this.slideshowLayout);
        if (this.permissionHelper.isPermissionNeeded()) {
            this.permissionHelper.showPermissionDialog();
        } else if (AdManager.showInterstitial(DashboardActivity.this, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(DashboardActivity.this, SkipActivity.class));
                    AdManager.showInterstitial(DashboardActivity.this, false);
                }
            });

        } else {
            startActivity(new Intent(this, SkipActivity.class));
        }
    }

    /**
     * A non-empty MyApplication.moreApps list opens ExitActivity1 with the isFromMoreApps extra;
     * an empty list opens the developer's store page instead.
     */
    private void openMoreApps(View view) {
        Intent intent;
        if (MyApplication.moreApps.size() > 0) {
            intent = new Intent(this, ExitActivity1.class);
            intent.putExtra("isFromMoreApps", true);
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer"));
        }
        startActivity(intent);
    }

    /**
     * Moves the old storage folder before opening creations. The nested folder is renamed to
     * externalAppDir before its parent is deleted, so its content moves instead of being removed;
     * when that move fails, the parent is kept with it. The activity starts
     * even while permission is still needed; only the moves are skipped.
     */
    private void openCreationVideos() {
        if (!this.permissionHelper.isPermissionNeeded()) {
            // The nested folder is externalRoot/HeartEffectVideoMaker/Heart Effect Video Maker;
            // renameTo returns false rather than throwing, for example when the target already
            // exists.
            File file = new File(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"), "Heart Effect Video Maker");
            if (file.exists()) {
                file.renameTo(StorageFiles.externalAppDir);
            }
            if (!file.exists()) {
                ChooseOptionActivity.deleteRecursive(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"));
            }
            // This runs after the first move, so content just moved into externalAppDir goes on to
            // dcimAppDir in the same call.
            if (StorageFiles.externalAppDir.exists()) {
                StorageFiles.externalAppDir.renameTo(StorageFiles.dcimAppDir);
            }
        }
        startActivity(new Intent(this, CreationVideosActivity.class));
    }

    /**
     * Loader id 0; initLoader reuses an existing loader with that id instead of starting a new
     * query.
     */
    private void loadImages() {
        if (!this.permissionHelper.isPermissionNeeded()) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its buttons close it.
     */
    public void onBackPressed() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_back, null);
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // One random index, 0 to 5 for the six banners, selects the entry from all four arrays, so
        // those arrays must keep the same length and order.
        final int index = new Random().nextInt(bannerImages.length);
        LinearLayout llAds = dialog.findViewById(R.id.lnr_ads);
        RelativeLayout nativeAdview = dialog.findViewById(R.id.adRL);
        LinearLayout nativeAdll = dialog.findViewById(R.id.nativeAdll);

        ImageView imgBanner = dialog.findViewById(R.id.img_banner);
        ImageView img_icon = dialog.findViewById(R.id.img_icon);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = dialog.findViewById(R.id.txt_subtitle);
        imgBanner.setImageResource(bannerImages[index]);
        img_icon.setImageResource(iconImages[index]);
        txt_title.setText(appTitles[index]);
        txt_subtitle.setText(appDescriptions[index]);
        Button bt_install = dialog.findViewById(R.id.install);
        // With no native ad loaded, the cross-promotion block is shown; otherwise the native ad
        // fills the dialog and the promotion is hidden.
        if (AdManager.getNativeAd() == null) {
            nativeAdview.setVisibility(View.GONE);
            llAds.setVisibility(View.VISIBLE);
        } else {
            nativeAdview.setVisibility(View.VISIBLE);
            llAds.setVisibility(View.GONE);
            AdManager.loadNativeAd(this, nativeAdll, true);
        }
        // Both the promotion area and the install button open the store link at the same index as
        // the shown banner.
        llAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = storeUrls[index];
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        bt_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = storeUrls[index];
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        TextView txtExit = dialog.findViewById(R.id.txtExit);

        TextView tv_RateUs = dialog.findViewById(R.id.txtRateUs);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);

        tv_RateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Exit dismisses the dialog and opens ExitActivity1, after an interstitial if one is
        // shown; this activity itself is not finished here.
        txtExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (AdManager.showInterstitial(DashboardActivity.this, true)) {

                    MyApplication.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            AdManager.showInterstitial(DashboardActivity.this, false);
                            Intent i = new Intent(DashboardActivity.this, ExitActivity1.class);
                            startActivity(i);

                        }
                    });

                } else {
                    Intent i = new Intent(DashboardActivity.this, ExitActivity1.class);
                    startActivity(i);
                }

            }
        });

        dialog.show();
    }

    /**
     * Queries every column of the external image table with no filter, newest first by date_added.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    /**
     * Rows arrive newest first, so each folder's images are newest first, and folders are ordered
     * by their newest image. Example: /a/1, /b/2, /a/3 gives [/a: 1, 3] and [/b: 2].
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Cursor cursor = (Cursor) data;
        // The shared list is replaced before the column lookup, so if "_data" is missing and
        // getColumnIndexOrThrow throws, imageFolders stays empty.
        MyApplication.imageFolders = new ArrayList();
        int image_column_index = cursor.getColumnIndexOrThrow("_data");

        Boolean folder_exist = false;
        int counter = 0;

        // group the images by their parent folder
        while (cursor.moveToNext()) {
            try {
                String imagePath = cursor.getString(image_column_index);
                File file = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                File parentFile = file.getParentFile();
                Log.e("SAdnsajdsha", " --- folder path " + parentFile.getAbsolutePath());

                // A linear scan of the folders for each row; counter keeps the index of the
                // matching folder for the append below.
                for (int i = 0; i < MyApplication.imageFolders.size(); i++) {

                    if (MyApplication.imageFolders.get(i).folderName.equals(parentFile.getAbsolutePath())) {
                        folder_exist = true;
                        counter = i;
                        break;

                    } else {
                        folder_exist = false;
                    }
                }

                if (folder_exist) {
                    // Builds a new list holding the old images plus the new one, then swaps it
                    // into the folder instead of appending in place.
                    ArrayList<ImageData> imageFolderArrayList = new ArrayList();
                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;
                    imageFolderArrayList.addAll(MyApplication.imageFolders.get(counter).images);
                    imageFolderArrayList.add(imageData);
                    MyApplication.imageFolders.get(counter).images = imageFolderArrayList;

                } else {
                    ArrayList<ImageData> imageFolderArrayList = new ArrayList();
                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;
                    imageFolderArrayList.add(imageData);
                    // The folder is keyed by its parent's absolute path, and later rows match
                    // against that exact string.
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.folderName = parentFile.getAbsolutePath();
                    imageFolder.images = imageFolderArrayList;
                    MyApplication.imageFolders.add(imageFolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Nothing refers to the cursor after onLoadFinished, so a reset leaves the grouped folders in
     * place.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the application's selected music each time the dashboard resumes, so coming back
        // here drops any earlier choice.
        MyApplication.getInstance().setSelectedMusic(null);
    }

    /**
     * Parallel arrays: the entry at index i in the icons, banners, store links, titles and
     * descriptions describes the same promoted app.
     */
    Integer[] iconImages = {
            R.drawable.ic_invitation_icon,
            R.drawable.ic_love_icon,
            R.drawable.ic_baby_icon,
            R.drawable.ic_birthday_video_icon,
            R.drawable.ic_text_on_phot_logo,
            R.drawable.ic_social_media_icon,
    };

    Integer[] bannerImages = {
            R.drawable.ic_invitation_banner,
            R.drawable.ic_love_bnaner,
            R.drawable.ic_baby_baner,
            R.drawable.ic_birthday_video_banner,
            R.drawable.ic_text_on_photo_banner,
            R.drawable.ic_social_media_banner

    };

    /**
     * Store links opened from the exit dialog, matched by index to the banners above.
     */
    String[] storeUrls = new String[]{
            "https://play.google.com/store/apps/details?id=com.invitationcardmaker.greetingcard.birthdayinvitation",
            "https://play.google.com/store/apps/details?id=com.loveeffectvideomakerwithmusic.loveanimation.videomaker",
            "https://play.google.com/store/apps/details?id=com.babyphotoeditor.photo.frame.babypicseditor",
            "https://play.google.com/store/apps/details?id=animation.effect.birthdayvideomaker.moviemaker",
            "https://play.google.com/store/apps/details?id=com.textart.textonphoto.quotecreator.photo.editor",
            "https://play.google.com/store/apps/details?id=com.socialmediapostmaker.postermaker.story.editor",
    };

    /**
     * Titles and, below, descriptions shown in the exit dialog; both must stay in the same order
     * as the images and links.
     */
    String[] appTitles = new String[]{
            "Invitation Card Maker",
            "Love Photo Effect Video maker",
            "Baby Photo Editor",
            "Birthday Video Maker",
            "Text On Photo",
            "Social Media Poster Maker",
    };
    String[] appDescriptions = new String[]{
            "Free online invitation card template !",
            "Free animation effect photo video maker",
            "Baby milestone/Collage/Frame/Story photo editor",
            "Capture your special birthday moments with Birthday video maker app",
            "Create a beautiful photo with adding text on photo",
            "Creative Post Maker For Social Media Marketing.",
    };
}
