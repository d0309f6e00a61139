/*
 * Binds a list of Ace entries into ListView rows and lets the user follow or unfollow an entry,
 * invite it, or open its detail screen. getView reuses each row through a ViewHolder, fills it
 * from the Ace at that position and sets fresh click listeners on every bind, so each listener
 * captures the Ace now shown. A follow tap stores the target uid and the operation in the shared
 * id and operate fields, then calls getData, which reads them to build a POST to the server. The
 * reply either writes the new follow state onto the Ace or triggers a rebind that restores the old
 * one.
 */
package com.garridex.xiaoshi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class AceAdapter extends BaseAdapter {
    /**
     * Backing list. setAces replaces the reference and may pass null, which getCount reports as
     * zero rows.
     */
    List<Ace> aces = new ArrayList<>();
    /**
     * Display mode read at bind time: 1 shows the category label on each row, any other value
     * hides it.
     */
    int type = 0;
    /**
     * Activity used to show dialogs and to start the publish and detail screens from row clicks.
     */
    Activity context;
    public AceAdapter(Activity context) {
        this.context=context;
    }
    @Override
    public int getCount() {
        // Null and empty lists both give 0, so the list shows no rows instead of throwing.
        return aces != null && aces.size() > 0 ? aces.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check: position must be below the size that getCount returned.
        return aces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the root of item_ace_list
            // are not applied.
            convertView = View.inflate(parent.getContext(), R.layout.item_ace_list, null);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept as the tag so a recycled convertView gets its child views back
            // without another findViewById pass.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
       final ViewHolder finalViewHolder = viewHolder;
        // Nothing below runs for a null entry.
        final Ace ace = (Ace) getItem(position);
        if (ace != null) {
            // Loads the thumbnail URL that HttpManager derives from the entry image into the
            // Fresco view.
            viewHolder.head.setImageURI(HttpManager.getthumurl(ace.getImg()));
            viewHolder.tv_name.setText(ace.getName());
            viewHolder.tv_content.setText("简介："+ace.getContent());
            // Counts are concatenated with an empty string so setText gets text; a bare int would
            // be taken as a string resource id.
            viewHolder.tv_guanzhu.setText(ace.getConcernCon() + "");
            viewHolder.tv_pingjia.setText(ace.getAppraiseCon() + "");
            List<String> tags = ace.getTags();
            // The recycled row's old chips are cleared on every bind, so an item without tags
            // shows none. A fresh view_tag view is inflated for each tag and added to the wrap
            // layout.
            viewHolder.tags.removeAllViews();
            if (tags!=null&&tags.size()>0) {
                for (int i = 0; i < tags.size(); i++) {
                    String s = tags.get(i);
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tag, null, false);
                        TextView tv = (TextView) view.findViewById(R.id.tv);
                        tv.setText(s);
                        viewHolder.tags.addView(view);
                    }

            }
            //已关注
            if (ace.getIsfllow() == 1) {
                // An isfllow of 1 hides tv_add_talent and shows tv_add_talent2; any other value,
                // including 0, does the reverse. The two follow handlers below swap the same pair.
                finalViewHolder.tv_add_talent.setVisibility(View.GONE);
                finalViewHolder.tv_add_talent2.setVisibility(View.VISIBLE);
            } else {
                finalViewHolder.tv_add_talent.setVisibility(View.VISIBLE);
                finalViewHolder.tv_add_talent2.setVisibility(View.GONE);
            }
            // tv_invite shows only when isDeliveredFlag is 1, otherwise tv_invite2 shows. The
            // invite handler below is attached to tv_invite.
            if(ace.getIsDeliveredFlag()==1){
                viewHolder.tv_invite.setVisibility(View.VISIBLE);
                viewHolder.tv_invite2.setVisibility(View.GONE);
            }else{
                viewHolder.tv_invite.setVisibility(View.GONE);
                viewHolder.tv_invite2.setVisibility(View.VISIBLE);
            }
            // Any type other than 1 hides the label, so a recycled row does not keep a category
            // from an earlier entry.
            if (type==1){
                viewHolder.tv_lable.setVisibility(View.VISIBLE);
                viewHolder.tv_lable.setText(ace.getCategory());
            }else{
                viewHolder.tv_lable.setVisibility(View.GONE);
            }

            // User.isSendNeed is a static value read at tap time: 0 opens a confirm dialog whose
            // confirm button leads to PublishRequirementActivity, any other value opens
            // InviteDiaLog for this entry's uid.
            viewHolder.tv_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (User.isSendNeed==0){
                        final SureCancelDiaLog sureCancelDiaLog=new SureCancelDiaLog(context,4);
                        sureCancelDiaLog.show();
                        // The callback is attached after show(); it only has to be in place before
                        // the user taps confirm.
                        sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                            @Override
                            public void btnSure(String content) {
                                sureCancelDiaLog.dismiss();
                                Intent intent=new Intent();
                                intent.setClass(context, PublishRequirementActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }else {
                        final InviteDiaLog diaLog = new InviteDiaLog(context, ace.getUid() + "");
                        diaLog.show();
                    }

                }
            });
            // Tapping the row opens SkillerDetailActivity with the uid passed as a String extra
            // named id.
            viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("id",ace.getUid()+"");
                    intent.setClass(context,SkillerDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            // The follow buttons switch right away, before the request returns. getData keeps the
            // new state on the Ace once the server accepts it, and turns the buttons back if the
            // server refuses.
            finalViewHolder.tv_add_talent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.tv_add_talent.setVisibility(View.GONE);
                     finalViewHolder.tv_add_talent2.setVisibility(View.VISIBLE);
                    // id and operate must both be set before getData, which reads them while it
                    // builds the request body.
                    id=ace.getUid()+"";
                    operate="focus";
                    getData(ace, 1);
                }
            });
            finalViewHolder.tv_add_talent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.tv_add_talent.setVisibility(View.VISIBLE);
                      finalViewHolder.tv_add_talent2.setVisibility(View.GONE);
                    operate="unfocus";
                    id=ace.getUid()+"";
                    // Unfollow sends isfllow 0, so a successful reply marks the Ace as not
                    // followed.
                    getData(ace, 0);
                }
            });
        }
        return convertView;
    }
    /**
     * Shared by all rows, and each tap overwrites them. getData copies them into the JSON body
     * before it returns, so a request already sent keeps the values from its own tap.
     */
    String id,operate;
    /**
     * Posts a follow ("focus") or unfollow ("unfocus") change for the current id to
     * /modifyFocusStatus. On success the Ace takes isfllow, the state the tapped buttons now show.
     */
    private void getData(final Ace ace, final int isfllow) {
        // The endpoint is the API base, then the path, then the version suffix from HttpManager.
        String url  = HttpManager.xiaoshiApi+"/modifyFocusStatus"+ HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);

        try {
            JSONObject jsonObject = new JSONObject();
            // uid is sent only when the stored user has a non-empty uid. Id is the followed entry,
            // and type is the fixed string 2 on every call.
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
        // ONLY_REQUEST_NETWORK skips the cache, so every tap reaches the server.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The reply arrives through this listener after getData has returned; what is 0 on each
        // call.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                // parseObject may return null for an empty result, so the null check comes first.
                // A code other than 200 shows the server msg and rebinds the rows from the Ace's
                // unchanged isfllow.
                if (jsonObject != null) {
                    // getIntValue gives 0 when code is absent, so a reply without a code takes the
                    // failure branch.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if(code==200) {
                        // The buttons already show this state from the tap, so no rebind is
                        // needed; the Ace now matches them for later binds.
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
     * Replaces the list reference without notifying; the ListView shows the new entries only after
     * notifyDataSetChanged.
     */
    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds the row's child views, looked up once per inflated row in the constructor.
     */
    public static class ViewHolder {
        public View rootView;
        public SimpleDraweeView head;
        public TextView tv_name;
        public LinearLineWrapLayout tags;
        public TextView tv_add_talent;
        public TextView tv_add_talent2;
        public TextView tv_content;
        public TextView tv_guanzhu;
        public TextView tv_pingjia;
        public TextView tv_invite,tv_invite2;
        public LinearLayout ll_root;
        public TextView tv_lable;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tags = (LinearLineWrapLayout) rootView.findViewById(R.id.tags);
            this.tv_add_talent = (TextView) rootView.findViewById(R.id.tv_add_talent);
            this.tv_add_talent2 = (TextView) rootView.findViewById(R.id.tv_add_talent2);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_guanzhu = (TextView) rootView.findViewById(R.id.tv_guanzhu);
            this.tv_pingjia = (TextView) rootView.findViewById(R.id.tv_pingjia);
            this.tv_invite = (TextView) rootView.findViewById(R.id.tv_invite);
            this.tv_invite2 = (TextView) rootView.findViewById(R.id.tv_invite2);
            this.ll_root=(LinearLayout)rootView.findViewById(R.id.ll_root);
            this.tv_lable=(TextView)rootView.findViewById(R.id.tv_lable);

        }
    }


}
