/*
 * RecyclerView adapter for education entries. Each row holds three alternative layouts, and the
 * one picked by type is made visible. A row shows its start and end months, school, major, degree
 * and name. Long-presses go to the adapter itself, which reads the row's view id, set to its
 * position at bind, and passes it to MyOnLongClickListener. After layout, a posted task sets a
 * dashed line's minimum height to the row height minus 40 pixels. The caller sets type, list and
 * listeners before the rows are bound.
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

public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.ViewHolder> implements View.OnLongClickListener{

    Activity context;
    List<DataList> aces = new ArrayList<>();
    OnItemClickListener mOnItemClickListener;
    public MyOnLongClickListener myOnLongClickListener;
    /**
     * Values 1, 2 and 3 make rl_root1, ll_root2 or ll_root3 visible; any other value makes none of
     * them visible in this code.
     */
    int type = 1;

    public EducationAdapter(Activity context){
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_education_list,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // Registered once per created view. The adapter handles every row's long-press and reads
        // the position from the view id.
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DataList dataList = aces.get(position);
        if (dataList != null){
            // Stores the position in the view id for onLongClick to read; each rebind overwrites
            // it with the new position.
            holder.itemView.setId(position);
            // Start and end times are turned into Longs, formatted by TimeUtil and joined as
            // "start - end".
            holder.tv_date.setText(TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getStartTime())) + " - " +
                    TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getEndTime())));
            holder.tv_college.setText(dataList.getSchool());
            holder.tv_major.setText(dataList.getMajor());
            holder.tv_degree.setText(dataList.getEducation());

            holder.tv_college2.setText(dataList.getSchool());
            holder.tv_degree2.setText(dataList.getEducation());
            holder.tv_time2.setText(TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getStartTime())) + " - " +
                    TimeUtil.convertYYYYMMTime2(Long.valueOf(dataList.getEndTime())));

            holder.tv_degree3.setText(dataList.getName());

            // Hides the divider on the last row only. For example, with 3 items it is hidden at
            // position 2.
            if (aces.size()-1 == position){
                holder.view2.setVisibility(View.GONE);
            } else {
                holder.view2.setVisibility(View.VISIBLE);
            }
        }
        // Only the chosen layout is set visible. The other two keep the visibility the layout file
        // gives them.
        if (type == 1) {
            holder.rl_root1.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            holder.ll_root2.setVisibility(View.VISIBLE);
        }else if (type == 3){
            holder.ll_root3.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });

        // Posted so it runs after the row is laid out; the measured height may be 0 before that.
        // For example, a row measured at 200 px gives the line a minimum height of 160.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int height = holder.itemView.getMeasuredHeight() -40;
                holder.v_line2.setMinimumHeight(height);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null or empty.
        return aces != null && aces.size() > 0 ?aces.size():0;
    }

    @Override
    public boolean onLongClick(View view) {
        if (myOnLongClickListener != null ){
            myOnLongClickListener.OnItemLongClickListener(view, view.getId());
        }
        // Returns true to consume the long-press, so it does not also fire as an ordinary click.
        return true;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public ImaginaryLineView2 v_line2;
        public TextView tv_date;
        public TextView tv_college;
        public TextView tv_major;
        public TextView tv_degree;
        public RelativeLayout rl_root1;
        public TextView tv_college2;
        public TextView tv_degree2;
        public TextView tv_degree3;
        public TextView tv_time2;
        public LinearLayout ll_root2;
         public LinearLayout ll_root3;
        public View view2;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.v_line2 = (ImaginaryLineView2) rootView.findViewById(R.id.v_line2);
            this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
            this.tv_college = (TextView) rootView.findViewById(R.id.tv_college);
            this.tv_major = (TextView) rootView.findViewById(R.id.tv_major);
            this.tv_degree = (TextView) rootView.findViewById(R.id.tv_degree);
            this.rl_root1 = (RelativeLayout) rootView.findViewById(R.id.rl_root1);

            this.tv_college2 = (TextView) rootView.findViewById(R.id.tv_college2);
            this.tv_degree2 = (TextView) rootView.findViewById(R.id.tv_degree2);
            this.tv_degree3 = (TextView) rootView.findViewById(R.id.tv_degree3);
            this.tv_time2 = (TextView) rootView.findViewById(R.id.tv_time2);
            this.ll_root2 = (LinearLayout) rootView.findViewById(R.id.ll_root2);

            this.ll_root3 = (LinearLayout) rootView.findViewById(R.id.ll_root3);

            this.view2 = rootView.findViewById(R.id.view2);
        }
    }

    /**
     * Read at bind time, so rows already bound change only after they are rebound.
     */
    public void setType(int type){
        this.type = type;
    }

    /**
     * Only replaces the reference; the caller must notify the RecyclerView afterwards.
     */
    public void setAces(List<DataList> aces){
        this.aces = aces;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }

    /**
     * Receives the pressed view and the position taken from its id.
     */
    public interface MyOnLongClickListener {
        void OnItemLongClickListener(View v, int postion);
    }

    public void setOnLongClickListener(MyOnLongClickListener myOnLongClickListener) {

        this.myOnLongClickListener = myOnLongClickListener;
    }
}
