/*
 * Lets the user choose a new password after a phone check. The phone and code arrive as intent
 * extras, the two fields must match, and the commit button sends them with the new password
 * through XAccount.forgotPwd. A text watcher on both fields enables commit only while both are
 * non-empty. When the call returns a readable body and the stored isLogin flag is false, the login
 * screen opens.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.ValueStorage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SetPasswordActivity extends BaseActivity {

    private EditText etpsw, etpsws;
    private TextView next;
    private ImageView back;
    private TextView title;
    /**
     * Both stay null when the intent has no phone extra, since code is read only together with
     * phone.
     */
    String phone, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
        }
        initview();
    }

    private void initview() {
        etpsw = (EditText) findViewById(R.id.etpsw);
        etpsws = (EditText) findViewById(R.id.etpsws);
        next = (TextView) findViewById(R.id.commit);
        title = (TextView) findViewById(R.id.title);
        title.setText("设置新密码");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setpaw();
            }
        });

        etpsw.addTextChangedListener(nextwatcher);
        etpsws.addTextChangedListener(nextwatcher);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
    }

    /**
     * Checks run in order: first field empty, second field empty, mismatch, then length. A
     * mismatch clears both fields, which through nextwatcher disables commit again. Length is
     * checked on the first field only: for example, "abc12" (5 characters) stops here, while
     * "abc123" is sent.
     */
    void setpaw() {
        if (TextUtils.isEmpty(etpsw.getText()))
            XiaoshiApplication.Otoast("请输入密码");
        else if (TextUtils.isEmpty(etpsws.getText()))
            XiaoshiApplication.Otoast("请确认密码");
        else if (!etpsw.getText().toString().equals(etpsws.getText().toString())) {
            XiaoshiApplication.Otoast("两次输入密码不一致，请重新输入");
            etpsw.setText("");
            etpsws.setText("");
        } else {
            if (etpsw.length() < 6) {
                XiaoshiApplication.Otoast("密码长度必须大于6个字符");
                return;
            }
            // Network errors arrive in onFailure and are reported through netnotavailable.
            XAccount.forgotPwd(phone, code, etpsw.getText().toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    XiaoshiApplication.netnotavailable();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read through HttpUtils.getString. A user whose isLogin flag is
                    // true gets no screen change here.
                    String s = HttpUtils.getString(response);
                    if (s != null && !ValueStorage.getBoolean("isLogin")) {
                        Intent it = new Intent(SetPasswordActivity.this, LoginActivity.class);
                        startActivity(it);
                    }

                }
            });
        }
    }


    TextWatcher nextwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields share this watcher, so a change in either one re-checks both boxes.
            if (!etpsw.getText().toString().isEmpty() && !etpsws.getText().toString().isEmpty())
                next.setEnabled(true);
            else
                next.setEnabled(false);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public String getPagename() {
        return "设置密码";
    }
}
