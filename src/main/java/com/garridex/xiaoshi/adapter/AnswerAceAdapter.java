/*
 * Lists recommended people with avatar, nickname, two counts, an introduction and a wrapped row of
 * tag labels. Tapping the invite text opens a confirm dialog whose sure button starts
 * PublishRequirementActivity. Tapping the avatar opens SkillerDetailActivity with the person's
 * user id as the "id" extra. Rows are recycled through a ViewHolder kept as the row's tag, and the
 * click listeners are set again on every bind so they act on the item now shown.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.PublishRequirementActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.model.Recommend;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;

import java.util.List;

public class AnswerAceAdapter extends CommonAdapter{

    Activity context;

    public AnswerAceAdapter(Activity context){
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_answer_ace_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the anonymous listeners below can capture it; rebinding a recycled row replaces
        // those listeners, so a tap always uses this item.
        final Recommend recommend = (Recommend) getList().get(position);
        if (recommend != null) {
            viewHolder.sdv_photo.setImageURI(HttpManager.getthumurl(recommend.getIconUrl()));
            viewHolder.tv_name.setText(recommend.getNickName());
            // If the count is an int, passing it straight to setText would pick setText(int),
            // which looks it up as a string resource id. Appending "" turns it into text instead.
            viewHolder.tv_guanzhu.setText(recommend.getConcernCon() + "");
            viewHolder.tv_pingjia.setText(recommend.getAppraiseCon() + "");
            viewHolder.tv_introduce.setText(recommend.getIntroduce());

            viewHolder.tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is made on each tap; the final local lets the sure callback
                    // below dismiss it.
                    final SureCancelDiaLog sureCancelDiaLog = new SureCancelDiaLog(context, 5);
                    sureCancelDiaLog.show();
                    // Only the sure button is handled here; the new screen is started with no
                    // extras.
                    sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                        @Override
                        public void btnSure(String content) {
                            sureCancelDiaLog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(context,PublishRequirementActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
            });

            viewHolder.sdv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context,SkillerDetailActivity.class);
                    // The user id is sent as a String, built by appending "".
                    intent.putExtra("id", recommend.getUserId() + "");
                    context.startActivity(intent);
                }
            });

            List<String> tags = recommend.getTags();
            // Old tag views are cleared on every bind, so a recycled row bound to an item with no
            // tags shows none.
            viewHolder.tags.removeAllViews();//清除所有的布局里面的view
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    // Each tag is trimmed, so a tag of only spaces still adds an empty label.
                    final String string = tags.get(i).trim();
                    // Inflated without a root and not attached, so addView below supplies the
                    // container's default layout params.
                    View view2 = LayoutInflater.from(context).inflate(R.layout.view_tag, null, false);
                    TextView tv = (TextView) view2.findViewById(R.id.tv);
                    tv.setText(string);
                    viewHolder.tags.addView(view2);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so each lookup runs once per inflated row.
     */
    public static class ViewHolder{
        public View rootView;
        public SimpleDraweeView sdv_photo;
        public TextView tv_name;
        public LinearLineWrapLayout tags;
        public TextView tv_introduce;
        public TextView tv_guanzhu;
        public TextView tv_pingjia;
        public TextView tv_invite;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.sdv_photo = (SimpleDraweeView) rootView.findViewById(R.id.sdv_photo);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tags = (LinearLineWrapLayout) rootView.findViewById(R.id.tags);
            this.tv_introduce = (TextView) rootView.findViewById(R.id.tv_introduce);
            this.tv_guanzhu = (TextView) rootView.findViewById(R.id.tv_guanzhu);
            this.tv_pingjia = (TextView) rootView.findViewById(R.id.tv_pingjia);
            this.tv_invite = (TextView) rootView.findViewById(R.id.tv_invite);
        }
    }
}
