/*
 * Callback that receives the view holder whose item starts dragging.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.interfaces;

import android.support.v7.widget.RecyclerView;

public interface DragItemStartListener {
    void onDragStart(RecyclerView.ViewHolder holder);

}
