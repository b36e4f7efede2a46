/*
 * Every touch event on the RecyclerView passes through onInterceptTouchEvent into one
 * GestureDetector. A tap is reported there, on the event for which the detector returns true. A
 * long press is reported from the detector callback, using the RecyclerView captured by the
 * constructor. Both look up the row under the event's coordinates and pass its adapter position.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Detects taps and long presses on RecyclerView rows and reports the adapter position. It always
 * returns false from interception, so scrolling and child touch handling still work.
 */
public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(int position);

        public void onItemLongClick(int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector return true on the up event of a tap, which is
                // what triggers onItemClick.
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a row not
                    // bound to the adapter, such as one being removed.
                    RecyclerItemClickListener.this.listener.onItemLongClick(recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            this.listener.onItemClick(view.getChildAdapterPosition(childView));
        }
        return false;
    }

    /**
     * Left empty because RecyclerView sends events here only after interception returned true,
     * which never happens.
     */
    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
