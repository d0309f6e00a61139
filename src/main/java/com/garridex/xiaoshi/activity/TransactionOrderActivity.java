/*
 * Shows the details of one asset record named by the "id" intent extra, and lets the user cancel
 * it, delete it, open messages or republish it. onCreate binds the views, reads id, then
 * MyAssetDetailById posts uid and id and fills the views from the returned Data, keeping it in the
 * data field. The record's status decides which of the status label, the publish button and the
 * tips block become visible. The overflow icon opens a popup whose cancel and delete entries post
 * the same uid and id pair to their own endpoints and close the activity on code 200. The publish
 * button forwards data and id to PublicTransactionActivity. All three requests are built the same
 * way: parameters, body, SSL factory, network-only cache, then a code check that toasts msg on
 * failure.
 */
package com.garridex.xiaoshi.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Data;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import javax.net.ssl.SSLSocketFactory;

public class TransactionOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_message;
    private SimpleDraweeView head;
    private TextView tv_content;
    private TextView tv_city;
    private TextView tv_type, tv_price_text;
    private TextView tv_price;
    private TextView tv_code;
    private RelativeLayout rl_code;
    private TextView tv_time;
    private TextView tv_status;
    private RelativeLayout rl_time;
    private LinearLayout ll_tips;
    private TextView tvpublish;
    /**
     * Stays null when the intent has no "id" extra. It is then sent as-is by all three requests.
     */
    String id;
    /**
     * Null until the detail request succeeds. The publish click forwards whatever it holds at that
     * moment.
     */
    Data data;
    private TextView tv_title2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_order);
        initView();
        // setData must read the id before MyAssetDetailById sends it.
        setData();
        MyAssetDetailById();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        head = (SimpleDraweeView) findViewById(R.id.head);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_price_text = (TextView) findViewById(R.id.tv_price_text);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_code = (TextView) findViewById(R.id.tv_code);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        tvpublish = (TextView) findViewById(R.id.tvpublish);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        iv_back.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        tvpublish.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // The top-right icon is repurposed as the overflow button that opens showPop.
        iv_message.setVisibility(View.VISIBLE);
        iv_message.setImageResource(R.mipmap.img_zichan_more);
        tv_title.setText("资产发布详情");
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
    }

    private void MyAssetDetailById() {
        String url = "https://api.assetmarket.example/asset/getAssetDetailById";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when non-empty, in the same way in the cancel and delete requests.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject0 = JSON.parseObject(result);
                if (jsonObject0 != null) {
                    int code = jsonObject0.getIntValue("code");
                    String msg = jsonObject0.getString("msg");
                    if (code == 200) {
                        if (jsonObject0.getJSONObject("data") != null) {
                            // The data object is re-serialised to a string and parsed into Data,
                            // then every text field is filled from it.
                            data = JSON.parseObject(jsonObject0.getJSONObject("data").toString(), Data.class);
                            tv_title2.setText(data.getTitle());
                            tv_content.setText(data.getContent());
                            tv_price.setText(data.getBidding());
                            tv_city.setText(data.getCity());
                            tv_code.setText(data.getOrderNumber());
                            tv_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(data.getCreateTime())));
                            // Uses the thumbnail of the first non-null media entry whose type is
                            // 1. For media types [2, 1, 1] the loop stops at index 1. With no such
                            // entry the head image is left untouched.
                            if (data.getMedia() != null && data.getMedia().size() > 0) {
                                for (int i = 0; i < data.getMedia().size(); i++) {
                                    if (data.getMedia().get(i) != null && data.getMedia().get(i).type == 1) {
                                        head.setImageURI(HttpManager.getthumurl(data.getMedia().get(i).url));
                                        break;
                                    }
                                }
                            }
                            // Status 0 shows the review label and hides publish, status 1 shows
                            // only publish, and any other value shows the tips block and the
                            // expired label.
                            if (data.getStatus() == 0) {
                                tv_status.setText("审核中");
                                tvpublish.setVisibility(View.GONE);
                                tv_status.setVisibility(View.VISIBLE);
                            } else if (data.getStatus() == 1) {
                                tvpublish.setVisibility(View.VISIBLE);
                            } else {
                                ll_tips.setVisibility(View.VISIBLE);
                                tv_status.setVisibility(View.VISIBLE);
                                tv_status.setText("审核失效");
                            }
                            // Type 1 gets the enterprise label. Every other value, including 0,
                            // gets the personal label.
                            if (data.getType() == 1) {
                                tv_type.setText("企业资产");
                            } else {
                                tv_type.setText("个人资产");
                            }

                        }
                    } else {
                        // A non-200 code shows the server message and leaves the views as they
                        // are.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Posts the same uid and id pair as the detail request. On code 200 it closes this screen,
     * otherwise it toasts msg and the screen stays open.
     */
    private void CancelMyAssetById() {
        String url = "https://api.assetmarket.example/asset/cancelMyAssetById";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject0 = JSON.parseObject(result);
                if (jsonObject0 != null) {
                    int code = jsonObject0.getIntValue("code");
                    String msg = jsonObject0.getString("msg");
                    if (code == 200) {
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Same request shape as the cancel call, aimed at the delete endpoint. Success closes the
     * screen and failure only toasts.
     */
    private void DeleteMyAssetById() {
        String url = "https://api.assetmarket.example/asset/delete";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject0 = JSON.parseObject(result);
                if (jsonObject0 != null) {
                    int code = jsonObject0.getIntValue("code");
                    String msg = jsonObject0.getString("msg");
                    if (code == 200) {
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void showPop() {
        // The popup content and window are created fresh on every tap of the overflow icon.
        View view2 = View.inflate(mContext, R.layout.pop_zichan, null);
        RelativeLayout rl_msg = (RelativeLayout) view2.findViewById(R.id.rl_msg);
        RelativeLayout rl_cancel = (RelativeLayout) view2.findViewById(R.id.rl_cancel);
        RelativeLayout rl_del = (RelativeLayout) view2.findViewById(R.id.rl_del);
        // Focusable, so the popup takes input until dismissed. setOutsideTouchable combined with a
        // non-null background drawable lets a touch outside it dismiss it.
        PopupWindow popupWindow = new PopupWindow(view2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow进出动画
        popupWindow.setAnimationStyle(R.style.style_pop_animation);
        // Dims the whole window while the popup is up. The dismiss listener restores full opacity,
        // and every entry below dismisses the popup, which triggers that restore.
        backgroundAlpha(0.5f);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(iv_message);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //我的消息
        rl_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent and mContext are not declared here, so they come from BaseActivity.
                intent.setClass(mContext, MessageActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request runs asynchronously. The popup closes at once, and the
                // activity finishes later, only if the server answers 200.
                CancelMyAssetById();
                popupWindow.dismiss();
            }
        });
        rl_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteMyAssetById();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sets the alpha of the activity window, so 0.5 fades the whole screen behind the popup and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_message:
                showPop();
                break;
            case R.id.tvpublish:
                intent.setClass(mContext, PublicTransactionActivity.class);
                // data may still be null if the detail reply has not arrived yet. id is passed
                // separately alongside it.
                intent.putExtra("data", data);
                intent.putExtra("id", id);
                startActivity(intent);
                // Closing this screen means going back from the publish screen does not return to
                // the stale details.
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
