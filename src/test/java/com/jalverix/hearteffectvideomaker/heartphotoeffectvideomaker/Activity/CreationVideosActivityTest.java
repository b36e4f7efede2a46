/*
 * Exercises the list of saved videos: each test fills the DCIM app folder with copies of a tiny
 * bundled MP4, opens the activity and drives its RecyclerView with real touch events, running the
 * main looper after each step. video() sets each file's modification time relative to NOW, and the
 * tests expect the newest file first, so the ages given decide the order. Helpers look up an
 * item's holder by adapter position to read its name or tick; touch() scrolls first, since a
 * holder exists only for a laid-out row. setUp empties the folder and primes native graphics;
 * tearDown releases the JZ player so playback started in one test does not carry into the next.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StorageFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Locale;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationVideosActivityTest {

    /**
     * A fixed point for file times, so ordering depends only on the ages passed to video() and
     * never on the real clock.
     */
    private static final long NOW = 1_700_000_000_000L;

    @Before
    public void setUp() throws Exception {
        // Must come before any activity starts, so this decode on the test thread is the first
        // one.
        nativeGraphicsOnThisThread();
        // Deleting and recreating the folder means each test sees only the videos it makes, and
        // video() can write into it without creating it.
        StorageFiles.deleteRecursively(StorageFiles.dcimAppDir);
        StorageFiles.dcimAppDir.mkdirs();
    }

    @After
    public void tearDown() {
        // The JZ player keeps its current instance in static state, as
        // JZVideoPlayerManager.getCurrentJzvd shows, so it is released after every test.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Robolectric's native graphics set themselves up on first use, and abort the run when that
     * first use is on another thread: Glide's, which tries to decode the thumbnails. So a decode
     * is done here first, on the test's thread.
     */
    static void nativeGraphicsOnThisThread() throws Exception {
        // The bundled resource is copied to a temp file because decodeFileDescriptor needs a real
        // descriptor; the decoded result is ignored, as only the first native call matters.
        File file = File.createTempFile("tiny", ".mp4");
        try (InputStream in = CreationVideosActivityTest.class.getResourceAsStream("/video/tiny.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        file.delete();
    }

    /** A tiny real MP4 in the DCIM app folder, saved ageSeconds before NOW. */
    static File video(String name, int ageSeconds) throws Exception {
        File file = new File(StorageFiles.dcimAppDir, name);
        try (InputStream in = CreationVideosActivityTest.class.getResourceAsStream("/video/tiny.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // ageSeconds * 1000L is computed as a long; for age 60 the file is stamped NOW - 60000, a
        // minute older than a file of age 0.
        file.setLastModified(NOW - ageSeconds * 1000L);
        return file;
    }

    /** Runs what is due, including the next layout pass. */
    static void idle() {
        // idleFor advances Robolectric's simulated clock by 100 ms and runs whatever falls due,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CreationVideosActivity open() {
        // visible() attaches the window so views are measured and laid out; without it
        // findViewHolderForAdapterPosition finds no holders.
        CreationVideosActivity activity = Robolectric.buildActivity(CreationVideosActivity.class).setup().visible().get();
        idle();
        return activity;
    }

    private static RecyclerView grid(CreationVideosActivity activity) {
        return activity.findViewById(R.id.gridview);
    }

    private static String nameAt(CreationVideosActivity activity, int position) {
        // A position with no laid-out row has no holder, and .itemView then throws
        // NullPointerException, so callers use rows already on screen.
        View item = grid(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.tv_filename)).getText().toString();
    }

    private static boolean tickedAt(CreationVideosActivity activity, int position) {
        View item = grid(activity).findViewHolderForAdapterPosition(position).itemView;
        return item.findViewById(R.id.imgSelect).getVisibility() == View.VISIBLE;
    }

    /**
     * A finger down and up on the item, held past the long-press timeout when longPress; then a
     * pause, so that the next touch is not taken for the second half of a double tap.
     */
    private static void touch(CreationVideosActivity activity, int position, boolean longPress) {
        RecyclerView grid = grid(activity);
        // Scrolling and then idling lets the grid lay out the target row before its holder is
        // looked up.
        grid.scrollToPosition(position);
        idle();
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the grid, which is the coordinate space
        // dispatchTouchEvent on the grid expects; the touch lands at the item's centre.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // The same down time is used for both events, because the events of one gesture share
        // their downTime.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing past the long-press timeout while the finger is still down lets the
            // pending long-press callback fire before the up event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    @Test
    public void twoVideosListNewestFirstOnePlaysAndDeletingTheOtherLeavesOne() throws Exception {
        File older = video("older.mp4", 60);
        File newer = video("newer.mp4", 0);
        CreationVideosActivity activity = open();

        RecyclerView.Adapter<?> adapter = grid(activity).getAdapter();
        // Two videos and one ad slot make three items; the slot sits at position 2 with view type
        // 0.
        assertEquals(3, adapter.getItemCount());
        assertEquals("newer.mp4", nameAt(activity, 0));
        assertEquals("older.mp4", nameAt(activity, 1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());

        // A plain tap on the newest video opens the preview with its path; building that preview
        // shows its JZ player becomes current and starts preparing the same file.
        touch(activity, 0, false);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), preview.getStringExtra("filepath"));
        assertTrue(preview.getBooleanExtra("backpressed", false));
        PreviewVideoActivity player = Robolectric.buildActivity(PreviewVideoActivity.class, preview).setup().visible().get();
        JZVideoPlayer jzvd = player.findViewById(R.id.video_view_lib);
        assertSame(jzvd, JZVideoPlayerManager.getCurrentJzvd());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, jzvd.currentState);
        assertEquals(newer.getAbsolutePath(), JZMediaManager.getCurrentDataSource());

        // A long press ticks the older video; No on the confirm dialog must keep the file.
        touch(activity, 1, true);
        assertTrue(tickedAt(activity, 1));
        activity.findViewById(R.id.btndelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(older.exists());

        activity.findViewById(R.id.btndelete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes deletes only the ticked file; the list drops to the remaining video plus its ad
        // slot, no tick remains, and the delete button ends INVISIBLE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals("newer.mp4", nameAt(activity, 0));
        assertFalse(tickedAt(activity, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btndelete).getVisibility());
    }

    @Test
    public void longPressSelectsTapsToggleAndCancelClears() throws Exception {
        video("a.mp4", 0);
        video("b.mp4", 10);
        CreationVideosActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.btndelete).getVisibility());

        touch(activity, 0, true);
        assertTrue(tickedAt(activity, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btndelete).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncancel).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        touch(activity, 1, false);
        assertTrue(tickedAt(activity, 1));
        touch(activity, 1, false);
        assertFalse(tickedAt(activity, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btncancel).performClick();
        idle();
        assertFalse(tickedAt(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.btndelete).getVisibility());
        touch(activity, 0, false);
        assertEquals(PreviewVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // untoggling the last selected video leaves selection mode
        touch(activity, 1, true);
        // The first tap untoggles the only tick, which by itself leaves selection mode, so the
        // next tap opens the preview.
        touch(activity, 1, false);
        assertEquals(View.GONE, activity.findViewById(R.id.btncancel).getVisibility());
        touch(activity, 1, false);
        assertEquals(PreviewVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adSlotsEveryAdIntervalTakeTheWholeRowAndAreNotOpened() throws Exception {
        // Ages 0 to 4 seconds make v0 the newest, at position 0, and v4 the oldest.
        for (int i = 0; i < 5; i++) {
            video("v" + i + ".mp4", i);
        }
        CreationVideosActivity activity = open();
        RecyclerView.Adapter<?> adapter = grid(activity).getAdapter();
        GridLayoutManager layout = (GridLayoutManager) grid(activity).getLayoutManager();

        // Five videos and one ad slot: positions 0 to 3 are videos, 4 is the slot with view type 0
        // and span 2, so it fills a row of the two-column grid, and v4 lands at position 5.
        assertEquals(6, adapter.getItemCount());
        for (int position = 0; position < 6; position++) {
            assertEquals(position == 4 ? 0 : 1, adapter.getItemViewType(position));
            assertEquals(position == 4 ? 2 : 1, layout.getSpanSizeLookup().getSpanSize(position));
        }
        assertEquals("v0.mp4", nameAt(activity, 0));
        assertEquals("v3.mp4", nameAt(activity, 3));

        // Tapping the ad slot must start nothing.
        touch(activity, 4, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the fourth preview tries an interstitial first; with none loaded it still opens
        for (int i = 0; i < 4; i++) {
            // Each pass opens the preview and takes its intent, so the four taps count as four
            // separate previews.
            touch(activity, 0, false);
            assertEquals(PreviewVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sizesKeepTheirFractionUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            video("a.mp4", 0);
            CreationVideosActivity activity = open();
            // tiny.mp4 is 1592 bytes
            assertEquals("1.55KB", activity.videos.get(0).fileSize);
        } finally {
            // The default locale is JVM-wide, so it is restored in finally even if the assert
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        CreationVideosActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
        assertNull(grid(activity).getAdapter());
    }
}
