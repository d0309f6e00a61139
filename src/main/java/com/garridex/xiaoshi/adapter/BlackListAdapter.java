/*
 * Fills a ListView with blacklisted users, one item_blacklist row each with the head thumbnail and
 * user name. Rows are recycled through convertView, and a ViewHolder stored as the view tag means
 * the view lookups happen only when a row is first inflated. setList only replaces the reference,
 * and getCount treats a null list as empty.
 */
package com.garridex.xiaoshi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Blacklist;
import com.garridex.xiaoshi.net.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表：每行一个被屏蔽用户的头像和昵称。
 */
public class BlackListAdapter extends BaseAdapter {

    private List<Blacklist> list = new ArrayList<>();

    public void setList(List<Blacklist> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Blacklist getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent but not attached, so the row gets the ListView's layout
            // params while the ListView adds it itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
            holder = new ViewHolder();
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Blacklist item = list.get(position);
        holder.head.setImageURI(HttpManager.getthumurl(item.getHeadPortrait()));
        holder.name.setText(item.getUserName());
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView head;
        TextView name;
    }
}
