/*
 * Runs the login screen, which offers three ways in: phone plus SMS code, phone plus password, or
 * third-party authorization through ShareSDK for WeChat, Weibo or QQ. Phone logins send their
 * result to the shared logincallback, while third-party logins go through thirdLogin and either
 * finish or go on to BindPhoneActivity. tv_code's text also serves as state: it decides whether a
 * tap requests a code, opens password recovery, or does nothing during the countdown. A successful
 * login fills the UserInfo singleton, saves it, sets the "isLogin" flag, and posts message 4 so
 * the chat login runs through the handler.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.receiver.SMSBroadcastReceiver;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout activity_login;
    private RelativeLayout top;
    private TextView title;
    TextView read,tv_code;
    EditText et_phone,et_sms_code;
    /**
     * Either "sms" or "psw"; chooses the login request and what et_sms_code and tv_code mean.
     * Starts as "sms", and the smslogin button switches it back and forth.
     */
    String loginType="sms";
    private TextView login;
    private TextView smslogin;
    LinearLayout ll_weixin,ll_weibo,ll_qq;
    private TextView register;
    SMSBroadcastReceiver smsreceiver;
    String uid;
    String openid;
    String gender;
    String iconurl;
    String headPortrait;
    String name,userName;
    /**
     * Countdown counter for the resend button; settime resets it to 59 and each tick decrements it
     * before showing it.
     */
    int time=59;
    Timer timer;
    TimerTask task;
    /**
     * Built once in bindViews, shown when login is tapped, and dismissed by both paths of
     * logincallback.
     */
    Dialog dialog;
    /**
     * Set to 0 here; logincallback stores it as a string in UserInfo.loginType.
     */
    int logintype=0;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, the
     * main thread; work posted here runs on the UI thread rather than the okhttp or timer threads.
     */
    Handler handler=new Handler (){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Ends the countdown: stops the timer and turns tv_code back into an active
                // "获取验证码" button.
                case 0:
                    if(task!=null) {
                        task.cancel();
                    }
                    if(timer!=null) {
                        timer.cancel();
                    }
                    tv_code.setEnabled(true);
                    tv_code.setText("获取验证码");
                    break;
                // Sent by logincallback after the user has been saved, so that ChatUtil.doLogin
                // runs on the main thread once the app-level login is done; its results are only
                // logged.
                case 4:
                    ChatUtil.doLogin(new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            L.d("nim登录成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            L.d("nim登录失败"+code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            L.e(exception);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
    }

    private void bindViews() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The dialog is created up front so that onClick and logincallback can share the same
        // instance.
        dialog=ToastUtils.showProgressDialog(this,"正在登录");
        activity_login = (RelativeLayout) findViewById(R.id.activity_login);
        top = (RelativeLayout) findViewById(R.id.top);
        title = (TextView) findViewById(R.id.title);
        read = (TextView) findViewById(R.id.read);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        tv_code = (TextView) findViewById(R.id.tv_code);
        title.setText("登录");
        login = (TextView) findViewById(R.id.login);
        smslogin = (TextView) findViewById(R.id.smslogin);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        ll_weixin.setOnClickListener(this);
        ll_weibo.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        login.setOnClickListener(this);
        smslogin.setOnClickListener(this);
        read.setOnClickListener(this);
        // Login stays disabled until nextwatcher sees both fields non-empty.
        login.setEnabled(false);
        et_sms_code.addTextChangedListener(nextwatcher);
        et_phone.addTextChangedListener(nextwatcher);

    }

    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.tv_code:
                // The label decides the action, so while it shows the countdown text neither
                // branch matches and taps are ignored.
                if(tv_code.getText().equals("获取验证码")) {
                    if(loginType.equals("sms")){
                        // Only the length is checked: "13800000000" (11 chars) passes, and
                        // "1380000000" (10 chars) gets the toast.
                        if(et_phone.getText().toString().length() == 11){
                            getverifycode();
                        }else{
                            XiaoshiApplication.Otoast("请输入正确的手机号");
                        }

                    }
                }else if(tv_code.getText().equals("忘记密码")){
                    startActivity(new Intent(this,SMScodeVerifyActivity.class));
                }
                break;
            case R.id.login:
                dialog.show();
                // Both modes send the same two fields; in "psw" mode et_sms_code holds the
                // password. Both use logincallback, which dismisses the dialog.
                if(loginType.equals("sms")){
                    XAccount.verificationLogin(et_phone.getText().toString().trim(),
                            et_sms_code.getText().toString().trim(), logincallback);
                }else if(loginType.equals("psw")){
                    XAccount.pwdLogin(et_phone.getText().toString().trim(),
                            et_sms_code.getText().toString().trim(), logincallback);
                }
                break;

            // Switches between code and password login; e.g. from "sms" this sets "psw", changes
            // the hint to "密码" and makes tv_code a "忘记密码" link.
            case R.id.smslogin:
                if(loginType.equals("psw")){
                    loginType="sms";
                    smslogin.setText("账号登录");
                    et_sms_code.setHint("验证码");
                    tv_code.setText("获取验证码");
                }else if(loginType.equals("sms")){
                    loginType="psw";
                    smslogin.setText("短信登录");
                    et_sms_code.setHint("密码");
                    tv_code.setText("忘记密码");
                }
                // A countdown that is running would otherwise keep rewriting tv_code and overwrite
                // the new mode's label a second later.
                if(task!=null) {
                    task.cancel();
                }
                if(timer!=null)	 {
                    timer.cancel();
                }
                tv_code.setEnabled(true);
                break;
            case R.id.ll_weixin:
                // The three platform cases differ only in the platform, plus the
                // overridePendingTransition call here; each copies the authorized profile into
                // fields and then calls thirdLogin, which reads those fields.
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.SSOSetting(false);
                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        uid=platform.getDb().getUserId();
                        // openid and uid both take the platform user id; only openid is sent to
                        // the server.
                        openid=platform.getDb().getUserId();
                        gender=platform.getDb().getUserGender();
                        iconurl=platform.getDb().getUserIcon();
                        name= platform.getDb().getUserName();
                        thirdLogin();
                        overridePendingTransition(0,0);
                    }
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                weixin.authorize();
                break;
            case R.id.ll_weibo:
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.SSOSetting(false);
                weibo.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        uid=platform.getDb().getUserId();
                        openid=platform.getDb().getUserId();
                        gender=platform.getDb().getUserGender();
                        iconurl=platform.getDb().getUserIcon();
                        name= platform.getDb().getUserName();
                        thirdLogin();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                weibo.authorize();
                break;
            case R.id.ll_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.SSOSetting(false);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        uid=platform.getDb().getUserId();
                        openid=platform.getDb().getUserId();
                        gender=platform.getDb().getUserGender();
                        iconurl=platform.getDb().getUserIcon();
                        name= platform.getDb().getUserName();
                        thirdLogin();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                qq.authorize();
                break;
            // With no break, this case falls into default, which only breaks.
            case R.id.read:
                WebViewActivity.StartH5(this, Constants.USERPROTOCOL);
            default:
                break;
        }
    }


    /**
     * Requests a code for the typed phone number; the countdown starts only after a non-null
     * response, so a failed request never locks the button.
     */
    private void getverifycode() {
        XTools.getVerificationCode(et_phone.getText().toString(), new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                XiaoshiApplication.Otoast("验证码获取失败");
                // Runs on the okhttp thread; cancelling Timer/TimerTask needs no UI thread, but
                // the view changes that follow are posted with runOnUiThread.
                if(task!=null) {
                    task.cancel();
                }
                if(timer!=null)	 {
                    timer.cancel();
                }
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        tv_code.setEnabled(true);
                        tv_code.setText("获取验证码");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response){
                // A null result from HttpUtils.getString counts as failure: the button is
                // re-enabled and keeps its label, and no countdown starts.
                String result=HttpUtils.getString(response);
                if(result!=null){
                    XiaoshiApplication.Otoast("验证码获取成功");
                    settime();
                }else{
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            tv_code.setEnabled(true);
                        }
                    });
                }
            }
        });

    }


    /**
     * Shared by SMS and password login; it runs on an okhttp thread and dismisses the progress
     * dialog before anything else in both outcomes.
     */
    okhttp3.Callback logincallback=new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if(dialog!=null) {
                dialog.dismiss();
            }
            XiaoshiApplication.Otoast("登录失败,请重试");
        }
        @Override
        public void onResponse(Call call, Response response)  {
            if(dialog!=null) {
                dialog.dismiss();
            }
            JSONObject obj=HttpUtils.getObj(response);
            // A null object leaves the activity open with the fields intact so the user can try
            // again.
            if(obj!=null){
                try {
                    User user= User.objectFromData(obj.toString());
                    // Password or SMS login stores uid as the string form of user.id, whereas
                    // thirdLogin copies user.uid.
                    UserInfo.getUserinfo().loginType=""+logintype;
                    UserInfo.getUserinfo().uid=""+user.id;
                    UserInfo.getUserinfo().userName=user.userName;
                    UserInfo.getUserinfo().userHead=HttpManager.getthumurl(user.headPortrait);
                    UserInfo.getUserinfo().account=user.account;
                    UserInfo.getUserinfo().token=user.token;
                    UserInfo.getUserinfo().USER=user;
                    UserInfo.saveUser();
                    ValueStorage.put("isLogin", true);
                    // Puts the chat login on the main thread through the handler instead of
                    // running it from this callback thread.
                    handler.sendEmptyMessage(4);
                    XiaoshiApplication.setJpush();
                    // -1 is Activity.RESULT_OK, so a caller that used startActivityForResult sees
                    // success.
                    setResult(-1);
                    XiaoshiApplication.getInstance().getaCache().put("user",User.objectFromData(obj.toString()));
                    // Subscribers registered for the "loginSuccess" tag learn that login finished;
                    // the MyEvent itself carries no data.
                    EventBus.getDefault().post(new MyEvent(),"loginSuccess");
                }catch (Exception e){
                    ExceptionUtils.getException(e);
                }
                // Called even when the try block throws partway, so the screen closes once a
                // non-null object arrives, even if the user was only partly saved.
                finish();
            }

        }
    };

    /**
     * Sends the profile collected by the platform listener to the server, which answers whether
     * that openid is already linked to an account.
     */
    private void thirdLogin() {
        String url="https://api.example/userInfo/thirdLogin";
        StringRequest request=new StringRequest(url,RequestMethod.POST);
        request.add("openid", openid);
        request.add("name", name);
        request.add("iconurl", iconurl);
        request.add("gender", gender);
        // Sent as the constant "1" from all three platforms, so the platform is not told apart in
        // this request.
        request.add("way","1");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Always goes to the network and skips the cache, so a stale bind status is never reused.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>(){
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response){
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                com.alibaba.fastjson.JSONObject jsonObject= JSON.parseObject(result);
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    // Only code 200 is handled further; any other code shows the server's msg, and
                    // a null body or null data does nothing.
                    if(code==200){
                        com.alibaba.fastjson.JSONObject data=jsonObject.getJSONObject("data");
                        if(data!=null){
                            String isBind=data.getString("isBind");
                            // "1" means the openid is already bound: the user is saved and the
                            // screen closes. Any other value, including a missing isBind, goes to
                            // phone binding.
                            if("1".equals(isBind)){
                                User user= User.objectFromData(data.toString());
                                UserInfo.getUserinfo().uid=user.uid;
                                UserInfo.getUserinfo().userName=user.userName;
                                UserInfo.getUserinfo().userHead=HttpManager.getthumurl(user.headPortrait);
                                UserInfo.getUserinfo().account=user.account;
                                UserInfo.getUserinfo().token=user.token;
                                UserInfo.getUserinfo().USER=user;
                                UserInfo.saveUser();
                                XiaoshiApplication.getInstance().getaCache().put("user",user);
                                ValueStorage.put("isLogin", true);
                                XiaoshiApplication.setJpush();
                                finish();
                                overridePendingTransition(0,0);
                            }else{
                                // Passes the platform profile on so BindPhoneActivity can finish
                                // registering without authorizing again.
                                intent.putExtra("openid",openid);
                                intent.putExtra("name",name);
                                intent.putExtra("iconurl",iconurl);
                                intent.putExtra("gender",gender);
                                intent.setClass(mContext,BindPhoneActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else{
                        XiaoshiApplication.Otoast(msg);
                    }

                }

            }

        });
    }
    //string的输入监听
    TextWatcher nextwatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fired by both text fields, so every edit re-checks both: e.g. phone "138..." with an
            // empty code field keeps login disabled.
            if(!et_phone.getText().toString().isEmpty() && !et_sms_code.getText().toString().isEmpty()){
                login.setEnabled(true);
            }else{
                login.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Starts a roughly one-minute lockout of the code button; any earlier timer is cancelled
     * first, so two countdowns never run at once.
     */
    private void settime() {
        time=59;
        if(task!=null) {
            task.cancel();
        }
        if(timer!=null)	 {
            timer.cancel();
        }
        timer=new Timer();
        task=new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // With time starting at 59 and a first tick at delay 0, the label shows
                        // 58s down to 1s. The next tick sees time==1 and sends message 0 to reset
                        // the button, about 58 seconds after the start.
                        if(time==1){
                            handler.sendEmptyMessage(0);
                        }else{
                            // Disabled on every tick rather than once, which keeps the button
                            // locked even if something else re-enabled it.
                            tv_code.setEnabled(false);
                            time--;
                            tv_code.setText(time + "s重新获取");
                        }
                    }

                });
            }
        };

        // A delay of 0 updates the label at once, then once every 1000 ms.
        timer.schedule(task, 0, 1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsreceiver!=null){
            registersms();
            unregisterReceiver(smsreceiver);
        }
    }
    private void registersms() {
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE gives this receiver the highest priority the filter allows for the
        // SMS_RECEIVED broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsreceiver,intentFilter);
    }



    @Override
    public String getPagename() {
        // A fixed page name for the base activity.
        return "登录";
    }
}
