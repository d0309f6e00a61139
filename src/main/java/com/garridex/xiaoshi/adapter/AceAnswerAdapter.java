/*
 * Binds a list of comment items to list rows, showing each commenter's avatar thumbnail, nickname,
 * text and a short form of the creation time. getView reuses a recycled row when one is passed in,
 * reading its child views from the ViewHolder stored as the row's tag, and only inflates and tags
 * a new row otherwise. Items come from the list held by CommonAdapter, and the item bound last is
 * kept in a field, where attention reads the user id for its follow request.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Comments;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AceAnswerAdapter extends CommonAdapter{

    Activity context;
    /**
     * Shared across getView calls; after each call it holds the holder of the row bound last.
     */
    ViewHolder viewHolder = null;
    Intent intent = new Intent();
    /**
     * Replaced on every getView call, so attention acts on the item of whichever row was bound
     * most recently.
     */
    Comments comments;

    public AceAnswerAdapter(Activity context){
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<Media> medias = new ArrayList<>();
        if (convertView == null) {
            // Inflated with no parent, so the row takes its layout params from the list when it is
            // added.
            convertView = View.inflate(parent.getContext(), R.layout.item_ace_answer_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder = viewHolder;

        // Items in the shared list must be Comments objects, or this cast throws
        // ClassCastException.
        comments = (Comments) getList().get(position);
        if (comments != null) {
            viewHolder.sdv_photo.setImageURI(HttpManager.getthumurl(comments.getIconUrl()));
            viewHolder.tv_name.setText(comments.getNickName());
            viewHolder.tv_content.setText(comments.getContentStr());
            viewHolder.tv_time.setText(TimeUtil.convertShortTime(Long.valueOf(comments.getCreateTime())));
        }
        return convertView;
    }

    /**
     * Sends a follow or unfollow request for the current comment's author on behalf of the
     * logged-in user. Both callbacks are empty, so neither success nor failure changes anything on
     * screen.
     */
    private void attention(boolean isAttention) {
        //关注
        Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, comments.getUserId() + "", 2 + "", isAttention,
                new Callback() {

                    @Override
                    public void onFailure(Call arg0, IOException arg1) {
                    }

                    @Override
                    public void onResponse(Call arg0, Response arg1) {
                    }
                });
    }

    /**
     * Caches child views so findViewById runs once per inflated row. getView fills only the
     * avatar, name, content and time views; the others keep whatever the layout gives them.
     */
    public static class ViewHolder{
        public View rootView;
        public SimpleDraweeView sdv_photo;
        public TextView tv_name;
        public TextView tv_time;
        public ImageView iv_guanzhu;
        public TextView tv_content;
        public SimpleDraweeView sdv_photo1;
        public SimpleDraweeView sdv_photo2;
        public SimpleDraweeView sdv_photo3;
        public LinearLayout ll_photo;
        public ImageView iv_yiguanzhu;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.sdv_photo = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.iv_guanzhu = (ImageView) rootView.findViewById(R.id.iv_guanzhu);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.sdv_photo1 = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo1);
            this.sdv_photo2 = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo2);
            this.sdv_photo3 = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo3);
            this.ll_photo = (LinearLayout) rootView.findViewById(R.id.ll_photo);
            this.iv_yiguanzhu = (ImageView) rootView.findViewById(R.id.iv_yiguanzhu);
        }
    }
}
