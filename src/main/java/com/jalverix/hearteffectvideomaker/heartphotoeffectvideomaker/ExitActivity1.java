/*
 * Shows an exit screen with one or two grids of promoted apps, taken from the shared lists on
 * MyApplication, plus an optional native ad. onCreate binds the views and wires the back arrow. It
 * always fills the first grid and fills the second only when the overall list is large enough.
 * Each grid uses AppGridAdapter, which reuses rows through ViewHolder, loads icons with Glide
 * while a loader drawable shows, and opens the item's url when a row is tapped.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import com.bumptech.glide.Glide;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class ExitActivity1 extends AppCompatActivity {

    /**
     * Holds the activity itself, set in onCreate before either grid is filled; the adapter passes
     * it to Glide for the loader image.
     */
    Context context;
    ImageView imageBack;
    LinearLayout moreAppsLayout;
    TextView adSpaceText;
    LinearLayout adContainer;

    /**
     * Fills R.id.gridview from MyApplication.firstMoreApps. The try sits inside the loop, so a
     * failing get skips only that item and the rest still reach the grid.
     */
    private void populateFirstGrid() {
        ArrayList<MoreAppItem> appItems = MyApplication.firstMoreApps;
        ArrayList<MoreAppItem> gridItems = new ArrayList<MoreAppItem>();

        // Items are copied into a new list, so the adapter holds its own list. Items added to
        // MyApplication.firstMoreApps later do not appear in this grid.
        for (int i = 0; i < appItems.size(); i++) {
            try {
                MoreAppItem moreAppItem = appItems.get(i);
                gridItems.add(moreAppItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new AppGridAdapter(getApplicationContext(), gridItems));
    }

    /**
     * Works like populateFirstGrid but reads secondMoreApps and fills R.id.gridview2. The two
     * logged sizes match unless an item was skipped by the catch.
     */
    private void populateSecondGrid() {
        ArrayList<MoreAppItem> appItems = MyApplication.secondMoreApps;
        Log.e("zxjchkxjch", "====>>>>" + appItems.size());
        ArrayList<MoreAppItem> gridItems = new ArrayList<MoreAppItem>();


        for (int i = 0; i < appItems.size(); i++) {
            try {
                MoreAppItem moreAppItem = appItems.get(i);
                gridItems.add(moreAppItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GridView gridView = findViewById(R.id.gridview2);


        Log.e("zxjchkxjch", "====>>>>" + gridItems.size());
        gridView.setAdapter(new AppGridAdapter(getApplicationContext(), gridItems));
    }

    /**
     * Runs the AdManager view animation on the tapped arrow, then takes the same path as the
     * system back key.
     */
    private void onBackClick(View view) {
        AdManager.animateView(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        // The status bar colour is set right after the layout is inflated and before any view is
        // looked up.
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        this.context = this;
        this.imageBack = findViewById(R.id.image_back);
        this.moreAppsLayout = findViewById(R.id.layout);
        this.adSpaceText = findViewById(R.id.txtSpaceForAd);
        this.adContainer = findViewById(R.id.llAd);
        this.imageBack.setOnClickListener(view -> onBackClick(view));
        Log.e("xvjclvnlkfx", "=====" + MyApplication.moreApps.size());
        // The second grid is only shown when there are more than six apps in total
        if (MyApplication.moreApps.size() > 6) {
            this.moreAppsLayout.setVisibility(View.VISIBLE);
            populateFirstGrid();
            populateSecondGrid();
        } else {
            this.moreAppsLayout.setVisibility(View.GONE);
            populateFirstGrid();
        }
        // With no cached native ad, the container is hidden and onCreate ends here; otherwise
        // AdManager fills adContainer and it is made visible.
        if (AdManager.getNativeAd() == null) {
            this.adContainer.setVisibility(View.GONE);
            return;
        }
        AdManager.loadNativeAd(this, this.adContainer, false);
        this.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The super call passes no list, so ArrayAdapter's own list stays empty; getCount and getView
     * read the items field instead.
     */
    final class AppGridAdapter extends ArrayAdapter<MoreAppItem> {
        Context appContext;
        ArrayList<MoreAppItem> items;

        /**
         * Keeps a row's child views so a reused row skips the findViewById lookups.
         */
        final class ViewHolder {
            TextView nameText;
            ImageView iconView;
            ImageView progressView;

        }

        AppGridAdapter(Context context, ArrayList<MoreAppItem> arrayList) {
            super(context, R.layout.more_app_item);
            this.appContext = context;
            this.items = arrayList;
        }

        /**
         * Builds an ACTION_VIEW intent from the item's url and starts it from the outer activity.
         * Any exception, such as no app able to open the link, is printed and the tap does
         * nothing.
         */
        private void openAppLink(int i, View view) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.items.get(i).url));
                ExitActivity1.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            View row;


            // A null view means a fresh row: it is inflated and its holder is stored as the tag;
            // otherwise the holder is read back from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                row = LayoutInflater.from(getContext()).inflate(R.layout.more_app_item, viewGroup, false);
                viewHolder.nameText = row.findViewById(R.id.tv_name);
                viewHolder.iconView = row.findViewById(R.id.iv_icon);
                viewHolder.progressView = row.findViewById(R.id.progress);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

                row = view;
            }
            try {
                viewHolder.nameText.setText(this.items.get(i).name);
                // The loader drawable goes into progressView first. The listener hides it when the
                // icon arrives and shows it if loading fails. Both callbacks return false, so
                // Glide still puts the result or error into iconView.
                Glide.with(ExitActivity1.this.context).load(Integer.valueOf(R.drawable.loader)).into(viewHolder.progressView);
                Glide.with(this.appContext).load(this.items.get(i).iconUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        viewHolder.progressView.setVisibility(View.GONE);
                        return false;
                    }
                }).into(viewHolder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The listener is set on every bind, replacing the one from the row's previous
                // position. Because of this, a reused row opens the item it now shows, for example
                // position 5 rather than 0.
                row.setOnClickListener(view1 -> AppGridAdapter.this.openAppLink(i, view1));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
