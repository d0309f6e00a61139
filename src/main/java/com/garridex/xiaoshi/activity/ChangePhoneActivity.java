/*
 * Walks the user through changing the bound phone number in three on-screen steps. Step 1 picks a
 * verification method, step 2 checks the current number, and step 3 takes the new number and an
 * SMS code. setview swaps which step layout is visible and highlights its label. Requesting a code
 * disables the button and, on success, starts a once-per-second countdown built from a Timer,
 * runOnUiThread and a Handler that share the time, timer and task fields. Submitting posts the
 * uid, new number and code, and a reply carrying phone updates the stored account and returns the
 * number to the caller.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView step1, step2, step3;
    private LinearLayout layout_step1, layout_step2, layout_step3;
    private RelativeLayout verifyphone, verifysms, verifyidentity;
    private EditText etverifyphone, phone, etcode;
    private TextView verify, next;
    private TextView getcode;
    /**
     * Step last passed to setview, from 1 to 3.
     */
    int viewtype = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initview();

    }

    private void initview() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        step1 = (TextView) findViewById(R.id.step1);
        step2 = (TextView) findViewById(R.id.step2);
        step3 = (TextView) findViewById(R.id.step3);
        layout_step1 = (LinearLayout) findViewById(R.id.layout_step1);
        verifyphone = (RelativeLayout) findViewById(R.id.verifyphone);
        verifysms = (RelativeLayout) findViewById(R.id.verifysms);
        verifyidentity = (RelativeLayout) findViewById(R.id.verifyidentity);
        layout_step2 = (LinearLayout) findViewById(R.id.layout_step2);
        etverifyphone = (EditText) findViewById(R.id.etverifyphone);
        verify = (TextView) findViewById(R.id.verify);
        layout_step3 = (LinearLayout) findViewById(R.id.layout_step3);
        phone = (EditText) findViewById(R.id.phone);
        etcode = (EditText) findViewById(R.id.etcode);
        getcode = (TextView) findViewById(R.id.getcode);
        next = (TextView) findViewById(R.id.next);


        verify.setOnClickListener(this);
        next.setOnClickListener(this);
        getcode.setOnClickListener(this);
        verifyphone.setOnClickListener(this);
        verifysms.setOnClickListener(this);
        verifyidentity.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The phone option on step 1 moves the flow to step 2.
            case R.id.verifyphone:
                setview(2);
                break;
            // The typed number must exactly equal the stored account, with no trimming, before
            // step 3 opens; a mismatch keeps the user on step 2 with a toast.
            case R.id.verify:
                // 验证手机号
                if (etverifyphone.getText().toString().equals(UserInfo.getUserinfo().account)) {
                    setview(3);
                } else {
                    XiaoshiApplication.Otoast("手机号输入有误");
                }
                break;
            case R.id.getcode:
                getcode();
                break;
            case R.id.next:
                // An empty code sends nothing; the new number is not checked here and is sent as
                // typed.
                if (!etcode.getText().toString().isEmpty()) {
                    // okhttp3.Callback methods are invoked off the main thread, so this response
                    // handler does not run on the UI thread.
                    XAccount.modifyPhone(UserInfo.getUserinfo().uid, phone.getText().toString(), etcode.getText().toString(), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            XiaoshiApplication.netnotavailable();
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            JSONObject obj = HttpUtils.getObj(response);
                            try {
                                // Success is judged by a phone key in the reply rather than by a
                                // status code, and that returned value, not the typed text,
                                // becomes the stored account.
                                if (obj != null && obj.has("phone")) {
                                    XiaoshiApplication.OtoastSucceed("绑定成功");
                                    UserInfo.getUserinfo().account = obj.getString("phone");
                                    UserInfo.saveUser();
                                    Intent it = new Intent();
                                    it.putExtra("text", phone.getText().toString());
                                    // The calling screen receives result code 0 with the extra
                                    // text holding the newly typed number.
                                    setResult(0, it);
                                    finish();
                                } else
                                    XiaoshiApplication.OtoastSucceed("绑定失败");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Sets all three layouts to GONE and all three labels to light gray before showing the chosen
     * step, so at most one step is visible; a type outside 1 to 3 leaves every step hidden.
     */
    void setview(int type) {
        viewtype = type;
        layout_step1.setVisibility(View.GONE);
        layout_step2.setVisibility(View.GONE);
        layout_step3.setVisibility(View.GONE);
        step1.setTextColor(getResources().getColor(R.color.gray_keywords_light));
        step2.setTextColor(getResources().getColor(R.color.gray_keywords_light));
        step3.setTextColor(getResources().getColor(R.color.gray_keywords_light));
        switch (type) {
            case 1:
                step1.setTextColor(getResources().getColor(R.color.mastercolor));
                layout_step1.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Before step 2 shows, its hint is filled from the stored account through
                // Utils.getHidePhonenum, and the input takes focus.
                etverifyphone.setHint(Utils.getHidePhonenum(UserInfo.getUserinfo().account));
                step2.setTextColor(getResources().getColor(R.color.mastercolor));
                layout_step2.setVisibility(View.VISIBLE);
                etverifyphone.requestFocus();
                break;
            case 3:
                step3.setTextColor(getResources().getColor(R.color.mastercolor));
                layout_step3.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public String getPagename() {
        return "更改手机号";
    }


    /**
     * 获取验证码
     */
    public void getcode() {
        // With no new number nothing is sent and the button stays enabled.
        if (phone.getText().toString().isEmpty()) {
            XiaoshiApplication.Otoast("请输入新手机号");
        } else {
            // Disabled before the request so repeated taps cannot fire several requests; the
            // failure and null-result paths below enable it again.
            getcode.setEnabled(false);
            XTools.getVerificationCode(phone.getText().toString(), new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    XiaoshiApplication.Otoast("验证码获取失败");
                    // Stops any countdown still running from an earlier request before the button
                    // is restored.
                    if (task != null) {
                        task.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    // View changes are posted to the main thread because this callback runs off
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getcode.setEnabled(true);
                            getcode.setTextColor(getResources().getColor(R.color.mastercolor));
                            getcode.setBackgroundResource(R.drawable.bg_round_master_strok);
                            getcode.setText("获取验证码");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = HttpUtils.getString(response);
                        // Any non-null body counts as success; its contents are not inspected.
                        if (!(result == null)) {
                            XiaoshiApplication.Otoast("验证码获取成功");
                            // settime 修改控件，需在主线程执行
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    settime();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getcode.setEnabled(true);
                                    getcode.setTextColor(getResources().getColor(R.color.mastercolor));
                                    getcode.setBackgroundResource(R.drawable.bg_round_master_strok);
                                    getcode.setText("获取验证码");
                                }
                            });
                        }
                    } catch (Exception e) {
                        ExceptionUtils.getException(e);
                    }
                }
            });
        }
    }

    /**
     * Seconds left in the countdown; it is read and written only in settime and in the ticks
     * posted through runOnUiThread, all on the main thread.
     */
    int time = 59;

    private void settime() {
        // The task fires at once and then every 1000 ms: the 1st tick drops time from 59 to 58 and
        // shows 58s, the 58th tick shows 1s, and the 59th, about 58 s after start, finds time == 1
        // and leaves the reset to the handler.
        time = 59;
        getcode.setTextColor(getResources().getColor(R.color.gray_enable));
        getcode.setBackgroundResource(R.drawable.bg_round_gray_strok);
        getcode.setEnabled(false);
        // Any earlier countdown is cancelled first so two timers never decrement time together.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, so a new pair is created for
        // each countdown.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own thread, so each tick is posted to the main thread
                // before it touches getcode.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time == 1) {
                            // The reset is sent to the handler as message 0 rather than being done
                            // inline.
                            handler.sendEmptyMessage(0);
                        } else {
                            time--;
                            getcode.setText(time + "s重新获取");
                        }
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Shared by settime, the failure path of getcode and the handler, so any of them can stop the
     * current countdown.
     */
    TimerTask task;
    Timer timer;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views; message 0 cancels the countdown and restores the button's enabled color, background
     * and label.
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
                    getcode.setTextColor(getResources().getColor(R.color.mastercolor));
                    getcode.setBackgroundResource(R.drawable.bg_round_master_strok);
                    getcode.setText("获取验证码");
                    break;
            }
        }
    };

}
