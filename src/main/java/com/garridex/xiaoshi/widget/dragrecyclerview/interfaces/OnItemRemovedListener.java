/*
 * Callback that reports a removed item's position together with its TextInfo.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.interfaces;

import com.garridex.xiaoshi.widget.dragrecyclerview.TextInfo;

public interface OnItemRemovedListener {
    void onItemRemoved(int position, TextInfo textInfo);
}
