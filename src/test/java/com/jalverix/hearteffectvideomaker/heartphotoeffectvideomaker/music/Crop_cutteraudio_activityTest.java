/*
 * Picks a ten-second tone in the audio picker, opens the trimmer with the intent the picker
 * started, and drags the trimmer's start and end markers on the waveform. The tests check the time
 * labels, the trimmed temp.mp3's length, the application's selectedMusic item and the result
 * handed back to the picker. A time in seconds becomes a touch position as width × seconds /
 * length, where length is probed from the written file. A back press must leave no track selected
 * and keep the picker open.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import data.ShareItem;
import host.MediaStoreProvider;
import nl.changer.audiowife.AudioWife;

@RunWith(RobolectricTestRunner.class)
public class Crop_cutteraudio_activityTest {

    /**
     * The picker is kept after the trimmer opens, so the trimmer's result can be fed back into it.
     */
    private audio_activity_tab picker;
    /** The opened trimmer's track view, its width and the track's length in seconds. */
    private WaveformView waveform;
    private int width;
    private double length;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        // A ten-second tone gives room for the spans of two to six and zero to five seconds used
        // below.
        MusicTestMedia.tone(new File(Environment.getExternalStorageDirectory(), "Music"), "song.mp3", 10);
        picker = Robolectric.buildActivity(audio_activity_tab.class).setup().visible().get();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        // Tapping the first row of the device list selects and plays the song. The wait repeats
        // until that list has a row, then returning true ends it.
        MusicTestMedia.waitFor(picker, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof RecyclerView && ((RecyclerView) pager.getChildAt(i)).getChildCount() > 0) {
                    ((RecyclerView) pager.getChildAt(i)).getChildAt(0).findViewById(R.id.relRow).performClick();
                    return true;
                }
            }
            return false;
        });
        // The name bar shows the picked song, which confirms the selection before any test runs.
        assertEquals("song.mp3", ((TextView) picker.findViewById(R.id.txtName)).getText().toString());
    }

    @After
    public void tearDown() {
        // The player is a singleton, so it is released to keep playback out of later tests.
        AudioWife.getInstance().release();
    }

    /** The picker's Add opens the trimmer with the picked track. */
    private Crop_cutteraudio_activity openTrimmer() throws Exception {
        picker.findViewById(R.id.card_add_music).performClick();
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The picker must open the trimmer for a result with request code 4444, carrying the
        // song's name.
        assertEquals(4444, started.requestCode);
        assertEquals("song.mp3", started.intent.getStringExtra("name"));
        // The trimmer is built from the very intent the picker started, so it gets the same
        // extras.
        Crop_cutteraudio_activity trimmer = Robolectric.buildActivity(Crop_cutteraudio_activity.class, started.intent)
                .setup().visible().get();
        // The layout gives the waveform a real width, which the touch positions below depend on.
        MusicTestMedia.layout(trimmer);
        waveform = trimmer.findViewById(R.id.waveform);
        width = waveform.getWidth();
        // The length is read from the encoded file rather than assumed to be ten seconds. For
        // example, with a width of 1000 and a length of 10.0, the 2.02-second point lies at 202
        // pixels.
        length = MusicTestMedia.probeSeconds(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"));
        return trimmer;
    }

    /** A finger put down on a marker, moved along the track and lifted. */
    private static void drag(View view, float fromX, float toX) {
        // Every event shares one timestamp.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        // A move to the midpoint and then one to the target gives the view two steps of drag
        // before the lift.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void trimsTheSpanIntoTempMp3AndThePickerReturnsTheTrack() throws Exception {
        Crop_cutteraudio_activity trimmer = openTrimmer();
        // The start marker goes from the left edge to just past two seconds, and the end marker
        // goes from the right edge to just past six.
        drag(waveform, 0, (float) (width * 2.02 / length));
        drag(waveform, width, (float) (width * 6.02 / length));
        assertEquals("00:02", ((TextView) trimmer.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("00:06", ((TextView) trimmer.findViewById(R.id.tv_end_time)).getText().toString());

        trimmer.findViewById(R.id.tv_save).performClick();
        // Saving finishes the trimmer only once the trim is done, so the test waits for that.
        MusicTestMedia.waitFor(trimmer, trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        Intent result = shadowOf(trimmer).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));

        File temp = new File(StorageFiles.tempAudioDir, "temp.mp3");
        // The span from two to six seconds gives a file of 4 seconds, within 0.15 seconds.
        assertEquals(4.0, MusicTestMedia.probeSeconds(temp), 0.15);
        ShareItem music = MyApplication.getInstance().selectedMusic;
        // selectedMusic points at the trimmed file but keeps the original title, with a duration
        // of 4000 ms within 100 ms.
        assertEquals(temp.getAbsolutePath(), music.path);
        assertEquals("song.mp3", music.title);
        assertEquals(4000, music.durationMs, 100);

        // When given the trimmer's OK result, the picker finishes with RESULT_OK and passes the
        // true "result" extra on.
        shadowOf(picker).receiveResult(new Intent(picker, Crop_cutteraudio_activity.class), Activity.RESULT_OK, result);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("result", false));
    }

    /** Markers that meet part again: a touch to the right of them moves the end marker. */
    @Test
    public void endMarkerDraggedOntoTheStartMovesOnAgainToTheRight() throws Exception {
        Crop_cutteraudio_activity trimmer = openTrimmer();
        // Dragging the end marker from the right edge to 0 makes both markers meet at the start,
        // so the end label reads 00:00.
        drag(waveform, width, 0);
        assertEquals("00:00", ((TextView) trimmer.findViewById(R.id.tv_end_time)).getText().toString());
        // A touch at three seconds lies right of both markers, so it moves the end marker to five
        // seconds while the start stays at 00:00.
        drag(waveform, (float) (width * 3.02 / length), (float) (width * 5.02 / length));
        assertEquals("00:00", ((TextView) trimmer.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("00:05", ((TextView) trimmer.findViewById(R.id.tv_end_time)).getText().toString());

        trimmer.findViewById(R.id.tv_save).performClick();
        MusicTestMedia.waitFor(trimmer, trimmer::isFinishing);
        // The span from zero to five seconds gives a file of 5 seconds, within 0.15 seconds.
        assertEquals(5.0, MusicTestMedia.probeSeconds(new File(StorageFiles.tempAudioDir, "temp.mp3")), 0.15);
    }

    @Test
    public void backLeavesTheTrimmerWithoutATrackAndThePickerStaysOpen() throws Exception {
        // selectedMusic is shared application state that an earlier test may have set, so it is
        // cleared first.
        MyApplication.getInstance().selectedMusic = null;
        Crop_cutteraudio_activity trimmer = openTrimmer();
        trimmer.findViewById(R.id.ivBack).performClick();
        assertTrue(trimmer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertNull(MyApplication.getInstance().selectedMusic);

        // A cancelled result with no intent must leave the picker open.
        shadowOf(picker).receiveResult(new Intent(picker, Crop_cutteraudio_activity.class), Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
    }
}
