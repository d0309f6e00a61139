/*
 * Callback for list edits: moving an item between positions (which returns a boolean), removing
 * one, or inserting TextInfo at a position.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.interfaces;

import com.garridex.xiaoshi.widget.dragrecyclerview.TextInfo;

public interface OnItemChangeListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemRemoved(int position);

    void onItemInsert(int position, TextInfo info);
}
