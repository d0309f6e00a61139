package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import javax.net.ssl.SSLSocketFactory;

import org.simple.eventbus.EventBus;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private ImageView iv_more, iv_tips;
    private TextView tv_more;
    private LinearLayout ll_more;
    private TextView tv_sms_code, tv_publish;
    private EditText et_phone, et_pwd;

    String uid, openid, name, iconurl, gender;
    TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone);
        initView();
        setData();

    }

    private void setData() {
        if (getIntent().hasExtra("uid"))
            uid = getIntent().getStringExtra("uid");
        if (getIntent().hasExtra("openid")) {
            openid = getIntent().getStringExtra("openid");
        }
        if (getIntent().hasExtra("name")) {
            name = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("iconurl")) {
            iconurl = getIntent().getStringExtra("iconurl");
        }
        if (getIntent().hasExtra("gender")) {
            gender = getIntent().getStringExtra("gender");
        }
        time = new TimeCount(60000, 1000);
        title.setText("绑定手机");
        et_phone.addTextChangedListener(nextwatcher);
        et_pwd.addTextChangedListener(nextwatcher);

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_tips = (ImageView) findViewById(R.id.iv_tips);
        tv_more = (TextView) findViewById(R.id.tv_more);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_sms_code = (TextView) findViewById(R.id.tv_sms_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        tv_sms_code.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                submit();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_sms_code:
                String phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    break;
                }
                getVerificationCode();
                break;
        }
    }

    private void submit() {
        verificatyCode();

    }

    private void getVerificationCode() {
        String url = "https://app.example/comm/getVerificationCode";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("account", et_phone.getText().toString().trim());
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        XiaoshiApplication.Otoast("获取验证码成功");
                        time.start();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void verificatyCode() {
        String url = "https://app.example/comm/verificatyCode";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("account", et_phone.getText().toString().trim());
        request.add("verificationCode", et_pwd.getText().toString().trim());
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        bindMobile();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void bindMobile() {
        String url = "https://app.example/userInfo/bindMobile";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("phone", et_phone.getText().toString().trim());
        request.add("verifyCode", et_pwd.getText().toString().trim());
        request.add("openid", openid);
        request.add("name", name);
        request.add("headPortrait", iconurl);
        request.add("gender", gender);
        request.add("way", 1);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                // the response carries the user's token, so it is not logged
                Logger.e("请求成功");
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            User user = User.objectFromData(data.toString());
                            UserInfo.getUserinfo().uid = user.uid;
                            UserInfo.getUserinfo().userName = user.userName;
                            UserInfo.getUserinfo().userHead = HttpManager.getthumurl(user.headPortrait);
                            UserInfo.getUserinfo().account = user.account;
                            UserInfo.getUserinfo().token = user.token;
                            UserInfo.getUserinfo().USER = user;
                            UserInfo.saveUser();
                            XiaoshiApplication.getInstance().getaCache().put("user", user);
                            ValueStorage.put("isLogin", true);
                            XiaoshiApplication.setJpush();
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "BindPhoneActivity";
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ChatUtil.doLogin(new RequestCallback<LoginInfo>() {


                        @Override
                        public void onSuccess(LoginInfo param) {
                            L.d("nim登录成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            L.d("nim登录失败" + code);

                        }

                        @Override
                        public void onException(Throwable exception) {
                            L.e(exception);

                        }
                    });
                    EventBus.getDefault().post(new MyEvent(), "loginSuccess");
                    finish();
                    break;
            }
        }
    };

    TextWatcher nextwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (et_phone.getText().toString().isEmpty() || et_pwd.getText().toString().isEmpty()) {
                tv_publish.setEnabled(false);
            } else
                tv_publish.setEnabled(true);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_sms_code.setClickable(false);
            tv_sms_code.setText("   0:" + millisUntilFinished / 1000 + "   ");
            tv_sms_code.setBackground(getResources().getDrawable(R.drawable.bg_d1d1d1_hollow));
            tv_sms_code.setTextColor(getResources().getColor(R.color.common_666666));
        }

        @Override
        public void onFinish() {
            tv_sms_code.setClickable(true);
            tv_sms_code.setText("获取验证码");
            tv_sms_code.setBackground(getResources().getDrawable(R.drawable.bg_round_master_strok));
            tv_sms_code.setTextColor(getResources().getColor(R.color.mastercolor));

        }
    }
}
