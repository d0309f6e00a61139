/*
 * Binds a list of Ace items into RecyclerView rows. Each inflated row holds three alternative
 * layouts, and each bind shows one of them, chosen from the adapter-wide type set by setType and
 * the item's own type. Every bind fills all three layouts, rebuilds both tag groups and sets fresh
 * click listeners that capture that position's Ace. The follow button switches the buttons and
 * calls getData, which reads the shared id and operate fields, posts the change and then updates
 * the Ace or rebinds the rows. The invite buttons check login and publishing before showing a
 * dialog, and row taps open a detail screen.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.PublishRequirementActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.dialog.InviteDiaLog;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class ResourceAdapter2 extends RecyclerView.Adapter<ResourceAdapter2.ViewHolder> {


    /**
     * Activity used to inflate rows and tags, to build the dialogs and to start the detail and
     * publish screens.
     */
    Activity context;
    /**
     * Starts empty. setAces can replace it, even with null, which getItemCount counts as zero
     * rows.
     */
    List<Ace> aces = new ArrayList<>();

    public ResourceAdapter2(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.resource_item_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listeners below capture this final Ace, so a recycled holder acts on the item it was
        // last bound to, not on an earlier one.
        final Ace ace = aces.get(position);
        if (ace != null) {
            // All three layouts get the same thumbnail, name and content, so whichever layout the
            // type check below leaves visible is already filled.
            holder.head1.setImageURI(HttpManager.getthumurl(ace.getImgurl()));
            holder.sv_head3.setImageURI(HttpManager.getthumurl(ace.getImgurl()));
            holder.sv_img2.setImageURI(HttpManager.getthumurl(ace.getImgurl()));

            holder.tv_name1.setText(ace.getName());
            holder.tv_name3.setText(ace.getName());
            holder.tv_title2.setText(ace.getName());
            holder.tv_content1.setText(ace.getContent());
            holder.tv_content2.setText(ace.getContent());
            holder.tv_content3.setText(ace.getContent());

            List<String> tags = ace.getProfessionalFeaturesName();
            // Only the first three professional features are shown. For example, five names show
            // items 0 to 2, and four or fewer show all of them.
            if(tags !=null && tags.size()>3){
                tags = tags.subList(0,3);
            }
            // Old tag views are cleared on every bind, so a null or empty list shows no tags in a
            // recycled holder.
            holder.tags2.removeAllViews();
            if(tags !=null && tags.size()>0){
                for(int i=0;i<tags.size() ;i++){
                    // Each tag is trimmed and gets its own view_tag1 view.
                    String s = tags.get(i).trim();
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tag1,null ,false);
                    TextView tv = (TextView) view.findViewById(R.id.tv);
                    tv.setText(s);
                    holder.tags2.addView(view);
                }
            }

            // Unlike tags2, tags3 has no cap, so every tag of the Ace is added.
            List<String> tagss = ace.getTags();
            // Same rule as tags2: cleared on every bind, so a null or empty list shows no tags.
            holder.tags3.removeAllViews();
            if(tagss !=null && tagss.size()>0){
                for(int i=0;i<tagss.size() ;i++){
                    String s = tagss.get(i).trim();
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tag1,null ,false);
                    TextView tv = (TextView) view.findViewById(R.id.tv);
                    tv.setText(s);
                    holder.tags3.addView(view);
                }
            }


            // The adapter-wide type decides first: 2 forces the first layout for every row,
            // whatever the Ace's own type. Otherwise Ace type 0 shows the third layout and any
            // other value shows the second. For example, adapter type 0 with Ace type 1 shows
            // rl_root2.
            if(type==2){
                holder.rl_root1.setVisibility(View.VISIBLE);
                holder.rl_root2.setVisibility(View.GONE);
                holder.rl_root3.setVisibility(View.GONE);
            }else{
                if(aces.get(position).getType()==0){
                    holder.rl_root1.setVisibility(View.GONE);
                    holder.rl_root2.setVisibility(View.GONE);
                    holder.rl_root3.setVisibility(View.VISIBLE);
                }else{
                    holder.rl_root1.setVisibility(View.GONE);
                    holder.rl_root2.setVisibility(View.VISIBLE);
                    holder.rl_root3.setVisibility(View.GONE);
                }
            }
            // isfllow 1 shows ll_attention, whose click starts a follow, and 2 shows
            // ll_attention2. Any other value hides both, so the row offers no follow control.
            if(ace.getIsfllow() == 1){//关注
                holder.ll_attention.setVisibility(View.VISIBLE);
                holder.ll_attention2.setVisibility(View.GONE);
            }else if(ace.getIsfllow() == 2){//取消关注
                holder.ll_attention.setVisibility(View.GONE);
                holder.ll_attention2.setVisibility(View.VISIBLE);
            }else{
                holder.ll_attention.setVisibility(View.GONE);
                holder.ll_attention2.setVisibility(View.GONE);
            }
            //关注昵称
            holder.ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons switch before the request is sent; getData keeps the followed
                    // state on the ace once the server accepts it, and switches them back if the
                    // server refuses.
                    holder.ll_attention.setVisibility(View.GONE);
                    holder.ll_attention2.setVisibility(View.VISIBLE);
                    // getData reads id and operate from adapter fields rather than parameters, so
                    // they must be written right before the call. The Ace is passed only so that
                    // the reply can update it.
                    id = ace.getUid()+"";
                    operate = "focus";
                    getData(ace);
                }
            });
            //邀请按钮
            holder.iv_yaoqing2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When toLoginActivity returns true, this listener does nothing more.
                    if (UserUtils.toLoginActivity(context)) { //未登录 跳登录界面

                    } else {
                        // An invite needs a delivered requirement. With flag 0, a confirm dialog
                        // in mode 4 offers to open PublishRequirementActivity. Otherwise
                        // InviteDiaLog opens with this Ace's uid as a string.
                        if(ace.getIsDeliveredFlag()==0){//没有发布需求-- 提示去发布需求
                            final SureCancelDiaLog sureCancelDiaLog = new SureCancelDiaLog(context, 4);
                            sureCancelDiaLog.show();
                            sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                @Override
                                public void btnSure(String content) {
                                    sureCancelDiaLog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(context, PublishRequirementActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                        }else{
                            InviteDiaLog diaLog = new InviteDiaLog(context , ace.getUid()+"");
                            diaLog.show();
                        }

                    }
                }
            });
            // Same login, publish and invite flow as iv_yaoqing2, for the invite button of the
            // third layout.
            holder.iv_yaoqing3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserUtils.toLoginActivity(context)) { //未登录 跳登录界面

                    } else {
                        if(ace.getIsDeliveredFlag()==0){//没有发布需求-- 提示去发布需求
                            final SureCancelDiaLog sureCancelDiaLog = new SureCancelDiaLog(context, 4);
                            sureCancelDiaLog.show();
                            sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                @Override
                                public void btnSure(String content) {
                                    sureCancelDiaLog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(context, PublishRequirementActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                        }else{
                            InviteDiaLog diaLog = new InviteDiaLog(context , ace.getUid()+"");
                            diaLog.show();
                        }
                    }
                }
            });
            //条目点击事件
            holder.rl_root1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The target screen depends on the Ace's own type, not on the adapter type. 0
                    // opens SpecialistDetailsActivity and anything else opens
                    // SkillerDetailActivity, both with the uid as an "id" string extra.
                    if(ace.getType()==0){//大神
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else{//高手
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            //条目点击事件
            holder.rl_root2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same routing as the rl_root1 click.
                    Intent intent = new Intent();
                    if(ace.getType()==0){//大神
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else{//高手
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            //条目点击事件
            holder.rl_root3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same routing as the rl_root1 click.
                    Intent intent = new Intent();
                    if(ace.getType()==0){//大神
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else{//高手
                        intent.putExtra("id", ace.getUid() + "");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return aces !=null && aces.size()>0?aces.size():0;
    }


    /**
     * Written by the follow click just before getData runs; each click overwrites both.
     */
    String id,operate;
    /**
     * Sends a follow-status change for the current id and operate values as a JSON POST. "uid" is
     * left out when the logged-in uid is empty. A 200 "code" marks the ace followed; any other
     * value shows "msg" as a toast. The request is sent even when building the JSON fails, just
     * without the defined body.
     */
    private void getData(final Ace ace) {
        // The endpoint is the API base, then the path, then the version suffix from HttpManager.
        final String url = HttpManager.xiaoshiApi + "/modifyFocusStatus" + HttpManager.apiversion;
        final StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();

            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            jsonObject.put("Id", id);
            jsonObject.put("operate", operate);
            jsonObject.put("type", "2");

            Logger.e("jsonObject.toString()："+jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(XiaoshiApplication.getInstance());
        request.setSSLSocketFactory(ssf);

        // 强制只请求网络
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The request goes through CallServer with what set to 0. Only onSucceed is overridden, so
        // a failed request changes neither the Ace nor the buttons that were already switched.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // getIntValue gives 0 when "code" is missing, and that falls into the refusal
                    // branch.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // The follow buttons were already switched when the row was tapped: success
                    // marks the ace followed (isfllow 2) so a rebind keeps them, and a refusal
                    // rebinds the rows from the ace's unchanged isfllow.
                    if (code == 200) {
                        ace.setIsfllow(2);
                    } else {
                        XiaoshiApplication.Otoast(msg);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Keeps the list reference as given; rows change only after the caller notifies the adapter.
     */
    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }

    /**
     * onBindViewHolder checks only for the value 2. Set the type before the rows bind, or notify
     * the adapter afterwards.
     */
    int type = 0;
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Looks up every view once for each inflated row. onBindViewHolder fills the views ending in
     * 1, 2 and 3 together, then shows just one of rl_root1, rl_root2 or rl_root3.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView head1;
        public TextView tv_name1;
        public TextView tv_content1;
        public TextView tv_talent;
        public ImageView iv_attention;
        public LinearLayout ll_attention;
        public ImageView iv_attention2;
        public LinearLayout ll_attention2;
        public RelativeLayout rl_root1;

        public TextView tv_title2;
        public SimpleDraweeView sv_img2;
        public TextView tv_content2;
        public LinearLineWrapLayout tags2;
        public TextView iv_yaoqing2;
        public RelativeLayout rl_root2;

        public SimpleDraweeView sv_head3;
        public LinearLineWrapLayout tags3;
        public TextView iv_yaoqing3;
        public RelativeLayout rl_root3;
        public TextView tv_name3;
        public TextView tv_content3;

        public ViewHolder(View rootView) {
            super(rootView);
            this.head1 = (SimpleDraweeView) rootView.findViewById(R.id.head1);
            this.tv_name1 = (TextView) rootView.findViewById(R.id.tv_name1);
            this.tv_content1 = (TextView) rootView.findViewById(R.id.tv_content1);
            this.tv_talent = (TextView) rootView.findViewById(R.id.tv_talent);
            this.iv_attention = (ImageView) rootView.findViewById(R.id.iv_attention);
            this.ll_attention = (LinearLayout) rootView.findViewById(R.id.ll_attention);
            this.iv_attention2 = (ImageView) rootView.findViewById(R.id.iv_attention2);
            this.ll_attention2 = (LinearLayout) rootView.findViewById(R.id.ll_attention2);
            this.rl_root1 = (RelativeLayout) rootView.findViewById(R.id.rl_root1);

            this.tv_title2 = (TextView) rootView.findViewById(R.id.tv_title2);
            this.sv_img2 = (SimpleDraweeView) rootView.findViewById(R.id.sv_img2);
            this.tv_content2 = (TextView) rootView.findViewById(R.id.tv_content2);
            this.tags2 = (LinearLineWrapLayout) rootView.findViewById(R.id.tags2);
            this.iv_yaoqing2 = (TextView) rootView.findViewById(R.id.iv_yaoqing2);
            this.rl_root2 = (RelativeLayout) rootView.findViewById(R.id.rl_root2);

            this.sv_head3 = (SimpleDraweeView) rootView.findViewById(R.id.sv_head3);
            this.tags3 = (LinearLineWrapLayout) rootView.findViewById(R.id.tags3);
            this.iv_yaoqing3 = (TextView) rootView.findViewById(R.id.iv_yaoqing3);
            this.rl_root3 = (RelativeLayout) rootView.findViewById(R.id.rl_root3);
            this.tv_name3 = (TextView) rootView.findViewById(R.id.tv_name3);
            this.tv_content3 = (TextView) rootView.findViewById(R.id.tv_content3);

        }
    }


}
