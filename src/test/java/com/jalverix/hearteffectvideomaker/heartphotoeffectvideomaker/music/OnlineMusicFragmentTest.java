/*
 * Robolectric tests for the online music tab. setUp starts a local StoreServer and points the
 * static MyApplication.apiUrl at it, and tearDown restores the old value, stops the server and
 * releases the AudioWife instance. setWifi sets or clears the active network through the
 * ConnectivityManager shadow before a test builds its activity. Each openOnlineTab call builds a
 * new activity and switches to the online tab, page finds the OnlineMusicFragment's view, and rows
 * turns the visible rows into "name duration" strings, or "ad" for rows with relRow hidden.
 * Downloads and list requests complete on other threads, so the tests poll with
 * MusicTestMedia.waitFor until the views change.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreProvider;
import host.StoreServer;
import nl.changer.audiowife.AudioWife;

@RunWith(RobolectricTestRunner.class)
public class OnlineMusicFragmentTest {

    private StoreServer server;
    /**
     * Holds the original static apiUrl, which is put back in tearDown so the server address does
     * not carry into later tests.
     */
    private String apiUrl;
    private Context context;
    private audio_activity_tab activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        server = StoreServer.start();
        apiUrl = MyApplication.apiUrl;
        MyApplication.apiUrl = server.baseUrl;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MyApplication.apiUrl = apiUrl;
        server.stop();
        AudioWife.getInstance().release();
    }

    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing false leaves no active network, which is the offline case.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void openOnlineTab() {
        // A new activity is built on every call, so a second call reads whatever the test has
        // cached since the first.
        activity = Robolectric.buildActivity(audio_activity_tab.class).setup().visible().get();
        MusicTestMedia.layout(activity);
        activity.findViewById(R.id.llOnline).performClick();
        MusicTestMedia.layout(activity);
    }

    private View page() {
        // The activity holds several fragments; only the OnlineMusicFragment page holds the list
        // under test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnlineMusicFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no online page");
    }

    private RecyclerView list() {
        return page().findViewById(R.id.gridview);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose relRow is not visible counts as an ad; for example a song row reads
            // "Bright_Tone.mp3 ( 00:08 )" from its name and duration views.
            rows.add(row.findViewById(R.id.relRow).getVisibility() != View.VISIBLE ? "ad"
                    : ((TextView) row.findViewById(R.id.tv_musicname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_musicduaration)).getText());
        }
        return rows;
    }

    @Test
    public void listsTheServersMusicAndATapDownloadsAndPlaysIt() throws Exception {
        setWifi(true);
        File source = new File(StoreServer.DEFAULT_CONTENT, "Get_Music/Bright_Tone.mp3");
        File target = new File(context.getFilesDir(), "OnlineMusic/Bright_Tone.mp3");
        // The media shadows read no files, so the download target's path is given the source
        // file's duration before the app ever writes it.
        MusicTestMedia.register(target, MusicTestMedia.probeSeconds(source));
        openOnlineTab();
        // Three rows: the two songs from the server and one ad row.
        MusicTestMedia.waitFor(activity, () -> list().getChildCount() == 3);
        assertEquals(List.of("Bright_Tone.mp3 ( 00:08 )", "Calm_Tone.mp3 ( 00:06 )", "ad"), rows());
        // A successful request also stores the JSON list in AppPrefs for offline use.
        assertTrue(AppPrefs.getCachedMusicJson(context).contains("Calm_Tone"));

        // Clicking a song's rl_main starts its download into filesDir/OnlineMusic and then selects
        // it for playback.
        list().getChildAt(0).findViewById(R.id.rl_main).performClick();
        MusicTestMedia.waitFor(activity, () -> "Bright_Tone.mp3".contentEquals(
                ((TextView) activity.findViewById(R.id.txtName)).getText()));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown; it ends at 100% and is closed once the download is
        // done.
        assertEquals("Download Music...(100%)",
                ((TextView) dialog.findViewById(R.id.download_progress)).getText().toString());
        assertTrue(!dialog.isShowing());
        // The bottom player bar shows its pause control after the downloaded song has been
        // selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.botoomm).findViewById(R.id.iv_music_pause).getVisibility());
    }

    @Test
    public void offlineShowsTheCachedListOrSaysThereIsNoInternet() {
        setWifi(false);
        openOnlineTab();
        assertEquals(View.VISIBLE, page().findViewById(R.id.noInternet).getVisibility());
        // With no network and nothing cached, the page says there is no internet and the list
        // stays empty.
        assertEquals(0, list().getChildCount());

        cacheOneSong("Old Song", server.baseUrl + "files/none.mp3", 10);
        openOnlineTab();
        // The cached title "Old Song" is shown with ".mp3" appended, and the duration comes from
        // the cached "00:07".
        assertEquals(List.of("Old Song.mp3 ( 00:07 )", "ad"), rows());
    }

    /**
     * Writes a list of one song in the JSON form the page reads, with size going to assets_size
     * and a fixed duration of 00:07.
     */
    private void cacheOneSong(String title, String assets, int size) {
        AppPrefs.saveMusicJson(context, "{\"flag\":\"true\",\"data\":[{\"id\":1,\"title\":\"" + title + "\","
                + "\"assets\":\"" + assets + "\",\"assets_size\":" + size + ",\"duration\":\"00:07\"}]}");
    }

    @Test
    public void aFailedRequestWithNothingCachedSaysThereIsNoConnection() throws Exception {
        setWifi(true);
        // The list request goes to a path the server does not serve, so it fails.
        MyApplication.apiUrl = server.baseUrl + "missing/";
        openOnlineTab();
        MusicTestMedia.waitFor(activity, () -> page().findViewById(R.id.noInternet).getVisibility() == View.VISIBLE);
        // After the failure the progress bar is gone and only the no-connection message remains.
        assertEquals(View.GONE, page().findViewById(R.id.onlinProgressbar).getVisibility());
    }

    @Test
    public void aSongListedWithSizeZeroIsStillDownloadedWhole() throws Exception {
        setWifi(false);
        File source = new File(StoreServer.DEFAULT_CONTENT, "Get_Music/Calm_Tone.mp3");
        // An assets_size of 0 must not cut the download short: the whole file is still expected.
        cacheOneSong("No Size", server.baseUrl + "files/Get_Music/Calm_Tone.mp3", 0);
        openOnlineTab();
        list().getChildAt(0).findViewById(R.id.rl_main).performClick();
        // The saved name drops the space from the title, so "No Size" becomes NoSize.mp3.
        MusicTestMedia.waitFor(activity, () -> "NoSize.mp3".contentEquals(
                ((TextView) activity.findViewById(R.id.txtName)).getText()));
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(context.getFilesDir(), "OnlineMusic/NoSize.mp3").toPath()));
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndSelectsNothing() throws Exception {
        setWifi(false);
        // none.mp3 does not exist on the server, so this download fails.
        cacheOneSong("Old Song", server.baseUrl + "files/none.mp3", 10);
        openOnlineTab();
        list().getChildAt(0).findViewById(R.id.rl_main).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MusicTestMedia.waitFor(activity, () -> !dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.botoomm).getVisibility());
        // After the failure the bottom player stays hidden and no file is left under the song's
        // name.
        assertTrue(!new File(context.getFilesDir(), "OnlineMusic/OldSong.mp3").exists());
    }
}
