/*
 * Fetches the sticker list from the store server when AppPrefs says a refresh is due and
 * JZUtils.isWifiConnected reports true, and otherwise falls back to the response saved by
 * AppPrefs. Every path ends in loadStickers except one: when no request is made and nothing is
 * cached, it only shows a toast and leaves both layouts as inflated. loadStickers parses the
 * "data" array and drops packs whose folder already exists. It then either shows the no-data
 * layout or builds the StickerAdapter and a two-column grid whose span lookup asks that adapter
 * for view types.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import app.effects.StickerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import cn.jzvd.JZUtils;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

import data.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sticker pack store, built as EffectStoreActivity: the store server's sticker list (or the
 * cached one) without the packs already in Sticker/, in a grid whose ad rows span both columns.
 * StickerAdapter downloads a tapped pack, unzips it into Sticker/<name> and returns "result" =
 * the pack folder name.
 */
public class StickerStoreActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private StickerAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        noDataLayout = findViewById(R.id.nodatafound);
        recyclerView = findViewById(R.id.storeRecyclerview);
        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        AdManager.loadAdWithListener(this, null);
        AdManager.loadNativeAd(this, null, true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The dialog is shown only on this network path, and loadStickers dismisses it whichever
        // outcome arrives.
        if (AppPrefs.isRefreshDue(AppPrefs.getLastStickerRefreshTime(this)) && JZUtils.isWifiConnected(this)) {
            RequestQueue queue = Volley.newRequestQueue(this);
            progressDialog.show();
            // A network error falls back to the cached response, which can be empty and then ends
            // on the no-data layout.
            StringRequest request = new StringRequest(Request.Method.POST, MyApplication.storeUrl + "Get_Sticker",
                    this::onStickersResponse, error -> loadStickers(AppPrefs.getStickerResponse(this))) {
                @Override
                public Map<String, String> getParams() {
                    // Sent as the POST form body, so the server gets this app's package name.
                    Map<String, String> map = new HashMap<>();
                    map.put("package_name", getPackageName());
                    return map;
                }
            };
            // Each try may take up to 60000 ms, with Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        } else if (AppPrefs.getStickerResponse(this).equals("")) {
            Toast.makeText(this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
        } else {
            loadStickers(AppPrefs.getStickerResponse(this));
        }
        ImageView backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(v -> finish());
    }

    private void onStickersResponse(String response) {
        // Only a response whose "flag" is true is cached and stamped as the new refresh time. A
        // false flag or malformed JSON falls through to the saved response, so a bad reply never
        // replaces the cache.
        try {
            if (new JSONObject(response).getBoolean("flag")) {
                AppPrefs.saveStickerResponse(this, response);
                AppPrefs.saveStickerRefreshTime(this);
                loadStickers(response);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadStickers(AppPrefs.getStickerResponse(this));
    }

    private void loadStickers(String response) {
        // Checked because the cached paths reach here without the dialog ever being shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ArrayList<StickerItem> items = new ArrayList<>();
        try {
            // A null or empty response yields no items and so the no-data layout.
            if (response != null && !response.equals("")) {
                JSONArray array = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    StickerItem item = new StickerItem(object.getString("title"), object.getString("thumbnail"),
                            object.getString("assets"), object.getInt("assets_size"));
                    item.type = "data";
                    // Only packs that are not already downloaded are listed
                    if (!new File(FilePaths.getStickerDirectory(this) + item.getName()).isDirectory()) {
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing means one malformed entry hides the whole list rather than showing part of
            // it.
            items.clear();
        }
        if (items.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter puts the ad rows among the packs itself.
        adapter = new StickerAdapter(this, items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 0 take both of the two columns and every other type takes
                // one, so a type-0 item always sits alone on its grid row.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }
}
