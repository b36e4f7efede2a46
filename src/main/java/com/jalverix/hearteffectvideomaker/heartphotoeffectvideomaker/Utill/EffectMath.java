package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Shared numbers of the mask transitions: a mask covers step / stepCount of its way, so step 0
 * leaves the first photo whole and step stepCount shows only the second; a pair gets totalSteps
 * frames, steps 0 to stepCount. grid holds the cells of the random-squares dissolve, one column per
 * cell across (stepCount of them) and one row per frame, so every frame can mark a new cell in each
 * column; the rows past stepCount lie below the picture.
 */
public final class EffectMath {

    public static int stepCount = 20;
    public static int totalSteps = stepCount + 1;
    public static int[][] grid = new int[stepCount][totalSteps];
    public static Random random = new Random();
    public static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /** The distance from the centre of a w x h box to its corners. */
    public static float maxRadius(int w, int h) {
        return (float) Math.sqrt((double) w * w + (double) h * h) / 2.0F;
    }

    /** Starts a new photo pair: no cell of the dissolve is marked yet. */
    public static void startTransition() {
        grid = new int[stepCount][totalSteps];
    }
}
