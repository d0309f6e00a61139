/*
 * Shows one text line per FrontMoney item. When the item has a highlight word, KeywordUtil builds
 * text that colours it orange; otherwise the text is set plainly. Rows are recycled through a
 * ViewHolder kept as the row's tag.
 */
package com.garridex.xiaoshi.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.FrontMoney;
import com.garridex.xiaoshi.utils.KeywordUtil;

public class FrontMoneyAdapter extends CommonAdapter{

    /**
     * Overwritten on every bind, so these two fields only hold the values of the item bound last.
     */
    private String words;
    private String highlightWord;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_font_money_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem comes from CommonAdapter; its items must be FrontMoney objects, or this cast
        // throws.
        FrontMoney frontMoney = (FrontMoney) getItem(position);
        if (frontMoney != null) {
            words = frontMoney.getWords();
            highlightWord = frontMoney.getHighlightWord();

            // A null or empty highlight word falls back to plain text, with no colouring.
            if (!TextUtils.isEmpty(highlightWord)) {
                viewHolder.tv_dingjin.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#ff9d03"), words, highlightWord));
            } else {
                viewHolder.tv_dingjin.setText(words);
            }
        }
        return convertView;
    }


    public static class ViewHolder{
        public View rootView;
        public TextView tv_dingjin;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_dingjin = (TextView) rootView.findViewById(R.id.tv_dingjin);
        }

    }

}
