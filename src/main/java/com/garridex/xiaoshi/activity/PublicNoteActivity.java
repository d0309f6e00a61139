/*
 * Lets the user write an enterprise note and post it. A TextWatcher keeps the character counter in
 * step with the text. The publish button trims the text, refuses a blank note, and sends the
 * content (plus the uid when there is one) as a POST through CallServer. A reply with code 200
 * shows a toast, posts "noteRefresh" on the EventBus and closes the page; any other code shows the
 * server's msg.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.UserInfo;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.simple.eventbus.EventBus;

/**
 * 写企业笔记：发布后通知企业笔记列表（noteRefresh）刷新并关闭
 */
public class PublicNoteActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_content;
    private TextView tv_count;
    private TextView tv_publish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_note);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        // The counter is set to 0 by hand because the watcher fires only when the text changes.
        tv_count.setText(getString(R.string.o_note_count, 0));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw characters, spaces included, while publish trims first; so three
                // spaces show a count of 3 but are still refused as empty.
                tv_count.setText(getString(R.string.o_note_count, s.length()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_publish:
                publish();
                break;
        }
    }

    private void publish() {
        // The trimmed text is what gets sent; a note of only whitespace becomes empty and is
        // refused.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            XiaoshiApplication.Otoast(getString(R.string.o_note_empty));
            return;
        }
        String url = "https://app.notes.example/enterpriseNote/insert";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when it is non-empty, so a signed-out user's request goes out without
        // a uid field.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("content", content);
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(this));
        // Forces a network request every time, so publishing is never answered from a cache.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A reply that does not parse to an object is reported as the network being
                // unavailable.
                if (jsonObject == null) {
                    XiaoshiApplication.netnotavailable();
                } else if (jsonObject.getIntValue("code") == 200) {
                    XiaoshiApplication.OtoastSucceed(getString(R.string.o_note_published));
                    // The event is posted before finish so the note list refreshes while this page
                    // closes.
                    EventBus.getDefault().post(new MyEvent(), "noteRefresh");
                    finish();
                } else {
                    XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "写企业笔记";
    }
}
