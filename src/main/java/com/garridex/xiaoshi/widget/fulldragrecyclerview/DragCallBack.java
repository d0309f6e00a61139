/*
 * Acts as the ItemTouchHelper callback over a list it shares with the adapter: onMove reorders
 * that list in place and then tells the adapter, so both must hold the same list object. A drag
 * runs onSelectedChanged, then onChildDraw on each frame to track the delete bar, then clearView,
 * which removes the tile if it was last over the bar. The dragging and overDelete fields carry
 * that state between the calls.
 */
package com.garridex.xiaoshi.widget.fulldragrecyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;

import java.util.Collections;
import java.util.List;

/**
 * Drag handling of the picture grids in the publish forms. A tile dragged (started by the
 * caller with ItemTouchHelper.startDrag) swaps places with the tiles it passes; the last tile,
 * the "add" tile, never moves and is never passed. Dropping a tile on the delete bar at the
 * bottom of the screen (the view R.id.delete, or else the bottom 50dp of the window) removes it
 * from the list: the listener's delete(position) is called first, while the list still holds
 * the tile.
 */
public class DragCallBack extends ItemTouchHelper.Callback {

    public interface DragListener {
        /**
         * True while the dragged tile is over the delete bar.
         */
        void deleteState(boolean delete);

        /**
         * True when a drag starts, false when it ends.
         */
        void dragState(boolean start);

        /**
         * The tile at position is being dropped on the delete bar.
         */
        void delete(int position);
    }

    private final ImageAdapter adapter;
    private final List<ImageInfo> list;
    private DragListener dragListener;
    /**
     * Last delete state sent to the listener; deleteState fires only when this value flips.
     */
    private boolean overDelete;
    /**
     * Set when a drag starts, so clearView acts only after a drag and only once per drag.
     */
    private boolean dragging;

    public DragCallBack(ImageAdapter adapter, List<ImageInfo> list) {
        this.adapter = adapter;
        this.list = list;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The add tile gets no flags, so the helper never drags it.
        if (viewHolder.getAdapterPosition() == list.size() - 1) {
            return makeMovementFlags(0, 0);
        }
        // Grids move in all four directions, lists only up and down; swipe flags stay 0.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Refuses any move to or from the add tile, and any position the adapter no longer knows
        // (negative).
        if (from < 0 || to < 0 || to >= list.size() - 1 || from >= list.size() - 1) {
            return false;
        }
        // Adjacent swaps shift the tiles in between. Moving 0 to 2 swaps 0,1 and then 1,2, so the
        // tile lands at 2 and the others move up to 0 and 1, which matches notifyItemMoved.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Dragging is started by the caller on a long press, not by the helper.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragging = true;
            overDelete = false;
            // The lowered alpha marks the dragged tile; clearView restores it.
            viewHolder.itemView.setAlpha(0.8f);
            if (dragListener != null) {
                dragListener.dragState(true);
                dragListener.deleteState(false);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Only the finger-driven drag is checked, not the settle animation after release, so the
        // state sent last during the drag holds at the drop.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) {
            return;
        }
        boolean over = isOverDeleteBar(recyclerView, viewHolder.itemView, dY);
        if (over != overDelete) {
            overDelete = over;
            if (dragListener != null) {
                dragListener.deleteState(over);
            }
        }
    }

    /**
     * Whether the bottom of the dragged tile, on screen, has reached the top of the delete bar.
     */
    private boolean isOverDeleteBar(RecyclerView recyclerView, View itemView, float dY) {
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        // The tile's bottom within the RecyclerView plus the RecyclerView's screen top gives the
        // tile's screen bottom; dY adds the drag offset.
        float itemBottom = location[1] + itemView.getBottom() + dY;
        View root = recyclerView.getRootView();
        View bar = root.findViewById(R.id.delete);
        float barTop;
        // A zero height means the bar is not laid out or is gone, so the window bottom is used
        // instead.
        if (bar != null && bar.getHeight() > 0) {
            int[] barLocation = new int[2];
            bar.getLocationOnScreen(barLocation);
            barTop = barLocation[1];
        } else {
            int[] rootLocation = new int[2];
            root.getLocationOnScreen(rootLocation);
            // The bar is taken as the strip of d_drag_delete_height pixels at the bottom of the
            // root view.
            barTop = rootLocation[1] + root.getHeight()
                    - recyclerView.getResources().getDimensionPixelSize(R.dimen.d_drag_delete_height);
        }
        return itemBottom >= barTop;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1f);
        if (!dragging) {
            return;
        }
        dragging = false;
        // Read after the moves, so this is the tile's current place, not where the drag began.
        int position = viewHolder.getAdapterPosition();
        if (overDelete && position >= 0 && position < list.size() - 1) {
            if (dragListener != null) {
                dragListener.delete(position);
            }
            list.remove(position);
            adapter.notifyItemRemoved(position);
        }
        // Reset here and reported as false to the listener in both outcomes, so the next drag
        // starts clean.
        overDelete = false;
        if (dragListener != null) {
            dragListener.deleteState(false);
            dragListener.dragState(false);
        }
    }
}
