/*
 * Abstract RecyclerView view holder that declares five callbacks for drag and long-press mode
 * changes. The subclasses in this document react to the mode changes by showing or hiding a delete
 * icon.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder which extends ViewHolder
 */
public abstract class BaseDragViewHolder extends RecyclerView.ViewHolder {
    public BaseDragViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onDrag();

    public abstract void onLongPressMode();

    public abstract void onNormalMode();

    public abstract void onDragFinished();

    public abstract void setkeep();
}
