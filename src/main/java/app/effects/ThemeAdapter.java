/*
 * Lists every TransitionPreset constant as a selectable theme and applies a new choice across the
 * app. Selection lives in the shared application object: a row is checked when its constant is the
 * application's selectedTheme. Picking a different theme stops ImageCreatorService, calls
 * StorageFiles.deleteTempSubDir with the old theme's name on a background thread, clears the
 * shared video images, saves the new theme, shows the activity's loader and, one second later,
 * calls resetTheme on the activity.
 */
package app.effects;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleActivity;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.service.ImageCreatorService;

import transition.TransitionPreset;

import java.util.ArrayList;
import java.util.Arrays;

public final class ThemeAdapter extends RecyclerView.Adapter {
    private MultipleActivity activity;
    private MyApplication application = MyApplication.getInstance();
    private ArrayList<TransitionPreset> themes;
    private LayoutInflater inflater;

    public final class MovieThemeViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private ImageView thumbView;
        private TextView nameView;
        private View clickableView;
         private View rootView;

        public MovieThemeViewHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(R.id.cbSelect);
            this.thumbView = view.findViewById(R.id.ivThumb);
            this.nameView = view.findViewById(R.id.tvThemeName);
            this.clickableView = view.findViewById(R.id.clickableView);
            rootView = view;
        }
    }

    public ThemeAdapter(MultipleActivity multipleActivity) {
        this.activity = multipleActivity;
        // Copies the enum values in declaration order, so positions map directly to
        // TransitionPreset constants.
        this.themes  = new ArrayList(Arrays.asList(TransitionPreset.values()));
        this.inflater = LayoutInflater.from(multipleActivity);
    }

    private void onThemeItemClicked( final int themePosition, final View view) {
        // Identity comparison on enum constants; clicking the theme that is already selected does
        // nothing.
        if (this.themes.get(themePosition) != this.application.selectedTheme) {
            MyApplication.isAdShown = true;
            Log.e("reset: ", "111111111111200000000000000022222222222");
            // Requires selectedTheme to be non-null, since its toString is read just below.
            this.activity.stopService(new Intent(this.activity.getApplicationContext(), ImageCreatorService.class));
            // Read before selectedTheme is reassigned, so the background delete targets the
            // old theme's temp directory, not the new one's.
            final String previousName = this.application.selectedTheme.toString();
            new Thread() {
                public final void run() {
                    StorageFiles.deleteTempSubDir(previousName);
                }
            }.start();
            // Emptying the shared image list here means the reset that follows sees no images from
            // the old theme.
            this.application.videoImages.clear();
            this.application.selectedTheme = this.themes.get(themePosition);
            this.application.saveTheme(this.application.selectedTheme.toString());
            MultipleActivity.loaderView.setVisibility(View.VISIBLE);
            // Handler() binds to the current thread's Looper, here the main thread since this runs
            // from a click, so resetTheme runs there 1000 ms later.
            new Handler().postDelayed(() -> refreshActivity(), 1000);
            // Rebinds every row so the check box moves to the newly selected theme right away.
            notifyDataSetChanged();
        }
    }

    private void refreshActivity() {
        activity.resetTheme();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MovieThemeViewHolder(this.inflater.inflate(R.layout.movie_theme_items, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovieThemeViewHolder movieThemeViewHolder = (MovieThemeViewHolder) viewHolder;
        TransitionPreset movieTheme = this.themes.get(position);
        // The icon resource id is loaded through Glide with the application as context.
        Glide.with(this.application).load(Integer.valueOf(movieTheme.getIconRes())).into(movieThemeViewHolder.thumbView);
        movieThemeViewHolder.nameView.setText(movieTheme.toString());
        // Checked only for the constant that is identical to the application's selectedTheme.
        movieThemeViewHolder.checkBox.setChecked(movieTheme == this.application.selectedTheme);
        movieThemeViewHolder.clickableView.setOnClickListener(view -> onThemeItemClicked(position, view));
    }

    @Override
    public final int getItemCount() {
        return this.themes.size();
    }
}
