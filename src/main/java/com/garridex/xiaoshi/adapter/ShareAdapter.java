/*
 * Serves a fixed grid of five share targets from two parallel arrays of resource ids, with the
 * icon and the label of one target at the same index.
 */
package com.garridex.xiaoshi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * 分享面板的平台格子。顺序就是分享对话框按位置选的平台：微信、朋友圈、微博、QQ、QQ空间
 */
public class ShareAdapter extends BaseAdapter {

    /**
     * Must keep the same length and order as NAMES; getCount uses NAMES, so a shorter ICONS would
     * throw in getView.
     */
    private static final int[] ICONS = {R.mipmap.o_share_wechat, R.mipmap.o_share_moments,
            R.mipmap.o_share_weibo, R.mipmap.o_share_qq, R.mipmap.o_share_qzone};
    private static final int[] NAMES = {R.string.o_share_wechat, R.string.o_share_moments,
            R.string.o_share_weibo, R.string.o_share_qq, R.string.o_share_qzone};

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id as an Integer, not the label text.
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(NAMES[position]);
        return convertView;
    }
}
