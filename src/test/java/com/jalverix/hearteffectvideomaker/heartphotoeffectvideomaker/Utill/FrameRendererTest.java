package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameRendererTest {

    private static final int SIZE = 80;

    @Test
    public void everyTransitionGoesFromTheFirstPictureToTheSecond() {
        Bitmap prev = picture(Color.RED);
        Bitmap cur = picture(Color.BLUE);
        for (int effect = 0; effect <= 45; effect++) {
            if (effect == 32) {
                continue;
            }
            EffectMath.startTransition();
            assertTrue("start of " + effect, nearly(frame(effect, prev, cur, 0.0F), prev));
            // Jalousie turns its strips with the Camera, which draws flat here: it switches at the
            // half, so only its ends are checked. The iris starts outside the picture, and the
            // centre disc covers it before the end, so one of three steps between shows both.
            if (effect < 7 || effect > 10) {
                boolean mixed = false;
                for (float progress = 0.25F; progress < 1.0F; progress += 0.25F) {
                    Bitmap middle = frame(effect, prev, cur, progress);
                    mixed |= !nearly(middle, prev) && !nearly(middle, cur);
                }
                assertTrue("between " + effect, mixed);
            }
            assertTrue("end of " + effect, nearly(frame(effect, prev, cur, 1.0F), cur));
        }
        // The random squares mark cells on every call, so their pair is drawn step by step.
        EffectMath.startTransition();
        for (int step = 0; step <= EffectMath.stepCount; step++) {
            Bitmap frame = frame(32, prev, cur, step / (float) EffectMath.stepCount);
            if (step == EffectMath.stepCount / 2) {
                assertTrue(!nearly(frame, prev) && !nearly(frame, cur));
            }
            if (step == EffectMath.stepCount) {
                assertTrue(nearly(frame, cur));
            }
        }
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap frame(int effect, Bitmap prev, Bitmap cur, float progress) {
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        FrameRenderer.drawEffect(effect, prev, cur, progress, new Canvas(out));
        return out;
    }

    /**
     * Equal but for a line's worth of pixels: some masks draw a hairline edge where they have no
     * area yet, and the bottom-left circle grows by a twenty-first of the diagonal per step, so it
     * leaves a corner at the end.
     */
    private static boolean nearly(Bitmap a, Bitmap b) {
        int[] pa = new int[SIZE * SIZE];
        int[] pb = new int[SIZE * SIZE];
        a.getPixels(pa, 0, SIZE, 0, 0, SIZE, SIZE);
        b.getPixels(pb, 0, SIZE, 0, 0, SIZE, SIZE);
        int differing = 0;
        for (int i = 0; i < pa.length; i++) {
            if (pa[i] != pb[i]) {
                differing++;
            }
        }
        return differing <= 2 * SIZE;
    }
}
