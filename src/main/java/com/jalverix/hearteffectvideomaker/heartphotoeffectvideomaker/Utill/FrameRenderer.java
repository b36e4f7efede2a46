package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.MultipleImagesActivity;

/**
 * Draws the slide transitions frame by frame: Roll2D (the whole picture is pushed out by the next),
 * Whole3D (two faces of a turning cube), Jalousie (blinds flipping about their centre lines),
 * SepartConbine (strips of the first picture slide apart while those of the second come together)
 * and RollInTurn (strips pushed out one after another).
 *
 * The caller sets mode, direction, camera and matrix, hands over the two bitmaps, sets the step with
 * prepare and draws into a canvas of the bitmaps' size. Step 0 draws the first
 * bitmap exactly and step frameCount the second; a step counted down (frameCount - frame) with the
 * bitmaps swapped plays the same motion backwards. direction 1 moves along the vertical axis, any
 * other value along the horizontal one, and max(mode, direction) is the number of strips.
 * The state is static: one thread renders at a time.
 */
public final class FrameRenderer {

    public static int mode = 8;
    public static int direction = 1;
    public static Camera camera = new Camera();
    public static Matrix matrix = new Matrix();
    /** Frames written per photo. */
    public static int totalFrames = 24;
    /** The step that shows the second bitmap; one less than totalFrames so a reversed run starts at 0. */
    public static int frameCount = totalFrames - 1;

    private static float progress;
    private static Bitmap first;
    private static Bitmap second;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public static void reset() {
        first = null;
        second = null;
        progress = 0.0F;
    }

    public static void prepare(int step) {
        progress = Math.max(0.0F, Math.min(1.0F, step / (float) frameCount));
    }

    public static void setBitmaps(Bitmap from, Bitmap to) {
        first = from;
        second = to;
    }

