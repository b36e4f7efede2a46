/*
 * Tests the sticker store against a local store server: listing packs, downloading and unpacking
 * one, cancelling, failed downloads, cached listings and the empty state. setUp points
 * MyApplication's static store URL at the server, holds downloads so each test runs them with
 * runDownloads, and turns Wi-Fi on. Opening, tapping and reading rows are done with helpers from
 * EffectStoreActivityTest. The store's listing is cached in AppPrefs together with a refresh time,
 * and the tests edit that cache to pick what the next opening shows.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.EffectStoreActivityTest.open;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.EffectStoreActivityTest.rows;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.EffectStoreActivityTest.setWifi;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.EffectStoreActivityTest.tap;
import static com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.EffectStoreActivityTest.tapRowsWhoseDownloadsFail;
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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.FilePaths;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import host.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

    /**
     * New server for each test; stopped in tearDown so its port is freed.
     */
    private StoreServer server;
    /**
     * The real store URL, restored after each test because the field is static.
     */
    private String storeUrl;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StoreServer.start();
        storeUrl = MyApplication.storeUrl;
        MyApplication.storeUrl = server.baseUrl;
        // Temp directory made ahead, in case the screen writes into it before creating it.
        StorageFiles.tempDir.mkdirs();
        holdDownloads();
        setWifi(true);
    }

    @After
    public void tearDown() {
        MyApplication.storeUrl = storeUrl;
        server.stop();
    }

    @Test
    public void packFromTheServerIsDownloadedUnpackedAndReturned() throws Exception {
        // With WarmShapes already on disk, the store lists only CoolShapes and the ad row.
        new File(context.getFilesDir(), "Sticker/WarmShapes").mkdirs();

        StickerStoreActivity store = open(StickerStoreActivity.class);
        assertArrayEquals(new String[]{"CoolShapes", "ad"}, rows(store, R.id.stickerName));
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) store.findViewById(R.id.storeRecyclerview)).getLayoutManager();
        // Pack rows take one grid span and the ad row takes two.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));

        tap(store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CoolShapes", ((TextView) dialog.findViewById(R.id.tv_effect_name)).getText().toString());
        // The tap only queues the download; runDownloads runs it, and with it the unpacking.
        runDownloads();

        assertEquals("Downloading Pack...(100%)", ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        assertFalse(dialog.isShowing());
        String[] files = new File(FilePaths.getStickerDirectory(store), "CoolShapes").list();
        Arrays.sort(files);
        // The archive is unpacked into the sticker folder under the pack name; the check below
        // shows the downloaded copy is deleted afterwards.
        assertArrayEquals(new String[]{"s1.png", "s2.png", "s3.png", "thumb.png"}, files);
        assertFalse(new File(FilePaths.getDownloadDirectory(store), "CoolShapes").exists());
        // Once a pack is installed the screen closes and returns the pack's name as the result
        // extra.
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("CoolShapes", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void cancelDeletesThePartialFileAndTheNextTapDownloadsAgain() throws Exception {
        StickerStoreActivity store = open(StickerStoreActivity.class);
        // Row 1 is WarmShapes, since no pack is on disk and rows come in the order CoolShapes,
        // WarmShapes, ad.
        tap(store, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Cancel comes before the queued download runs; running it afterwards must leave no
        // partial file and no unpacked folder.
        runDownloads();

        assertFalse(dialog.isShowing());
        assertFalse(new File(FilePaths.getDownloadDirectory(store), "WarmShapes").exists());
        assertFalse(new File(FilePaths.getStickerDirectory(store), "WarmShapes").exists());
        assertFalse(store.isFinishing());

        // A second tap must start over and install the pack, which shows cancel left no state that
        // blocks a retry.
        tap(store, 1);
        runDownloads();
        assertTrue(new File(FilePaths.getStickerDirectory(store), "WarmShapes/thumb.png").isFile());
        assertEquals("WarmShapes", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void failedDownloadsCloseTheirDialogAndReturnNothing() throws Exception {
        // First opening fetches the listing from the server and caches it.
        open(StickerStoreActivity.class);
        // CoolShapes listed with a size of 0, WarmShapes at an address the server does not have
        AppPrefs.saveStickerResponse(context, AppPrefs.getStickerResponse(context)
                .replaceAll("(?<=CoolShapes.zip\",\"assets_size\":)\\d+", "0").replace("WarmShapes.zip", "Gone.zip"));
        // A fresh refresh time makes the next opening use the edited cache instead of asking the
        // server.
        AppPrefs.saveStickerRefreshTime(context);
        StickerStoreActivity store = open(StickerStoreActivity.class);
        tapRowsWhoseDownloadsFail(store);
        assertFalse(new File(FilePaths.getStickerDirectory(store), "CoolShapes").exists());
    }

    @Test
    public void cachedListShowsWhenTheServerFailsOrNoRefreshIsDue() throws Exception {
        // Caches the server's listing, which holds CoolShapes, WarmShapes and the ad.
        open(StickerStoreActivity.class);
        String cached = AppPrefs.getStickerResponse(context);
        server.stop();
        // With the server down and the refresh time removed, a refresh is due but fails, so the
        // cached listing must still show.
        context.getSharedPreferences("store_cache", Context.MODE_PRIVATE).edit().remove("sticker_time").commit();
        assertArrayEquals(new String[]{"CoolShapes", "WarmShapes", "ad"}, rows(open(StickerStoreActivity.class), R.id.stickerName));
        // A cache that is still fresh is shown without any request; the renamed pack proves the
        // rows come from the cache.
        AppPrefs.saveStickerResponse(context, cached.replace("WarmShapes", "Glitter"));
        AppPrefs.saveStickerRefreshTime(context);
        assertArrayEquals(new String[]{"CoolShapes", "Glitter", "ad"}, rows(open(StickerStoreActivity.class), R.id.stickerName));
    }

    @Test
    public void packsAllOnDiskShowTheNoDataViewAndBackReturnsNothing() throws Exception {
        // Both store packs on disk leave nothing to offer, so the screen shows its no-data view
        // instead of the list.
        new File(context.getFilesDir(), "Sticker/CoolShapes").mkdirs();
        new File(context.getFilesDir(), "Sticker/WarmShapes").mkdirs();
        StickerStoreActivity store = open(StickerStoreActivity.class);
        assertEquals(View.VISIBLE, store.findViewById(R.id.nodatafound).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.storeRecyclerview).getVisibility());

        store.findViewById(R.id.btnBack).performClick();
        assertTrue(store.isFinishing());
        // Back closes with RESULT_CANCELED and no data, so the caller gets no pack name.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertNull(shadowOf(store).getResultIntent());
    }
}
