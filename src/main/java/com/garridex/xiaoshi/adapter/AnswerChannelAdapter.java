/*
 * Binds question rows, with title and content, into item_answer_channel cards for a RecyclerView
 * and passes taps to an optional listener as a position. setRowsList replaces the list reference
 * as a whole, turning null into an empty list so getItemCount never meets null. Redrawing after a
 * swap is up to the caller.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Rows;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页问答频道：横向的问题卡片，点击报告位置。
 */
public class AnswerChannelAdapter extends RecyclerView.Adapter<AnswerChannelAdapter.Holder> {
    private Activity activity;
    private List<Rows> rowsList = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public AnswerChannelAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRowsList(List<Rows> rowsList) {
        this.rowsList = rowsList == null ? new ArrayList<Rows>() : rowsList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_answer_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Rows rows = rowsList.get(position);
        holder.tv_title.setText(rows.getTitle());
        holder.tv_content.setText(rows.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time with getAdapterPosition, not taken from the
                // bound position, so it stays correct after items move. It can be NO_POSITION (-1)
                // while a layout change is pending.
                if (listener != null) listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rowsList.size();
    }

    /**
     * Looks up the two text views once per inflated card, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_content;

        Holder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
