/*
 * Shows the review state of the submitted onboarding data. onCreate binds the views and
 * immediately posts one request, whose JSON reply fills in the submission time and the status
 * text. Only a reply with code 200 and a data object changes the screen; anything else leaves the
 * texts as laid out. Both the back icon and the confirm button just close the screen.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

/**
 * 资料审核中：入驻资料提交后显示审核状态和提交时间
 */
public class DataVerificationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_status;
    private TextView tv_submit_time;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_data_verification);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_submit_time = (TextView) findViewById(R.id.tv_submit_time);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_title.setText("资料审核");
        isregisterSkiller();
    }

    /**
     * 审核状态和提交时间
     */
    private void isregisterSkiller() {
        StringRequest request = new StringRequest("https://api.example/skiller/isregisterSkiller", RequestMethod.POST);
        // The uid is sent only when the stored user has one; otherwise the request carries no uid
        // parameter.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        // Network only, so a cached reply never shows an old review status.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The first argument 0 is the request's what code; it is passed back to onSucceed and not
        // checked there.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                if (jsonObject != null && jsonObject.getIntValue("code") == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // fastjson's getLongValue yields 0 for a missing key, so an absent
                        // submitTime leaves the time line untouched.
                        long submitTime = data.getLongValue("submitTime");
                        if (submitTime > 0) {
                            tv_submit_time.setText("提交时间：" + TimeUtil.convertMiddleTime(submitTime));
                        }
                        // Only status 2 (passed) and 3 (rejected) change the text; any other
                        // value, including 0 from a missing key, keeps the layout's default status
                        // text.
                        int status = data.getIntValue("status");
                        if (status == 2) {
                            tv_status.setText("资料审核已通过");
                        } else if (status == 3) {
                            tv_status.setText("资料审核未通过");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_ok:
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return "资料审核";
    }
}
