/*
 * Lets the user frame a crop on a photo given by file path, choose a crop shape from a horizontal
 * strip, then crop it and hand the result to EditPhotoActivity. onCreate reads the intent extras,
 * loads the photo into the crop view and builds the ratio list. RatioAdapter draws that list and
 * changes the crop view's mode when a choice is tapped. Pressing OK runs the crop, turns the
 * result by the photo's EXIF orientation, saves it to a temp file and opens the editor with that
 * path. The activity and its adapter share ratios, selectedPosition and cropView.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.CropRequest;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.util.Utils;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import data.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropPhotoActivity extends AppCompatActivity {

    /**
     * File path from the "path" extra; it is used for the EXIF read, as the crop source and for
     * each Glide load.
     */
    String photoPath;
    ProgressBar progressBar;
    protected ImageView okImage;
    private Bitmap bitmap;
    CropImageView cropView;
    /**
     * Holds the most recent instance, set in onCreate and cleared in onDestroy, so other classes
     * can reach this screen through a static reference.
     */
    public static Activity activeInstance = null;
    /**
     * Rotates source by the given degrees about its origin and returns a new bitmap. With
     * filtering on, a 90-degree turn of a 400x300 image gives 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Orientation read from the photo's EXIF in onCreate, later passed to rotateBitmap as degrees
     * for the cropped result.
     */
    int rotation;
    /**
     * Positions 0 and 1 only hold places, since the adapter gives them fixed labels and the click
     * handler sets FIT_IMAGE or FREE mode for them. From position 2 on, ratioX and ratioY feed
     * both the label and setCustomRatio.
     */
    private ArrayList<AspectRatio> ratios = new ArrayList<>();
    /**
     * Index of the highlighted choice; starting at 0 matches the FIT_IMAGE mode set in onCreate.
     */
    private int selectedPosition = 0;

    /**
     * Closes this screen without cropping.
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        setContentView(R.layout.activity_crop_photo);
        cropView = findViewById(R.id.previewImageView1Crop);
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        RecyclerView rvCropRatio = findViewById(R.id.rvCropRatio);
        photoPath = getIntent().getStringExtra("path");
        // selectedPos and isFromSingle are not used here; they are passed unchanged to
        // EditPhotoActivity.
        int selectedPos = getIntent().getIntExtra("selectedPos", 0);
        boolean isFromSingle = getIntent().getBooleanExtra("isFromSingle", false);
        rotation = Utils.getExifOrientation(this, Uri.fromFile(new File(photoPath)));
        Log.e("ahdkjsahdsjad"," ==== " + rotation);
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackClick(view));
        okImage = findViewById(R.id.imgTextOk);
        findViewById(R.id.relOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Hiding the OK icon and showing the spinner stops the user from starting a second
                // crop while one is running; onResume puts them back.
                okImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Crops the same file that was shown, using the frame the user has set on
                // cropView.
                CropRequest cropRequest = cropView.crop(Uri.fromFile(new File(photoPath)));
                CropCallback callback = new CropCallback() {
                    @Override
                    public final void onSuccess(Bitmap bitmap) {
                        // The turn is applied to the already cropped bitmap, so a 90-degree
                        // orientation on a 400x300 crop gives 300x400.
                        bitmap = rotateBitmap(bitmap, rotation);
                        // The result is kept in a static application field as well as written to
                        // disk below.
                        MyApplication.croppedBitmap = bitmap;

                        // The timestamp gives each crop a new file name in the "crop" temp folder,
                        // so repeated crops do not overwrite each other.
                        File file = new File(StorageFiles.getTempSubDir("crop"), "cropped_" + System.currentTimeMillis() + ".jpg");
                        Log.e("sadsadsa", " -- " + file.getAbsolutePath());
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            // PNG data is written even though the file name ends in ".jpg"; the
                            // quality value 100 is ignored for PNG. If writing fails, the editor
                            // is not opened and OK comes back, as on a crop error.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        } catch (Exception e) {
                            onError(e);
                            return;
                        } finally {
                            // Runs on success and on failure. A failed close is only logged, so
                            // the editor still opens after a close error.
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // The editor gets the saved file's path under "imgpath". This screen is
                        // not finished, so Back returns here, where onResume shows OK again.
                        Intent intent = new Intent(CropPhotoActivity.this, EditPhotoActivity.class);
                        intent.putExtra("selectedPos", selectedPos);
                        intent.putExtra("isFromSingle", isFromSingle);
                        intent.putExtra("imgpath", file.getAbsolutePath());
                        startActivity(intent);
                    }

                    @Override
                    public final void onError(Throwable th) {
                        th.printStackTrace();
                        // OK comes back so that the user can try again
                        progressBar.setVisibility(View.GONE);
                        okImage.setVisibility(View.VISIBLE);
                    }
                };
                // The crop runs off the main thread and reports back on it
                cropRequest.execute(callback);
            }
        });
        BitmapFactory.Options options = new BitmapFactory.Options();;
        Log.e("sdsjdskda "," === " + photoPath);
        bitmap = BitmapFactory.decodeFile(new File(photoPath).getAbsolutePath(), options);
                // Glide loads the photo into the crop view in the background; the crop frame is
                // drawn over this image.
                com.bumptech.glide.Glide.with(this).load(photoPath).into(cropView);
        // A horizontal list lets the ratio choices sit in one scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvCropRatio.setLayoutManager(layoutManager);
        rvCropRatio.setHasFixedSize(true);
        // These entries must stay in this order, because the adapter and onRatioClick pick labels
        // and modes by position.
        ratios.add(new AspectRatio(0,0,0));
        ratios.add(new AspectRatio(0,0,0));
        ratios.add(new AspectRatio(1, 1, 1));
        ratios.add(new AspectRatio(2, 9, 16));
        ratios.add(new AspectRatio(3, 16, 9));
        ratios.add(new AspectRatio(4, 4, 3));
        ratios.add(new AspectRatio(5, 3, 4));
        ratios.add(new AspectRatio(6, 3, 2));
        ratios.add(new AspectRatio(7, 2, 3));
        rvCropRatio.setAdapter(new RatioAdapter());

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
        // Brings back the OK icon when the user returns from the editor, where the crop started on
        // OK had hidden it.
        if (this.progressBar != null && this.okImage != null) {
            this.progressBar.setVisibility(View.GONE);
            this.okImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class, so it reads the activity's ratios and selectedPosition and drives its
     * cropView directly.
     */
    public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_crop, viewGroup, false);
            return new RatioViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AspectRatio model = ratios.get(position);
            RatioViewHolder ratioViewHolder = (RatioViewHolder) viewHolder;
            // Only the row at selectedPosition gets the primary colour and the card background;
            // every other row is drawn white on pink.
            if (position == selectedPosition) {
                ratioViewHolder.ratioText.setTextColor(getResources().getColor(R.color.colorPrimary));
                ratioViewHolder.ratioText.setBackground(getResources().getDrawable(R.drawable.btn_cardview_back1));
            } else {
                ratioViewHolder.ratioText.setTextColor(getResources().getColor(R.color.white));
                ratioViewHolder.ratioText.setBackground(getResources().getDrawable(R.drawable.bg_pink_rounded));
            }

            // The first three positions have fixed names. Later rows show ratioX and ratioY joined
            // by a colon, so an entry with ratioX 16 and ratioY 9 reads "16:9".
            if (position == 0) {
                ratioViewHolder.ratioText.setText("Fit Image");
            } else if (position == 1) {
                ratioViewHolder.ratioText.setText("Free");
            } else if (position == 2) {
                ratioViewHolder.ratioText.setText("Square");
            } else {
                ratioViewHolder.ratioText.setText(model.ratioX + ":" + model.ratioY);
            }
            // The position captured here stays correct because the list never changes after
            // onCreate and each click rebinds every row.
            viewHolder.itemView.setOnClickListener(view -> onRatioClick(position, model, view));
        }

        @Override
        public int getItemCount() {
            return ratios.size();
        }

        /**
         * Records the choice and sets the crop view's mode. Position 0 fits the frame to the
         * image, 1 allows any shape, and any other position applies that entry's fixed ratio.
         */
        private void onRatioClick(int itemPosition, AspectRatio model, View view) {
            selectedPosition = itemPosition;
            if (itemPosition == 0) {
                cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
            } else if(itemPosition == 1) {
                cropView.setCropMode(CropImageView.CropMode.FREE);
            } else {
                cropView.setCustomRatio(model.ratioX, model.ratioY);
                // After a fixed ratio is set, the photo is loaded again into the crop view.
                com.bumptech.glide.Glide.with(CropPhotoActivity.this).load(photoPath).into(cropView);
            }
            // Rebinding all rows moves the highlight from the old choice to the new one.
            notifyDataSetChanged();
        }

        final class RatioViewHolder extends RecyclerView.ViewHolder {
            private TextView ratioText;
            RatioViewHolder(View view) {
                super(view);
                // The one text view on each row carries both the label and the highlight colours.
                ratioText = view.findViewById(R.id.txtRatio);
            }
        }
    }
}
