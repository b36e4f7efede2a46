// Stand-in for SimpleCropView 1.1.8 (com.isseiaoki:simplecropview), for this build: a crop view whose
// frame the user moves and resizes, and a crop of the source image to that frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image fitted to the view, with a crop frame over it. Dragging inside the frame moves
 * it; dragging a corner resizes it, keeping the mode's ratio (FIT_IMAGE: the image's, CUSTOM: the
 * one given; FREE: none). The frame is kept as fractions of the shown image, so it follows the
 * image through layout changes.
 */
public class CropImageView extends ImageView {

    /**
     * Only three modes exist in this stub; the library's CropMode also has fixed ratios such as
     * SQUARE and RATIO_4_3, and circle modes, which code written for the library may use but which
     * will not compile here.
     */
    public enum CropMode { FIT_IMAGE, FREE, CUSTOM }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private CropMode cropMode = CropMode.FIT_IMAGE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    /** The frame as fractions of the shown image (0..1 on each axis). */
    private final RectF frame = new RectF(0, 0, 1, 1);
    private final RectF imageRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int touchArea = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    /** Switches to CUSTOM mode with the ratio ratioX:ratioY (width:height). */
    public void setCustomRatio(int ratioX, int ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        customRatioX = ratioX;
        customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can get here before this class's fields are set
        if (frame != null) {
            resetFrame();
        }
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    /** Puts the largest frame of the mode's ratio in the middle of the image. */
    private void resetFrame() {
        Drawable d = getDrawable();
        float w = d == null ? 0 : d.getIntrinsicWidth();
        float h = d == null ? 0 : d.getIntrinsicHeight();
        frame.set(0, 0, 1, 1);
        if (cropMode == CropMode.CUSTOM && w > 0 && h > 0) {
            float ratio = (float) customRatioX / customRatioY;
            float fw = Math.min(w, h * ratio);
            float fh = fw / ratio;
            frame.set((w - fw) / 2 / w, (h - fh) / 2 / h, (w + fw) / 2 / w, (h + fh) / 2 / h);
        }
        invalidate();
    }

    /** The shown image's bounds in view coordinates; false while there is nothing to show. */
    private boolean updateImageRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return false;
        }
        imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        return imageRect.width() > 0 && imageRect.height() > 0;
    }

    private RectF frameInView() {
        return new RectF(imageRect.left + frame.left * imageRect.width(), imageRect.top + frame.top * imageRect.height(),
                imageRect.left + frame.right * imageRect.width(), imageRect.top + frame.bottom * imageRect.height());
    }

    private void setFrameFromView(RectF f) {
        frame.set((f.left - imageRect.left) / imageRect.width(), (f.top - imageRect.top) / imageRect.height(),
                (f.right - imageRect.left) / imageRect.width(), (f.bottom - imageRect.top) / imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateImageRect()) {
            return;
        }
        RectF f = frameInView();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, f.top, paint);
        canvas.drawRect(imageRect.left, f.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, imageRect.right, f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = 7 * density;
        canvas.drawCircle(f.left, f.top, r, paint);
        canvas.drawCircle(f.right, f.top, r, paint);
        canvas.drawCircle(f.left, f.bottom, r, paint);
        canvas.drawCircle(f.right, f.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !updateImageRect()) {
            return false;
        }
        RectF f = frameInView();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = hitArea(f, x, y);
                lastX = x;
                lastY = y;
                if (touchArea != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchArea != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchArea == MOVE) {
                    float dx = Math.max(imageRect.left - f.left, Math.min(imageRect.right - f.right, x - lastX));
                    float dy = Math.max(imageRect.top - f.top, Math.min(imageRect.bottom - f.bottom, y - lastY));
                    f.offset(dx, dy);
                } else if (touchArea != NONE) {
                    resize(f, x, y);
                }
                lastX = x;
                lastY = y;
                setFrameFromView(f);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = NONE;
                return true;
            default:
                return touchArea != NONE;
        }
    }

    private int hitArea(RectF f, float x, float y) {
        float reach = 24 * density;
        boolean left = Math.abs(x - f.left) <= reach;
        boolean right = Math.abs(x - f.right) <= reach;
        boolean top = Math.abs(y - f.top) <= reach;
        boolean bottom = Math.abs(y - f.bottom) <= reach;
        if (left && top) {
            return LEFT_TOP;
        } else if (right && top) {
            return RIGHT_TOP;
        } else if (left && bottom) {
            return LEFT_BOTTOM;
        } else if (right && bottom) {
            return RIGHT_BOTTOM;
        }
        return f.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the touched corner to (x, y) within the image; the opposite corner stays. */
    private void resize(RectF f, float x, float y) {
        boolean towardsRight = touchArea == RIGHT_TOP || touchArea == RIGHT_BOTTOM;
        boolean towardsBottom = touchArea == LEFT_BOTTOM || touchArea == RIGHT_BOTTOM;
        float anchorX = towardsRight ? f.left : f.right;
        float anchorY = towardsBottom ? f.top : f.bottom;
        float maxW = towardsRight ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxH = towardsBottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        float minSize = Math.min(48 * density, Math.min(maxW, maxH));
        float w = Math.min(maxW, Math.max(minSize, towardsRight ? x - anchorX : anchorX - x));
        float h = Math.min(maxH, Math.max(minSize, towardsBottom ? y - anchorY : anchorY - y));
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode == CropMode.CUSTOM ? (float) customRatioX / customRatioY : imageRect.width() / imageRect.height();
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        if (w < 1 || h < 1) {
            return;
        }
        f.left = towardsRight ? anchorX : anchorX - w;
        f.right = f.left + w;
        f.top = towardsBottom ? anchorY : anchorY - h;
        f.bottom = f.top + h;
    }

    /**
     * Crops the image at sourceUri to the frame, in the file's own pixels, off the main thread.
     * The pixels are taken as stored, without the EXIF turn; the frame, drawn on the upright
     * image, is turned back onto them, so turning the result by the EXIF angle gives the framed
     * part upright.
     */
    void cropAsync(final Uri sourceUri, final CropCallback callback) {
        final RectF shown = new RectF(frame);
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap cropped = cropSource(context, sourceUri, shown);
                main.post(() -> callback.onSuccess(cropped));
            } catch (Throwable e) {
                main.post(() -> callback.onError(e));
            }
        }, "CropImageView").start();
    }

    private static Bitmap cropSource(Context context, Uri sourceUri, RectF shown) throws IOException {
        int rotation = Utils.getExifOrientation(context, sourceUri);
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            source = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + sourceUri);
        }
        RectF raw;
        if (rotation == 90) {
            raw = new RectF(shown.top, 1 - shown.right, shown.bottom, 1 - shown.left);
        } else if (rotation == 180) {
            raw = new RectF(1 - shown.right, 1 - shown.bottom, 1 - shown.left, 1 - shown.top);
        } else if (rotation == 270) {
            raw = new RectF(1 - shown.bottom, shown.left, 1 - shown.top, shown.right);
        } else {
            raw = shown;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int left = Math.max(0, Math.min(w - 1, Math.round(raw.left * w)));
        int top = Math.max(0, Math.min(h - 1, Math.round(raw.top * h)));
        int right = Math.max(left + 1, Math.min(w, Math.round(raw.right * w)));
        int bottom = Math.max(top + 1, Math.min(h, Math.round(raw.bottom * h)));
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }
}
