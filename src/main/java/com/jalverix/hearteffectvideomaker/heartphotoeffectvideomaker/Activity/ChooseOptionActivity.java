/*
 * Offers three ways to start a project: several gallery photos, one picked photo to crop, or one
 * video to preview. onCreate schedules a MediaStore image query whose cursor onLoadFinished groups
 * by parent folder into MyApplication.imageFolders. It also moves an older output folder to the
 * DCIM location and unpacks the bundled theme1 archive. onActivityResult sends request code 444 to
 * the video preview and codes 7457 to 7460 to EasyImage. onResume empties temporary folders and
 * resets the selection state shared through MyApplication.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FileZipUtils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StoragePermissionHelper;

import ads.AdManager;
import data.ImageData;
import data.ImageFolder;
import pl.aprilapps.easyphotopicker.EasyImage;
import transition.TransitionPreset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the framework LoaderManager callbacks with raw types, so onLoadFinished receives an
 * Object and casts it to Cursor.
 */
public class ChooseOptionActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks {
    /**
     * Created and titled in onCreate but never shown here.
     */
    protected ProgressDialog progressDialog;
    /**
     * Kept as fields so the click handlers can pass the tapped card to AdManager.animateView.
     */
    private RelativeLayout multipleLayout, singleLayout, videoLayout;
    /**
     * Holds the most recent file handed back by the image picker in onImagePicked.
     */
    private File photoFile;

