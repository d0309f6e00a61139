/*
 * Lists notes (Status entries) as rows showing a short-form date and the note text, and reports
 * long presses to one registered listener. The adapter registers itself as the long-click listener
 * of every row. Each row's view id is overwritten with its position at bind time, so onLongClick
 * can map the pressed view back to a position. The list is supplied through setAces.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Status;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.view.ImaginaryLineView;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> implements View.OnLongClickListener {

    List<Status> aces = new ArrayList<>();
    Activity context;

    public MyOnLongClickListener myOnLongClickListener;


    public NoteAdapter(Activity context) {
        this.context = context;
    }

    String id;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_chuangyebiji_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        v.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        Status ace = aces.get(i);
        if (ace != null) {
            // The creation time is converted with Long.valueOf before TimeUtil.convertShortTime
            // formats it.
            viewHolder.tv_date.setText(TimeUtil.convertShortTime(Long.valueOf(ace.getCreateTime())));
            viewHolder.tv_content.setText(ace.getContent());
            // Rebinding a recycled row overwrites the id again, keeping it equal to the position
            // it is now bound to.
            viewHolder.itemView.setId(i);
            // The text's height is only known after layout, so the line height is set in a posted
            // task. With content measured at 120 px, the line gets a minimum height of 200 px.
            viewHolder.tv_content.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.v_line.setMinimumHeight((viewHolder.tv_content.getMeasuredHeight() + 80));

                }
            });


        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_date;
        public ImaginaryLineView v_line;
        public LinearLayout ll_left;
        public TextView tv_title;
        public TextView tv_content;
        public SimpleDraweeView sv_head;
        public LinearLayout ll_content;


        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.ll_left = (LinearLayout) rootView.findViewById(R.id.ll_left);
            this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.sv_head = (SimpleDraweeView) rootView.findViewById(R.id.sv_head);
            this.v_line = (ImaginaryLineView) rootView.findViewById(R.id.v_line);
            this.ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

        }

    }

    @Override
    public boolean onLongClick(View view) {

        if (myOnLongClickListener != null) {
            //注意这里使用getId方法获取position
            myOnLongClickListener.OnItemLongClickListener(view, view.getId());
        }

        // Returning true consumes the long press even when no listener is set.
        return true;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller must request the
     * refresh.
     */
    public void setAces(List<Status> aces) {
        this.aces = aces;
    }

    /**
     * 监听
     */
    public interface MyOnLongClickListener {
        void OnItemLongClickListener(View view, int postion);
    }

    public void setOnLongClickListener(MyOnLongClickListener onLongClickListener) {
        this.myOnLongClickListener = onLongClickListener;
    }
}
