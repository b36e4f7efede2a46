/*
 * Shows the store's grid of themes that have not yet been downloaded. onCreate either POSTs to the
 * store endpoint or renders the JSON cached in AppPrefs. A successful reply passes through
 * onThemesResponse into loadThemes. A failed or rejected reply makes loadThemes render the cached
 * copy instead. loadThemes parses the list, drops themes already on disk and mixes in ad
 * placeholders before binding the two-column grid. requestQueue is shared with onDestroy so that a
 * pending fetch can be cancelled.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import app.effects.EffectAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import cn.jzvd.JZUtils;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import data.EffectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectStoreActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Themes parsed by the latest loadThemes call that have no folder on disk yet, rebuilt on
     * every call.
     */
    private ArrayList<EffectItem> items;
    private ImageView backButton;
    private EffectAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;
    /**
     * Created only when onCreate takes the network path, so it stays null when cached data is
     * shown; onDestroy checks for that.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        noDataLayout = findViewById(R.id.nodatafound);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        AdManager.loadAdWithListener(this, null);
        recyclerView = findViewById(R.id.storeRecyclerview);
        AdManager.loadNativeAd(this, null, true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The network is used only when the refresh interval since the last saved refresh time has
        // passed and Wi-Fi is connected; otherwise the cached response is used.
        if (AppPrefs.isRefreshDue(AppPrefs.getLastRefreshTime(this)) && JZUtils.isWifiConnected(this)) {
            requestQueue = Volley.newRequestQueue(this);
            progressDialog.show();
            Request<String> themeRequest = new StringRequest(Request.Method.POST, MyApplication.storeUrl + "Get_Theme", s -> {
                onThemesResponse(s);
            }, error -> {
                onRequestError(error);
            }) {

                @Override
                public final Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("package_name", getPackageName());
                    return map;
                }
            };
            // Each attempt may wait up to 60 seconds, with Volley's default retry count and
            // backoff multiplier.
            themeRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(themeRequest);
        } else if (AppPrefs.getThemeResponse(this).equalsIgnoreCase("")) {
            Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        } else {
            loadThemes(AppPrefs.getThemeResponse(this));
        }
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener((v) -> {
            onBackClick(v);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /** A theme request still loading is dropped, so its callbacks never reach this closed screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
        }
    }

    /**
     * A failed request falls back to the cached response; if that is empty too, loadThemes shows
     * the no-data view.
     */
    private void onRequestError(VolleyError error) {
        loadThemes(AppPrefs.getThemeResponse(this));
    }

    /**
     * Dismisses the dialog itself because it is reached from both the network callbacks and the
     * cached path. A null or empty response shows the no-data view without parsing.
     */
    private void loadThemes(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (response == null || response.equals("")) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        try {
            items = new ArrayList<>();
            JSONArray array = new JSONObject(response).getJSONArray("data");
            // Any missing key or wrong type aborts the whole parse, and the no-data view is shown.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                EffectItem effectItem = new EffectItem(object.getString("title"), object.getString("thumbnail"),
                        object.getString("assets"), object.getInt("assets_size"));
                effectItem.type = "data";
                // Only themes that are not already downloaded are listed
                if (!new File(FilePaths.getThemeZipDirectory(this) + "/" + object.getString("title").replaceAll(" ", "")).isDirectory()) {
                    items.add(effectItem);
                }
            }
            if (items.size() != 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ArrayList<EffectItem> itemsWithAds = new ArrayList<>();
                Log.e("asdsakjhdjsakd", " --- ww");
                // Longer lists get an ad before every index that is a multiple of adInterval,
                // skipping index 0. For example, with adInterval 4 and 10 themes the list becomes
                // four themes, an ad, four themes, an ad and two themes, 12 entries in all.
                // Shorter or equal lists get one ad at the end.
                if (items.size() > MyApplication.adInterval) {
                    // Insert an ad placeholder after every adInterval items
                    for (int i = 0; i < items.size(); i++) {
                        if (itemsWithAds.size() != 0 && i % MyApplication.adInterval == 0) {
                            EffectItem item = new EffectItem();
                            item.type = "ad";
                            itemsWithAds.add(item);
                        }
                        itemsWithAds.add(items.get(i));
                    }
                } else {
                    itemsWithAds.addAll(items);
                    EffectItem item = new EffectItem();
                    item.type = "ad";
                    itemsWithAds.add(item);
                }
                adapter = new EffectAdapter(this, itemsWithAds);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                // Tells the two-column grid that view type 0 fills a whole row and view type 1
                // fills one column, based on the adapter's type for each position.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public final int getSpanSize(int position) {
                        switch (adapter.getItemViewType(position)) {
                            case 0:
                                return 2;
                            case 1:
                                return 1;
                            default:
                                return -1;
                        }
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                return;
            }
            // Reached when every listed theme already has a folder on disk, so nothing remains to
            // offer.
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a reply whose "flag" is true replaces the cache; a false flag, or a missing or
     * unparsable flag, renders the previously cached response instead.
     */
    private void onThemesResponse(String response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (new JSONObject(response).getBoolean("flag")) {
                AppPrefs.saveThemeResponse(this, response);
                // Saving the time restarts the refresh interval, so later visits render the cache
                // until isRefreshDue allows another fetch.
                AppPrefs.saveRefreshTime(this);
                loadThemes(response);
                return;
            }
            loadThemes(AppPrefs.getThemeResponse(this));
        } catch (JSONException e) {
            e.printStackTrace();
            loadThemes(AppPrefs.getThemeResponse(this));
        }
    }
}
