/*
 * Walks the user through setting a payment password with an SMS code. Construction binds the
 * views, shows a tip with the masked account number, focuses the first password box and
 * immediately requests a code for the account. The first `PasswordView` collects the code into
 * `pwd1`, and the second collects the new password into `pwd2`. Completing the second box at once
 * posts both to the password-change endpoint. Tapping the button acts on its label: "验证" checks
 * the code and switches to the second box, while "立即支付" hands `pwd2` to the registered callback
 * and closes the dialog.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arron.passwordview.PasswordView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.KeyboardUtils;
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

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

public class SetPayPwdDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until `SetPayPwdImpl(...)` is called, and `onClick` uses it without a check, so it must
     * be set before the final button tap.
     */
    private SetPayPwdImpl setPayPwdImpl;
    private ImageView iv_close;
    private PasswordView pwd_one, pwd_two;
    private TextView tv_publish, tv_tips;
    private Context context;
    /**
     * `pwd1` is the text typed in the first box and is sent as the verification code. `pwd2` is
     * the new password from the second box.
     */
    String pwd1, pwd2, verificationCode;

    /**
     * Only applies the theme: no layout is set and no views are bound, so the rest of the class
     * relies on the one-argument constructor.
     */
    public SetPayPwdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The order matters: the layout before `initView`, bound views before `setData` attaches
     * listeners, and the code request last.
     */
    public SetPayPwdDialog(@NonNull Context context) {
        super(context, R.style.commonDialogNoAnim);
        this.context = context;
        setContentView(R.layout.dialog_set_pay_pwd);
        initView();
        setData();
        getData();
    }


    /**
     * Receives the new password when the user confirms with the "立即支付" button.
     */
    public interface SetPayPwdImpl {
        void setPwd(String pwd);

    }

    /**
     * Registers the callback. It is named like the interface but is an ordinary setter.
     */
    public void SetPayPwdImpl(SetPayPwdImpl setPayPwdImpl) {
        this.setPayPwdImpl = setPayPwdImpl;
    }


    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);

        tv_tips = (TextView) findViewById(R.id.tv_tips);
        pwd_one = (PasswordView) findViewById(R.id.pwd_one);
        pwd_two = (PasswordView) findViewById(R.id.pwd_two);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_publish.setOnClickListener(this);

        iv_close.setOnClickListener(this);

    }

    private void setData() {

        // Builds the step-1 prompt around `Utils.getHidePhonenum` of the account, not the raw
        // number.
        tv_tips.setText("1.请输入" + Utils.getHidePhonenum(UserInfo.getUserinfo().account) + "收到的短信验证码");

        pwd_one.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {
            }

            // A full entry stores the code and enables the button. A later deletion disables it
            // again through `pwddel`.
            @Override
            public void passwordComplete(String changeText) {
                pwd1 = changeText;
                tv_publish.setEnabled(true);
            }

            @Override
            public void keyEnterPress(String changeText, boolean isComplete) {

            }

            @Override
            public void pwddel() {
                tv_publish.setEnabled(false);
            }
        });
        pwd_two.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {
            }

            // Completing the second box both stores `pwd2` and sends the change request at once,
            // without waiting for a button tap.
            @Override
            public void passwordComplete(String changeText) {
                pwd2 = changeText;
                tv_publish.setEnabled(true);
                modifyPayPwd();
            }

            @Override
            public void keyEnterPress(String changeText, boolean isComplete) {

            }

            @Override
            public void pwddel() {
                tv_publish.setEnabled(false);
            }
        });
        // Gives the first box focus so the keyboard opened below types into it.
        pwd_one.setFocusableInTouchMode(true);
        pwd_one.requestFocus();
        pwd_one.setFocusable(true);
        // The keyboard call runs once on a `Timer` thread, 200 ms after focus is requested.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.ShowKeyboard(pwd_one);
            }
        }, 200);
    }

    /**
     * Requests an SMS code for the stored account. On a 200 reply it toasts success, keeps the
     * returned code and reopens the keyboard on the first box; otherwise it toasts the server
     * message.
     */
    private void getData() {
        String url = "https://api.app.example/comm/getVerificationCode";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("account", UserInfo.getUserinfo().account);

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                // 响应中含验证码，不写入日志
                Logger.e("请求成功");
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        XiaoshiApplication.Otoast("获取验证码成功");
                        // Stored from the reply. The code sent to the server later is `pwd1`, what
                        // the user typed.
                        verificationCode = jsonObject.getString("verificationCode");
                        KeyboardUtils.ShowKeyboard(pwd_one);

                    } else {
                        XiaoshiApplication.Otoast(msg);

                    }


                }
            }
        });
    }

    /**
     * Sends the password change with the user's `uid` (only if non-empty), an empty `oldPwd`,
     * `pwd2` as the new password and `pwd1` as the code. The result is only shown as a toast.
     */
    private void modifyPayPwd() {
        String url = "https://api.app.example/wallet/modifyPayPwd";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }

        request.add("oldPwd", "");

        request.add("newPwd", pwd2);
        request.add("verificationCode", pwd1);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        XiaoshiApplication.Otoast("设置密码成功");
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Checks the typed code against the account. Success moves the dialog to step 2; failure
     * toasts the server message and stays on step 1.
     */
    private void verificatyCode() {
        String url = "https://api.app.example/comm/verificatyCode";

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("account", UserInfo.getUserinfo().account);
        request.add("verificationCode", pwd1);

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {

                        // Step 2: hides the code box, shows the password box, disables the button
                        // until that box is complete and relabels it so the next tap takes the
                        // confirm branch.
                        pwd_one.setVisibility(View.GONE);
                        pwd_two.setVisibility(View.VISIBLE);
                        tv_publish.setEnabled(false);
                        tv_publish.setText("立即支付");
                        tv_tips.setText("2.密码不能是用登陆密码或者数字");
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
            case R.id.tv_publish:
                // The button's visible label decides the action, so the "立即支付" label set in
                // `verificatyCode` is what moves it to the confirm branch.
                if (tv_publish.getText().equals("验证")) {
                    verificatyCode();
                } else if (tv_publish.getText().equals("立即支付")) {
                    KeyboardUtils.HideKeyboard(pwd_one);
                    // Hands `pwd2` to the caller and dismisses the dialog right away.
                    setPayPwdImpl.setPwd(pwd2);
                    this.dismiss();

                }

                break;
            // Closes without calling the callback, hiding the keyboard first.
            case R.id.iv_close:
                KeyboardUtils.HideKeyboard(pwd_one);
                this.dismiss();
                break;
        }

    }
}
