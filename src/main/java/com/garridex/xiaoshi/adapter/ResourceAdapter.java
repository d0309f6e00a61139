/*
 * Shows a list of Ace records in a RecyclerView whose every row holds three alternative layouts,
 * rl_root1, rl_root2 and rl_root3, of which binding makes exactly one visible. The host supplies
 * rows through setAces and the layout mode through setType, and neither call refreshes the list.
 * Clicking a row opens a detail screen for the Ace's uid, and clicking iv_yaoqing2 or iv_yaoqing3
 * opens a dialog. Clicking ll_attention writes the adapter fields id and operate and then calls
 * getData, which posts them to the modifyFocusStatus endpoint. On a success code getData updates
 * the Ace's isfllow, and on any other code it rebinds every row.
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
import com.garridex.xiaoshi.net.HttpUtils;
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

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount and binding work before setAces is called; setAces
     * may later replace it with null, which getItemCount reports as zero rows.
     */
    List<Ace> aces = new ArrayList<>();
    /**
     * Only the value 2 is tested; with any other value each Ace's own getType chooses between
     * rl_root2 and rl_root3.
     */
    int type=0;
    /**
     * The Activity is used to inflate rows and tags, to own the dialogs and to start the detail
     * and publish screens.
     */
    Activity context;
    public ResourceAdapter(Activity context) {
        this.context = context;
    }
    @Override
    public ResourceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's XML layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.resource_item_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // When the Ace at this position is null nothing below runs, so a recycled holder keeps the
        // texts, tags, visibility and listeners of the row it showed before.
        final Ace ace= aces.get(position);
        if (ace!=null){

            // The same thumbnail URL and the same name and content go into all three layouts, so
            // switching which layout is visible needs no rebinding of these views.
            holder.head1.setImageURI(HttpManager.getthumurl(ace.getImgurl()));
            holder.sv_head3.setImageURI(HttpManager.getthumurl(ace.getImgurl()));
            holder.sv_img2.setImageURI(HttpManager.getthumurl(ace.getImgurl()));

            holder.tv_name1.setText(ace.getName());
            holder.tv_name3.setText(ace.getName());
            holder.tv_title2.setText(ace.getName());

            holder.tv_content1.setText(ace.getContent());
            holder.tv_content2.setText(ace.getContent());
            holder.tv_content3.setText(ace.getContent());

            // Only the first three feature names are shown: a list of five becomes its first three
            // through subList, while a list of three or fewer is used whole. tags3 below has no
            // such cap.
            List<String> tags=ace.getProfessionalFeaturesName();
            if (tags!=null&&tags.size()>3){
                tags=tags.subList(0,3);
            }
            // Holders are recycled, so without this clear the tag views of earlier rows would pile
            // up in front of this row's tags.
            holder.tags2.removeAllViews();
            if (tags!=null&&tags.size()>0) {
                for (int i = 0; i < tags.size(); i++) {
                    String s=tags.get(i);
                    s=s.trim();
                    // Inflating with a null parent means the tag's XML root gets no layout params
                    // from the file, so addView supplies the container's defaults.
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tag1, null, false);
                    ((TextView) view.findViewById(R.id.tv)).setText(s);
                    holder.tags2.addView(view);
                }
            }
            List<String> tagss=ace.getTags();
            // Cleared for the same recycling reason as tags2; each tag is trimmed, but an entry
            // that trims to empty still gets its own view.
            holder.tags3.removeAllViews();
            if (tagss!=null&&tagss.size()>0) {
                for (int i = 0; i < tagss.size(); i++) {
                    String s=tagss.get(i);
                    s=s.trim();
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tag1, null, false);
                    ((TextView) view.findViewById(R.id.tv)).setText(s);
                    holder.tags3.addView(view);
                }
            }


            // Example: after setType(2) every row shows rl_root1. With any other type, an Ace
            // whose getType is 0 shows rl_root3, and any other getType, such as 1, shows rl_root2.
            if (type==2) {
                holder.rl_root1.setVisibility(View.VISIBLE);
                holder.rl_root2.setVisibility(View.GONE);
                holder.rl_root3.setVisibility(View.GONE);
            }else{
                if (aces.get(position).getType()==0){
                    holder.rl_root1.setVisibility(View.GONE);
                    holder.rl_root2.setVisibility(View.GONE);
                    holder.rl_root3.setVisibility(View.VISIBLE);
                }else {
                    holder.rl_root1.setVisibility(View.GONE);
                    holder.rl_root2.setVisibility(View.VISIBLE);
                    holder.rl_root3.setVisibility(View.GONE);
                }
            }
            // isfllow 1 shows ll_attention, 2 shows ll_attention2, and any other value, including
            // 0, hides both.
            if (ace.getIsfllow()==1) {
                holder.ll_attention.setVisibility(View.VISIBLE);
                holder.ll_attention2.setVisibility(View.GONE);
            }else if (ace.getIsfllow()==2) {
                holder.ll_attention.setVisibility(View.GONE);
                holder.ll_attention2.setVisibility(View.VISIBLE);
            }else{
                holder.ll_attention.setVisibility(View.GONE);
                holder.ll_attention2.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so that each click acts on the Ace and holder
            // of the row currently shown, not on the row this holder displayed before.
            holder.ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view flips to the followed state before the request returns; getData
                    // keeps it on the Ace once the server accepts it, and turns it back if the
                    // server refuses.
                    holder.ll_attention.setVisibility(View.GONE);
                    holder.ll_attention2.setVisibility(View.VISIBLE);
                    // id and operate are adapter fields that getData reads rather than parameters,
                    // so they must be written before getData is called. The uid becomes a string,
                    // for example 57 gives "57".
                    id=ace.getUid()+"";
                    operate="focus";
                    getData(ace);
                }
            });

            // The dialog opens only when UserUtils.toLoginActivity returns false. An
            // isDeliveredFlag of 0 shows a SureCancelDiaLog built with 4, whose confirm button
            // dismisses it and opens PublishRequirementActivity; any other value opens an
            // InviteDiaLog for the Ace's uid.
            holder.iv_yaoqing2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserUtils.toLoginActivity(context)){
                        if (ace.getIsDeliveredFlag()==0){
                            final SureCancelDiaLog sureCancelDiaLog=new SureCancelDiaLog(context,4);
                            sureCancelDiaLog.show();
                            sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                @Override
                                public void btnSure(String content) {
                                    sureCancelDiaLog.dismiss();
                                    Intent intent=new Intent();
                                    intent.setClass(context,PublishRequirementActivity.class);
                                    context.startActivity(intent);
                                }
                            });

                        }else{
                            InviteDiaLog diaLog=new InviteDiaLog(context,ace.getUid()+"");
                            diaLog.show();

                        }

                    }
                }
            });
            // Behaves the same as the iv_yaoqing2 handler, for the button in the rl_root3 layout.
            holder.iv_yaoqing3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserUtils.toLoginActivity(context)){
                        if (ace.getIsDeliveredFlag()==0){
                            final SureCancelDiaLog sureCancelDiaLog=new SureCancelDiaLog(context,4);
                            sureCancelDiaLog.show();
                            sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                @Override
                                public void btnSure(String content) {
                                    sureCancelDiaLog.dismiss();
                                    Intent intent=new Intent();
                                    intent.setClass(context,PublishRequirementActivity.class);
                                    context.startActivity(intent);
                                }
                            });

                        }else{
                            InviteDiaLog diaLog=new InviteDiaLog(context,ace.getUid()+"");
                            diaLog.show();

                        }

                    }
                }
            });
            // The target screen depends on the Ace's getType and not on the adapter's type: 0
            // opens SpecialistDetailsActivity, and any other value opens SkillerDetailActivity.
            // Both receive the uid as a string extra named "id".
            holder.rl_root1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent();
                    if (ace.getType()==0){
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else {
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }

                }
            });

            // Same navigation as rl_root1, so a row opens the same screen whichever layout is
            // visible.
            holder.rl_root2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent();
                    if (ace.getType()==0){
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else {
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }

                }
            });

            // Same navigation as rl_root1 and rl_root2.
            holder.rl_root3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent();
                    if (ace.getType()==0){
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SpecialistDetailsActivity.class);
                        context.startActivity(intent);
                    }else {
                        intent.putExtra("id",ace.getUid()+"");
                        intent.setClass(context, SkillerDetailActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Holds the uid of the Ace clicked last; getData sends it under the key "Id".
     */
    String id;
    String operate;//focus-关注
    /**
     * Looks up the views of all three layouts once per holder, so binding only sets their contents
     * and toggles the visibility of the three roots.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder {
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


    /**
     * Sends the follow change built from the id and operate fields. The local JSON is the org.json
     * one, while the response is parsed with fastjson's JSONObject, which is why that class is
     * fully qualified below. On success the Ace is marked followed (isfllow 2).
     */
    private void getData(final Ace ace) {

        // The endpoint path sits between HttpManager's base address and its version suffix.
        String url = HttpManager.xiaoshiApi + "/modifyFocusStatus" + HttpManager.apiversion;
        final StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();

            // The uid key is added only when the stored uid is non-empty, so a request without it
            // carries just Id, operate and type.
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            jsonObject.put("Id", id);
            jsonObject.put("operate", operate);
            // A fixed string "2", independent of the adapter's type field.
            jsonObject.put("type", "2");

            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives the request the application's SSL socket factory for its HTTPS connection.
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(XiaoshiApplication.getInstance());
        request.setSSLSocketFactory(ssf);


        // Forces a network call every time, so a cached reply can never answer a status change.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        // Only onSucceed is overridden, so when the call itself fails none of the code in this
        // listener runs.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // When parsing yields null, neither the Ace nor the list changes.
                com.alibaba.fastjson.JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject != null) {
                    // getIntValue gives 0 when "code" is missing, so a reply without a code also
                    // counts as a failure, shows msg and rebinds the rows from the Ace's unchanged
                    // isfllow.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // No refresh is needed here because the click already showed
                        // ll_attention2, and the stored 2 keeps later binds of this row the same.
                        ace.setIsfllow(2);
                    } else {
                        XiaoshiApplication.Otoast(msg);
                        // Rebinding every row redraws this Ace from its unchanged isfllow; for
                        // example, a value of 1 makes ll_attention visible again.
                        notifyDataSetChanged();
                    }
                }

            }
        });

    }

    /**
     * Keeps the caller's list itself, not a copy, and does not refresh; the caller must call
     * notifyDataSetChanged to show the new rows.
     */
    public void setAces(List<Ace> aces) {
        this.aces = aces;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return aces!=null&&aces.size()>0?aces.size():0;
    }

    /**
     * Does not refresh; rows already on screen keep their old layout until they are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }
}
