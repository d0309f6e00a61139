/*
 * Shows text entries (DataList items) in a RecyclerView. Each row has the id-prefixed title, a
 * relative time from Utils.DiffTime and the biography in an AlignTextView. Rows have no click
 * handling, and setAces replaces the list without notifying the view.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

public class TrainUpdateTextAdapter extends RecyclerView.Adapter<TrainUpdateTextAdapter.ViewHolder> {

    Activity context;

    List<DataList> aces = new ArrayList<>();

    public TrainUpdateTextAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_train_update_text_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null entry leaves the recycled holder's previous text in place.
        final DataList dataList = aces.get(position);

        if (dataList != null) {
            // An id of 5 and title "Intro" display as "5 | Intro".
            holder.tv_title.setText(dataList.getId() + " | " + dataList.getTitle()); //课程标题
            holder.tv_hour.setText(Utils.DiffTime(dataList.getCreateTime()));
            holder.tv_content.setText(dataList.getBiography());
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    /**
     * Holds the three text views looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView         tv_title;
        public TextView         tv_hour;
        public AlignTextView    tv_content;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_hour = (TextView) rootView.findViewById(R.id.tv_hour);
            this.tv_content = (AlignTextView) rootView.findViewById(R.id.tv_content);
        }
    }

    public List<DataList> getAces() {
        return aces;
    }

    public void setAces(List<DataList> aces) {
        this.aces = aces;
    }
}
