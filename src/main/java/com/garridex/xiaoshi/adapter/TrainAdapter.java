/*
 * Lists courses (Ace items) in a RecyclerView. Each row inflates one layout that holds two
 * alternative blocks, and the type field decides which block is visible. Binding fills both blocks
 * from the same item, so a type change only needs a rebind. A row click opens
 * CourseDetailsActivity with the course id and its isUpdate flag. setAces and setType only store
 * their values and do not notify the RecyclerView, so the caller must refresh it.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.CourseDetailsActivity;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrainAdapter extends RecyclerView.Adapter<TrainAdapter.ViewHolder> {

    Activity context;
    /**
     * Layout selector: 1 shows rl_root1, and any other value (including the default 0) shows
     * rl_root2.
     */
    int       type = 0;
    List<Ace> aces = new ArrayList<>();
    /**
     * A single Intent serves every row's clicks; each click overwrites the same two extras before
     * starting the activity.
     */
    Intent intent = new Intent();


    public TrainAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_train_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Visibility is set on every bind because holders are recycled and may still show the
        // other block from an earlier row.
        if (type == 1) {
            holder.rl_root1.setVisibility(View.VISIBLE);
            holder.rl_root2.setVisibility(View.GONE);
        } else {
            holder.rl_root1.setVisibility(View.GONE);
            holder.rl_root2.setVisibility(View.VISIBLE);
        }
        // A null entry skips all binding and the click listener, so the holder keeps whatever a
        // previous row put in it.
        final Ace ace = aces.get(position);
        if (ace != null) {

            // Both image views share the first cover entry. With no cover, both are cleared so a
            // recycled row does not keep the previous item's image.
            if (ace.getCoverImg() != null && ace.getCoverImg().size() > 0) {
                holder.sv_head.setImageURI(HttpManager.getthumurl(ace.getCoverImg().get
                        (0).url)); //封面
                holder.sv_head2.setImageURI(HttpManager.getthumurl(ace.getCoverImg().get
                        (0).url));
            } else {
                holder.sv_head.setImageURI((Uri) null);
                holder.sv_head2.setImageURI((Uri) null);
            }
            holder.tv_title.setText(ace.getCompleteTitle()); //课程标题
            // Author and brief title are joined by three spaces.
            holder.tv_subhead.setText(ace.getAuthor() + "   " + ace.getBrieflyTitle());//副标题
            holder.tv_time.setText(Utils.DiffTime(ace.getCreateTime()));
            holder.tv_content.setText(ace.getChapter() + " " + ace.getChapterTitle());
            holder.tv_price.setText("¥" + ace.getCourseMoney());
            // A course count of 12 displays as " /12讲"; the second block below omits the leading
            // space.
            holder.tv_num.setText(" /" + ace.getCourseCount() + "讲");
            holder.tv_title2.setText(ace.getCompleteTitle()); //课程标题
            holder.tv_name.setText(ace.getAuthor());
            holder.tv_content2.setText(ace.getBrieflyTitle());
            holder.tv_price2.setText("¥" + ace.getCourseMoney());
            holder.tv_num2.setText( "/" + ace.getCourseCount() + "讲");
            holder.tv_pay.setText(ace.getPurchaseCount() + "购买");
            // The badge is hidden only when isPay is exactly 0; any other value shows it.
            if (ace.getIsPay() == 0) {
                holder.iv_pay.setVisibility(View.GONE);
            } else {
                holder.iv_pay.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is read at click time using the position captured at bind time, so
                    // it sees any list replaced since the bind.
                    if (aces!= null&&aces.size()>0){
                        intent.setClass(context,CourseDetailsActivity.class);
                        intent.putExtra("courseId",aces.get(position).getId());
                        intent.putExtra("isUpdate",aces.get(position).getIsUpdate());
                        context.startActivity(intent);
                    }


                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so binding never indexes into it.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    /**
     * Caches the views of both layout blocks so each bind skips repeated findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public SimpleDraweeView sv_head, sv_head2;
        public TextView         tv_title, tv_subhead, tv_time, tv_content, tv_price, tv_num,
                tv_title2, tv_name, tv_lable, tv_content2, tv_price2, tv_num2, tv_pay;
        public ImageView iv_pay;
        public RelativeLayout rl_root1, rl_root2;

        public ViewHolder(View rootView) {
            super(rootView);
            this.sv_head = (SimpleDraweeView) rootView.findViewById(R.id.sv_head);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_subhead = (TextView) rootView.findViewById(R.id.tv_subhead);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_price = (TextView) rootView.findViewById(R.id.tv_price);
            this.tv_num = (TextView) rootView.findViewById(R.id.tv_num);
            this.sv_head2 = (SimpleDraweeView) rootView.findViewById(R.id.sv_head2);
            this.tv_title2 = (TextView) rootView.findViewById(R.id.tv_title2);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_lable = (TextView) rootView.findViewById(R.id.tv_lable);
            this.tv_content2 = (TextView) rootView.findViewById(R.id.tv_content2);
            this.tv_price2 = (TextView) rootView.findViewById(R.id.tv_price2);
            this.tv_num2 = (TextView) rootView.findViewById(R.id.tv_num2);
            this.tv_pay = (TextView) rootView.findViewById(R.id.tv_pay);
            this.iv_pay = (ImageView) rootView.findViewById(R.id.iv_pay);
            this.rl_root1 = (RelativeLayout) rootView.findViewById(R.id.rl_root1);
            this.rl_root2 = (RelativeLayout) rootView.findViewById(R.id.rl_root2);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * The new type takes effect only on rows bound after the call.
     */
    public void setType(int type) {
        this.type = type;
    }

    public List<Ace> getAces() {
        return aces;
    }

    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }
}
