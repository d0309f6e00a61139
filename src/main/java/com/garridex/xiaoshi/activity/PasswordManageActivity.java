/*
 * Lets the signed-in user set a payment password in two steps: first verify a code requested for
 * their account, then type the new password twice on an on-screen keypad. Network calls report
 * back through OkHttp callbacks that run off the main thread, so view changes are posted back
 * through runOnUiThread or the handler field. A Timer drives the countdown on the get-code button
 * by posting to handler once a second. The code typed in step one is sent again with the password,
 * so the order is: request the code, verify it, enter the password, then confirm it.
 */
package com.garridex.xiaoshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.widget.keyboard.Keyboard;
import com.garridex.xiaoshi.widget.keyboard.PayEditText;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PasswordManageActivity extends BaseActivity implements View.OnClickListener{
    /**
     * onKeyClick dispatches by index. Indices 0–8 are digits, 9 deletes, 10 is the digit zero and
     * 11 finishes an entry, so reordering this array changes what each key does.
     */
    private static final String[] KEY = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "<<", "0", "完成"
    };
    private Keyboard keyboard;
    private PayEditText etpay;
    private TextView next;
    private TextView setpwd;
    private TextView getcode;
    private EditText etcode;
    private RelativeLayout step2;
    private TextView phone;
    private LinearLayout step1;
    private  TextView hint;
    private  TextView err;

    /**
     * Only hideKeyboard uses this manager.
     */
    private InputMethodManager manager;

    private LinearLayout activity_password_manage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_manage);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("密码管理");

        activity_password_manage=(LinearLayout)findViewById(R.id.activity_password_manage);

        step1=(LinearLayout) findViewById(R.id.step1);
        etcode = (EditText) findViewById(R.id.etcode);
        getcode = (TextView) findViewById(R.id.getcode);
        phone = (TextView)findViewById(R.id.phone);
        next = (TextView) findViewById(R.id.next);

        step2 = (RelativeLayout) findViewById(R.id.step2);
        setpwd = (TextView) findViewById(R.id.setpwd);
        etpay = (PayEditText) findViewById(R.id.etpay);
        hint=(TextView)findViewById(R.id.hint);
        err=(TextView)findViewById(R.id.err);


        etcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s, which holds the same text. The next button
                // is enabled only while a code is present.
                if (!etcode.getText().toString().isEmpty()) {
                    next.setEnabled(true);

                } else {

                    next.setEnabled(false);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        keyboard = (Keyboard) findViewById(R.id.keyboard);
        keyboard.setKeyboardKeys(KEY);

        getcode.setOnClickListener(this);
        next.setOnClickListener(this);

        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // This covers indices 0–8 and 10, which are all the digit keys.
                if (position < 11 && position != 9) {//数字键
                    etpay.add(value);
                } else if (position == 9) {//删除
                    etpay.remove();
                } else if (position == 11) {//完成
                    // A null pwd1 marks the first entry. Pressing done on an empty field stores an
                    // empty string rather than null, so it still counts as the first entry.
                    if (pwd1 == null) {
                        pwd1 = etpay.getText().toString();
                        etpay.clear();
                        err.setVisibility(View.GONE);
                        hint.setText("再次输入密码");
                    } else {
                        pwd2 = etpay.getText().toString();
                        // Only when both entries match is the request sent, and it carries pwd2.
                        if (pwd1.equals(pwd2)) {
                            setpwd();
                        } else {
                            err.setVisibility(View.VISIBLE);

                            // Both entries are cleared, so the next press of done is treated as a
                            // fresh first entry.
                            pwd1=null;
                            pwd2=null;
                            hint.setText("不能是登录密码或连续数字");
                            etpay.clear();
                        }
                    }
                }
            }
        });

        // Shows the prompt with the account's number passed through Utils.getHidePhonenum.
        phone.setText(XiaoshiApplication.getSpannable("请输入 "+Utils.getHidePhonenum(UserInfo.getUserinfo().account)+" 的验证码",R.color.mastercolor));

    }

    /**
     * pwd1 holds the first entry and pwd2 the confirming one. They are touched from keypad clicks
     * and from the UI-thread runnable in setpwd.
     */
    String pwd1;
    String pwd2;

    private void setpwd() {
        // The code is read again from etcode here, so that field must still hold the verified code
        // when the password is confirmed.
        Xbalance.modifyPayPwd(UserInfo.getUserinfo().uid, pwd2, etcode.getText().toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-null result from HttpUtils.getString is treated as success, both here and
                // in the other callbacks.
                String d=HttpUtils.getString(response);
                if(d!=null){
                    XiaoshiApplication.Otoast("支付密码已设置");
                    finish();
                }else {
                    XiaoshiApplication.Otoast("设置密码失败，请重试");

                    // This callback is off the main thread, so the view resets are posted to it.
                    // Step one is shown again, and both entries are cleared so that the next entry
                    // starts over.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            step1.setVisibility(View.VISIBLE);
                            err.setVisibility(View.VISIBLE);
                            pwd1=null;
                            pwd2=null;
                            hint.setText("不能是登录密码或连续数字");
                            etpay.clear();
                        }
                    });
                }
            }
        });
    }


    @Override
    public String getPagename() {
        return "支付密码管理";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.getcode:
                    // Nothing is requested when the account is null. Otherwise the button is
                    // disabled at once, so repeated taps cannot send more requests before the
                    // response or the countdown re-enables it.
                    if(UserInfo.getUserinfo().account!=null) {
                        getverifycode();
                        getcode.setEnabled(false);
                    }

                break;



            case R.id.next:
                // If the server accepts the code, step one is hidden. Message 0 then stops any
                // running countdown and restores the code button, and the soft keyboard opened for
                // etcode is closed.
                XAccount.verificatyCode(UserInfo.getUserinfo().account, etcode.getText().toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String d=HttpUtils.getString(response);
                        if(d!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    step1.setVisibility(View.GONE);

                                    handler.sendEmptyMessage(0);

                                    hideKeyboard();
                                }
                            });
                        }else {
                            // On rejection step one stays visible, so the user can retry with the
                            // same or a new code.
                            XiaoshiApplication.Otoast("验证失败请重试");
                        }
                    }
                });

                break;
        }
    }

    private void getverifycode() {
        XTools.getVerificationCode(UserInfo.getUserinfo().account, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.Otoast("验证码获取失败");

                // If a countdown is still running from an earlier request, it is stopped. Message
                // 2 then re-enables the button.
                if (task != null) {
                    task.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String d=HttpUtils.getString(response);

                if(d!=null){
                    XiaoshiApplication.Otoast("验证码获取成功");
                    settime();
                }else {
                    // When no result comes back, the button is re-enabled without a countdown
                    // being started.
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }
    /**
     * This counts the seconds left in the countdown. It is changed only by settime and by the
     * timer thread.
     */
    int time = 59;

    private void settime() {

        // Any earlier timer is cancelled before a new one is made, so a second successful request
        // never leaves two countdowns ticking.
        time = 59;

        getcode.setEnabled(false);

        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            public void run() {

                // The first tick runs at once and turns 59 into 58, showing "58s". Ticks keep
                // going until the label reads "1s", and the tick after that, about 58 seconds from
                // the start, sends message 0 instead.
                if (time == 1) {
                    handler.sendEmptyMessage(0);
                } else {
                    time = time - 1;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = time;
                    handler.sendMessage(msg);
                }

            }
        };
        timer.schedule(task, 0, 1000);


    }

    TimerTask task;
    Timer timer;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread, which lets handleMessage update views. Message 0 also stops the
     * timer, message 1 shows arg1 as seconds left, and message 2 only restores the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (task != null) {
                        task.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    getcode.setEnabled(true);

                    getcode.setText("获取验证码");

                    break;
                case 1:
                    getcode.setText(msg.arg1 + "s重新获取");
                    break;

                case 2:
                    getcode.setEnabled(true);
                    getcode.setText("获取验证码");
                    break;
            }
        }
    };

    /**
     * Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN, or when
     * no view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {//取消键盘的编辑状态
        if (getWindow().getAttributes().softInputMode
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
        } else {
            if (getCurrentFocus() != null) {

                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }
}
