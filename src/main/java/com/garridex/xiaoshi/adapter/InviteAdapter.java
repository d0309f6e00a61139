/*
 * BaseAdapter listing requirements with title, full creation time and reward amount. A pair of
 * images shows the selected or unselected state, driven by each item's checked flag. The caller
 * supplies the list with setRequirements, and a change to an item's flag shows once getView runs
 * for that row again.
 */
package com.garridex.xiaoshi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter{

    List<Requirement> requirements = new ArrayList<>();

    @Override
    public int getCount() {
        // Returns 0 when the list is null or empty.
        return requirements != null && requirements.size() > 0 ?requirements.size():0;
    }

    @Override
    public Object getItem(int position) {
        return requirements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_invite_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Requirement requirement = (Requirement) getItem(position);
        if (requirement != null) {
            viewHolder.tv_title.setText(requirement.title);
            viewHolder.tv_date.setText(TimeUtil.convertAllTime(Long.valueOf(requirement.createTime)));
            // A fixed label is put in front of the reward value.
            viewHolder.tv_price.setText("酬金¥：" + requirement.rewardsValue);
            // Both branches set both images, so a recycled row never keeps the previous item's
            // state. The selected case uses INVISIBLE, which keeps the normal image's space; the
            // unselected case uses GONE, which removes the pressed image's space.
            if (requirement.getChecked()) {
                viewHolder.tv_select_press.setVisibility(View.VISIBLE);
                viewHolder.tv_select.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_select.setVisibility(View.VISIBLE);
                viewHolder.tv_select_press.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged.
     */
    public void setRequirements(List<Requirement> requirements){
        this.requirements = requirements;
    }

    public static class ViewHolder{
        public View rootView;
        public TextView tv_title;
        public TextView tv_date;
        public TextView tv_price;
        public ImageView tv_select;
        public ImageView tv_select_press;
        public RelativeLayout rl_invite;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
            this.tv_price = (TextView) rootView.findViewById(R.id.tv_price);
            this.tv_select = (ImageView) rootView.findViewById(R.id.tv_select);
            this.tv_select_press = (ImageView) rootView.findViewById(R.id.tv_select_press);
            this.rl_invite = (RelativeLayout) rootView.findViewById(R.id.rl_invite);
        }
    }
}
