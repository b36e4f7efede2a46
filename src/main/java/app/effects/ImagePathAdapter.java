/*
 * Shows images decoded from file paths as sticker rows and reports clicks with the path of the
 * clicked row. The adapter itself is attached as the one click listener on each row view when it
 * is created, and each bind stores the row's path as the view's tag, so a recycled view reports
 * the path it currently shows.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import java.io.File;
import java.util.ArrayList;

public final class ImagePathAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<String> imagePaths;
    private Context context;
    /**
     * Set by the caller after construction; while it is null, clicks are ignored.
     */
    public OnStickerClickListener stickerClickListener = null;

    public interface OnStickerClickListener {
        void onItemClick(View view, String path);
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.item_sticker);
        }
    }

    public ImagePathAdapter(ArrayList<String> imagePaths, Context context) {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker, viewGroup, false);
        view.setOnClickListener(this);
        return new StickerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Decodes the full file on every bind on the calling thread; decodeFile returns null for
        // an unreadable file, which clears the image.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(this.imagePaths.get(position)).getAbsolutePath());
        StickerViewHolder stickerViewHolder = (StickerViewHolder) viewHolder;
        stickerViewHolder.imageView.setImageBitmap(bitmap);
        viewHolder.itemView.setTag(this.imagePaths.get(position));
    }

    @Override
    public final int getItemCount() {
        return this.imagePaths.size();
    }

    @Override
    public final void onClick(View view) {
        if (this.stickerClickListener != null) {
            // The tag is the path stored in onBindViewHolder for this view.
            this.stickerClickListener.onItemClick(view, (String) view.getTag());
        }
    }
}
