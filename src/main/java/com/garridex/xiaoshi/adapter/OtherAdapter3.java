/*
 * Shows a grid of names in which the cell at mPosition is drawn as chosen: selected state, master
 * text colour and a solid background, while every other cell gets grey text and an outline.
 * setChannelList redraws at once, but setmPosition only stores the index.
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
 * 资产发布的资产类别：每格一个名称，选中的一格高亮
 */
public class OtherAdapter3 extends BaseAdapter {
    Activity context;
    List<DataList> channelList = new ArrayList<>();
    /**
     * Index of the highlighted cell; it starts at 0, so the first cell is chosen until set, and an
     * index outside the list highlights none.
     */
    int mPosition;

    public OtherAdapter3(Activity context) {
        this.context = context;
    }

    public void setChannelList(List<DataList> channelList) {
        this.channelList = channelList;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; call notifyDataSetChanged after it so the new choice shows.
     */
    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_other3, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(getItem(position).getName());
        // Every style is set in both branches because a recycled view keeps the look of the cell
        // it showed before.
        boolean chosen = position == mPosition;
        name.setSelected(chosen);
        name.setTextColor(context.getResources().getColor(chosen ? R.color.mastercolor : R.color.common_666666));
        name.setBackgroundResource(chosen ? R.drawable.bg_master_solid : R.drawable.bg_gray_strok);
        return convertView;
    }
}
