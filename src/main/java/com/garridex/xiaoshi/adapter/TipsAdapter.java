/*
 * Renders each String item in item_font_tips_list, coloring the fixed phrase checked below with
 * #4a83c4 through KeywordUtil.matcherSearchTitle. Rows are reused through a ViewHolder stored as
 * the view's tag.
 */
package com.garridex.xiaoshi.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.KeywordUtil;

/**
 * 订金说明
 */
public class TipsAdapter extends CommonAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_font_tips_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items come from CommonAdapter's getItem and are cast to String. A null item leaves the
        // reused row's text as it was.
        String Tips = (String) getItem(position);
        if (Tips != null) {
            // Non-empty text goes through the highlighter; empty text is set as it is.
            if (!TextUtils.isEmpty(Tips)) {
                viewHolder.tv_dingjin.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#4a83c4"), Tips, "查看退款规则"));

                if(Tips.contains("查看退款规则")){
                    viewHolder.tv_dingjin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            } else {

                viewHolder.tv_dingjin.setText(Tips);
            }
        }


        return convertView;

    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_dingjin;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_dingjin = (TextView) rootView.findViewById(R.id.tv_dingjin);

        }
    }
}
