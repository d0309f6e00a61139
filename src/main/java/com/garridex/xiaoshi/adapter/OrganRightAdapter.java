/*
 * Backs a list of category names for the right-hand pane: the caller hands over a list of DataList
 * entries, and each row shows one entry's name.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.DataList;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类搜索右侧：所选大类下的小类网格
 */
public class OrganRightAdapter extends BaseAdapter {

    List<DataList> dataLists = new ArrayList<>();
    Activity context;

    public OrganRightAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the reference without redrawing, so the caller must call notifyDataSetChanged
     * afterwards; a null list makes getCount report 0.
     */
    public void setDataLists(List<DataList> dataLists) {
        this.dataLists = dataLists;
    }

    @Override
    public int getCount() {
        return dataLists != null ? dataLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; rows are reused through convertView, so each call only
            // resets the name text.
            convertView = View.inflate(parent.getContext(), R.layout.item_organ_right_list, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(dataLists.get(position).getName());
        return convertView;
    }
}
