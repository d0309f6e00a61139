/*
 * Lets the signed-in user confirm their phone number by SMS before going on to the pay-password
 * screen. onCreate inflates the layout, binds the views in initView, then setData builds a
 * 60-second countdown and ties the next button's enabled state to the code field. Tapping the SMS
 * link posts the account to the server; a 200 code starts the countdown, which locks the link and
 * shows the seconds left until it resets. Tapping next posts the account and the typed code; a 200
 * reply passes the trimmed code to PayPwdSetActivity and closes this screen, while any other code
 * shows the server's msg.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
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
 *手机短信验证
 */
public class CheckSmsCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private ImageView iv_more;
    private TextView title;
    private TextView tv_phone;//提示手机号
    private TextView tv_time;//倒计时
    private TextView tv_sms_code;//获取验证码
    private TextView tv_publish;//下一步
    private EditText et_code;
    /**
     * Built once in setData with a 60000 ms total and a 1000 ms tick, and started only after a
     * successful code request.
     */
    TimeCount time;
    String verificationCode ="";
    Boolean isverificationCode =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_check_sms_code);
        // initView must run first because setData uses the views it binds; the other order would
        // give null views.
        initView();
        setData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        title.setText("手机短信验证");
        tv_phone.setText(Utils.getHidePhonenum(UserInfo.getUserinfo().account));
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s and does not trim, so whitespace-only input still
                // enables the button; that is why onClick trims and checks again.
                if(!et_code.getText().toString().isEmpty()){
                    tv_publish.setEnabled(true);
                }else{
                    tv_publish.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_sms_code = (TextView) findViewById(R.id.tv_sms_code);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        et_code = (EditText) findViewById(R.id.et_code);
        back.setOnClickListener(this);
        tv_sms_code.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish: //下一步
                // Trimmed check, so "  " counts as empty and no request is sent.
                if (TextUtils.isEmpty(et_code.getText().toString().trim())){
                    XiaoshiApplication.Otoast("请输入验证码");
                }else{
                    verificatyCode();//校验验证码是否正确
                }
                break;
            case R.id.back: //返回
                finish();
                break;
            case R.id.tv_sms_code:
                getVerificationCode();//获取验证码
                break;

        }
    }

    //获取验证码
    private void getVerificationCode() {
        String url = "https://api.example/comm/getVerificationCode";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The account comes from the shared UserInfo object, so it must already be filled in
        // before this screen opens.
        request.add("account", UserInfo.getUserinfo().account);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // ONLY_REQUEST_NETWORK never serves a cached reply, so each tap sends a fresh request.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Only onSucceed is overridden, so this listener adds no handling for failed requests.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject = HttpUtils.parseObject(result);
                // A reply that does not parse to an object is ignored without a toast.
                if(jsonObject!=null){
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if(code==200){
                        XiaoshiApplication.Otoast("获取验证码成功");
                        // The countdown starts only on a 200 code, so a rejected request leaves
                        // the link clickable.
                        time.start();
                    }else{
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
    //校验验证码是否正确
    private void verificatyCode() {
        String url = "https://api.example/comm/verificatyCode";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("account", UserInfo.getUserinfo().account);
        // The same trimmed text that passed the check in onClick is sent here.
        request.add("verificationCode", et_code.getText().toString().trim());
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject = JSON.parseObject(result);
                if(jsonObject!=null){
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if(code==200){
                        //下一步
                        intent.putExtra("verificationCode",et_code.getText().toString().trim());
                        intent.setClass(mContext, PayPwdSetActivity.class);
                        startActivity(intent);
                        // Finishing means Back from the next screen does not come back here.
                        finish();
                    }else{
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public String getPagename() {
        // This screen's fixed label, returned through BaseActivity's getPagename.
        return "检查手机验证码";
    }

    class TimeCount extends CountDownTimer { //定义一个获取验证码倒计时类
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数1:总时间，参数2:间隔时间
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) { //每隔1s调用一次

            // The link is made unclickable on each tick, so no new code can be requested until
            // onFinish turns it back on.
            tv_sms_code.setClickable(false);
            // Integer division truncates the seconds: 45300 ms left shows "   0:45   ", and 9000
            // ms shows "   0:9   " with no leading zero.
            tv_sms_code.setText("   0:" + millisUntilFinished / 1000 + "   ");
            tv_sms_code.setBackground(getResources().getDrawable(R.drawable.bg_d1d1d1_hollow));
            tv_sms_code.setTextColor(getResources().getColor(R.color.common_666666));
        }
        @Override
        public void onFinish() { //倒计时结束的时候调用
            // Runs when the 60 seconds run out and undoes every change onTick made: clickability,
            // text, background and text color.
            tv_sms_code.setClickable(true);
            tv_sms_code.setText("获取验证码");
            tv_sms_code.setBackground(getResources().getDrawable(R.drawable.bg_round_master_strok));
            tv_sms_code.setTextColor(getResources().getColor(R.color.mastercolor));
        }
    }
}
