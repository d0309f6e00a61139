/*
 * Edits one profile field chosen by the type extra: onCreate lays the screen out for that type,
 * and the commit button routes to savePassword for type 1 or to saveText otherwise. Each save
 * disables the button and calls XAccount; on a failed or empty reply it re-enables the button
 * through enable(). On success it updates the cached UserInfo, persists it with saveUser and
 * closes. The hasPwd flag set in onCreate decides both whether the old password is asked for and
 * what is sent.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.StatusBarUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 修改个人信息。Extra type: 0 昵称，1 登录密码（已有密码时要输原密码），2 个人简介。
 * 昵称和简介保存成功后以 Intent extra "text" 带回新内容。
 */
public class EditeInfoActivity extends BaseActivity {

    private int type;
    private EditText et, oldpsw, psw, psws;
    private TextView commit;
    private boolean hasPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edite_info);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        et = (EditText) findViewById(R.id.et);
        oldpsw = (EditText) findViewById(R.id.oldpsw);
        psw = (EditText) findViewById(R.id.psw);
        psws = (EditText) findViewById(R.id.psws);
        commit = (TextView) findViewById(R.id.commit);
        UserInfo user = UserInfo.getUserinfo();
        if (type == 1) {
            // Either record may carry the flag, so both are checked; a missing USER counts as no
            // password on that side.
            hasPwd = user.isExistPwd == 1 || (user.USER != null && user.USER.isExistPwd == 1);
            title.setText(hasPwd ? "修改登录密码" : "设置登录密码");
            et.setVisibility(View.GONE);
            findViewById(R.id.layoutpsw).setVisibility(View.VISIBLE);
            oldpsw.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
        } else if (type == 2) {
            title.setText("个人简介");
            et.setHint("介绍一下自己");
            et.setMinLines(4);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // A missing USER or null content shows an empty box rather than the text null.
            et.setText(user.USER == null || user.USER.content == null ? "" : user.USER.content);
        } else {
            title.setText("修改昵称");
            et.setHint("请输入昵称");
            et.setText(user.userName);
        }
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    savePassword();
                } else {
                    saveText();
                }
            }
        });
    }

    private void saveText() {
        final String text = et.getText().toString().trim();
        // Only the nickname must be non-empty; an empty introduction is saved as is.
        if (type == 0 && text.isEmpty()) {
            XiaoshiApplication.Otoast("请输入昵称");
            return;
        }
        commit.setEnabled(false);
        // Type 0 writes the userName field, and any other type writes the content field.
        XAccount.saveUserInfo(type == 0 ? "userName" : "content", text, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                enable();
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null body from HttpUtils.getString is treated as a failure: nothing is cached
                // and the button becomes usable again.
                if (HttpUtils.getString(response) == null) {
                    enable();
                    return;
                }
                UserInfo user = UserInfo.getUserinfo();
                // The nickname is kept both on the top-level user and on USER, so both are
                // updated; the introduction is kept only on USER.
                if (type == 0) {
                    user.userName = text;
                }
                if (user.USER != null) {
                    if (type == 0) {
                        user.USER.userName = text;
                    } else {
                        user.USER.content = text;
                    }
                }
                UserInfo.saveUser();
                XiaoshiApplication.OtoastSucceed("保存成功");
                Intent it = new Intent();
                it.putExtra("text", text);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    private void savePassword() {
        String old = oldpsw.getText().toString();
        String pwd = psw.getText().toString();
        // Checks run in order: old password (only when one exists), new password present, both
        // entries equal (clearing them on a mismatch), then length, where 6 characters pass and 5
        // fail.
        if (hasPwd && TextUtils.isEmpty(old)) {
            XiaoshiApplication.Otoast("请输入原密码");
        } else if (TextUtils.isEmpty(pwd)) {
            XiaoshiApplication.Otoast("请输入密码");
        } else if (!pwd.equals(psws.getText().toString())) {
            XiaoshiApplication.Otoast("两次输入密码不一致，请重新输入");
            psw.setText("");
            psws.setText("");
        } else if (pwd.length() < 6) {
            XiaoshiApplication.Otoast("密码长度必须大于6个字符");
        } else {
            commit.setEnabled(false);
            // Without an existing password, an empty old password is sent.
            XAccount.modifyPwd(UserInfo.getUserinfo().uid, hasPwd ? old : "", pwd, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    enable();
                    XiaoshiApplication.netnotavailable();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (HttpUtils.getString(response) == null) {
                        enable();
                        return;
                    }
                    UserInfo user = UserInfo.getUserinfo();
                    // Marking both records makes a reopened screen show the change-password
                    // layout.
                    user.isExistPwd = 1;
                    if (user.USER != null) {
                        user.USER.isExistPwd = 1;
                    }
                    UserInfo.saveUser();
                    XiaoshiApplication.OtoastSucceed(hasPwd ? "密码已修改" : "密码已设置");
                    finish();
                }
            });
        }
    }

    /**
     * OkHttp invokes these callbacks off the main thread, so the button is re-enabled through
     * runOnUiThread.
     */
    private void enable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commit.setEnabled(true);
            }
        });
    }

    @Override
    public String getPagename() {
        return "修改个人信息";
    }
}
