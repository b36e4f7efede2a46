/*
 * Lets the user pick photos from device folders and turns the picks into the ordered image set for
 * a video. A MediaStore cursor is grouped by parent directory into the static
 * MyApplication.imageFolders, which the folder grid shows. Tapping a folder opens
 * GalleryImagesListActivity, and picks collected in MyApplication.selectedImages appear in the
 * horizontal strip. Next checks the count and calls processSelection. That method either opens
 * ArrangePhotoesActivity after a short delay or, when the screen was started with the onActivity
 * extra, copies the picks into the .SelectedImage directory, rebuilds the app's item list and
 * returns RESULT_OK. Most state lives in statics on MyApplication, so this screen and the folder
 * screen read and change the same lists.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.ActivityCallback;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import ads.AdManager;
import data.ImageData;
import data.ImageFolder;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the loader callbacks for the image query, and ActivityCallback so the folder screen
 * can start processSelection through createVideo.
 */
public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActivityCallback {

    private ImageListAdapter imageListAdapter;
    private FolderAdapter folderAdapter;
    private TextView nextButton;
    private TextView countText;
    /**
     * Application singleton holding the item lists and title flags that this screen reads and
     * rebuilds.
     */
    private MyApplication app;
    private LinearLayout gridSubLayout;
    /**
     * True when started with the onActivity extra. It switches processSelection from opening the
     * arrange screen to rebuilding the selection in place, and it makes back keep the selection.
     */
    private boolean fromActivity = false;
    /**
     * Set in onCreate only when not started with onActivity, and cleared in onDestroy only if it
     * still points at this screen.
     */
    public static Activity instance;
    private ProgressBar progressBar;

    /**
     * Debug task to log the URI
     */
    private static void logUri(Uri result) {
        Log.e("Dsdadadsds", " --- " + result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));
        app = MyApplication.getInstance();

        gridSubLayout = findViewById(R.id.lnr_gridsub);
        gridSubLayout.setVisibility(View.GONE);

        fromActivity = getIntent().getBooleanExtra("onActivity", false);
        // A screen opened with onActivity does not take over the static instance.
        if(!fromActivity){
            instance=this;
        }

        RecyclerView image_list = findViewById(R.id.recyclerView);
        countText = findViewById(R.id.tv_count);

        // The reduced count is applied once per titles run: titleCountApplied blocks it on later
        // creates until onNextClick resets the flag. For example, 7 items with titles shows "(5)".
        if (app.titlesAdded && !app.titleCountApplied) {
            app.titleCountApplied = true;
            // The title and end title images are not counted
            int size = app.selectedItems.size() - 2;
            countText.setText("(" + size + ")");
        } else {
            countText.setText("(" + app.selectedItems.size() + ")");
        }
        AdManager.showInterstitial(this, false);

        // In onActivity mode the strip is always visible, and the plain count overrides whatever
        // the titles branch above wrote.
        if(fromActivity){
            gridSubLayout.setVisibility(View.VISIBLE);
            countText.setText("(" + app.selectedItems.size() + ")");
        }

        ImageView backButton = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.iv_next);
        // Folders are cached in a static list, so the MediaStore query runs only while that list
        // is empty; later visits reuse the cached folders.
        if (MyApplication.imageFolders.size() <= 0) {
            getLoaderManager().initLoader(0, null, this);
        }

        // The strip scrolls horizontally and draws MyApplication.selectedImages through
        // ImageListAdapter.
        image_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageListAdapter = new ImageListAdapter();
        image_list.setAdapter(imageListAdapter);

        GridView gridFolder = findViewById(R.id.gridFolder);
        folderAdapter = new FolderAdapter();
        gridFolder.setAdapter(folderAdapter);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);

        backButton.setOnClickListener(v -> onBackClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onNextClick(View v) {
        // Next is hidden while work runs. The two rejecting branches below restore it, and
        // onResume restores it on return.
        progressBar.setVisibility(View.VISIBLE);
        app.titleCountApplied = false;
        nextButton.setVisibility(View.GONE);
        String msg = "";
        // Accepts 2 to 50 picks inclusive; 1 pick or 51 picks both end in a toast.
        if (MyApplication.selectedImages.size() < 2) {
            msg = "Please Add atleast 2 Images";
        } else if (MyApplication.selectedImages.size() <= 50) {
            processSelection(GalleryActivity.this);
            return;
        } else {

            msg = "Max 50 Images";
        }
        Toast.makeText(GalleryActivity.this, msg, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

    }


    /**
     * Clear directory
     */
    private static void clearDirectory(File dir) {
        // Deletes only the direct entries of dir; a non-empty subdirectory stays, since
        // File.delete removes only empty directories.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Copy file
     */
    private static void copyFile(File src, File dst) throws IOException {
        // Nested finally blocks close the output even if a read or write fails, and close the
        // input even if opening the output fails.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // len bytes actually read, at most 1024.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * On scan completed
     */
    private static void onScanCompleted(String path, Uri uri) {

    }

    /**
     * Process image
     */
    private static void processImage(GPUImage gpuImage, File[] files, final int index) {
        // Saves the filtered image held by gpuImage via GPUImage.saveToPictures, passing this
        // file's absolute path; the listener only logs the Uri it reports.
        final String filePath = files[index].getAbsolutePath();
        GPUImage.OnPictureSavedListener listener = uri -> logUri(uri);
        gpuImage.saveToPictures(filePath, "", listener);
    }

    /**
     * Plain case-sensitive String.compareTo on names. It orders the zero-padded img%02d names
     * numerically, so img09 comes before img10, and it puts end_title.jpg before any img file
     * because e sorts before i.
     */
    private static int compareFileNames(File f1, File f2) {
        return f1.getName().compareTo(f2.getName());
    }

    private void processSelection(Activity activity) {

        // Rebuild path: the picks are copied into .SelectedImage under sequential names, the app
        // item list is replaced with those copies, and the screen returns to its caller.
        if (fromActivity) {
            countText.setText("(" + MyApplication.selectedImages.size() + ")");
            gridSubLayout.setVisibility(View.VISIBLE);

            // Removal runs from the last index down, so each removeItemAt index stays valid as the
            // list shrinks.
            for (int i = app.selectedItems.size() - 1; i >= 0; i--) {
                app.removeItemAt(i);
            }
            // dstDir is created if missing; both branches below build their copies here.
            final File dstDir = new File(StorageFiles.appDir, ".SelectedImage");
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            final ArrayList<String> images = new ArrayList<>();
            if (app.titlesAdded) {
                // Keep the first (title) image, park the last one as end_title.jpg and drop the ones between
                File[] files = dstDir.listFiles();
                Arrays.sort(files, (lhs, rhs) -> GalleryActivity.compareFileNames(lhs, rhs));
                images.add(files[0].getAbsolutePath());
                // files.length - 1 names the end title only while names run without gaps from
                // img00. With img00 to img05, a length of 6 gives img05.jpg, which is then renamed
                // while img01 to img04 are deleted.
                File endTitleImage = new File(dstDir.getAbsolutePath(), String.format("img%02d.jpg", files.length - 1));
                Log.e("sdhsakjdhsajdsa", " ---- " + endTitleImage.getAbsolutePath());

                for (int x = 1; x < files.length - 1; x++) {
                    files[x].delete();
                }
                File endTitleName = new File(dstDir, String.format("end_title.jpg"));

                endTitleImage.renameTo(endTitleName);
                Log.e("onClick: spider", "totoal imag :" + MyApplication.selectedImages.size());
                for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                    Log.e("spider-before", MyApplication.selectedImages.get(i));
                }
                for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                    File srcFile = new File(MyApplication.selectedImages.get(i));
                    // Index starts at 1 so the copies follow the title at img00; 3 picks become
                    // img01, img02 and img03.
                    int index = i + 1;
                    File dstFile = new File(dstDir, String.format("img%02d.jpg", index));
                    images.add(dstFile.getAbsolutePath());
                    try {
                        copyFile(srcFile, dstFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Move the end title image back behind the copied images
                File[] copiedFiles = dstDir.listFiles();
                Arrays.sort(copiedFiles, (lhs, rhs) -> GalleryActivity.compareFileNames(lhs, rhs));
                // After copying, the sorted list is end_title.jpg, then img00 and the copies, so
                // length - 1 is the next free number. One title, 3 copies and end_title make 5
                // files, giving img04.jpg. Its path is added to images before the rename, so the
                // list ends with the end title.
                File lastImage = new File(dstDir, String.format("img%02d.jpg", copiedFiles.length - 1));
                images.add(lastImage.getAbsolutePath());
                endTitleName.renameTo(lastImage);

                // The item list is rebuilt from images in order: title, copies, then end title.
                app.selectedItems.clear();
                app.previewItems.clear();
                for (int i = 0; i < images.size(); i++) {
                    Log.e("dadshjkahdjas", " =-==> " + images.get(i));
                    ImageData imageData = new ImageData();
                    imageData.imagePath = images.get(i);
                    app.addItem(imageData);
                }

                // With a filter name set, each file in the directory is decoded, filtered in
                // memory and handed to processImage on the UI thread; j is a final copy of i for
                // the lambda.
                if (!MyApplication.filterName.equalsIgnoreCase("")) {
                    File[] selectedFiles = new File(StorageFiles.appDir, ".SelectedImage").listFiles();
                    for (int i = 0; i < selectedFiles.length; i++) {
                        try (FileInputStream in = new FileInputStream(selectedFiles[i])) {
                            GPUImage gpuImage = new GPUImage(this);
                            gpuImage.setImage(BitmapFactory.decodeStream(in));
                            MyApplication.applyFilterByName(MyApplication.filterName, gpuImage);
                            final int j = i;
                            runOnUiThread(() -> processImage(gpuImage, selectedFiles, j));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            } else {
                // Without titles, the directory is emptied first and the picks are copied to
                // img00, img01 and so on, each added to the app items in pick order. A failed copy
                // is only logged, and its path stays in the list.
                clearDirectory(dstDir);
                // Copy the selected files into the .SelectedImage directory
                for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                    File srcFile = new File(MyApplication.selectedImages.get(i));
                    File dstFile = new File(dstDir, String.format("img%02d.jpg", i));
                    images.add(dstFile.getAbsolutePath());
                    ImageData imageData = new ImageData();
                    imageData.imagePath = dstFile.getAbsolutePath();
                    app.addItem(imageData);
                    Log.e("spideronClick: ", "" + app.selectedItems.size());
                    try {
                        copyFile(srcFile, dstFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Let the media scanner pick up the copied files
            MediaScannerConnection.scanFile(this, images.toArray(new String[images.size()]), null, (path, uri) -> onScanCompleted(path, uri));
            // The caller's intent is returned as the result so the launching screen can reload the
            // rebuilt image list; the folder screen this was called from closes with it.
            setResult(RESULT_OK, getIntent());
            // Called through createVideo, activity is the folder screen and is finished too; when
            // it is this screen, finish runs only once.
            if (activity != this) {
                activity.finish();
            }
            finish();
        } else {
            // Outside rebuild mode the arrange screen opens after a 50 ms delay posted on this
            // thread's Handler, and the selection is left as it is.
            new Handler().postDelayed(() -> openArrangeScreen(activity), 50);
        }
    }

    /**
     * When showInterstitial(activity, true) returns true, the arrange screen opens only once that
     * ad closes, through a listener set on the shared interstitial; otherwise it opens at once.
     * Either way, GalleryImagesListActivity.openedActivity is finished if it is set.
     */
    private void openArrangeScreen(final Activity activity) {
        Log.e("zsxcjbcbzxc", "======>>>>");

        if (AdManager.showInterstitial(activity, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    AdManager.showInterstitial(activity, false);
                    Intent intent = new Intent(activity, ArrangePhotoesActivity.class);
                    startActivity(intent);
                    if (GalleryImagesListActivity.openedActivity != null) {
                        GalleryImagesListActivity.openedActivity.finish();
                    }
                }
            });
        } else {
            Intent intent = new Intent(activity, ArrangePhotoesActivity.class);
            startActivity(intent);
            if (GalleryImagesListActivity.openedActivity != null) {
                GalleryImagesListActivity.openedActivity.finish();
            }

        }
    }

    /**
     * Entry point for the folder screen via ActivityCallback; the activity passed in is the one
     * finished at the end of the rebuild path.
     */
    @Override
    public void createVideo(Activity activity) {
        processSelection(activity);
    }

    @Override
    public void onBackPressed() {
        // Outside rebuild mode, leaving drops every selection list, both the statics and those on
        // app; in onActivity mode they are kept.
        if (!fromActivity) {
            MyApplication.selectedImages.clear();
            MyApplication.selectedImagesMirror.clear();
            app.selectedItems.clear();
            app.previewItems.clear();
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of external images, newest first by DATE_ADDED; onLoadFinished
        // reads only DATA, the file path.
        return new CursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {


        // Regroups the whole cursor into a fresh list each time. Rows come newest first, so each
        // folder's first image, used as its thumbnail, is its newest one, and folders are ordered
        // by their newest image.
        MyApplication.imageFolders = new ArrayList<>();
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        Boolean isFolderExist = false;
        int folderIndex = 0;
        while (cursor.moveToNext()) {
            try {

                String imagePath = cursor.getString(dataColumn);

                File file = new File(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                Log.e("SAdnsajdsha", " --- folder path " + file.getParentFile().getAbsolutePath());


                // Linear search by parent path; the flag ends false when no folder matches. On the
                // first row the list is empty, the loop does not run, and the flag keeps its
                // initial false.
                for (int i = 0; i < MyApplication.imageFolders.size(); i++) {

                    if (MyApplication.imageFolders.get(i).folderName.equals(file.getParentFile().getAbsolutePath())) {
                        isFolderExist = true;
                        folderIndex = i;
                        break;
                    } else {
                        isFolderExist = false;
                    }
                }


                // The folder's list is copied into a new list with the image appended, then
                // swapped in; every image is added unselected with index 0.
                if (isFolderExist) {
                    ArrayList<ImageData> images = new ArrayList<>();
                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;
                    images.addAll(MyApplication.imageFolders.get(folderIndex).images);
                    images.add(imageData);
                    MyApplication.imageFolders.get(folderIndex).images = images;

                } else {

                    ImageFolder imageFolder = new ImageFolder();
                    ArrayList<ImageData> images = new ArrayList<>();

                    ImageData imageData = new ImageData();
                    imageData.imagePath = imagePath;
                    imageData.selected = false;
                    imageData.index = 0;

                    images.add(imageData);
                    imageFolder.folderName = file.getParentFile().getAbsolutePath();
                    imageFolder.images = images;
                    MyApplication.imageFolders.add(imageFolder);

                }

            } catch (Exception ex) {
                // A failing row, such as one whose DATA is null (new File(null) throws), is
                // skipped on its own and the loop goes on.
                ex.printStackTrace();
            }
        }

        // Only the folder grid is refreshed; the strip reads selectedImages, which this query does
        // not change.
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference goes with the screen, so it does not keep it alive.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows MyApplication.selectedImages as the horizontal strip; both the image and its cancel
     * icon remove the tapped pick.
     */
    public final class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
        final class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView cancelView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                cancelView = itemView.findViewById(R.id.imgCancel);
            }
        }

        @Override
        public final int getItemCount() {
            return MyApplication.selectedImages.size();
        }

        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_recycle, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(ViewHolder holder, final int position) {
            try {

                Log.e("sdhjskdsa", " --- " + MyApplication.selectedImages.get(position));
                Glide.with(getApplicationContext())
                        .load(MyApplication.selectedImages.get(position)).into(holder.imageView);
                // Listeners capture position at bind time. notifyDataSetChanged after each removal
                // rebinds every row, so later taps use current positions.
                holder.imageView.setOnClickListener(v -> onDeleteClicked(position, v));
                holder.cancelView.setOnClickListener(v -> onCancelClicked(position, v));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void onDeleteClicked(final int position, View v) {
            // The bound check skips a stale position. selectedImagesMirror is removed at the same
            // index, so the two lists must stay parallel.
            if (position < MyApplication.selectedImages.size()) {
                try {
                    for (int i = 0; i < MyApplication.selectedImages.size(); i++)
                        Log.e("dsadsadsadsa", MyApplication.selectedImages.get(i));
                    MyApplication.selectedImages.remove(position);
                    MyApplication.selectedImagesMirror.remove(position);
                    countText.setText("(" + MyApplication.selectedImages.size() + ")");
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty selection hides the strip; onResume shows it again once picks exist.
            if (MyApplication.selectedImages.size() <= 0)
                gridSubLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Same removal as onDeleteClicked, for the cancel icon.
         */
        private void onCancelClicked(final int position, View v) {
            if (position < MyApplication.selectedImages.size()) {
                try {
                    for (int i = 0; i < MyApplication.selectedImages.size(); i++)
                        Log.e("dsadsadsadsa", MyApplication.selectedImages.get(i));
                    MyApplication.selectedImages.remove(position);
                    MyApplication.selectedImagesMirror.remove(position);
                    countText.setText("(" + MyApplication.selectedImages.size() + ")");
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MyApplication.selectedImages.size() <= 0)
                gridSubLayout.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the folder screen, the strip, Next button, both adapters and the count
        // are refreshed from the shared lists, since picks may have changed there.
        if (MyApplication.selectedImages.size() > 0) {
            gridSubLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
            Log.e("spider-before", MyApplication.selectedImages.get(i));
        }
        // The null checks cover views and adapters that are set only in onCreate.
        if (progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        if (imageListAdapter != null) {
            imageListAdapter.notifyDataSetChanged();
        }
        if (countText != null) {
            countText.setText("(" + MyApplication.selectedImages.size() + ")");
        }
    }

    /**
     * Grid of folders built from MyApplication.imageFolders; getItem and getItemId both return the
     * position itself.
     */
    final class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater;
        SparseBooleanArray selectedItems;

        FolderAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
            selectedItems = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return MyApplication.imageFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Holder reuse: a new view is inflated and tagged only when no recycled view is given.
            if (view == null) {
                view = inflater.inflate(R.layout.item_folder, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = view.findViewById(R.id.imageview);
                holder.hoverImage = view.findViewById(R.id.imageviewHover);
                holder.folderName = view.findViewById(R.id.tv_foldername);
                holder.countText = view.findViewById(R.id.tv_count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Context appContext = getApplicationContext();

            // Each folder built by onLoadFinished starts with one image, so images.get(0) exists
            // and is that folder's newest image.
            Glide.with(appContext)
                    .load(MyApplication.imageFolders.get(position).images.get(0).imagePath)
                    .into(holder.thumbnail);
            try {
                File folder = new File(MyApplication.imageFolders.get(position).folderName);
                // Only the last path segment is shown as the name, and the count is the number of
                // images grouped under that folder.
                holder.folderName.setText(folder.getName());
                holder.countText.setText("" + MyApplication.imageFolders.get(position).images.size());

                view.setOnClickListener(v -> openFolder(position, v));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Passes the folder's index and the onActivity mode on, so the folder screen works in the
         * same mode as this one.
         */
        private void openFolder(final int position, View v) {
            try {
                // The folder screen gets a static reference back to this activity so its selection
                // can call createVideo.
                GalleryImagesListActivity.videoCreator = GalleryActivity.this;
                Intent intent = new Intent(GalleryActivity.this, GalleryImagesListActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("onActivity", fromActivity);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final class ViewHolder {
            ImageView thumbnail;
            ImageView hoverImage;
            TextView folderName, countText;

            ViewHolder() {
            }
        }
    }
}
