/*
 * Shows the entries of MyApplication.moreApps, each with a name, icon URL, description and URL:
 * one featured panel at the top and the rest in a grid, and tapping any of them opens its URL with
 * an ACTION_VIEW intent. When the list is empty, neither ad panel is set to visible and only the
 * skip button is wired up. The skip button leads to ChooseOptionActivity. If the shared
 * interstitial is loaded, it is shown first and the app moves on after the ad closes or fails.
 * Otherwise a new interstitial starts loading and the app moves on at once.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MoreAppItem;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import java.util.ArrayList;
import java.util.Random;

public class SkipActivity extends AppCompatActivity {
    Context context;
    /**
     * Both panels are made visible only when moreApps has at least one entry.
     */
    RelativeLayout firstAdLayout;
    RelativeLayout secondAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        this.context = this;
        this.firstAdLayout = findViewById(R.id.rel_ad1);
        this.secondAdLayout = findViewById(R.id.rel_ad2);
        if (MyApplication.moreApps.size() != 0) {
            this.firstAdLayout.setVisibility(View.VISIBLE);
            this.secondAdLayout.setVisibility(View.VISIBLE);
            // With more than three entries, the featured one is chosen at random from the first
            // three (0 to 2). With three or fewer, it is always index 0.
            final int featuredPos = MyApplication.moreApps.size() > 3 ? new Random().nextInt(3) : 0;
            final MoreAppItem featured = MyApplication.moreApps.get(featuredPos);
            ArrayList<MoreAppItem> items = MyApplication.moreApps;
            // Holds every entry except the featured one, in the original order. For example,
            // featuredPos 1 in [A, B, C, D] gives [A, C, D].
            ArrayList<MoreAppItem> remainingItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (i != featuredPos) {
                    try {
                        remainingItems.add(MyApplication.moreApps.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ((GridView) findViewById(R.id.gridview)).setAdapter(new AppGridAdapter(getApplicationContext(), remainingItems));
            RelativeLayout featuredLayout = findViewById(R.id.lv_root);
            ImageView logoView = findViewById(R.id.app_logo);
            TextView nameView = findViewById(R.id.tv_appname);
            TextView descriptionView = findViewById(R.id.tv_discription);
            try {
                // Glide is given the application context, so the icon load is not tied to this
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(featured.iconUrl).into(logoView);
                nameView.setText(featured.name);
                descriptionView.setText(featured.description);
                try {
                    featuredLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // The URL is opened with ACTION_VIEW. Failures, such as no app
                                // being able to handle it, are only logged.
                                SkipActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(featured.url)));
                            } catch (Exception ex) {
                                Log.e("============>>>>>>>>", "111111" + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("============>>>>>>>>", "2222222" + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("============>>>>>>>>", "33333333" + e.getMessage());
                e.printStackTrace();
            }
        }
        ((Button) findViewById(R.id.btnSkip)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no interstitial ready, a new one starts loading for a later visit and the
                // chooser opens straight away. The return skips show().
                if (MyApplication.interstitialAd == null || !MyApplication.interstitialAd.isLoaded()) {
                    MyApplication.interstitialAd = new InterstitialAd(SkipActivity.this.getApplicationContext());
                    MyApplication.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                    SkipActivity.this.startActivity(new Intent(SkipActivity.this, ChooseOptionActivity.class));
                    return;
                }
                // The listener is replaced on every tap, so only this tap's callbacks move the
                // user on.
                MyApplication.interstitialAd.setAdListener( new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("onAdLoaded: ", "Admopb ad ;load");
                    }

                    @Override
                    public void onAdFailedToLoad(final int i) {
                        // If the ad cannot be used, the user still reaches the chooser.
                        SkipActivity.this.startActivity(new Intent(SkipActivity.this, ChooseOptionActivity.class));
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        // The next ad is loaded before moving on, so a later skip can show it. Its
                        // outcome goes to a listener of its own, so a failed reload does not open
                        // the chooser a second time.
                        MyApplication.interstitialAd.setAdListener(new AdListener() {
                        });
                        MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                        SkipActivity.this.startActivity(new Intent(SkipActivity.this, ChooseOptionActivity.class));
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
                // show() comes after the listener is set, so closing the ad triggers onAdClosed
                // and opens the chooser.
                MyApplication.interstitialAd.show();
            }
        });
    }

    /**
     * Backs the grid. The base ArrayAdapter is given no list, so the count and every row come from
     * items.
     */
    final class AppGridAdapter extends ArrayAdapter<MoreAppItem> {
        ArrayList<MoreAppItem> items = new ArrayList<>();
        Context context;

        final class ViewHolder {
            TextView nameView;
            ImageView iconView;

            ViewHolder() {
            }
        }

        AppGridAdapter(Context context, ArrayList<MoreAppItem> arrayList) {
            // The same item_exit layout is passed to the superclass and inflated in getView.
            super(context, R.layout.item_exit);
            this.context = context;
            this.items = arrayList;
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Rows are recycled, with the ViewHolder stored in the view tag to avoid repeated lookups.
         * The click listener is set again on every bind, so a reused row opens the URL of its
         * current position i.
         */
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exit, parent, false);
                viewHolder.nameView = convertView.findViewById(R.id.tv_name);
                viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Errors while setting the name or starting the icon load are only printed. The
                // row is still returned.
                viewHolder.nameView.setText(this.items.get(i).name);
                Glide.with(this.context).load(this.items.get(i).iconUrl).into(viewHolder.iconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(AppGridAdapter.this.items.get(i).url));
                            SkipActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
