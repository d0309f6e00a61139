/*
 * Renders red-package rows for a list whose item storage and getItem come from CommonAdapter. Each
 * row shows the package's value, title, phone, creation day and expiry day, plus a check mark when
 * the package is checked.
 */
package com.garridex.xiaoshi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.RedPackage;

/**
 * Each item returned by getItem is cast to RedPackage, so any other item type in the adapter's
 * data throws ClassCastException in getView.
 */
public class RedPackageAdapter extends CommonAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag when a row is first inflated, and it is reused
        // for recycled rows.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_redpackage_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RedPackage redPackage = (RedPackage) getItem(position);
        if (redPackage != null) {
            // Appending an empty string turns the value into text, so it never reaches a setText
            // overload that would read an int as a string resource id.
            viewHolder.tv_money.setText(redPackage.getValue()+"");
            viewHolder.tv_title.setText(redPackage.getTitle());
            viewHolder.tv_phone.setText(redPackage.getPhone());
            viewHolder.tv_time.setText(redPackage.getCreateDay());
            viewHolder.tv_indate.setText(redPackage.getExpiredDay());
            // Both branches set the visibility because rows are recycled. INVISIBLE keeps the
            // icon's space, so the row layout does not shift between checked and unchecked items.
            if(redPackage.getChecked()){
                viewHolder.iv_select.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iv_select.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_indate;
        public TextView tv_money;
        public TextView tv_phone;
        public TextView tv_time;
        public TextView tv_title;
        public ImageView iv_select;
        public LinearLayout ll_root;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_indate = (TextView) rootView.findViewById(R.id.tv_indate);
            this.tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
            this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
            this.iv_select = (ImageView) rootView.findViewById(R.id.iv_select);
            this.ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        }

    }
}
