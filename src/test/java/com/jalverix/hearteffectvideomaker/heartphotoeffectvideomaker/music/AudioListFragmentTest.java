/*
 * Drives the audio picker activity under Robolectric against a media store seeded with five tones
 * of one to five seconds, plus a temp.mp3. It checks the device page's list rows, the play, next
 * and previous controls, and the list after a rotation. setUp shares the controller, activity and
 * list fields with every test, and only returns once the list holds its seven rows. tearDown puts
 * back the static ad interval and releases the shared player, so no state leaks into the next
 * test.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreProvider;
import nl.changer.audiowife.AudioWife;

@RunWith(RobolectricTestRunner.class)
public class AudioListFragmentTest {

    private ActivityController<audio_activity_tab> controller;
    private audio_activity_tab activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        // With an interval of 2, an ad row follows every second song, so five songs give seven
        // rows: song, song, ad, song, song, ad, song.
        MyApplication.adInterval = 2;
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        String[] names = {"a1.mp3", "a2.mp3", "a3.mp3", "a4.mp3", "a5.mp3"};
        for (int i = 0; i < names.length; i++) {
            // Tone i lasts i + 1 seconds, so a1 to a5 run one to five seconds. Their modification
            // times rise by one second each from a fixed base, so no two songs share a time.
            MusicTestMedia.tone(music, names[i], i + 1).setLastModified(1_000_000_000_000L + i * 1000L);
        }
        // temp.mp3 is on the device too, but it is absent from the expected rows, so the list must
        // leave it out.
        MusicTestMedia.tone(music, "temp.mp3", 1);
        // visible() attaches the window so the views get laid out and accept clicks.
        controller = Robolectric.buildActivity(audio_activity_tab.class).setup().visible();
        activity = controller.get();
        waitForList();
    }

    private void waitForList() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        MusicTestMedia.waitFor(activity, () -> {
            RecyclerView view = findList(pager);
            // The list can fill after setup returns, so the wait holds until all seven rows (five
            // songs and two ads) exist.
            return view != null && view.getAdapter() != null && view.getChildCount() == 7;
        });
        // The list is looked up again after the wait, because the page may have been replaced
        // while loading.
        list = findList(pager);
    }

    @After
    public void tearDown() {
        // adInterval is static and outlives the test, so it is set back to 4 before a later test
        // could see 2.
        MyApplication.adInterval = 4;
        // The player is a singleton, so playback started by one test would otherwise carry into
        // the next.
        AudioWife.getInstance().release();
    }

    /** The device page's list, the only page whose root view is the list itself. */
    private RecyclerView findList(ViewPager pager) {
        // The pager's other pages have a different root view, so the first child that is itself a
        // RecyclerView is taken.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RecyclerView) {
                return (RecyclerView) page;
            }
        }
        return null;
    }

    /**
     * row is a child index that counts ad rows, so the songs sit at 0, 1, 3, 4 and 6.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String playing() {
        return ((TextView) activity.findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void listsDeviceSongsWithDurationsAndAnAdRowAfterEveryAdInterval() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // An ad row is recognised by its song row, relRow, not being visible.
            boolean ad = list.getChildAt(i).findViewById(R.id.relRow).getVisibility() != View.VISIBLE;
            rows.add(ad ? "ad" : text(i, R.id.tv_musicname) + " " + text(i, R.id.tv_musicduaration));
        }
        // Durations show as "( mm:ss )", so the one-second a1 reads "( 00:01 )".
        assertEquals(List.of("a1.mp3 ( 00:01 )", "a2.mp3 ( 00:02 )", "ad", "a3.mp3 ( 00:03 )", "a4.mp3 ( 00:04 )",
                "ad", "a5.mp3 ( 00:05 )"), rows);
        // The shared item list holds seven entries, the ad rows included.
        assertEquals(7, MyApplication.audioItems.size());
    }

    @Test
    public void tapPlaysTheSongAndNextAndPreviousStepOverAdRows() {
        list.getChildAt(1).findViewById(R.id.relRow).performClick();
        assertEquals("a2.mp3", playing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.botoomm).getVisibility());
        // The pause button showing means the song is playing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.botoomm).findViewById(R.id.iv_music_pause).getVisibility());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.right_pointer_music)).getText().toString());
        // The seek bar's maximum is in milliseconds, so a two-second tone must give a value over
        // 1900.
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar_music)).getMax() > 1900);

        // Next from a2 passes the ad at row 2 and lands on a3.
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("a3.mp3", playing());
        activity.findViewById(R.id.iv_next).performClick();
        // From a4, next passes the ad at row 5, reaching a5.
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("a5.mp3", playing());
        // Next on the last song keeps a5.
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("a5.mp3", playing());

        activity.findViewById(R.id.iv_prev).performClick();
        // a5 steps back to a4 and then, over the ad at row 5, to a3.
        activity.findViewById(R.id.iv_prev).performClick();
        assertEquals("a3.mp3", playing());
        // Previous from a3 passes the ad at row 2 to reach a2.
        activity.findViewById(R.id.iv_prev).performClick();
        assertEquals("a2.mp3", playing());
    }

    @Test
    public void afterRotationTheListIsShownAndATapPlaysTheSong() throws Exception {
        // recreate() destroys and rebuilds the activity as a rotation would. The old list field
        // then points at a dead view, so the list is looked up again.
        activity = controller.recreate().get();
        waitForList();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar1).getVisibility());
        // Child 3 is a3, because row 2 is an ad.
        list.getChildAt(3).findViewById(R.id.relRow).performClick();
        assertEquals("a3.mp3", playing());
    }
}
