/*
 * Takes a six-digit payment password twice on a custom keypad and, if both entries match, sends it
 * to Xbalance.modifyPayPwd along with the verification code from the intent. Key presses go from
 * Keyboard into PayEditText, and the finish key runs done. The only state kept between the first
 * and second entry is pwd1. A mismatch or a rejected request runs restart, which clears pwd1 so
 * the user starts again from the first entry.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.widget.keyboard.Keyboard;
import com.garridex.xiaoshi.widget.keyboard.PayEditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 设置支付密码（短信验证之后）：在数字键盘上输入两次 6 位密码，一致则连同验证码提交。
 * Extra: verificationCode (String)，CheckSmsCodeActivity 校验过的验证码。
 */
public class PayPwdSetActivity extends BaseActivity {
    /**
     * Twelve keys, read row by row: positions 0–8 are the digits 1–9, 9 is delete, 10 is "0" and
     * 11 is finish. onKeyClick branches on these positions, so reordering the array changes what
     * each key does.
     */
    private static final String[] KEY = new String[]{
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "<<", "0", "完成"
    };
    private PayEditText etpay;
    private TextView hint;
    private TextView err;
    private String verificationCode;
    /**
     * The first entry; while it is null, the next accepted finish press is taken as the first
     * entry.
     */
    private String pwd1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_pwd_set);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        verificationCode = getIntent().getStringExtra("verificationCode");
        ((TextView) findViewById(R.id.title)).setText("设置支付密码");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etpay = (PayEditText) findViewById(R.id.etpay);
        hint = (TextView) findViewById(R.id.hint);
        err = (TextView) findViewById(R.id.err);
        Keyboard keyboard = (Keyboard) findViewById(R.id.keyboard);
        keyboard.setKeyboardKeys(KEY);
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // Covers positions 0–8 and 10; for example position 10 adds "0".
                if (position < 11 && position != 9) {//数字键
                    etpay.add(value);
                } else if (position == 9) {//删除
                    etpay.remove();
                } else if (position == 11) {//完成
                    done();
                }
            }
        });
    }

    private void done() {
        String pwd = etpay.getText();
        // A short entry only shows a toast; the typed digits and pwd1 are both kept.
        if (pwd.length() < 6) {
            XiaoshiApplication.Otoast("请输入6位数字密码");
            return;
        }
        // The field is cleared in every branch that follows, so the second entry starts from a
        // blank field.
        etpay.clear();
        if (pwd1 == null) {
            pwd1 = pwd;
            err.setVisibility(View.GONE);
            hint.setText("再次输入密码");
        } else if (pwd1.equals(pwd)) {
            setpwd(pwd);
        } else {
            restart();
        }
    }

    private void restart() {
        pwd1 = null;
        // err is shown after a mismatch or a failed save, and done hides it again when the next
        // first entry is accepted.
        err.setVisibility(View.VISIBLE);
        hint.setText("请设置6位数字支付密码");
        etpay.clear();
    }

    private void setpwd(String pwd) {
        Xbalance.modifyPayPwd(UserInfo.getUserinfo().uid, pwd, verificationCode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any non-null string from HttpUtils.getString counts as a successful save.
                if (HttpUtils.getString(response) != null) {
                    XiaoshiApplication.OtoastSucceed("支付密码已设置");
                    finish();
                } else {
                    // restart changes views, so from the network callback it is posted to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restart();
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "设置支付密码";
    }
}
