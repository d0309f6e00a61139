/*
 * Feeds headline rows into an XMarqueeView. onCreateView inflates an item_marquee row, and
 * onBindView sets its title from mDatas, the list given to the constructor. Every row opens
 * CommonSearchActivity with type 1 whatever its position, so a tap opens the headline list rather
 * than the tapped item.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.CommonSearchActivity;
import com.garridex.xiaoshi.model.Rows;
import com.stx.xmarqueeview.XMarqueeView;
import com.stx.xmarqueeview.XMarqueeViewAdapter;

import java.util.List;

/**
 * 发现页高手头条的滚动条：每行一条头条，点击打开头条列表。
 */
public class MarqueeViewAdapter extends XMarqueeViewAdapter<Rows> {
    private Activity activity;

    public MarqueeViewAdapter(List<Rows> datas, Activity activity) {
        super(datas);
        this.activity = activity;
    }

    @Override
    public View onCreateView(XMarqueeView parent) {
        // Inflated without a parent, so the XML root's layout attributes are not turned into
        // layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marquee, null);
    }

    @Override
    public void onBindView(View parent, View view, int position) {
        TextView tv = (TextView) view.findViewById(R.id.tv_marquee);
        tv.setText(mDatas.get(position).getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommonSearchActivity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
            }
        });
    }
}
