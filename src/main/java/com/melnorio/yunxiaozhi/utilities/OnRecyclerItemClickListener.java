/*
 * Lets a RecyclerView report taps and long presses per item without click listeners on each item
 * view. Every touch event goes through a GestureDetectorCompat. On a single tap-up or a long press
 * it finds the child view under the touch point and calls the matching abstract method with that
 * child's ViewHolder. Intercept never claims the event, so scrolling and the children's own touch
 * handling go on unchanged.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView into calls with the ViewHolder of the child under
 * the touch. Touches outside every child call nothing.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * One detector per listener, bound to this RecyclerView's context in the constructor.
     */
    private GestureDetectorCompat mGestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemClick(recyclerView.getChildViewHolder(child));
                }
                // Returning true marks the tap as consumed by the detector. It does not affect the
                // RecyclerView, because intercept still returns false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires while the finger is still down, once the long-press timeout has passed
                // without movement.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemLOngClick(recyclerView.getChildViewHolder(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Feeding the detector here is what lets it see the gestures, since the listener only
        // observes and never steals the stream.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    /**
     * Requests to stop intercepting are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    public abstract void onItemLOngClick(RecyclerView.ViewHolder holder);
}
