/*
 * Lets the user review the chosen photos in a two-column grid, reorder them by dragging, delete or
 * crop single ones, and then pass them on to the title screen. The grid reads and reorders the
 * shared static path list MyApplication.selectedImages directly. The inner adapter calls back into
 * the activity through OnStartDragListener, so the activity's ItemTouchHelper starts each drag. On
 * Next, the ordered paths are copied into numbered imgNN.jpg files in the app's .SelectedImage
 * folder and rebuilt as app.selectedItems before StartTitleActivity opens. The app.arranging flag
 * is set on create and cleared on leaving, and onResume renumbers files and items only when that
 * flag is false and app.reloadRequired is set.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import ads.AdManager;

import data.ImageData;

import touchhelper.ItemTouchHelperAdapter;
import touchhelper.OnStartDragListener;
import touchhelper.SimpleItemTouchHelperCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements OnStartDragListener so the adapter can ask this screen's ItemTouchHelper to start a
 * drag for a cell.
 */
public class ArrangePhotoesActivity extends AppCompatActivity implements OnStartDragListener {
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private MyApplication app;
    /**
     * Position of the photo last sent to the crop screen; it stays -1 until an edit button is
     * pressed.
     */
    private int selectedPosition = -1;
    private ImageView nextButton;
    private ProgressBar progressBar;
    /**
     * Static handle to the live screen, replaced by each new instance in onCreate.
     */
    public static Activity activeInstance;
    public static String cropImageName = "CropImage.jpg";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_photos);
        activeInstance = this;
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        LinearLayout adContainer = findViewById(R.id.llAdBanner);
        AdManager.loadBannerAd(this, adContainer);

        // The memory cache is cleared here on the main thread, while the disk cache is cleared on
        // a new thread, because Glide's clearDiskCache must not run on the main thread.
        Glide.get(this).clearMemory();
        new Thread(this::clearImageCache).start();

        ImageView backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this::onBackClick);

        nextButton = findViewById(R.id.iv_next);
        nextButton.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);

        nextButton.setOnClickListener(this::onNextClick);

        app = MyApplication.getInstance();
        // Marks that the user is arranging; onResume skips its renumbering branch while this is
        // true, and openMultipleImages clears it.
        app.arranging = true;

        recyclerView = findViewById(R.id.rvVideoAlbum);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        imageAdapter = new ImageAdapter(this, this);
        recyclerView.setAdapter(imageAdapter);

        // Drag gestures reach the adapter's onItemMove and onItemMoveFinished through this
        // callback; the helper kept in the field is the one onStartDrag uses.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference goes with the screen, so it does not keep it alive.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after the user has left for the title screen (arranging false) and a reload
        // has been requested. It expects the .SelectedImage folder to exist and to hold only files
        // named img plus digits with .jpg or .png, because the parse below throws otherwise.
        if (!app.arranging && app.reloadRequired) {
            final File selectedImageDir = new File(StorageFiles.appDir, ".SelectedImage");

            File[] listFiles = selectedImageDir.listFiles();
            // Sorting by name puts the zero-padded names in number order, for example img02 before
            // img10.
            Arrays.sort(listFiles, (o1, o2) -> compareByName(o1, o2));
            // Starting at index 1 leaves the first file where it is; each later file is renamed
            // one number lower, for example img03.jpg becomes img02.jpg.
            for (int i = 1; i < listFiles.length; i++) {
                Log.e("Sdsadjskd", " --- > " + listFiles[i]);
                int num = Integer.parseInt(listFiles[i].getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                listFiles[i].renameTo(new File(selectedImageDir, String.format("img%02d.jpg", num - 1)));
                Log.e("sadsajdsad", " --- " + num);
            }

            File[] listFilesNew = selectedImageDir.listFiles();
            Arrays.sort(listFilesNew, (o1, o2) -> compareByName(o1, o2));

            // After renumbering, the folder is listed and sorted again, and the file that sorts
            // last is deleted.
            File lastImgFile = listFilesNew[listFilesNew.length - 1];
            if (lastImgFile.exists()) {
                lastImgFile.delete();
            }

            for (int i = 0; i < app.selectedItems.size(); i++) {
                Log.e("dsakjdsakda", " ---> " + app.selectedItems.get(i).imagePath);
            }
            ArrayList<ImageData> imageDatas = new ArrayList();
            // Drops the first and last items, then gives each remaining path a number one lower.
            app.selectedItems.remove(app.selectedItems.size() - 1);
            app.selectedItems.remove(0);
            for (int i = 0; i < app.selectedItems.size(); i++) {
                int num = Integer.parseInt(new File(app.selectedItems.get(i).imagePath).getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
                String path = app.selectedItems.get(i).imagePath;
                Log.e("ASdsadjsakjd", " --->? " + num);
                // Only the exact two-digit name is replaced, for example .../img05.jpg with num 5
                // becomes .../img04.jpg.
                String renamedPath = path.replace(String.format("img%02d.jpg", num), String.format("img%02d.jpg", num - 1));
                ImageData imageData = new ImageData();
                imageData.imagePath = renamedPath;
                imageDatas.add(imageData);
            }

            app.selectedItems.clear();
            app.previewItems.clear();
            // The rebuilt list replaces selectedItems and previewItems is emptied, so both start
            // again from the renumbered paths.
            app.selectedItems = imageDatas;

            // The flag is reset so this branch runs once per reload request; a fresh adapter and
            // touch helper are then attached so the grid and dragging use the reloaded state.
            app.reloadRequired = false;
            imageAdapter = new ImageAdapter(this, this);
            recyclerView.setAdapter(imageAdapter);
            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(imageAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        Log.e("sdsjdklasd", " -==- " + app.selectedItems.size());
        // Restores the Next button and hides the spinner that onNextClick showed, whichever branch
        // ran above.
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (imageAdapter != null)
            imageAdapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onNextClick(View view) {
        for (String str : MyApplication.selectedImages) {
            Log.e("dsahsajkhdsja", " --- " + str);
        }
        AdManager.animateView(nextButton);
        nextButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        // Items are removed from the last index down, so each index passed to removeItemAt is
        // still valid as the list shrinks.
        for (int i = app.selectedItems.size() - 1; i >= 0; i--) {
            app.removeItemAt(i);
        }

        final File selectedImageDir = new File(StorageFiles.appDir, ".SelectedImage");
        if (!selectedImageDir.exists()) {
            selectedImageDir.mkdirs();
        }
        // Old numbered files are removed so that none from an earlier run remain beyond the
        // current photo count.
        clearDirectory(selectedImageDir);

        ArrayList<String> imagePaths = new ArrayList<>();
        // File i is copied to imgNN.jpg with NN being its position. A copy that fails is only
        // logged, but its path is still added to the list.
        for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
            File srcFile = new File(MyApplication.selectedImages.get(i));
            File dstFile = new File(selectedImageDir, String.format("img%02d.jpg", i));
            imagePaths.add(dstFile.getAbsolutePath());
            ImageData imageData = new ImageData();
            imageData.imagePath = dstFile.getAbsolutePath();
            app.addItem(imageData);
            try {
                copyFile(srcFile, dstFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Asks the media scanner to index the new copies; the completion callback does nothing
        // with the results.
        MediaScannerConnection.scanFile(this, imagePaths.toArray(new String[imagePaths.size()]), null, (path, uri) -> onMediaScanned(path, uri));
        // When showInterstitial returns true, the next screen opens only after the ad is closed;
        // otherwise it opens at once.
        if (AdManager.showInterstitial(this, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    AdManager.showInterstitial(ArrangePhotoesActivity.this, false);
                    openMultipleImages();
                }
            });
        } else {
            openMultipleImages();
        }

    }

    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Deletes each direct child of the folder. The folder must exist, because listFiles returns
     * null otherwise; onNextClick creates it first.
     */
    private static void clearDirectory(File directory) {
        for (File child : directory.listFiles()) {
            child.delete();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of file. The nested finally blocks close
     * the output and then the input even if a read or write throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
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
     * Orders files by name only; with two-digit zero-padded numbers this matches number order.
     */
    private static int compareByName(File a, File b) {
        return a.getName().compareTo(b.getName());
    }

    /**
     * Clearing arranging here lets onResume's reload branch run when the user comes back from the
     * title screen.
     */
    private void openMultipleImages() {
        app.arranging = false;
        this.startActivity(new Intent(this, StartTitleActivity.class));
    }

    private void clearImageCache() {
        Glide.get(this).clearDiskCache();
    }

    /**
     * Starts a drag; the helper itself checks that dragging is enabled and that the holder's view
     * is a direct child of its RecyclerView. Any exception is logged and the drag is skipped.
     */
    @Override
    public final void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            this.itemTouchHelper.startDrag(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the shared path list to grid cells and applies drag moves and deletions to that list
     * directly. Edit, delete and drag each act on the position the cell had when it was bound.
     */
    public final class ImageAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
        private final OnStartDragListener dragListener;
        /**
         * Records whether the last onItemMove actually moved an item, so onItemMoveFinished
         * refreshes only when the order changed.
         */
        Boolean orderChanged = Boolean.FALSE;
        private MyApplication app = MyApplication.getInstance();
        private Activity activity;

        /**
         * Holds the thumbnail and the edit, delete and move controls of one grid_selected_item
         * cell.
         */
        public final class ThumbViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumb;
            private RelativeLayout editButton;
            private ImageView deleteButton;
            private ImageView moveButton;

            ThumbViewHolder(View view) {
                super(view);
                this.thumb = view.findViewById(R.id.ivThumb);
                this.editButton = view.findViewById(R.id.imgEdit);
                this.deleteButton = view.findViewById(R.id.imgDelete);
                this.moveButton = view.findViewById(R.id.imgMove);
            }
        }

        public ImageAdapter(Activity activityArrange, OnStartDragListener onStartDragListener) {
            this.dragListener = onStartDragListener;
            this.activity = activityArrange;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ThumbViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_selected_item, viewGroup, false));
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint({"RecyclerView"}) final int position) {
            final ThumbViewHolder thumbViewHolder = (ThumbViewHolder) viewHolder;
            Log.e("adsjkslak", " --> " + MyApplication.selectedImages.get(position));
            Glide.with(activity).load(MyApplication.selectedImages.get(position)).into(thumbViewHolder.thumb);
            thumbViewHolder.editButton.setOnClickListener(view -> openCropScreen(position, view));

            thumbViewHolder.deleteButton.setOnClickListener(view -> showDeleteDialog(position, view));

            thumbViewHolder.moveButton.setOnTouchListener((view, motionEvent) -> startDragOnTouch(thumbViewHolder, view, motionEvent));
            
            thumbViewHolder.thumb.setOnLongClickListener(view -> startDragOnLongClick(thumbViewHolder, view));
        }

        /**
         * The item count comes from the shared selected paths, not from selectedItems, so both
         * screens show the same list.
         */
        @Override
        public final int getItemCount() {
            return MyApplication.selectedImages.size();
        }

        @Override
        public final void onItemDismiss(int position) {
            // Only notifies the grid; the path list itself is not changed here.
            notifyItemRemoved(position);
        }

        @Override
        public final boolean onItemMove(int fromPosition, int toPosition) {
            // A move onto the same position resets orderChanged and still reports the move as
            // handled.
            if (fromPosition == toPosition) {
                orderChanged = Boolean.FALSE;
                return true;
            }

            if (fromPosition > toPosition) {
                // Moving up: the copy goes in at toPosition, which pushes the original one place
                // right, so it is removed at fromPosition + 1. Example: fromPosition=2,
                // toPosition=0 on [A,B,C] gives [C,A,B,C], then [C,A,B].
                MyApplication.selectedImages.add(toPosition, MyApplication.selectedImages.get(fromPosition));
                MyApplication.selectedImages.remove(fromPosition + 1);
            } else {
                // Moving down: the copy goes in at toPosition + 1 so that it lands at toPosition
                // once the original at fromPosition (still before it) is removed. Example:
                // fromPosition=0, toPosition=2 on [A,B,C] gives [A,B,A,C], then [B,A,C].
                MyApplication.selectedImages.add(toPosition + 1, MyApplication.selectedImages.get(fromPosition));
                MyApplication.selectedImages.remove(fromPosition);
            }
            notifyItemMoved(fromPosition, toPosition);
            orderChanged = Boolean.TRUE;
            return true;
        }

        /**
         * Every touch event on the move handle starts a drag, and returning true consumes the
         * event so the handle gets no further click handling.
         */
        private boolean startDragOnTouch(ThumbViewHolder thumbViewHolder, View view, MotionEvent motionEvent) {
            dragListener.onStartDrag(thumbViewHolder);
            return true;
        }

        /**
         * A long press on the thumbnail also starts a drag; returning true marks the long click as
         * handled.
         */
        private boolean startDragOnLongClick(ThumbViewHolder thumbViewHolder, View view) {
            dragListener.onStartDrag(thumbViewHolder);
            return true;
        }

        /**
         * Stores the position and sends it, with the photo path, to the crop screen as the
         * selectedPos and path extras.
         */
        private void openCropScreen(int pos, View view) {
            selectedPosition = pos;
            final Intent intent = new Intent(ArrangePhotoesActivity.this, CropPhotoActivity.class);
            intent.putExtra("selectedPos", selectedPosition);
            intent.putExtra("path", MyApplication.selectedImages.get(pos));
            startActivity(intent);
        }

        /**
         * Nothing is deleted until the user confirms; cancel only dismisses the dialog.
         */
        private void showDeleteDialog(int pos, View view) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(ArrangePhotoesActivity.this);
            builder.setTitle("Alert!");
            builder.setMessage("Are you sure want to delete this image?");
            DialogInterface.OnClickListener yesListener = (dialog, which) -> deleteImage(pos, dialog, which);
            builder.setPositiveButton(android.R.string.yes, yesListener);
            DialogInterface.OnClickListener cancelListener = (dialog, which) -> dismissDialog(dialog, which);
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            builder.create().show();

        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void deleteImage(int pos, DialogInterface dialog, int which) {
            // The bind-time position may be past the end after other deletions, so it is checked
            // against the current size first.
            if (pos < MyApplication.selectedImages.size()) {
                try {
                    for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                        Log.e("dsadsadsadsa", MyApplication.selectedImages.get(i));
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(" selection ---- ");
                    sb.append(MyApplication.selectedImages.get(pos));
                    sb.append(" --> ");
                    sb.append(MyApplication.selectedImages.get(pos));
                    Log.e("spider-before", sb.toString());

                    // The mirror entry is removed by path before the index removal, because
                    // afterwards pos would name a different photo or none.
                    MyApplication.selectedImagesMirror.remove(MyApplication.selectedImages.get(pos));
                    MyApplication.selectedImages.remove(pos);
                    // A full refresh rebinds every cell, so later clicks use the shifted
                    // positions.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Refreshes the whole list once a drag has reordered items
        @Override
        public final void onItemMoveFinished() {
            if (orderChanged.equals(Boolean.TRUE)) {
                notifyDataSetChanged();
            }
        }
    }
}
