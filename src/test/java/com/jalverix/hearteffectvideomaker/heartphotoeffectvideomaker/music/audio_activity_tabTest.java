/*
 * Robolectric tests for the tab bar and the buttons of audio_activity_tab. setUp builds a visible
 * activity and lays it out, and tearDown releases the AudioWife instance. isSelected treats a tab
 * as selected when its text is white and its background is colorPrimary, and swipe sends a down,
 * ten moves and an up spread over 100 ms of looper time. The first test maps taps on the three
 * tabs to pager pages 2, 0 and 1 and checks that a swipe moves both the page and the highlighted
 * tab. The second test checks that adding music without a track only shows a toast and that the
 * back button finishes with result false.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.MediaStoreProvider;
import nl.changer.audiowife.AudioWife;

@RunWith(RobolectricTestRunner.class)
public class audio_activity_tabTest {

    private ActivityController<audio_activity_tab> controller;
    private audio_activity_tab activity;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        controller = Robolectric.buildActivity(audio_activity_tab.class).setup().visible();
        activity = controller.get();
        MusicTestMedia.layout(activity);
    }

    @After
    public void tearDown() {
        AudioWife.getInstance().release();
    }

    private boolean isSelected(int tabId) {
        TextView tab = activity.findViewById(tabId);
        int primary = activity.getResources().getColor(R.color.colorPrimary);
        // The cast assumes the tab's background is a ColorDrawable; both the text colour and the
        // fill must match for the tab to count as selected.
        return tab.getCurrentTextColor() == activity.getResources().getColor(R.color.white)
                && ((ColorDrawable) tab.getBackground()).getColor() == primary;
    }

    /** A finger moved across the view from one x to another in 100 ms. */
    private static void swipe(View view, float fromX, float toX) {
        // All events of one gesture share this down time, as a real touch stream does.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Advancing the looper clock 10 ms before each move gives the pager a gesture about
            // 100 ms long to compute its velocity from.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Moves in equal tenths; for a 480-pixel pager going from 408 to 72, step 1 is at
            // 374.4.
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void opensOnDeviceListAndSwitchesTabsByTapAndBySwipe() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The activity opens on page 1, the on-device list.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(isSelected(R.id.llFileExp));

        activity.findViewById(R.id.llFileFolder).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(isSelected(R.id.llFileFolder));
        activity.findViewById(R.id.llOnline).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(isSelected(R.id.llOnline));
        assertFalse(isSelected(R.id.llFileExp));

        // once the pager has scrolled to the tapped page, a swipe to the left, most of a page
        // wide, brings the next page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll finishes the scroll the tab tap started, so the pager rests exactly at
        // page 0 before the swipe.
        pager.computeScroll();
        assertEquals(0, pager.getScrollX());
        // From 85% to 15% of the width is a leftward drag of 70% of a page, enough to move on to
        // page 1.
        swipe(pager, pager.getWidth() * 0.85f, pager.getWidth() * 0.15f);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(isSelected(R.id.llFileExp));
        assertFalse(isSelected(R.id.llOnline));
    }

    @Test
    public void backWithoutATrackReturnsResultFalse() {
        // With no track chosen, the add button only shows a toast and starts no activity.
        activity.findViewById(R.id.card_add_music).performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The back button finishes with RESULT_OK, and "result" must be an explicit false since
        // the default passed here is true.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("result", true));
    }
}
