/*
 * Tests the text screen. Typed text takes a font, a text colour, a background, an opacity and a
 * shadow, and Done renders it into the static TextActivity.textBitmap with RESULT_OK. Done with no
 * text only shows a toast, and back returns RESULT_CANCELED. pick and countRed help here and check
 * colour grids and rendered pixels.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Each test builds its own visible activity, so no screen state carries over.
     */
    private TextActivity open() {
        return Robolectric.buildActivity(TextActivity.class).setup().visible().get();
    }

    /** Picks the colour entry of one of the screen's grids. */
    static void pick(TextActivity activity, int gridId, int color) {
        // Looks for the entry by its Integer colour value and clicks it, using its index as both
        // position and id; a colour not in the grid fails the test with its hex value.
        GridView grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ((Integer) grid.getAdapter().getItem(i) == color) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no colour " + Integer.toHexString(color));
    }

    /**
     * Counts opaque, strongly red pixels: alpha and red above 200, green and blue below 80, which
     * allows for antialiased edges.
     */
    static int countRed(Bitmap bitmap) {
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void typedTextTakesFontColoursOpacityShadowAndComesBackRendered() {
        TextActivity activity = open();
        EditText text = activity.findViewById(R.id.edText);
        text.setText("Hi");

        GridView fonts = activity.findViewById(R.id.gridFont);
        // The font grid offers three fonts; clicking the first must swap the Typeface object.
        assertEquals(3, fonts.getAdapter().getCount());
        Typeface before = text.getTypeface();
        fonts.performItemClick(null, 0, 0);
        assertNotSame(before, text.getTypeface());

        activity.findViewById(R.id.txtColor).performClick();
        pick(activity, R.id.gridTextColor, Color.RED);
        assertEquals(Color.RED, text.getCurrentTextColor());

        activity.findViewById(R.id.txtBg).performClick();
        pick(activity, R.id.gridTextBg, Color.WHITE);
        assertEquals(Color.WHITE, ((ColorDrawable) text.getBackground()).getColor());

        activity.findViewById(R.id.txtOpacity).performClick();
        SeekBar opacity = activity.findViewById(R.id.seekBarOpacity);
        // Progress is read against 255: 51 / 255 = 0.2, the view's alpha.
        opacity.setProgress(51);
        assertEquals(0.2f, text.getAlpha(), 0.01f);
        // Back to fully opaque, so the rendered text is red enough for countRed.
        opacity.setProgress(255);

        activity.findViewById(R.id.txtShadow).performClick();
        // Shadow on sets radius 3 and shadow off sets 0; the text is rendered with the shadow off.
        activity.findViewById(R.id.yesShadowBtn).performClick();
        assertEquals(3f, text.getShadowRadius(), 0f);
        activity.findViewById(R.id.noShadowBtn).performClick();
        assertEquals(0f, text.getShadowRadius(), 0f);

        // Relayout gives the text view its size before Done draws it into a bitmap.
        EditPhotoActivityTest.relayout(activity);
        activity.findViewById(R.id.imgTextOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap rendered = TextActivity.textBitmap;
        // Pixel (1, 1) is the white background chosen above; more than 20 red pixels show the
        // glyphs were drawn in red.
        assertEquals(Color.WHITE, rendered.getPixel(1, 1));
        assertTrue(countRed(rendered) > 20);
    }

    @Test
    public void doneWithoutTextShowsTheToastAndStays() {
        TextActivity activity = open();
        // Nothing typed, so Done must refuse and stay open.
        activity.findViewById(R.id.imgTextOk).performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsNothing() {
        TextActivity activity = open();
        ((EditText) activity.findViewById(R.id.edText)).setText("Hi");
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
