/*
 * Binds a list of Status entries into RecyclerView rows showing category, date and content; the
 * holder looks up each text view once when a row is created, and binding only sets text.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Status;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条列表：分类、日期、内容
 */
public class TopLineAdapter extends RecyclerView.Adapter<TopLineAdapter.ViewHolder> {

    /**
     * Replaced by reference in setAces; a null list shows no rows.
     */
    List<Status> aces = new ArrayList<>();
    Activity context;

    public TopLineAdapter(Activity context) {
        this.context = context;
    }

    /** 列表按引用保存，换了内容后由调用方通知刷新 */
    public void setAces(List<Status> aces) {
        this.aces = aces;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against viewGroup without attaching, so the row keeps its layout parameters.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_top_line, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        Status status = aces.get(i);
        holder.tv_category.setText(status.getCategory());
        holder.tv_content.setText(status.getContent());
        // The time arrives as a string; only a non-empty, all-digit value is parsed and formatted
        // by TimeUtil.convertShortTime. Anything else, such as null, empty or "12:30", sets an
        // empty date, so a recycled row never keeps an old one.
        String time = status.getCreateTime();
        holder.tv_date.setText(!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)
                ? TimeUtil.convertShortTime(Long.parseLong(time)) : "");
    }

    @Override
    public int getItemCount() {
        return aces == null ? 0 : aces.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category;
        TextView tv_date;
        TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_category = (TextView) itemView.findViewById(R.id.tv_category);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
