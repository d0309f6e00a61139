/*
 * Shows a grid with one name per cell from a list of DataList entries; setChannelList swaps the
 * list in and redraws at once, and each cell reuses its view and only resets the text.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.DataList;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的专业特长：每格一个名称
 */
public class OtherAdapter2 extends BaseAdapter {
    Activity context;
    List<DataList> channelList = new ArrayList<>();

    public OtherAdapter2(Activity context) {
        this.context = context;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show on the next redraw; null
     * gives an empty grid.
     */
    public void setChannelList(List<DataList> channelList) {
        this.channelList = channelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public DataList getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout's own size
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_other2, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getName());
        return convertView;
    }
}