    /**
     * Bound to the back icon and ends the activity without passing any result back.
     */
    private void closeScreen(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for request code 69 and all results other than RESULT_OK, whatever their
        // request code.
        if (resultCode == Activity.RESULT_OK && requestCode != 69) {
            if (requestCode == 444) {
                if (data.getData() != null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, data.getData());
                    // Parses the duration metadata as milliseconds; a video without it is passed
                    // on with 0, the preview's own default for an unknown duration.
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = durationText == null ? 0 : Long.parseLong(durationText);
                    try {
                        // release() is declared to throw IOException, so it is caught and only
                        // logged; the duration has already been read by then.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                   // Final so the ad listener below can start the same intent after the ad closes.
                   final Intent intent = new Intent(ChooseOptionActivity.this, VideoPreviewActivity.class);
                    intent.putExtra("path", data.getData().toString());
                    intent.putExtra("duration", duration);
                    // When this call returns true, the preview waits for the interstitial's
                    // onAdClosed; otherwise it starts at once below.
                    if (AdManager.showInterstitial(this, true)) {
                        MyApplication.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                AdManager.showInterstitial(ChooseOptionActivity.this, false);
                                startActivity(intent);
                            }
                        });
                        // Returning here keeps the preview from also starting before the ad
                        // closes.
                        return;
                    }
                    startActivity(intent);
                }
                // A video result always ends here, even with no data URI, so it never reaches the
                // EasyImage handling.
                return;
            }
            // Built for each result and handed to EasyImage only when the request code matches one
            // of the codes below.
            EasyImage.Callbacks callback = new EasyImage.Callbacks() {
                @Override
                public void onImagePicked(File photoFile, EasyImage.ImageSource source, int type) {
                    ChooseOptionActivity.this.photoFile = photoFile;
                    Intent intent = new Intent(ChooseOptionActivity.this, CropPhotoActivity.class);
                    // Position 0 and isFromSingle mark a single-photo crop, not a pick from the
                    // multi-photo gallery.
                    intent.putExtra("selectedPos", 0);
                    intent.putExtra("isFromSingle", true);
                    intent.putExtra("path", photoFile.getAbsolutePath());
                    startActivity(intent);
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // A cancelled camera shot leaves its stored last photo behind
                    if (source == EasyImage.ImageSource.CAMERA) {
                        String lastPhoto = PreferenceManager.getDefaultSharedPreferences(ChooseOptionActivity.this)
                                .getString("pl.aprilapps.easyphotopicker.last_photo", null);
                        File lastPhotoFile;
                        // The assignment inside the condition runs only when a path was stored; a
                        // path whose file no longer exists counts as none.
                        if (lastPhoto == null || !(lastPhotoFile = new File(lastPhoto)).exists()) {
                            lastPhotoFile = null;
                        }
                        if (lastPhotoFile != null) {
                            lastPhotoFile.delete();
                        }
                    }
                }

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }


            };

            // pickSingleImage starts its picker with 7458, one of these codes, so its result comes
            // back through this branch.
            if (requestCode == 7460 || requestCode == 7458 || requestCode == 7459 || requestCode == 7457) {
                // The picked file is copied into the app and handed to onImagePicked; a failure
                // goes to onImagePickerError instead of crashing.
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, callback);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        final StoragePermissionHelper permissionHelper = new StoragePermissionHelper(this);
        // Defers the folder query by 10 ms to a later pass of the main looper instead of running
        // it inside onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ChooseOptionActivity.this.loadImageFolders(permissionHelper);
            }
        }, 10);
        progressDialog = new ProgressDialog(ChooseOptionActivity.this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        LinearLayout nativeAdLayoutactivity = findViewById(R.id.nativeAdll);
        ImageView ivback = findViewById(R.id.ivBack);
        TextView mTitle = findViewById(R.id.tv_title);
        mTitle.setText("Select Photo Edit");
        AdManager.loadNativeAd(this, nativeAdLayoutactivity, true);
        MyApplication.getInstance().setSelectedMusic(null);
        // The folder migration runs only when the helper reports that no permission request was
        // needed.
        if (!permissionHelper.requestPermissionsIfNeeded()) {
            // Move the old output folder to its new place and drop the old parent folder
            File dir = new File(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"), "Heart Effect Video Maker");
            if (dir.exists()) {
                // A failed rename is not checked; the existence test that follows decides whether
                // the old parent is removed.
                dir.renameTo(StorageFiles.externalAppDir);
            }
            // The old parent goes only once the output folder has left it, so a failed move
            // keeps the user's videos where they were.
            if (!dir.exists()) {
                deleteRecursive(new File(StorageFiles.externalRoot, "HeartEffectVideoMaker"));
            }
            // Completes a two-step move: old folder to externalAppDir, then externalAppDir to
            // dcimAppDir.
            if (StorageFiles.externalAppDir.exists()) {
                StorageFiles.externalAppDir.renameTo(StorageFiles.dcimAppDir);
            }
        }
        // The theme archive is unpacked only while its folder is absent; an IOException is just
        // logged.
        File dest = new File(FilePaths.getThemeZipDirectory(this) + "/theme1");
        if (!dest.exists()) {
            try {
                FileZipUtils.unzipFromStream(this.getAssets().open("theme1.zip"), dest.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        singleLayout = findViewById(R.id.singleRL);
        multipleLayout = findViewById(R.id.multipleRL);
        multipleLayout.setOnClickListener(view -> openMultipleGallery(view));
        singleLayout.setOnClickListener(view -> pickSingleImage(view));
        videoLayout = findViewById(R.id.videoRL);
        videoLayout.setOnClickListener(view -> pickVideo(view));
        ivback.setOnClickListener(view -> closeScreen(view));
    }

    private void openMultipleGallery(View v) {
        // Multi-photo projects always start with the Shine transition, which is also saved so it
        // is used again next time.
        MyApplication.getInstance().selectedTheme = TransitionPreset.Shine;
        MyApplication.getInstance().saveTheme(MyApplication.getInstance().selectedTheme.toString());
        AdManager.animateView(multipleLayout);
        // Clears the editor flag and any chosen music before opening the gallery.
        MyApplication.isFromEditor = false;
        MyApplication.getInstance().setSelectedMusic(null);
        startActivity(new Intent(this, GalleryActivity.class));
    }

    private void pickSingleImage(View v) {
        AdManager.animateView(singleLayout);
        // Writes 0 under the picker library's type key with commit, so the value is stored before
        // the picker opens.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pl.aprilapps.easyphotopicker.type", 0).commit();
        // Uses request code 7458 so onActivityResult passes the chosen image to EasyImage.
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 7458);
    }

    private void pickVideo(View v) {
        AdManager.animateView(videoLayout);
        String[] mimeTypes = {"video/mp4", "video/3GP"};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("video/*");
            intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
            ChooseOptionActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
            return;
        }
        // On M and later, a missing storage permission triggers a request with code 1 and returns
        // without opening the picker, so a later tap is needed.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return;
        }
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("video/*");
        ChooseOptionActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);

    }

    public void onResume() {
        super.onResume();
        // Runs on every return to this screen: the folder is created when missing, or else the
        // entries it lists are deleted one by one.
        File tempDir = new File(StorageFiles.appDir, ".Tempvideos");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        } else if (tempDir.isDirectory()) {
            String[] files = tempDir.list();
            for (String file : files) {
                new File(tempDir, file).delete();
            }
        }
        File newTempDir = new File(StorageFiles.appDir, "new_temp");
        if (newTempDir.exists()) {
            newTempDir.delete();
        }
        File cropDir = StorageFiles.getTempSubDir("crop");
        if (cropDir.exists()) {
            cropDir.delete();
        }
        // Resets music, selected images, output path and item lists so each visit starts a new
        // project.
        MyApplication.getInstance().setSelectedMusic(null);
        MyApplication.selectedImages.clear();
        MyApplication.outputPath = "";
        MyApplication.getInstance().selectedItems.clear();
        MyApplication.getInstance().previewItems.clear();
        // The list is cleared first, so any other holder of the old list also sees it empty before
        // the field points to a new list.
        MyApplication.getInstance().selectedItems = new ArrayList<>();
    }

    private void loadImageFolders(StoragePermissionHelper permissionHelper) {
        // Skips the query while the helper asks for permissions, or when folders are already
        // cached from an earlier load.
        if (permissionHelper.requestPermissionsIfNeeded() || MyApplication.imageFolders.size() > 0) {
            return;
        }
        // Loader id 0 with this activity as callback leads to onCreateLoader and then to
        // onLoadFinished with the cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Requests every column and sorts newest first, so each folder's list is filled in the
        // same order.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    /**
     * Depth-first delete: files in a folder are removed, subfolders are recursed into, and the
     * folder itself is deleted last. A plain file skips the loop and is deleted directly.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] list = fileOrDirectory.list();
            for (int i = 0; i < list.length; i++) {
                File file = new File(fileOrDirectory, list[i]);
                if (file.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + file.getPath());
                    deleteRecursive(file);
                } else {
                    Log.d("DeleteRecursive", "Delete File" + file.getPath());
                    if (!file.delete()) {
                        // A failed file delete is only logged and the walk continues with the next
                        // entry.
                        Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        }
        // The result is ignored, so a folder that still holds an undeleted file stays in place.
        fileOrDirectory.delete();
    }

    public void onLoadFinished(Loader loader, Object data) {
        int folderIndex = 0;
        Boolean folderFound = false;
        Cursor cursor = (Cursor) data;
        // Rebuilds the shared folder list from scratch on every load instead of merging with a
        // previous one.
        MyApplication.imageFolders = new ArrayList<>();
        // The _data column is resolved once, before the loop; inside the loop the same lookup is
        // repeated for the parent path.
        int dataColumn = cursor.getColumnIndexOrThrow("_data");
        while (cursor.moveToNext()) {
            // A row that fails, such as a null path (new File throws) or a path with no parent, is
            // logged and skipped.
            try {
                String imagePath = cursor.getString(dataColumn);
                File parentFile = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).getParentFile();
                Log.e("SAdnsajdsha", " --- folder path " + parentFile.getAbsolutePath());
                // Linear search for the parent folder by absolute path; folderFound is reset on
                // each miss, so it stays true only when the loop breaks on a match.
                for (int i = 0; i < MyApplication.imageFolders.size(); i++) {
                    if (MyApplication.imageFolders.get(i).folderName.equals(parentFile.getAbsolutePath())) {
                        folderFound = true;
                        folderIndex = i;
                        break;
                    }
                    folderFound = false;
                }

                // Appends by copying the folder's current images into a new list plus the new
                // entry, then replacing the folder's list.
                if (folderFound) {
                    // For example, rows /a/x.jpg, /a/y.jpg and /b/z.jpg give folder /a with two
                    // images and folder /b with one, in cursor order.
                    ArrayList<ImageData> images = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;
                    images.addAll(MyApplication.imageFolders.get(folderIndex).images);
                    images.add(imageData);
                    MyApplication.imageFolders.get(folderIndex).images = images;
                } else {
                    ArrayList<ImageData> images = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;
                    images.add(imageData);
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.folderName = parentFile.getAbsolutePath();
                    imageFolder.images = images;
                    MyApplication.imageFolders.add(imageFolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is released here; the folder list built earlier stays in MyApplication.
     */
    public void onLoaderReset(Loader loader) {
    }
}
