/*
 * Lists border thumbnails loaded from app assets, one row per tag, with position 0 as a "none"
 * tile. A click first reports the position to a ThemeClickListener, then marks that row as
 * selected, or clears the mark for the none tile, and rebinds all rows. Separately,
 * setActivePosition moves the isActive flag between tags and records the active index in shared
 * preferences, so the next call can clear the flag on the tag that holds it.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import data.Tag;
import listeners.ThemeClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class BorderAssetAdapter extends RecyclerView.Adapter {
    private ArrayList<Tag> tags;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Indexed by adapter position, so it needs at least as many entries as tags; the row count
     * comes from tags alone.
     */
    private String[] assetPaths;
    /**
     * -1 matches no row, so no mark shows until a row above 0 is clicked.
     */
    private int selectedPosition = -1;
    private ThemeClickListener themeClickListener;

    final class BorderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView selectedView;
        RelativeLayout cardLayout;
        LinearLayout noneLayout;

        BorderViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivThumb);
            this.selectedView = view.findViewById(R.id.selectedFrame);
            this.cardLayout = view.findViewById(R.id.cardFrame);
            this.noneLayout = view.findViewById(R.id.llNone);
        }
    }

    public BorderAssetAdapter(String[] assetPaths, ArrayList<Tag> tags, Context context, ThemeClickListener themeClickListener) {
        this.assetPaths = assetPaths;
        this.tags = tags;
        Log.d("sadsakjdhsajkda", " --- <" + this.assetPaths.length + " ---> " + this.tags.size());
        this.themeClickListener = themeClickListener;
        // This file keeps the last active tag index under "position".
        this.preferences = context.getSharedPreferences("Border", Context.MODE_PRIVATE);
        // One editor is kept and reused for every commit in setActivePosition.
        this.editor = this.preferences.edit();
        this.context = context;
    }

    private void onFrameClicked(int position, View view) {
        this.themeClickListener.onItemClick(position);
        // Example: clicking row 3 sets 3 and marks it; clicking row 0 sets -1, which removes the
        // mark from every row.
        if (position > 0) {
            this.selectedPosition = position;
        } else {
            this.selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BorderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_items_fream, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BorderViewHolder borderViewHolder = (BorderViewHolder) viewHolder;
        // The asset is opened and decoded on every bind, on the calling thread; a failed load
        // yields null, which clears the image.
        borderViewHolder.thumbView.setImageBitmap(BorderAssetAdapter.loadAssetBitmap(this.context, this.assetPaths[position]));
        // Position 0 is the "none" entry
        if (position == 0) {
            borderViewHolder.cardLayout.setVisibility(View.GONE);
            borderViewHolder.noneLayout.setVisibility(View.VISIBLE);
        } else {
            borderViewHolder.cardLayout.setVisibility(View.VISIBLE);
            borderViewHolder.noneLayout.setVisibility(View.GONE);
        }
        if (this.selectedPosition == position) {
            borderViewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space so the row layout does not shift.
            borderViewHolder.selectedView.setVisibility(View.INVISIBLE);
        }
        // Captures the bound position; every click rebinds all rows through notifyDataSetChanged,
        // so the captured values stay in step with the list.
        borderViewHolder.itemView.setOnClickListener(view -> onFrameClicked(position, view));
    }

    /**
     * Clears the flag on the saved index, saves position synchronously with commit, then flags
     * it. With one tag or fewer, nothing is saved and no flag is cleared. An index out of range is
     * caught and printed, which can leave the flags half updated.
     */
    public final void setActivePosition(int position) {
        try {
            if (this.tags.size() > 1) {
                // The saved index defaults to 0 when nothing has been saved yet, so the first call
                // clears the flag on tag 0.
                this.tags.get(this.preferences.getInt("position", 0)).isActive = false;
                this.editor.putInt("position", position);
                this.editor.commit();
            }
            // Runs even with one tag or fewer, so a single tag is still flagged active.
            this.tags.get(position).isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return this.tags.size();
    }

    /**
     * Returns null when the asset cannot be opened or read; the IOException is printed, not
     * thrown.
     */
    private static Bitmap loadAssetBitmap(Context context, String assetPath) {
        InputStream inputStream;
        Bitmap bitmap = null;
        try {
            inputStream = context.getResources().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
