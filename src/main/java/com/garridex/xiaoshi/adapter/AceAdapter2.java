/*
 * Binds a list of Ace entries into RecyclerView items and handles follow, unfollow, invite and
 * detail taps from each item. Each item layout holds two variants, rl_root and ll_root. The type
 * field picks the visible one, and both are filled from the same Ace, so a type change only needs
 * a rebind. onBindViewHolder sets fresh listeners on every bind, each capturing the Ace at that
 * position. Follow taps put the target uid and operation into the shared id and operate fields and
 * call getData, which posts them and, on the server reply, either keeps the new state on the Ace
 * or rebinds to restore the old one.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.PublishRequirementActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.dialog.InviteDiaLog;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.User;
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

/**
 * 达人
 */

public class AceAdapter2 extends RecyclerView.Adapter<AceAdapter2.ViewHolder> {
    /**
     * Backing list. setAces swaps the reference and may pass null, which getItemCount reports as
     * zero items.
     */
    List<Ace> aces = new ArrayList<>();
    /**
     * 0 shows the rl_root variant of each item, any other value the ll_root variant; read on every
     * bind.
     */
    int type = 0;
    /**
     * Used to inflate items, show dialogs and start activities from item taps.
     */
    Activity context;
    public AceAdapter2(Activity context) {
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the RecyclerView's layout params
        // apply and RecyclerView adds the view itself. viewType is ignored, so every item uses
        // this layout.
        View view=LayoutInflater.from(context).inflate(R.layout.item_ace_list,parent,false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // No bounds check: the position comes from RecyclerView and is below getItemCount.
        final Ace ace = aces.get(position);
        if (ace != null) {
            // head and head2, tv_name and tv_name2, and tv_content and tv_content2 show the same
            // fields, one of each pair per layout variant.
            holder.head.setImageURI(HttpManager.getthumurl(ace.getImg()));
            holder.head2.setImageURI(HttpManager.getthumurl(ace.getImg()));
            holder.tv_name.setText(ace.getName());
            holder.tv_name2.setText(ace.getName());
            holder.tv_content.setText(ace.getContent());
            holder.tv_content2.setText(ace.getContent());
            // Numbers go through string concatenation so setText gets text; an int argument would
            // be read as a resource id.
            holder.tv_guanzhu.setText(ace.getConcernCon() + "");
            holder.tv_pingjia.setText(ace.getAppraiseCon() + "");
            // Repeats the follower count with a fixed suffix, so a count of 12 displays as
            // "12人关注".
            holder.tv_talent.setText(ace.getConcernCon() +"人关注");

            List<String> tags = ace.getTags();
            // Tags are trimmed before display, so " design " shows as "design". The recycled
            // holder's old chips are cleared on every bind, so an entry without tags shows none.
            holder.tags.removeAllViews();
            if (tags!=null&&tags.size()>0) {
                for (int i = 0; i < tags.size(); i++) {
                    String s = tags.get(i);
                    s = s.trim();
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tag, null, false);
                    TextView tv = (TextView) view.findViewById(R.id.tv);
                    tv.setText(s);
                    holder.tags.addView(view);
                }

            }
            // Exactly one variant is visible afterwards: type 0 gives rl_root, and 1, 2 or any
            // other value gives ll_root.
            if (type==0){
                holder.rl_root.setVisibility(View.VISIBLE);
                holder.ll_root.setVisibility(View.GONE);
            }else{
                holder.rl_root.setVisibility(View.GONE);
                holder.ll_root.setVisibility(View.VISIBLE);
            }
            //已关注
            if (ace.getIsfllow() == 1) {
                // Both follow pairs take the same isfllow: 1 shows tv_add_talent2 and
                // ll_attention2, any other value shows tv_add_talent and ll_attention.
                holder.tv_add_talent.setVisibility(View.GONE);
                holder.tv_add_talent2.setVisibility(View.VISIBLE);
                holder.ll_attention.setVisibility(View.GONE);
                holder.ll_attention2.setVisibility(View.VISIBLE);
            } else {
                holder.tv_add_talent.setVisibility(View.VISIBLE);
                holder.tv_add_talent2.setVisibility(View.GONE);
                holder.ll_attention.setVisibility(View.VISIBLE);
                holder.ll_attention2.setVisibility(View.GONE);
            }
            // This is the Ace's own type, not the adapter's type field. Any value other than 1
            // hides the label so a recycled holder drops an old one.
            if (ace.getType() == 1) {
                holder.tv_lable.setVisibility(View.VISIBLE);
                holder.tv_lable.setText("企业");
            } else{
                holder.tv_lable.setVisibility(View.GONE);
            }

            // Runs only when UserUtils.toLoginActivity returns false. isDeliveredFlag 0 opens a
            // confirm dialog leading to PublishRequirementActivity; any other value opens
            // InviteDiaLog for this entry's uid.
            holder.tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserUtils.toLoginActivity(context)) {
                         if (ace.getIsDeliveredFlag()==0){
                             final SureCancelDiaLog sureCancelDiaLog = new SureCancelDiaLog(context, 4);
                             // User.diglogTitle is static, so it keeps the hint of the last tapped
                             // entry until another tap overwrites it.
                             User.diglogTitle = ace.getHint();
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
                             final InviteDiaLog diaLog = new InviteDiaLog(context, ace.getUid() + "");
                             diaLog.show();
                         }
                    }

                }
            });
            // Both layout variants open SkillerDetailActivity with the uid as a String extra named
            // id, so the visible root always responds.
            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", ace.getUid() + "");
                    intent.setClass(context, SkillerDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            holder.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", ace.getUid() + "");
                    intent.setClass(context, SkillerDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            // Switches only its own pair. The other pair picks up the state on the next bind that
            // reads the updated isfllow.
            holder.tv_add_talent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When toLoginActivity returns true the follow stops here, so no buttons
                    // switch and nothing is sent.
                    if (!UserUtils.toLoginActivity(context)) {
                        // The buttons switch before the request returns. getData keeps the new
                        // state on the Ace once the server accepts it, and turns the buttons back
                        // if the server refuses.
                        holder.tv_add_talent.setVisibility(View.GONE);
                        holder.tv_add_talent2.setVisibility(View.VISIBLE);
                        id = ace.getUid() + "";
                        operate = "focus";
                        getData(ace, 1);
                    }
                }
            });
            // Follow tap for the ll_attention pair. It switches the pair and sends the request at
            // once, with no call to UserUtils.toLoginActivity.
            holder.ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.ll_attention.setVisibility(View.GONE);
                    holder.ll_attention2.setVisibility(View.VISIBLE);
                    id = ace.getUid() + "";
                    operate = "focus";
                    getData(ace, 1);
                }
            });
            // Unfollow sends isfllow 0, so a successful reply marks the Ace as not followed.
            holder.tv_add_talent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tv_add_talent.setVisibility(View.VISIBLE);
                    holder.tv_add_talent2.setVisibility(View.GONE);
                    operate = "unfocus";
                    id = ace.getUid() + "";
                    getData(ace, 0);
                }
            });
            // Unfollow for the ll_attention pair, with the same fields and call as the
            // tv_add_talent2 handler.
            holder.ll_attention2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.ll_attention.setVisibility(View.VISIBLE);
                    holder.ll_attention2.setVisibility(View.GONE);
                    operate = "unfocus";
                    id = ace.getUid() + "";
                    getData(ace, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0 items.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    /**
     * Shared by all items, and each tap overwrites them. getData copies them into the request body
     * before returning, so a request already sent keeps its own values.
     */
    String id,operate;
    /**
     * Posts a "focus" or "unfocus" change for the current id to /modifyFocusStatus. On success the
     * Ace takes isfllow, the state the tapped buttons now show.
     */
    private void getData(final Ace ace, final int isfllow) {
        // The body carries uid when known, then Id, operate and the fixed type 2.
        String url  = HttpManager.xiaoshiApi+"/modifyFocusStatus"+ HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);

        try {
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            jsonObject.put("Id", id);
            jsonObject.put("operate", operate);
            jsonObject.put("type", "2");
            Logger.e("jsonObject.toString()："+jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(XiaoshiApplication.getInstance());
        request.setSSLSocketFactory(ssf);
        // Network only, so every tap reaches the server rather than a cached reply.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                // parseObject can return null for an empty result. A code other than 200 shows
                // the server msg and rebinds the rows from the Ace's unchanged isfllow.
                if (jsonObject != null) {
                    // A missing code reads as 0 through getIntValue and so takes the failure
                    // branch.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if(code==200) {
                        // No notify here: the tapped pair already shows this state, and the other
                        // pair picks it up on the next bind.
                        ace.setIsfllow(isfllow);
                    } else {
                        XiaoshiApplication.Otoast(msg);
                        notifyDataSetChanged();
                    }
                }

            }

        });
    }

    /**
     * Swaps the list without notifying; the RecyclerView shows the change only after a notify
     * call.
     */
    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }

    /**
     * Takes effect on the next bind of each item.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. All child lookups happen once,
     * when onCreateViewHolder builds it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public SimpleDraweeView head,head2;
        public TextView tv_name,tv_name2;
        public LinearLineWrapLayout tags;
        public TextView tv_add_talent,tv_talent;
        public TextView tv_add_talent2;
        public TextView tv_content,tv_content2;
        public TextView tv_guanzhu;
        public TextView tv_pingjia;
        public TextView tv_invite,tv_invite2;
        public LinearLayout ll_root,ll_attention2,ll_attention;
        public TextView tv_lable;
        public RelativeLayout rl_root;

        public ViewHolder(View rootView) {
            super(rootView);
            this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
            this.head2 = (SimpleDraweeView) rootView.findViewById(R.id.head2);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_name2 = (TextView) rootView.findViewById(R.id.tv_name2);
            this.tags = (LinearLineWrapLayout) rootView.findViewById(R.id.tags);
            this.tv_add_talent = (TextView) rootView.findViewById(R.id.tv_add_talent);
            this.tv_add_talent2 = (TextView) rootView.findViewById(R.id.tv_add_talent2);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_content2 = (TextView) rootView.findViewById(R.id.tv_content2);
            this.tv_guanzhu = (TextView) rootView.findViewById(R.id.tv_guanzhu);
            this.tv_pingjia = (TextView) rootView.findViewById(R.id.tv_pingjia);
            this.tv_invite = (TextView) rootView.findViewById(R.id.tv_invite);
            this.tv_invite2 = (TextView) rootView.findViewById(R.id.tv_invite2);
            this.ll_root=(LinearLayout)rootView.findViewById(R.id.ll_root);
            this.ll_attention2=(LinearLayout)rootView.findViewById(R.id.ll_attention2);
            this.ll_attention=(LinearLayout)rootView.findViewById(R.id.ll_attention);
            this.rl_root=(RelativeLayout)rootView.findViewById(R.id.rl_root);
            this.tv_lable=(TextView)rootView.findViewById(R.id.tv_lable);
            this.tv_talent=(TextView)rootView.findViewById(R.id.tv_talent);
        }
    }


}
