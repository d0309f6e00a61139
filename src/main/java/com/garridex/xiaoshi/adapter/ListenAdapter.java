/*
 * Shows a list of Ace entries in a RecyclerView, one row per entry inflated from item_listen_list,
 * and opens ListenDetailsActivity when a row is tapped. The owner supplies the list with setAces
 * and the isPay flag with setIsPay. Both are read again each time a row is bound, so changes
 * appear only after the RecyclerView rebinds its rows. Every tap reuses one shared Intent and
 * sends the tapped entry's course id and id as the courseId and chapterId extras.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.ListenDetailsActivity;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ListenAdapter extends RecyclerView.Adapter<ListenAdapter.ViewHolder> {

    List<Ace> aces = new ArrayList<>();
    /**
     * Serves both as the inflater context for rows and as the caller of startActivity.
     */
    Activity context;
    /**
     * Created once and reused by every row's click handler. Each tap sets the target class again
     * and overwrites the same two extras before starting the activity.
     */
    Intent intent = new Intent();
    /**
     * Zero shows the tv_shiting label on every row and any other value hides it. It stays at its
     * default of zero until setIsPay is called.
     */
    int isPay;

    public ListenAdapter(Activity context) {
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_listen_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Ace ace = aces.get(position);
        if(ace!=null){
            holder.tv_title.setText(ace.getTitle());
            holder.tv_date.setText(TimeUtil.convertMMddTime(Long.valueOf(ace.getCreateTime())));
            holder.tv_content.setText(ace.getBiography());
            holder.tv_study.setText(ace.getStudyNumber()+"学过");
            List<Media> list=ace.getChapterCoverImg();
            // Only the first cover image is shown, as a thumbnail URL built by
            // HttpManager.getthumurl. Entries with a null or empty cover list skip the image call.
            if(list!=null&&list.size()>0){
                holder.sdv_photo.setImageURI(HttpManager.getthumurl(list.get(0).url));
            }
            if(isPay==0){
                holder.tv_shiting.setVisibility(View.VISIBLE);
            }else {
                holder.tv_shiting.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up again at click time, using the position captured when
                    // the row was bound, so it reads whatever list aces refers to at that moment.
                    intent.setClass(context, ListenDetailsActivity.class);
                    intent.putExtra("courseId", aces.get(position).getCourseId());
                    intent.putExtra("chapterId", aces.get(position).getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which setAces can install, counts as zero rows instead of throwing.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView sdv_photo;
        public TextView tv_content;
        public TextView tv_study;
        public TextView tv_date;
        public TextView tv_title;
        public TextView tv_shiting;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.sdv_photo = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
            this.tv_study=(TextView)rootView.findViewById(R.id.tv_study);
            this.tv_title=(TextView)rootView.findViewById(R.id.tv_title);
            this.tv_shiting=(TextView)rootView.findViewById(R.id.tv_shiting);
        }
    }

    public List<Ace> getAces() {
        return aces;
    }

    /**
     * Swaps the list reference only. Nothing here notifies the RecyclerView, so the caller has to
     * trigger the redraw.
     */
    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }
}
