/*
 * Shows the review left on one order: the reviewer's avatar, name, text, relative time and up to
 * three media thumbnails. initView binds the views and reads the orderCode extra; getData must run
 * after it, since it posts the uid (when present) and orderCode over HTTPS through the shared
 * request queue. On a 200 code getData parses the data array into Comment objects and passes the
 * first to setData. In setData, image thumbnails open ImageBrowserActivity at the matching index,
 * and video thumbnails play through ToastUtils.videoplay.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ToastUtils;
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

public class AppraiseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * First review from the response; null until getData succeeds, and setData does nothing while
     * it is null.
     */
    Comment comment;
    private SimpleDraweeView head;
    private TextView name;
    private TextView tv_title;
    private LinearLayout root;
    private RelativeLayout pics;
    private TextView time;
    ImageView back;
    private TextView title;
    String orderCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_appraise);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        initView();
        getData();
    }

    private void setData() {
        if (comment != null) {
            head.setImageURI(HttpManager.getthumurl(comment.headPortrait));
            name.setText(comment.userName);
            tv_title.setText(comment.content);
            time.setText(Utils.DiffTime(comment.createTime));
            try {
                // Clears old thumbnails so a repeated setData call does not stack them.
                root.removeAllViews();
                if (comment.media != null && comment.media.size() > 0) {
                    pics.setVisibility(View.VISIBLE);
                    // Full-size URLs of every image entry in the whole list, not just the first
                    // three, so the browser can page through all of them.
                    final ArrayList<String> imgs = new ArrayList<>();
                    for (int i = 0; i < comment.media.size(); i++) {
                        if (comment.media.get(i) != null && comment.media.get(i).type == 1) {
                            imgs.add(HttpManager.geturl(comment.media.get(i).url));
                        }
                    }
                    // Counts only the image thumbnails added so far, giving the tapped image's
                    // index in imgs. For media [video, image, image], the image at list index 2
                    // gets browser index 1.
                    int positon = 0;
                    // Looks at no more than the first three entries; entries of types other than 1
                    // and 3 add nothing.
                    for (int i = 0; i < (comment.media.size() > 3 ? 3 : comment.media.size()); i++) {
                        if (comment.media.get(i) != null) {
                            if (comment.media.get(i).type == 1){
                                String s = HttpManager.getthumurl(comment.media.get(i).url);
                                SimpleDraweeView view = ViewUtils.addPics(mContext, s);
                                final int finalPositon = positon;
                                positon++ ;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(mContext, ImageBrowserActivity.class);
                                        it.putStringArrayListExtra("PATHSLIST", imgs);
                                        it.putExtra("CURRENT_ITEM", finalPositon);
                                        startActivity(it);
                                    }
                                });
                                root.addView(view);
                            }else if (comment.media.get(i).type == 3){
                                // Video tiles show the thumbnail URL, and a tap plays the full
                                // media URL.
                                final String s = HttpManager.getthumurl(comment.media.get(i).thumbnail);
                                final int finalI = i;
                                RelativeLayout layout = ViewUtils.addVideo(mContext, s);
                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ToastUtils.videoplay(mContext,HttpManager.geturl(comment.media.get(finalI).url),null);
                                    }
                                });
                                root.addView(layout);
                            }
                        }
                    }
                } else {
                    pics.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ExceptionUtils.getException(e);
                pics.setVisibility(View.GONE);
            }
        }
    }

    private void getData() {
        String url = "https://api.shop.example/appraise/getAppraiseInfoByOrderCode";
        StringRequest response = new StringRequest(url, RequestMethod.POST);
        // uid is only sent when the user has a non-empty one.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            response.add("uid", UserInfo.getUserinfo().uid);
        }
        response.add("orderCode", orderCode);
        // Uses the app's own SSL socket factory and always goes to the network, never to a cached
        // response.
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        response.setSSLSocketFactory(ssf);
        response.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, response, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 200 is parsed, and an empty data array leaves the page unfilled;
                    // any other code shows the server's msg.
                    if (code == 200) {
                        List<Comment> data = JSON.parseArray(jsonObject.getJSONArray("data").toString(), Comment.class);
                        if (data != null && data.size() > 0) {
                            comment = data.get(0);
                            setData();
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void initView() {
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        root = (LinearLayout) findViewById(R.id.root);
        pics = (RelativeLayout) findViewById(R.id.pics);
        time = (TextView) findViewById(R.id.time);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        if (getIntent().hasExtra("orderCode")) {
            orderCode = getIntent().getStringExtra("orderCode");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
