/*
 * Shows one recharge or withdrawal record. onCreate binds the views, then setData reads the record
 * kind and id from the launching intent and sets the title and label to match. getData then posts
 * one network request and fills the amount, time, order code, balance and payment channel from the
 * reply's data object. type and id are fields that setData writes and getData sends, so setData
 * must run first. A reply whose code is not 200 shows the server's msg as a toast.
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
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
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

/**
 * 提现详情
 */
public class WithdrawDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView iv_more;
    private TextView tv_name;
    private TextView tv_rmb;
    private TextView tv_money;
    private TextView tv_type;
    private TextView tv_trade_number;
    private TextView tv_balance;
    private TextView tv_date;
    private TextView tv_todo;
    /**
     * Record kind: 1 means recharge, and any other value means withdrawal, including 0 when the
     * "type" extra is absent. It is sent unchanged as the request's type parameter.
     */
    int type;
    /**
     * Record id from the "id" extra. It stays null when the extra is absent and is still added to
     * the request.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_details);
        // initView must come before setData, which writes to title and tv_todo. setData must come
        // before getData, which sends type and id.
        initView();
        setData();
        getData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        if (type == 1) {
            title.setText("充值详情");
            tv_todo.setText("充值");
        } else {
            title.setText("提现详情");
            tv_todo.setText("提现");
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_trade_number = (TextView) findViewById(R.id.tv_trade_number);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_todo = (TextView) findViewById(R.id.tv_todo);
        back.setOnClickListener(this);
    }

    private void getData() {
        String url = "https://app.example/wallet/paymentDetailsById";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when non-empty, so a request without a logged-in uid carries just id
        // and type.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.add("type", type);
        // The added parameters are also sent as a custom body with content type application/json,
        // built from the request's string form.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Always goes to the network, so each opening of the page shows fresh values rather than a
        // cached reply.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // getIntValue yields 0 when "code" is missing, so such a reply takes the
                    // failure branch and toasts msg.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // With code 200 but no data object, the views keep their layout defaults
                        // and no message is shown.
                        if (data != null) {
                            tv_money.setText(data.getString("amount"));
                            tv_date.setText(TimeUtil.convertAllTime(data.getLong("createTime")));
                            tv_trade_number.setText(data.getString("orderCode"));
                            // Only the balance gets the ¥ prefix. The amount is shown as the
                            // server sends it, in tv_money next to the separate tv_rmb view.
                            tv_balance.setText("¥" + data.getString("balance"));
                            // payWay "1" shows Alipay. Null, empty or any other value shows
                            // WeChat, so "2" displays 微信.
                            String payWay = data.getString("payWay");
                            if (TextUtils.isEmpty(payWay)) {
                                tv_type.setText("微信");
                            } else {
                                if (payWay.equals("1")) {
                                    tv_type.setText("支付宝");
                                } else {
                                    tv_type.setText("微信");
                                }
                            }
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return "提现详情页";
    }
}
