/*
 * Lists the chapters (DataList items) of a course in a RecyclerView. Each row shows the title,
 * study count and first audio duration, plus a trial badge whose visibility depends on isPay.
 * While isPay is 0, a row click opens ListenDetailsActivity only for chapters with a nonzero
 * audition flag and shows a toast otherwise; for any other isPay, every chapter opens. The play
 * button builds a Chapter from the row and posts three tagged EventBus events, so playback is
 * handled by subscribers to those tags.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.ListenDetailsActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.model.DataList;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class TrainUpdateAdapter extends RecyclerView.Adapter<TrainUpdateAdapter.ViewHolder> {

    Activity context;
    /**
     * Purchase state for the whole list; it defaults to 0, so unpaid rules apply until setIsPay is
     * called.
     */
    int      isPay;
    List<DataList> aces = new ArrayList<>();
    Intent intent = new Intent();

    public TrainUpdateAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_train_update_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null entry skips binding and both click listeners, so the recycled holder keeps its
        // previous content.
        final DataList dataList = aces.get(position);

        if (dataList != null) {
            holder.tv_title.setText(dataList.getTitle()); //课程标题
            holder.tv_people.setText( " / "+dataList.getStudyNumber()+"人学过");
            // Duration comes from the first audio entry only; with no audio, tv_hour is left
            // unchanged and may show a recycled row's value.
            if (dataList.getChapterMp3()!= null&&dataList.getChapterMp3().size()>0){
                holder.tv_hour.setText(dataList.getChapterMp3().get(0).duration);
            }
            // Badge rules: isPay 0 with audition 0 hides it, isPay 0 with a nonzero audition shows
            // it, and any nonzero isPay hides it.
            if (isPay==0){
                if (dataList.getAudition() == 0) {
                    holder.iv_shiting.setVisibility(View.GONE);
                } else {
                    holder.iv_shiting.setVisibility(View.VISIBLE);
                }
            }else{
                holder.iv_shiting.setVisibility(View.GONE);
            }
            holder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies title, audio list, cover images, id and courseId into a fresh Chapter
                    // for the playback subscribers.
                    Chapter chapter = new Chapter();
                    chapter.setTitle(dataList.getTitle());
                    chapter.setChapterMp3(dataList.getChapterMp3());
                    chapter.setChapterCoverImg(dataList.getChapterCoverImg());
                    chapter.setId(dataList.getId());
                    chapter.setCourseId(dataList.getCourseId());
                    // Posted in this order: musicStart and musicShow carry an empty MyEvent, and
                    // the chapter payload goes last under the "chapter" tag.
                    EventBus.getDefault().post(new MyEvent(),"musicStart");
                    EventBus.getDefault().post(new MyEvent(),"musicShow");
                    EventBus.getDefault().post(new MyEvent(chapter),"chapter");
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks up the item again with the bind-time position instead of using the
                    // captured dataList.
                    if (aces!= null&&aces.size()>0){
                        if (isPay == 0) {
                            //未购买
                            if (aces.get(position).getAudition() == 0) {
                                XiaoshiApplication.Otoast("请购买后再试听");
                            } else {
                                intent.setClass(context,ListenDetailsActivity.class);
                                // The shared Intent overwrites the courseId and chapterId extras
                                // on each click.
                                intent.putExtra("courseId",aces.get(position).getCourseId());
                                intent.putExtra("chapterId",aces.get(position).getId());
                                context.startActivity(intent);

                            }
                        } else {
                            intent.setClass(context,ListenDetailsActivity.class);
                            intent.putExtra("courseId",aces.get(position).getCourseId());
                            intent.putExtra("chapterId",aces.get(position).getId());
                            context.startActivity(intent);
                        }
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    /**
     * A non-static inner class, so every holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView        iv_play, iv_shiting;
        public TextView         tv_hour, tv_title, tv_people;
        public ImageView        iv_word;
        public RelativeLayout   rl_root;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_play = (ImageView) rootView.findViewById(R.id.iv_play);
            this.iv_shiting = (ImageView) rootView.findViewById(R.id.iv_shiting);
            this.tv_hour = (TextView) rootView.findViewById(R.id.tv_hour);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.tv_people = (TextView) rootView.findViewById(R.id.tv_people);
            this.iv_word = (ImageView) rootView.findViewById(R.id.iv_word);
            this.rl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        }
    }

    public List<DataList> getAces() {
        return aces;
    }

    public void setAces(List<DataList> aces) {
        this.aces = aces;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }
}
