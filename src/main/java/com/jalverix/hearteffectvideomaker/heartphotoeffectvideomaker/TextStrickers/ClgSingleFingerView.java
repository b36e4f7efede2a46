/*
 * Keeps a sticker's pose as a centre point, a scale and a rotation in degrees, and rebuilds one
 * Matrix from them whenever it draws or hit-tests, so what is drawn and what is touched agree.
 * place sets the first pose, once both a drawable and a non-zero width exist, from either
 * setDrawable or onSizeChanged. Nothing is drawn or touchable before that. onTouchEvent picks a
 * mode on ACTION_DOWN from where the finger lands, and later move events change only the pose
 * fields of that mode.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;

/**
 * A sticker over an editor's picture, the root of item_image_sticker. The view fills its
 * container and draws its drawable at its own place, angle and size; only the drawable and the
 * handles take touches, so the stickers beneath stay reachable. One finger drags it, the handle
 * at the bottom-right corner rotates and scales it, the one at the top-left corner deletes it.
 * Touching it makes it the current sticker and hides the handles of the others.
 */
public class ClgSingleFingerView extends View {
    /**
     * Gesture modes chosen at ACTION_DOWN; the mode stays NONE after a delete or a miss.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;

    private Drawable drawable;
    /**
     * False until place has run for the current drawable; onDraw and onTouchEvent do nothing while
     * it is false.
     */
    private boolean placed;
    private float centerX, centerY, scale = 1f, rotation;
    private boolean controlsShown;
    private int mode = NONE;
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Cleared so the new drawable is centred and sized again; if the view has no width yet,
        // onSizeChanged places it later.
        placed = false;
        place();
        invalidate();
    }

    /**
     * Shows the border and handles and makes this the current sticker.
     */
    public void select() {
        controlsShown = true;
        if (getTag() instanceof StickerTag) {
            StickerManager.selectedIndex = ((StickerTag) getTag()).index;
        }
        invalidate();
    }

    /**
     * Hides the border and handles, as before the editor captures its picture.
     */
    public void hideControls() {
        controlsShown = false;
        invalidate();
    }

    private int drawableWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    private int drawableHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    /**
     * Centres the drawable once the view has a size, shrunk to at most 60% of it.
     */
    private void place() {
        if (placed || getWidth() == 0 || drawableWidth() <= 0 || drawableHeight() <= 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Never enlarges: a 2000x500 drawable in a 1000x800 view gives min(0.3, 0.96) = 0.3, while
        // a 100x100 one gives min(6, 4.8), capped to 1.
        scale = Math.min(1f, Math.min(0.6f * getWidth() / drawableWidth(), 0.6f * getHeight() / drawableHeight()));
        rotation = 0;
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void updateMatrix() {
        matrix.reset();
        // Moving the drawable's centre to the origin first makes the scale and rotation act around
        // that centre; with the steps reordered it would turn about its top-left corner.
        matrix.postTranslate(-drawableWidth() / 2f, -drawableHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * The drawable's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        updateMatrix();
        float w = drawableWidth(), h = drawableHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        // Because the points go through the full matrix, the handle positions follow the rotation
        // and scale.
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!placed) {
            return;
        }
        // Called first because it also refreshes matrix, which the canvas then applies.
        float[] c = corners();
        canvas.save();
        canvas.concat(matrix);
        // Bounds stay at the intrinsic size since the matrix does all the scaling.
        drawable.setBounds(0, 0, drawableWidth(), drawableHeight());
        drawable.draw(canvas);
        canvas.restore();
        if (!controlsShown) {
            return;
        }
        Path border = new Path();
        border.moveTo(c[0], c[1]);
        border.lineTo(c[2], c[3]);
        border.lineTo(c[4], c[5]);
        border.lineTo(c[6], c[7]);
        border.close();
        canvas.drawPath(border, borderPaint);
        // Delete handle: a red disc with a cross.
        float d = handleRadius / 2;
        handlePaint.setColor(0xFFE53935);
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, markPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, markPaint);
        // Rotate and scale handle: a blue disc with a ring.
        handlePaint.setColor(0xFF1E88E5);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        canvas.drawCircle(c[4], c[5], d, markPaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // Touches count up to 1.5 handle radii away; at density 2 the radius is 24 px, so within
        // 36 px.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean contains(float x, float y) {
        updateMatrix();
        Matrix inverse = new Matrix();
        // Inversion fails when scale is 0, which a turn gesture reaches when the finger lands on
        // the centre; such a sticker takes no drag.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        // Maps the touch into drawable coordinates: at centre (500, 400), scale 0.5, no rotation
        // and a 200x100 drawable, the touch (460, 380) maps to (20, 10), which is inside.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= drawableWidth() && p[1] <= drawableHeight();
    }

    private float angle(float x, float y) {
        // atan2 gives -180 to 180 degrees, so crossing that line jumps the rotation by 360, which
        // leaves the same orientation.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!placed) {
                    return false;
                }
                float[] c = corners();
                // Delete is tested before the turn handle and the body, so it wins when a small
                // sticker's handles overlap; handles answer only while shown.
                if (controlsShown && near(x, y, c[0], c[1])) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        // Returning true with mode still NONE makes the rest of this gesture
                        // return false.
                        parent.removeView(this);
                    }
                    return true;
                }
                if (controlsShown && near(x, y, c[4], c[5])) {
                    mode = TURN;
                    // The starting values are kept so move events scale and turn relative to the
                    // press, not step by step.
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angle(x, y);
                    startScale = scale;
                    startRotation = rotation;
                    return true;
                }
                if (!contains(x, y)) {
                    // Returning false on ACTION_DOWN means the view gets no more events of this
                    // gesture, leaving it to the views beneath.
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                // Hides every other sticker's handles first, so select leaves only this one
                // showing them.
                for (StickerItem item : StickerManager.stickers) {
                    if (item.view != this) {
                        item.view.hideControls();
                    }
                }
                select();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Drags use the change since the last event, so lastX and lastY must advance
                    // each time.
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                } else if (mode == TURN && startDistance > 0) {
                    // The scale follows the distance ratio: startScale 0.5 with the finger going
                    // from 100 px to 150 px from the centre gives 0.75.
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    rotation = startRotation + angle(x, y) - startAngle;
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
            default:
                // Other actions, such as a second finger, are claimed only while a gesture runs.
                return mode != NONE;
        }
    }
}
