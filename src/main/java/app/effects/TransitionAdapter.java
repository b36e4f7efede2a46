/*
 * Shows a row of transition thumbnails, with a check mark on the one whose Tag is active. Tapping
 * a row moves the active flag to it and saves its index as "position" in the "theme" preferences.
 * The adapter then redraws every row and passes the index to the listener. The thumbnails come
 * from StickerManager.themeImages by position, so that array needs an entry for every position in
 * the list.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import data.Tag;
import listeners.ThemeClickListener;

import java.util.ArrayList;

public final class TransitionAdapter extends RecyclerView.Adapter {
    private ThemeClickListener clickListener;
    /**
     * Private "theme" preferences; the saved "position" tells selectTheme which flag to clear on
     * the next selection.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<Tag> themes;

    public TransitionAdapter(ArrayList<Tag> themes, Context context, ThemeClickListener themeClickListener) {
        this.themes = themes;
        this.clickListener = themeClickListener;
        this.prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
    }

    /**
     * selectTheme runs first, so the redraw and the listener both see the new active flag.
     */
    private void onThemeClicked(int position, View view) {
        selectTheme(position);
        notifyDataSetChanged();
        clickListener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        themeViewHolder.thumbImage.setImageResource(StickerManager.themeImages[position]);
        themeViewHolder.selectedImage.setVisibility(this.themes.get(position).isActive ? View.VISIBLE : View.GONE);
        themeViewHolder.itemView.setOnClickListener(view -> TransitionAdapter.this.onThemeClicked(position, view));
    }

    /**
     * With more than one theme, it clears the flag at the saved index, which defaults to 0, and
     * saves the new index with a synchronous commit. The new position is always flagged. Example:
     * saved 2, tap 5: themes[2] is cleared, 5 is saved and themes[5] is set. Exceptions, such as
     * an index out of range, are caught and printed.
     */
    public void selectTheme(int position) {
        try {
            if (this.themes.size() > 1) {
                // A saved position past the end of the list has no flag to clear.
                if (this.prefs.getInt("position", 0) < this.themes.size()) {
                    this.themes.get(this.prefs.getInt("position", 0)).isActive = false;
                }
                this.prefsEditor.putInt("position", position);
                // commit writes synchronously, so the index is stored before the next selection
                // reads it.
                this.prefsEditor.commit();
            }
            this.themes.get(position).isActive = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_items_transition, viewGroup, false));
    }

    final class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedImage;
        ImageView thumbImage;

        ThemeViewHolder(View view) {
            super(view);
            this.thumbImage = view.findViewById(R.id.ivThumb);
            this.selectedImage = view.findViewById(R.id.selectedtheme_img);
        }
    }
}
