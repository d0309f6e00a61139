/*
 * Shows Talent items through a BaseAdapter, with each row's follow buttons reflecting the Talent's
 * isfollow string. getView reuses rows through a ViewHolder kept as the view's tag. It rebinds
 * avatar, name, follower count and content, and sets click listeners on both follow buttons. A
 * click switches the buttons, writes the shared id and operate fields and calls getData. getData
 * posts the change and, on success, stores the new isfollow on the Talent. setType limits how many
 * rows getCount reports.
 */
package com.garridex.xiaoshi.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.Talent;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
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

public class TalentMoreAdapter extends BaseAdapter {

    private SimpleDraweeView head;
    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_talent;
    private ImageView iv_attention;
    private TextView tv_add_talent;
    private LinearLayout ll_attention;

    /**
     * Starts empty. setTalents may replace it, and getCount treats null as empty.
     */
    List<Talent> talents = new ArrayList<>();
    @Override
    public int getCount() {
        // With type 1 the count is at most 2, and never more than the list size. A null list
        // counts as empty.
        return type==1?Math.min(2, talents != null ? talents.size() : 0):(talents != null && talents.size() > 0) ? talents.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the list element directly, cast to Talent by getView and the click listeners.
        return talents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no convertView is given. Otherwise the ViewHolder stored as
        // its tag is reused.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_talent_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on each getView call, so a reused row acts on its current
        // position.
        final ViewHolder finalViewHolder = viewHolder;
        finalViewHolder.ll_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons switch at once. getData keeps the new state on the Talent once the
                // server accepts it, and turns the buttons back if the server refuses.
                finalViewHolder.ll_attention.setVisibility(View.GONE);
                finalViewHolder.ll_attention2.setVisibility(View.VISIBLE);
                // 使用被点击条目的用户 id
                Talent clicked = (Talent) getItem(position);
                if (clicked != null) {
                    id = clicked.getUid();
                }
                operate = "focus";
                getData(clicked, "1");
            }
        });
       finalViewHolder.ll_attention2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollow mirrors the follow click. The buttons switch back at once, operate
                // becomes "unfocus", and the Talent gets "0" if the server accepts the change.
                finalViewHolder.ll_attention.setVisibility(View.VISIBLE);
                finalViewHolder.ll_attention2.setVisibility(View.GONE);
                Talent clicked = (Talent) getItem(position);
                if (clicked != null) {
                    id = clicked.getUid();
                }
                operate = "unfocus";
                getData(clicked, "0");
            }
        });

        Talent talent = (Talent) getItem(position);
        if (talent != null) {
            viewHolder.head.setImageURI(HttpManager.getthumurl(talent.getHeadPortrait()));
            viewHolder.tv_name.setText(talent.getUserName());
            // The follower count, followed by a fixed suffix.
            viewHolder.tv_talent.setText(talent.getCount()+"人关注");
            viewHolder.tv_content.setText(talent.getContent());
            // Binding also writes the shared id. When the clicked Talent is non-null, the click
            // handlers set id from it again before each getData call.
            id = talent.getUid();

            // Only the string "1" counts as followed and shows ll_attention2. Null or any other
            // value shows ll_attention.
            if("1".equals(talent.getIsfollow())){
                finalViewHolder.ll_attention.setVisibility(View.GONE);
                finalViewHolder.ll_attention2.setVisibility(View.VISIBLE);
            }else{
                finalViewHolder.ll_attention.setVisibility(View.VISIBLE);
                finalViewHolder.ll_attention2.setVisibility(View.GONE);
            }
            // Null or empty content hides the text view entirely (GONE), so it takes no space.
            if(!TextUtils.isEmpty(talent.getContent())){
               viewHolder.tv_content.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_content.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Shared by the click handlers and getData; written just before each request.
     */
    String id,operate;
    /**
     * POSTs the follow change for id and operate. "uid" is sent only when the logged-in uid is
     * non-empty. A 200 code gives the Talent isfollow; any other code shows the server's "msg" as
     * a toast and rebinds the rows from the Talent's unchanged isfollow.
     */
    private void getData(final Talent talent, final String isfollow) {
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
        // Only successful replies are handled; a failed request leaves the buttons as they were
        // switched.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // isfollow is "1" after a focus click and "0" after an unfocus click, matching
                    // the "1" check in getView.
                    if (code == 200) {
                        if (talent != null) {
                            talent.setIsfollow(isfollow);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Stores the list reference; call notifyDataSetChanged afterwards to show the new list.
     */
    public void setTalents(List<Talent> talents) {
        this.talents = talents;
    }

    int type = 0;
    /**
     * getCount reads this value, so the adapter must be notified for a new type to take effect.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds the row's views, looked up once at inflation and kept as the row's tag.
     */
    public static class ViewHolder {
        public View rootView;
        public SimpleDraweeView head;
        public TextView tv_name;
        public TextView tv_content;
        public TextView tv_talent;
        public ImageView iv_attention;
        public TextView tv_add_talent;
        public LinearLayout ll_attention;
        public LinearLayout ll_attention2;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
            this.tv_talent = (TextView) rootView.findViewById(R.id.tv_talent);
            this.iv_attention = (ImageView) rootView.findViewById(R.id.iv_attention);
            this.tv_add_talent = (TextView) rootView.findViewById(R.id.tv_add_talent);
            this.ll_attention = (LinearLayout) rootView.findViewById(R.id.ll_attention);
            this.ll_attention2 = (LinearLayout) rootView.findViewById(R.id.ll_attention2);

        }
    }


}
