/*
 * Lists theme directories, showing for each a thumbnail read from a fixed file name inside the
 * directory and a mark on the directory whose name matches the current theme. Clicks go through a
 * listener set on each row's frame layout and are reported by adapter position to a
 * caller-supplied OnThemeClickListener.
 */
package app.effects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import java.io.File;
import java.util.ArrayList;

public final class ThemeFolderAdapter extends RecyclerView.Adapter {
    private ArrayList<File> themeDirs;
    private Context context;
    /**
     * Must be assigned before any row is clicked; the holder calls it without a null check.
     */
    public OnThemeClickListener themeClickListener = null;

    public interface OnThemeClickListener {
        void onClick(int position);
    }

    public final class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbView;
        ImageView selectedView;
        RelativeLayout frameLayout;

        ThemeViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivThumb);
            this.selectedView = view.findViewById(R.id.selectedtheme_img);
            this.frameLayout = view.findViewById(R.id.frameItemLayout);
            this.frameLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Reads the position at click time, so it follows moved rows; it can be
            // RecyclerView.NO_POSITION (-1) while the adapter is changing.
            ThemeFolderAdapter.this.themeClickListener.onClick(getAdapterPosition());
        }
    }

    public ThemeFolderAdapter(ArrayList<File> themeDirs, Context context) {
        this.themeDirs = themeDirs;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_themes, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
        // Compares only the last path segment, ignoring case: a directory whose path ends in
        // Hearts matches a currentTheme of hearts.
        if (MyApplication.currentTheme.equalsIgnoreCase(new File(themeDirs.get(position).getAbsolutePath()).getName())) {
            themeViewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            themeViewHolder.selectedView.setVisibility(View.GONE);
        }
        // The image name comes from the theme_img_name string resource; decodeFile returns null if
        // the file is missing, which clears the image.
        themeViewHolder.thumbView.setImageBitmap(BitmapFactory.decodeFile(themeDirs.get(position).getAbsolutePath() + "/" + this.context.getResources().getString(R.string.theme_img_name), new BitmapFactory.Options()));
    }

    @Override
    public final int getItemCount() {
        return this.themeDirs.size();
    }
}
