/*
 * Row callbacks for delete, tap and long-press, each given the row's position.
 */
package com.garridex.xiaoshi.adapter;

public interface ItemListener {
    /**
     * Notify when delete item.
     */
    void onItemDeleteClick(int position);
    void onItemClick(int position);
    void onItemLongClick(int position);
}
