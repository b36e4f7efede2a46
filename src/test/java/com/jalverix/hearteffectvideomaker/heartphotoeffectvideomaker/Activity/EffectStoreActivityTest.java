/*
 * Robolectric tests for EffectStoreActivity, each run against a StoreServer started in setUp whose
 * baseUrl replaces MyApplication.storeUrl, with holdDownloads called and Wi-Fi reported as
 * connected. open builds a store, waits until either its list adapter is set or its no-data view
 * shows, then lays it out in a fixed 480x4000 window so every row is bound. rows and tap then work
 * on bound rows by adapter position. The tests cover the response cached through AppPrefs and the
 * "store_cache" preferences, downloading and unpacking a theme, cancel and failed downloads, the
 * empty list and ad placement; tearDown restores storeUrl and stops the server.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.holdDownloads;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.PhotoTestSupport.runDownloads;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;

import host.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class EffectStoreActivityTest {

    private StoreServer server;
    private String storeUrl;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StoreServer.start();
        // The original store URL is kept so tearDown can put it back for other tests.
        storeUrl = MyApplication.storeUrl;
        MyApplication.storeUrl = server.baseUrl;
        StorageFiles.tempDir.mkdirs();
        holdDownloads();
        setWifi(true);
    }

    @After
    public void tearDown() {
        MyApplication.storeUrl = storeUrl;
        server.stop();
    }

    /**
     * On sets a connected Wi-Fi network; off sets no active network at all.
     */
    static void setWifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Opens a store and waits until its list or its no-data view shows. */
    static <T extends Activity> T open(Class<T> store) throws InterruptedException {
        T activity = Robolectric.buildActivity(store).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.storeRecyclerview);
        View noData = activity.findViewById(R.id.nodatafound);
        // The list gets its adapter only when there are rows; otherwise the no-data view shows, so
        // either condition ends the wait.
        PhotoTestSupport.waitUntil(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        relayout(activity);
        return activity;
    }

    static void relayout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A fixed, very tall size lets the whole list fit on screen, since
        // findViewHolderForAdapterPosition in rows and tap returns null for rows that were never
        // bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** The name shown on each row, or "ad" for an ad row. */
    static String[] rows(Activity activity, int nameId) {
        RecyclerView list = activity.findViewById(R.id.storeRecyclerview);
        String[] rows = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(nameId);
            // A row lacking the name view is taken as an ad row.
            rows[i] = name == null ? "ad" : name.getText().toString();
        }
        return rows;
    }

    static void tap(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.storeRecyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the first two rows, whose downloads fail: each closes its dialog, the store stays and keeps no file. */
    static void tapRowsWhoseDownloadsFail(Activity store) {
        for (int row = 0; row < 2; row++) {
            tap(store, row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each download runs only through runDownloads after the tap, so the dialog is fetched
            // while the download has not yet run.
            runDownloads();
            assertFalse(dialog.isShowing());
            assertFalse(store.isFinishing());
        }
        // No partial file may remain in the download directory after the failures.
        assertArrayEquals(new String[0], new File(FilePaths.getDownloadDirectory(store)).list());
    }

    @Test
    public void themeFromTheServerIsDownloadedUnpackedAndReturned() throws Exception {
        // An existing Sparkles folder marks that theme as already unpacked, so the list leaves it
        // out although the cached response still contains it.
        new File(context.getFilesDir(), "Theme_Zip/Sparkles").mkdirs();

        EffectStoreActivity store = open(EffectStoreActivity.class);
        // the unpacked theme is left out; the ad row spans both columns
        assertArrayEquals(new String[]{"Hearts", "ad"}, rows(store, R.id.themeName));
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) store.findViewById(R.id.storeRecyclerview)).getLayoutManager();
        // Theme rows take one span and the ad row two, so the ad fills a whole row of the
        // two-column grid.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));
        assertTrue(AppPrefs.getThemeResponse(context).contains("Sparkles"));

        tap(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hearts", ((TextView) dialog.findViewById(R.id.tv_effect_name)).getText().toString());
        LottieAnimationView loading = dialog.findViewById(R.id.iv_Loading);
        // Waits for the loading animation's composition before releasing the download.
        PhotoTestSupport.waitUntil(() -> loading.getComposition() != null);
        runDownloads();

        // The progress text reaches 100%, the theme is unpacked into four frames and thumb.png,
        // the downloaded file is removed, and the store finishes with RESULT_OK and the theme's
        // title.
        assertEquals("Download Effect...(100%)", ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        assertFalse(dialog.isShowing());
        File theme = new File(FilePaths.getThemeZipDirectory(store), "Hearts");
        String[] files = theme.list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"d1.png", "d2.png", "d3.png", "d4.png", "thumb.png"}, files);
        assertFalse(new File(FilePaths.getDownloadDirectory(store), "Hearts").exists());
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("Hearts", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void cancelDeletesThePartialFileAndTheNextTapDownloadsAgain() throws Exception {
        EffectStoreActivity store = open(EffectStoreActivity.class);
        tap(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Cancel is clicked before the held download runs, so nothing is written or unpacked and
        // the store stays open.
        runDownloads();

        assertFalse(dialog.isShowing());
        assertFalse(new File(FilePaths.getDownloadDirectory(store), "Hearts").exists());
        assertFalse(new File(FilePaths.getThemeZipDirectory(store), "Hearts").exists());
        assertFalse(store.isFinishing());

        // A second tap on the same row starts a new download that completes and returns the title.
        tap(store, 0);
        runDownloads();
        assertTrue(new File(FilePaths.getThemeZipDirectory(store), "Hearts/d1.png").isFile());
        assertEquals("Hearts", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void failedDownloadsCloseTheirDialogAndReturnNothing() throws Exception {
        // The first open stores the server's response; it is then edited in AppPrefs.
        open(EffectStoreActivity.class);
        // Hearts listed with a size of 0, Sparkles at an address the server does not have
        AppPrefs.saveThemeResponse(context, AppPrefs.getThemeResponse(context)
                .replaceAll("(?<=Hearts.zip\",\"assets_size\":)\\d+", "0").replace("Sparkles.zip", "Gone.zip"));
        // Saving the refresh time makes the edited cache fresh, so the next open uses it without
        // asking the server.
        AppPrefs.saveRefreshTime(context);
        EffectStoreActivity store = open(EffectStoreActivity.class);
        tapRowsWhoseDownloadsFail(store);
        assertFalse(new File(FilePaths.getThemeZipDirectory(store), "Hearts").exists());
    }

    @Test
    public void cachedListShowsWhenTheServerFailsOrNoRefreshIsDue() throws Exception {
        open(EffectStoreActivity.class);
        String cached = AppPrefs.getThemeResponse(context);
        server.stop();
        // refresh due, server down
        context.getSharedPreferences("store_cache", Context.MODE_PRIVATE).edit().remove("theme_time").commit();
        assertArrayEquals(new String[]{"Hearts", "Sparkles", "ad"}, rows(open(EffectStoreActivity.class), R.id.themeName));
        // refresh not due: the cache is shown without asking
        AppPrefs.saveThemeResponse(context, cached.replace("Sparkles", "Glitter Hearts"));
        AppPrefs.saveRefreshTime(context);
        // The cached title "Glitter Hearts" is shown without its space.
        assertArrayEquals(new String[]{"Hearts", "GlitterHearts", "ad"}, rows(open(EffectStoreActivity.class), R.id.themeName));
        // no Wi-Fi; a title with spaces is unpacked under its name without them, and left out
        setWifi(false);
        context.getSharedPreferences("store_cache", Context.MODE_PRIVATE).edit().remove("theme_time").commit();
        new File(context.getFilesDir(), "Theme_Zip/GlitterHearts").mkdirs();
        // With no network and a refresh due, the cache is still used; the folder GlitterHearts
        // marks that theme as installed, so it is hidden.
        assertArrayEquals(new String[]{"Hearts", "ad"}, rows(open(EffectStoreActivity.class), R.id.themeName));
    }

    @Test
    public void emptyListShowsTheNoDataViewAndBackReturnsNothing() throws Exception {
        server.stop();
        // With the server stopped, the cached response with an empty data array is what the store
        // shows.
        AppPrefs.saveThemeResponse(context, "{\"flag\":true,\"data\":[]}");
        EffectStoreActivity store = open(EffectStoreActivity.class);
        assertEquals(View.VISIBLE, store.findViewById(R.id.nodatafound).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.storeRecyclerview).getVisibility());

        store.findViewById(R.id.btnBack).performClick();
        assertTrue(store.isFinishing());
        // Back without a choice finishes with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertNull(shadowOf(store).getResultIntent());
    }

    @Test
    public void longListsGetAnAdBeforeEveryAdIntervalThItem() throws Exception {
        StringBuilder json = new StringBuilder("{\"flag\":true,\"data\":[");
        // Builds nine themes T1 to T9 with empty thumbnail and asset URLs and a size of 1.
        for (int i = 1; i <= 9; i++) {
            json.append(i > 1 ? "," : "").append("{\"title\":\"T").append(i)
                    .append("\",\"thumbnail\":\"\",\"assets\":\"\",\"assets_size\":1}");
        }
        AppPrefs.saveThemeResponse(context, json.append("]}").toString());
        // The fresh refresh time makes the store show this cached list without asking the server.
        AppPrefs.saveRefreshTime(context);
        // With adInterval 4, an ad row follows T4 and T8; T9 has only one theme after the last ad,
        // so no third ad is added.
        MyApplication.adInterval = 4;
        EffectStoreActivity store = open(EffectStoreActivity.class);
        assertArrayEquals(new String[]{"T1", "T2", "T3", "T4", "ad", "T5", "T6", "T7", "T8", "ad", "T9"},
                rows(store, R.id.themeName));
    }
}
