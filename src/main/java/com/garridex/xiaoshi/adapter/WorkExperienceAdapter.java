/*
 * Shows a list of work-experience records in a RecyclerView using one of three layouts held in
 * each item view. Callers supply data with setAces and pick a layout with setType.
 * onBindViewHolder fills the date range, position, company and details into the views of every
 * layout group, then makes one group visible according to type. Taps and long presses go to
 * optional listeners, and both report the item's position.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.view.ImaginaryLineView2;

import java.util.ArrayList;
import java.util.List;

public class WorkExperienceAdapter extends RecyclerView.Adapter<WorkExperienceAdapter.ViewHolder> implements View.OnLongClickListener{

    /**
     * Starts empty and is replaced by setAces. getItemCount treats null as zero, but
     * onBindViewHolder reads the list directly.
     */
    List<DataList> aces =new ArrayList<>();
    public MyOnLongClickListener myOnLongClickListener;
    Activity context;
    /**
     * 1 shows rl_root1, 2 shows ll_root3 and 3 shows rl_root2. Other values make no group visible
     * here.
     */
    int type=1;
    OnItemClickListener mOnItemClickListener;

    public WorkExperienceAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_workexperience_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The adapter itself handles long presses for every item view. onLongClick depends on the
        // view id that onBindViewHolder assigns.
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DataList dataList = aces.get(position);
        if (dataList!=null){
            // The view id stores the position so that onLongClick can report it. For example, the
            // third item gets id 2.
            holder.itemView.setId(position);
            // Start and end times are numeric strings parsed with Long.valueOf, so a non-numeric
            // value throws NumberFormatException. The same range is written to three different
            // views.
            holder.tv_date.setText(TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getStartTime()))+" - "+TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getEndTime())));
            holder.tv_position.setText(dataList.getPosition());
            holder.tv_company.setText(dataList.getCorporateName());
            holder.tv_content.setText(dataList.getJobDetails());

            holder.tv_date2.setText(TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getStartTime()))+" - "+TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getEndTime())));
            holder.tv_position2.setText(dataList.getPosition());
            holder.tv_company2.setText(dataList.getCorporateName());
            holder.tv_content2.setText(dataList.getJobDetails());

            holder.tv_position3.setText(dataList.getPosition());
            holder.tv_company3.setText(dataList.getCorporateName());
            holder.tv_time2.setText(TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getStartTime()))+" - "+TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getEndTime())));
            // The divider is hidden only on the last row. With four items, only position 3 hides
            // view3.
            if (aces.size()-1==position){
                holder.view3.setVisibility(View.GONE);
            }else {
                holder.view3.setVisibility(View.VISIBLE);
            }
        }
        if (type==1){
            holder.rl_root1.setVisibility(View.VISIBLE);
        }else if (type==2){
            holder.ll_root3.setVisibility(View.VISIBLE);
        }else if (type==3){
            holder.rl_root2.setVisibility(View.VISIBLE);
        }
        // A new listener is created on each bind and captures the position at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position);
                }
            }
        });


        // post defers this until after layout, when the measured height is known. Each line's
        // minimum height is the item height minus 40, so an item 200 pixels tall gives 160.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                holder.v_line.setMinimumHeight(holder.itemView.getMeasuredHeight()-40);
                holder.v_line2.setMinimumHeight(holder.itemView.getMeasuredHeight()-40);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    @Override
    public boolean onLongClick(View v) {

        if (myOnLongClickListener != null) {
            myOnLongClickListener.OnItemLongClickListener(v, v.getId());
        }
        // Returning true consumes the long press, so the item's click listener is not triggered
        // afterwards.
        return true;
    }

    /**
     * Holds the views of all three layout groups, since every item inflates the same layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ImaginaryLineView2 v_line;
        public TextView tv_date;
        public TextView tv_time;
        public TextView tv_position;
        public TextView tv_company;
        public TextView tv_content;
        public RelativeLayout rl_root1;
        public ImaginaryLineView2 v_line2;
        public TextView tv_position2;
        public TextView tv_position3;
        public TextView tv_company2;
        public TextView tv_company3;
        public TextView tv_date2;
        public TextView tv_content2;
        public RelativeLayout rl_root2;
        public TextView tv_time2;

        public LinearLayout ll_root3;
        public View view3;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            this.v_line =  rootView.findViewById(R.id.v_line);
            this.tv_date =  rootView.findViewById(R.id.tv_date);
            this.tv_time =  rootView.findViewById(R.id.tv_time);
            this.tv_time2 =  rootView.findViewById(R.id.tv_time2);
            this.tv_position =  rootView.findViewById(R.id.tv_position);
            this.tv_company =  rootView.findViewById(R.id.tv_company);
            this.tv_content =  rootView.findViewById(R.id.tv_content);
            this.rl_root1 =  rootView.findViewById(R.id.rl_root1);


            this.v_line2 =  rootView.findViewById(R.id.v_line2);
            this.tv_position2 =  rootView.findViewById(R.id.tv_position2);
            this.tv_position3 =  rootView.findViewById(R.id.tv_position3);
            this.tv_company2 =  rootView.findViewById(R.id.tv_company2);
            this.tv_company3 =  rootView.findViewById(R.id.tv_company3);
            this.tv_date2 =  rootView.findViewById(R.id.tv_date2);
            this.tv_content2 =  rootView.findViewById(R.id.tv_content2);
            this.rl_root2 =  rootView.findViewById(R.id.rl_root2);

            this.ll_root3 =  rootView.findViewById(R.id.ll_root3);
            this.view3 =  rootView.findViewById(R.id.view3);
        }
    }
    //长按点击事件处理的接口
    public interface MyOnLongClickListener {
        /**
         * uuid receives the item view's id, which equals the position at its last bind.
         */
        public void OnItemLongClickListener(View view, int uuid);
    }

    /**
     * This does not notify the RecyclerView, so the caller must call notifyDataSetChanged or a
     * similar method.
     */
    public void setAces(List<DataList> aces) {
        this.aces = aces;
    }

    /**
     * type is read during binding, so a change only affects rows bound afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        /**
         * Receives the position captured when the row was bound.
         */
        void onClick(int poston);
    }

    public void setOnLongClickListener(MyOnLongClickListener listener) {
        this.myOnLongClickListener = listener;
    }


}
