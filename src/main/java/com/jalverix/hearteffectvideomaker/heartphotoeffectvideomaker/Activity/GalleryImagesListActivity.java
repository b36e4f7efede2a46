/*
 * Lets the user pick images from one gallery folder, chosen by the "position" extra, into an
 * app-wide selection and shows the picks in a horizontal strip above the grid. The grid reads
 * MyApplication.imageFolders at that position. Tapping a cell appends its path to both
 * selectedImages and selectedImagesMirror. Tapping a strip thumbnail or its cancel icon removes
 * that index from both lists. Both adapters read the shared static lists directly, so each change
 * is followed by notifyDataSetChanged on the other view and a count refresh. Next accepts a
 * selection of 2 to 50 images and hands off to the static videoCreator callback.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import ads.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.ActivityCallback;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import java.io.File;

public class GalleryImagesListActivity extends AppCompatActivity {

    /**
     * Static callback that onNextClick calls with this activity once the selection size is valid,
     * so it must be assigned before Next is pressed.
     */
    public static ActivityCallback videoCreator;
    /**
     * Holds this screen only when it was opened without the "onActivity" extra, until it is
     * destroyed, so other code can reach the first-opened gallery.
     */
    public static Activity openedActivity;
    private GalleryGridAdapter gridAdapter;
    private TextView countText;
    private TextView nextButton;
    private RecyclerView selectedRecycler;
    private SelectedImagesAdapter selectedAdapter;
    /**
     * Index into MyApplication.imageFolders of the folder shown in the grid; it is 0 when the
     * extra is absent.
     */
    private int position;
    private LinearLayout gridSubLayout;
    /**
     * True when the screen was opened with the "onActivity" extra; the strip is then visible from
     * the start and openedActivity is left unchanged.
     */
    private boolean fromActivity;
    private MyApplication app;
    private ProgressBar progressBar;
    /**
     * Glide request for the bundled loading GIF, reused as the placeholder thumbnail of every grid
     * cell; it stays null if building it throws.
     */
    private RequestBuilder<Drawable> loadingRequest;


    /**
     * Next and the progress bar swap at once, so the button cannot be pressed twice while work
     * runs. A size outside 2..50, such as 1 or 51 images, shows a toast and swaps them back. A
     * valid size leaves the busy state in place until onResume resets it. Clearing
     * titleCountApplied lets onCreate apply its count adjustment again.
     */
    private void onNextClick(View view) {
        progressBar.setVisibility(View.VISIBLE);
        app.titleCountApplied = false;
        nextButton.setVisibility(View.GONE);

        if (MyApplication.selectedImages.size() < 2) {
            Toast.makeText(GalleryImagesListActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (MyApplication.selectedImages.size() > 50) {
            Toast.makeText(GalleryImagesListActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            videoCreator.createVideo(GalleryImagesListActivity.this);
        }

    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));


        // Initialize Banner Ad
        AdManager.loadBannerAd(GalleryImagesListActivity.this, findViewById(R.id.llAdBanner));

        position = getIntent().getIntExtra("position", 0);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(MyApplication.imageFolders.get(position).folderName);
        // Replaces the text just set with the last path segment of folderName; for example, a
        // folder "/storage/DCIM/Camera" shows "Camera".
        tvTitle.setText(new File(MyApplication.imageFolders.get(position).folderName).getName());
        app = MyApplication.getInstance();
        gridSubLayout = findViewById(R.id.lnr_gridsub);
        gridSubLayout.setVisibility(View.GONE);


        // A failure is only logged, and grid cells then load without a placeholder.
        // Integer.MIN_VALUE for both sides is Glide's original-size value, so the GIF is not
        // resized.
        try {
            loadingRequest = Glide.with(GalleryImagesListActivity.this)
                    .load(Uri.parse("file:///android_asset/loading_gif.gif"))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        fromActivity = getIntent().getBooleanExtra("onActivity", false);
        if (!fromActivity) {
            GalleryImagesListActivity.openedActivity = GalleryImagesListActivity.this;
        }

        selectedRecycler = findViewById(R.id.recyclerView);
        countText = findViewById(R.id.tv_count);
        // When titles were added and the adjustment has not yet run, the count leaves out two
        // entries of selectedItems; for example, 7 items show "(5)". The flag keeps this from
        // repeating until onNextClick clears it. onResume, which follows onCreate, then sets the
        // count from selectedImages.
        if (app.titlesAdded && !app.titleCountApplied) {
            app.titleCountApplied = true;
            int size = app.selectedItems.size() - 2;
            countText.setText("(" + size + ")");
        } else {
            countText.setText("(" + app.selectedItems.size() + ")");
        }
        AdManager.showInterstitial(this, false);

        // Coming from another activity, the selected strip is shown at once and the count is reset
        // to the full selectedItems size, overriding the adjusted count above.
        if (fromActivity) {
            gridSubLayout.setVisibility(View.VISIBLE);
            countText.setText("(" + app.selectedItems.size() + ")");
        }
        ImageView backButton = findViewById(R.id.iv_back);
        nextButton = findViewById(R.id.iv_next);


        // The strip scrolls horizontally in list order, so the newest pick sits at its right end.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedImagesAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        GridView gridFolder = findViewById(R.id.gridFolder);
        gridAdapter = new GalleryGridAdapter();
        gridFolder.setAdapter(gridAdapter);

        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);


        backButton.setOnClickListener(v -> onBackClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference goes with the screen, so it does not keep it alive.
        if (openedActivity == this) {
            openedActivity = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground resets Next and the progress bar left busy by onNextClick
        // and redraws both adapters and the count from the static lists.
        for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
            Log.e("spider-before", MyApplication.selectedImages.get(i));
        }
        if (progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (selectedAdapter != null) {
            // tell the selected strip that its data changed
            selectedAdapter.notifyDataSetChanged();
        }
        if (countText != null) {
            countText.setText("(" + MyApplication.selectedImages.size() + ")");
        }
    }

    /**
     * Shows one thumbnail per selectedImages entry in list order and holds no copy of the list.
     */
    public final class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageHolder> {

        @Override
        public final SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_recycle, parent, false));
        }

        @Override
        public final int getItemCount() {
            return MyApplication.selectedImages.size();
        }

        /**
         * The click lambdas capture the bound index i. Each removal calls notifyDataSetChanged on
         * the whole strip, so every row is rebound and gets a current index. Load errors are only
         * logged.
         */
        @Override
        public final void onBindViewHolder(SelectedImageHolder selectedImageHolder, int i) {
            try {
                Log.e("sdhjskdsa", " --- " + MyApplication.selectedImages.get(i));
                Glide.with(getApplicationContext())

                        .load(MyApplication.selectedImages.get(i))
                        .into(selectedImageHolder.thumbnail);
                selectedImageHolder.thumbnail.setOnClickListener(v -> SelectedImagesAdapter.this.onImageClicked(i, v));
                selectedImageHolder.cancelButton.setOnClickListener(v -> SelectedImagesAdapter.this.onCancelClicked(i, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The bounds check skips an index at or past the list end. The same index is removed from
         * both lists, which keeps them parallel. The grid refresh clears a cell's mark once no
         * copy of its path remains, because the mark is decided by selectedImages.contains.
         */
        private void onImageClicked(int index, View view) {
            if (index < MyApplication.selectedImages.size()) {
                try {
                    for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                        Log.e("dsadsadsadsa", MyApplication.selectedImages.get(i));
                    }
                    MyApplication.selectedImages.remove(index);
                    MyApplication.selectedImagesMirror.remove(index);
                    countText.setText("(" + MyApplication.selectedImages.size() + ")");
                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when nothing was removed, so an empty list always hides the strip.
            if (MyApplication.selectedImages.size() <= 0) {
                gridSubLayout.setVisibility(View.GONE);
            }
            // tell the strip that its data changed
            SelectedImagesAdapter.this.notifyDataSetChanged();
        }

        /**
         * Does the same work as onImageClicked; the cancel icon and the thumbnail remove the entry
         * the same way.
         */
        private void onCancelClicked(int index, View view) {
            if (index < MyApplication.selectedImages.size()) {
                try {
                    for (int i = 0; i < MyApplication.selectedImages.size(); i++) {
                        Log.e("dsadsadsadsa", MyApplication.selectedImages.get(i));
                    }
                    MyApplication.selectedImages.remove(index);
                    MyApplication.selectedImagesMirror.remove(index);
                    countText.setText("(" + MyApplication.selectedImages.size() + ")");
                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MyApplication.selectedImages.size() <= 0) {
                gridSubLayout.setVisibility(View.GONE);
            }
            // tell the strip that its data changed
            SelectedImagesAdapter.this.notifyDataSetChanged();
        }

        final class SelectedImageHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView cancelButton;

            SelectedImageHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.imageview);
                this.cancelButton = view.findViewById(R.id.imgCancel);
            }
        }
    }

    /**
     * Builds grid cells from imageFolders[position].images. Each cell shows the image with the
     * loading GIF as placeholder and a mark when its path is selected.
     */
    final class GalleryGridAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(GalleryImagesListActivity.this);

        public final int getCount() {
            Log.e("ASdsahdkjsah ", " --> " + MyApplication.imageFolders.get(position).images.size());
            // When position is at or past the folder count, the grid is empty.
            if (position < MyApplication.imageFolders.size()) {
                return MyApplication.imageFolders.get(position).images.size();
            }
            return 0;
        }

        public final Object getItem(int i) {
            return MyApplication.imageFolders.get(position).images.get(i);
        }

        public final long getItemId(int i) {
            return i;
        }

        /**
         * A recycled view keeps its GalleryItemHolder in the tag, so the lookups run only when a
         * cell is first inflated.
         */
        public final View getView(int i, View view, final ViewGroup parent) {
            GalleryItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_gallery, parent, false);
                holder = new GalleryItemHolder();
                holder.sticker = view.findViewById(R.id.item_sticker);
                holder.selectedMark = view.findViewById(R.id.lv_selected);
                view.setTag(holder);
            } else {
                holder = (GalleryItemHolder) view.getTag();
            }
            try {
                RequestBuilder<Drawable> request = Glide.with(GalleryImagesListActivity.this)
                        .load(MyApplication.imageFolders.get(position).images.get(i).imagePath);
                // the loading gif is shown while this image loads
                request.thumbnail(loadingRequest);
                request.into(holder.sticker);
                // The check below overrides this one, so the mark finally depends only on
                // selectedImages. For example, a cell with selectCount 2 whose path has been
                // removed from the list shows no mark.
                if (MyApplication.imageFolders.get(position).images.get(i).selectCount == 0) {
                    holder.selectedMark.setVisibility(View.GONE);
                } else {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
                if (MyApplication.selectedImages.contains(MyApplication.imageFolders.get(position).images.get(i).imagePath)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
                // The listener is set again on every getView, so a recycled view always acts on
                // the cell it now shows.
                view.setOnClickListener(v -> GalleryGridAdapter.this.selectItem(i, holder, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }


        /**
         * Each tap appends, even for a path that is already selected. Tapping one cell three times
         * adds it three times, and the count shows "(3)". All three copies count toward the 2..50
         * limit in onNextClick. The strip is shown before the try block, so it appears even if the
         * add fails.
         */
        private void selectItem(int i, GalleryItemHolder holder, View view) {
            gridSubLayout.setVisibility(View.VISIBLE);
            try {
                MyApplication.imageFolders.get(position).images.get(i).selectCount++;
                MyApplication.selectedImages.add(MyApplication.imageFolders.get(position).images.get(i).imagePath);
                MyApplication.selectedImagesMirror.add(MyApplication.imageFolders.get(position).images.get(i).imagePath);
                countText.setText("(" + MyApplication.selectedImages.size() + ")");
                holder.selectedMark.setVisibility(View.VISIBLE);
                // tell the selected strip that its data changed
                selectedAdapter.notifyDataSetChanged();
                // smooth scroll the selected strip towards the newest image
                // Scroll target is the new list size, one past the last index, so the strip heads
                // to its end.
                int size = MyApplication.selectedImages.size();
                selectedRecycler.smoothScrollToPosition(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        final class GalleryItemHolder {
            ImageView sticker;
            ImageView selectedMark;
        }
    }
}
