/*
 * Shows why an application was rejected and lets the user reopen its form. onCreate reads the id
 * extra and sends one POST. Its success handler sets type, fills in id when none was passed, and
 * shows the reason. Tapping edit does nothing until type is known. After that it opens the form
 * for that type with the id and closes this page.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

/**
 * 审核未通过：显示原因，重新编辑入驻资料（extra id 为入驻资料 id）
 */
public class VerifyFailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_reason;
    private TextView tv_edit;
    /**
     * Application id from the extra. 0 means none was passed, in which case the id from the
     * response is used.
     */
    int id;
    /** 0 专家，1 企业；状态返回前为 -1 */
    int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verify_fail);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        id = getIntent().getIntExtra("id", 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_title.setText("审核结果");
        isregisterSkiller();
    }

    /**
     * Only onSucceed is handled. If the request fails, type stays -1 and the edit button does
     * nothing.
     */
    private void isregisterSkiller() {
        StringRequest request = new StringRequest("https://api.example/skiller/isregisterSkiller", RequestMethod.POST);
        // uid is added only when present, and the request is sent either way.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                if (jsonObject == null) {
                    return;
                }
                // Any code other than 200 shows the server message and changes nothing.
                if (jsonObject.getIntValue("code") != 200) {
                    XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // A response without data.type counts as no result: type stays -1 and the reason
                // text stays as the layout has it.
                if (data != null && data.getInteger("type") != null) {
                    type = data.getIntValue("type");
                    // An id passed in the intent takes precedence over the one in the response.
                    if (id == 0) {
                        id = data.getIntValue("id");
                    }
                    if (!TextUtils.isEmpty(data.getString("reason"))) {
                        tv_reason.setText("原因：" + data.getString("reason"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Ignores taps made before the status response has set type.
                if (type == -1) {
                    return;
                }
                // Type 1 opens AceEnterActivityV2. Type 0 and any other value open
                // SpecialistEnterActivity.
                Intent it = new Intent(this, type == 1 ? AceEnterActivityV2.class : SpecialistEnterActivity.class);
                it.putExtra("id", id);
                startActivity(it);
                // finish comes after startActivity, so going back from the form skips this page.
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return "审核失败";
    }
}
