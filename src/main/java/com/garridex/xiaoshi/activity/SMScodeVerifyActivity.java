/*
 * Runs an SMS-code check that ends in SetPasswordActivity. The user enters an 11-digit phone
 * number and requests a code, then types the code; on successful verification the phone and code
 * are forwarded and this screen closes. A code request disables the button, and on success settime
 * starts a countdown that updates the label once per second. Handler message 0 ends the countdown
 * by cancelling timer and task and re-enabling the button. The shared nextwatcher on both fields
 * enables next only while both fields are non-empty.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class SMScodeVerifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone;
    private LinearLayout layoutcode;
    private EditText etcode;
    private ImageView ivcode;
    private TextView getcode;
    private TextView next;
    private RelativeLayout activity_image_verify;
    private ImageView back;
    private TextView title;
    /**
     * Countdown state is shared by settime, the handler and the failure callback. Each new
     * countdown cancels the previous timer and task first.
     */
    Timer timer;
    TimerTask task;
    /**
     * Seconds left. settime resets it to 59 and each tick lowers it, so the label shows 58s down
     * to 1s; the tick after that sends message 0, about 58 seconds after the start.
     */
    int time = 59;
    Handler handler = new Handler() {
        // Only message 0 is handled. The tick sends it once time has reached 1, and it stops the
        // countdown and restores the button's original label.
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
            }

        }
    };
    String sphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscode_verify);
        initview();
    }

    private void initview() {
        phone = (EditText) findViewById(R.id.phone);
        layoutcode = (LinearLayout) findViewById(R.id.layoutcode);
        etcode = (EditText) findViewById(R.id.etcode);
        ivcode = (ImageView) findViewById(R.id.ivcode);
        getcode = (TextView) findViewById(R.id.getcode);
        next = (TextView) findViewById(R.id.next);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        title.setText("找回登录密码");
        getcode.setOnClickListener(this);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        // The same watcher is attached to both fields because next depends on both of them.
        phone.addTextChangedListener(nextwatcher);
        etcode.addTextChangedListener(nextwatcher);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
    }

    @Override
    public String getPagename() {

        return "验证短信验证码";
    }

    public void getcode() {
        // The button is disabled up front so repeated taps cannot start several requests while one
        // is pending.
        getcode.setEnabled(false);
        XTools.getVerificationCode(phone.getText().toString(),
                new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure, any countdown left from an earlier request is cancelled and
                        // the button is re-enabled with its original label, on the UI thread.
                        XiaoshiApplication.Otoast("验证码获取失败");
                        if (task != null) {
                            task.cancel();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getcode.setEnabled(true);
                                getcode.setText("获取验证码");
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        try {
                            // A non-null body from HttpUtils.getString counts as success and
                            // starts the countdown. A null body only re-enables the button and
                            // leaves its label unchanged.
                            if (HttpUtils.getString(response) != null) {
                                XiaoshiApplication.Otoast("验证码获取成功");
                                settime();
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        getcode.setEnabled(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception raised while reading the response goes to
                            // ExceptionUtils instead of propagating.
                            ExceptionUtils.getException(e);
                        }
                    }
                });
    }

    private void settime() {
        // time is reset before scheduling so each successful request gets a full countdown.
        // Cancelling first means only one timer ever decrements time.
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

            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the count and the label change are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (time == 1) {
                            handler.sendEmptyMessage(0);
                        } else {
                            time = time - 1;
                            getcode.setText(time + "s重新获取");
                        }
                    }
                });
            }
        };
        // With a delay of 0, the first tick shows 58s immediately, then one tick follows every
        // 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcode:
                // Only the length is checked: the text must be exactly 11 characters before a code
                // is requested.
                if (phone.getText().toString().length() == 11) {
                    getcode();
                } else {
                    XiaoshiApplication.Otoast("请输入正确的手机号");
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.next:
                verifycode();
                break;
            default:
                break;
        }
    }

    private void verifycode() {
        XAccount.verificatyCode(phone.getText().toString(),
                etcode.getText().toString(), new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure shows the network-unavailable message and leaves
                        // this screen open.
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String s = HttpUtils.getString(response);
                        // A non-null body means the code was accepted. The phone and code are
                        // forwarded, and this screen finishes so it is removed from the back
                        // stack.
                        if (s != null) {
                            Intent it = new Intent(SMScodeVerifyActivity.this,
                                    SetPasswordActivity.class);
                            it.putExtra("phone", phone.getText().toString());
                            it.putExtra("code", etcode.getText().toString());
                            startActivity(it);
                            finish();
                        } else {
                            XiaoshiApplication.Otoast("验证失败请重试");
                        }

                    }
                });
    }

    TextWatcher nextwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Both fields are read rather than s, because either field's edit must take the other
            // field's state into account. Example: phone filled and code empty keeps next
            // disabled.
            if (!phone.getText().toString().isEmpty() && !etcode.getText()
                    .toString().isEmpty()) {
                next.setEnabled(true);
            } else {
                next.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
