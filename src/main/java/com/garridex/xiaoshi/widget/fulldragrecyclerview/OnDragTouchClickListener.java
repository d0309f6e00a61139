/*
 * Feeds every touch the RecyclerView offers to one gesture detector and never claims the stream,
 * so scrolling and drag helpers still get their events. A tap or long press is mapped to the
 * holder under the finger before the abstract callbacks run.
 */
package com.garridex.xiaoshi.widget.fulldragrecyclerview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into onItemClick and onItemLongClick
 * with the item's holder. Touches outside any item are ignored.
 */
public abstract class OnDragTouchClickListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnDragTouchClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderAt(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // True tells the detector the tap was handled, even when it fell between items.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderAt(e);
                if (vh != null) {
                    onItemLongClick(vh);
                }
            }
        });
    }

    private RecyclerView.ViewHolder holderAt(MotionEvent e) {
        // Finds the child by its drawn bounds at the touch point; returns null between items or in
        // padding.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
        // Holders without an adapter position, such as ones being removed, are skipped.
        return vh != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION ? vh : null;
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // False lets the RecyclerView keep handling the event; the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
