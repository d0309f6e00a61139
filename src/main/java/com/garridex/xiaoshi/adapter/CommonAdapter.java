/*
 * Holds the rows for a ListView and answers count, item and id from them, with the position used
 * as the item id.
 */
package com.garridex.xiaoshi.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of any items; subclasses only build the row in getView and cast
 * getItem to their own type.
 */
public abstract class CommonAdapter extends BaseAdapter {
    private List list = new ArrayList();

    /**
     * Shows the given list (kept, not copied); null shows nothing.
     */
    public void setList(List list) {
        this.list = list == null ? new ArrayList() : list;
        notifyDataSetChanged();
    }

    public List getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public Object getItem(int position) {
        // Checks both ends. For example, position -1 or position size returns null rather than
        // throwing.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
