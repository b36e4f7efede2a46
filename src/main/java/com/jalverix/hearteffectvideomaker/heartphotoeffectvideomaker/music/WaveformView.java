/*
 * Draws a track as a horizontal band, with the selected span between startMs and endMs on top of
 * it, a full-height marker line at each end of the span and an optional play line. Every position
 * is placed by scaling milliseconds against the view's width over durationMs. The view never moves
 * its own markers: touches go to the listener as raw x offsets, the listener converts them with
 * pixelsToMillisecs, and it calls setSelection or setPlayPosition back, each of which redraws.
 * Until setDuration gives a positive length, only the empty band is drawn.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

/**
 * Shows a track as a band from its start to its end, the chosen span between the start and end
 * markers, and the play position. Touches reach the listener as x offsets in pixels.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformTouch(float x);

        void onWaveformScroll(float x);

        void onWaveformRelease();

        void onWaveformZoom(float direction);

        void onWaveformLoaded();
    }

    private final Paint trackPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint playPaint = new Paint();
    private WaveformListener listener;
    private int durationMs;
    private int startMs;
    private int endMs;
    /**
     * -1 keeps the play line hidden until setPlayPosition is given a position of zero or more.
     */
    private int playMs = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(context.getResources().getColor(R.color.waveform_track));
        selectionPaint.setColor(context.getResources().getColor(R.color.waveform_selection));
        markerPaint.setColor(context.getResources().getColor(R.color.waveform_marker));
        markerPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        playPaint.setColor(context.getResources().getColor(R.color.waveform_play));
        playPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Sets the track's length; the span starts as the whole track. */
    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
        this.startMs = 0;
        this.endMs = durationMs;
        invalidate();
        // onWaveformLoaded only fires if setListener ran before setDuration; otherwise that one
        // notification is lost.
        if (listener != null) {
            listener.onWaveformLoaded();
        }
    }

    public void setSelection(int startMs, int endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        invalidate();
    }

    /** A negative position hides the play line. */
    public void setPlayPosition(int playMs) {
        this.playMs = playMs;
        invalidate();
    }

    public int millisecsToPixels(int ms) {
        // The long cast keeps the product from overflowing: 3,000,000 ms times a width of 1080 is
        // 3.24e9, which is past the int range. For example, with width 1000 and duration 200000,
        // 50000 ms maps to pixel 250, with the fraction dropped toward zero. The result is 0 when
        // the length is zero or negative, and also before layout, when the width is still 0.
        return durationMs <= 0 ? 0 : (int) ((long) ms * getWidth() / durationMs);
    }

    public int pixelsToMillisecs(float x) {
        if (getWidth() <= 0) {
            return 0;
        }
        // Clamping makes a drag past either edge read as 0 or durationMs. With width 1000 and
        // duration 200000, x = 1200 gives 200000 and x = 250.4 rounds to 50080.
        float clamped = Math.max(0, Math.min(x, getWidth()));
        return Math.round(clamped * durationMs / getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // With no listener, the event gets the default View handling, so this view does not
            // take over the gesture.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onWaveformRelease();
                break;
            default:
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the following MOVE and UP
        // events coming here; other pointer actions are swallowed without a callback.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The band is drawn before the length check, so an unloaded view still shows the empty
        // track in its middle half.
        canvas.drawRect(0, height / 4f, getWidth(), height * 3 / 4f, trackPaint);
        if (durationMs <= 0) {
            return;
        }
        float start = millisecsToPixels(startMs);
        float end = millisecsToPixels(endMs);
        // The span fills the same middle half as the band, while the markers run the full height
        // so they can be seen and grabbed.
        canvas.drawRect(start, height / 4f, end, height * 3 / 4f, selectionPaint);
        canvas.drawLine(start, 0, start, height, markerPaint);
        canvas.drawLine(end, 0, end, height, markerPaint);
        if (playMs >= 0) {
            float play = millisecsToPixels(playMs);
            canvas.drawLine(play, 0, play, height, playPaint);
        }
    }
}
