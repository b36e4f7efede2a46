package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Detects taps on RecyclerView rows and reports the adapter position. It always returns false from
 * interception, so scrolling and child touch handling still work.
 */
public final class RecyclerItemClickListener implements RecyclerView.m_2 {
    private GestureDetector gestureDetector;
    OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks a single tap as confirmed, which is the condition checked
                // in the interception method.
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent e) {
                View childView = recyclerView.a(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    // A long press only looks up the position and discards it, so long presses
                    // never reach the listener.
                    RecyclerView.d(childView);
                }
            }
        });
    }

    @Override
    public final boolean a(RecyclerView view, MotionEvent e) {
        View childView = view.a(e.getX(), e.getY());
        // Every event is sent to the detector, and the listener fires only when the detector
        // reports a single tap-up over a child view.
        if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            this.listener.onItemClick(RecyclerView.d(childView));
        }
        return false;
    }

    @Override
    public final void a(MotionEvent motionEvent) {
    }

    @Override
    public final void a(boolean b) {
    }
}
