/*
 * Callback that receives the clicked item's view holder and its position.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.interfaces;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