    /**
     * Roll2D (inTurn false) or RollInTurn (inTurn true): the pictures move along the axis, the first
     * leaving and the second following it in; in turn, each of the strips across the axis starts a
     * little after the one before it.
     */
    public static void drawSlide(Bitmap from, Bitmap to, Canvas c, boolean inTurn) {
        if (drawEnd(from, to, c)) {
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        boolean vertical = direction == 1;
        int parts = inTurn ? Math.max(mode, direction) : 1;
        // Strip i starts at i * delay / (parts - 1) and all strips take the same time.
        float delay = parts > 1 ? 0.5F : 0.0F;
        c.drawColor(Color.BLACK);
        for (int i = 0; i < parts; i++) {
            float start = parts > 1 ? i * delay / (parts - 1) : 0.0F;
            float p = Math.max(0.0F, Math.min(1.0F, (progress - start) / (1.0F - delay)));
            Rect strip = vertical ? new Rect(w * i / parts, 0, w * (i + 1) / parts, h)
                    : new Rect(0, h * i / parts, w, h * (i + 1) / parts);
            float length = vertical ? h : w;
            drawShifted(c, from, strip, vertical, -p * length);
            drawShifted(c, to, strip, vertical, length - p * length);
        }
    }

    /**
     * Whole3D: the first picture turns away about the edge it shares with the second, which turns in
     * behind it, by 90 * progress degrees in all.
     */
    public static void drawCube(Canvas c) {
        if (drawEnd(first, second, c)) {
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        boolean vertical = direction == 1;
        float angle = 90.0F * progress;
        c.drawColor(Color.BLACK);
        if (vertical) {
            float edge = h - progress * h;
            drawTurned(c, second, true, angle - 90.0F, w / 2.0F, 0.0F, 0.0F, edge);
            drawTurned(c, first, true, angle, w / 2.0F, h, 0.0F, edge - h);
        } else {
            float edge = w - progress * w;
            drawTurned(c, second, false, 90.0F - angle, 0.0F, h / 2.0F, edge, 0.0F);
            drawTurned(c, first, false, -angle, w, h / 2.0F, edge - w, 0.0F);
        }
    }

    /**
     * Jalousie: each strip along the axis turns about its centre line by 180 * progress degrees,
     * showing the first picture until it stands edge on and the second after.
     */
    public static void drawSlices(Canvas c) {
        if (drawEnd(first, second, c)) {
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        boolean vertical = direction == 1;
        int parts = Math.max(mode, direction);
        float angle = 180.0F * progress;
        Bitmap shown = angle < 90.0F ? first : second;
        float turn = angle < 90.0F ? angle : angle - 180.0F;
        c.drawColor(Color.BLACK);
        for (int i = 0; i < parts; i++) {
            Rect strip = vertical ? new Rect(0, h * i / parts, w, h * (i + 1) / parts)
                    : new Rect(w * i / parts, 0, w * (i + 1) / parts, h);
            turnMatrix(vertical, turn, strip.exactCenterX(), strip.exactCenterY(), 0.0F, 0.0F);
            c.save();
            c.concat(matrix);
            c.drawBitmap(shown, scaled(shown, strip, w, h), strip, paint);
            c.restore();
        }
    }

    /**
     * SepartConbine: strips across the axis; those of the first picture slide out along the axis,
     * even strips one way and odd strips the other, while the second picture's strips slide in from
     * the opposite sides.
     */
    public static void drawSplit(Canvas c) {
        if (drawEnd(first, second, c)) {
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        boolean vertical = direction == 1;
        int parts = Math.max(mode, direction);
        float length = vertical ? h : w;
        c.drawColor(Color.BLACK);
        for (int i = 0; i < parts; i++) {
            Rect strip = vertical ? new Rect(w * i / parts, 0, w * (i + 1) / parts, h)
                    : new Rect(0, h * i / parts, w, h * (i + 1) / parts);
            float sign = i % 2 == 0 ? -1.0F : 1.0F;
            drawShifted(c, first, strip, vertical, sign * progress * length);
            drawShifted(c, second, strip, vertical, -sign * (length - progress * length));
        }
    }

    /**
     * One frame of the editor's transition number effect (MultipleImagesActivity's rows: 0 to 18
     * slides, 19 to 45 masks) from prev at progress 0 to cur at progress 1, drawn over canvas, whose
     * size is the bitmaps' size. Sets mode, direction, camera and matrix as the editor does. A mask
     * frame takes step round(progress * EffectMath.stepCount); the random squares (32) add cells on
     * every call, so call EffectMath.startTransition() before the first frame of each pair and draw
     * that pair's frames in order, at most EffectMath.totalSteps of them.
     */
    public static void drawEffect(int effect, Bitmap prev, Bitmap cur, float p, Canvas canvas) {
        if (effect >= 19) {
            Bitmap frame = MultipleImagesActivity.renderMaskFrame(effect, prev, cur,
                    Math.round(p * EffectMath.stepCount), canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frame, 0.0F, 0.0F, null);
            frame.recycle();
            return;
        }
        camera = new Camera();
        matrix = new Matrix();
        // Mode, direction and the order of the bitmaps per row; odd rows of a pair play backwards.
        boolean reversed = effect == 1 || effect == 3 || effect == 6 || effect == 7 || effect == 10
                || effect == 11 || effect == 14 || effect == 15 || effect == 18;
        mode = effect >= 7 && effect <= 10 ? 4 : (effect == 5 || effect == 17 || effect == 18 ? 1 : 8);
        direction = effect == 5 || effect == 17 || effect == 18 ? 8
                : (effect == 2 || effect == 6 || effect == 9 || effect == 10 || effect == 13 || effect == 14 ? 0 : 1);
        Bitmap from = reversed ? cur : prev;
        Bitmap to = reversed ? prev : cur;
        setBitmaps(from, to);
        progress = Math.max(0.0F, Math.min(1.0F, reversed ? 1.0F - p : p));
        if (effect == 1 || effect == 2) {
            drawCube(canvas);
        } else if (effect >= 7 && effect <= 10) {
            drawSlices(canvas);
        } else if (effect >= 11 && effect <= 14) {
            drawSplit(canvas);
        } else {
            drawSlide(from, to, canvas, effect >= 15);
        }
    }

    /** At the two ends the frame is exactly one of the pictures. */
    private static boolean drawEnd(Bitmap from, Bitmap to, Canvas c) {
        if (progress > 0.0F && progress < 1.0F) {
            return false;
        }
        Bitmap shown = progress <= 0.0F ? from : to;
        c.drawBitmap(shown, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
        return true;
    }

    /** Draws the strip of bmp moved by offset along the axis, clipped to the canvas. */
    private static void drawShifted(Canvas c, Bitmap bmp, Rect strip, boolean vertical, float offset) {
        if (vertical) {
            matrix.setTranslate(0.0F, offset);
        } else {
            matrix.setTranslate(offset, 0.0F);
        }
        c.save();
        c.concat(matrix);
        c.drawBitmap(bmp, scaled(bmp, strip, c.getWidth(), c.getHeight()), strip, paint);
        c.restore();
    }

    /** Draws the whole bmp turned about the pivot with the camera, the pivot then moved by dx, dy. */
    private static void drawTurned(Canvas c, Bitmap bmp, boolean vertical, float degrees, float pivotX,
                                   float pivotY, float dx, float dy) {
        turnMatrix(vertical, degrees, pivotX, pivotY, dx, dy);
        c.save();
        c.concat(matrix);
        c.drawBitmap(bmp, null, new Rect(0, 0, c.getWidth(), c.getHeight()), paint);
        c.restore();
    }

    private static void turnMatrix(boolean vertical, float degrees, float pivotX, float pivotY, float dx, float dy) {
        matrix.reset();
        camera.save();
        if (vertical) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX + dx, pivotY + dy);
    }

    /** The part of bmp under rect when bmp is stretched over a w x h canvas. */
    private static Rect scaled(Bitmap bmp, Rect rect, int w, int h) {
        if (bmp.getWidth() == w && bmp.getHeight() == h) {
            return rect;
        }
        return new Rect(rect.left * bmp.getWidth() / w, rect.top * bmp.getHeight() / h,
                rect.right * bmp.getWidth() / w, rect.bottom * bmp.getHeight() / h);
    }
}
