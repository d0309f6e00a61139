/*
 * RecyclerView adapter listing question rows with title, display time, content and the first media
 * item's thumbnail. The caller supplies the rows with setRowsList and the tap callback with
 * setOnItemClickListener. setRowsList does not notify the RecyclerView, so the caller must do that
 * after swapping lists. A tap on a row reports the position it was bound with.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.util.List;

public class AnswerQuestionsAdapter extends RecyclerView.Adapter<AnswerQuestionsAdapter.ViewHolder>{

    Activity context;
    List<Rows> rowsList;
    OnItemClickListener mOnItemClickListener;

    public AnswerQuestionsAdapter(Activity context){
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_answer_questions_list,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Rows rows = rowsList.get(position);
        if (rows != null){
            holder.tv_title.setText(rows.getTitle());
            holder.tv_time.setText(TimeUtil.getTimeShowString(rows.getCreateDate(),false));
            holder.tv_content.setText(rows.getContent());
            // The image shows only when the row has at least one media item. It is hidden with
            // GONE otherwise, so a recycled holder does not keep a previous row's picture.
            if (rows.getMedia() != null && rows.getMedia().size() > 0){
                holder.sdv_photo.setVisibility(View.VISIBLE);
                holder.sdv_photo.setImageURI(HttpManager.getthumurl(rows.getMedia().get(0).url));
            } else {
                holder.sdv_photo.setVisibility(View.GONE);
            }
        }
        // Content that is null or empty is hidden with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(rows.getContent())){
            holder.tv_content.setVisibility(View.VISIBLE);
        } else {
            holder.tv_content.setVisibility(View.GONE);
        }

        // The listener captures the position passed to this bind, and a new one is set on every
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so the view shows nothing until rows are set.
        return rowsList!= null && rowsList.size()>0?rowsList.size():0;
    }

    public List<Rows> getRowsList() {
        return rowsList;
    }

    /**
     * Only stores the reference; nothing here refreshes the list.
     */
    public void setRowsList(List<Rows> rowsList) {
        this.rowsList = rowsList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public SimpleDraweeView sdv_photo;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_content;

        public ViewHolder(View rootView) {
            super(rootView);
            this.sdv_photo = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Implemented by the caller to learn which row was tapped.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }
}
