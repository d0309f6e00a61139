/*
 * Lets the signed-in user put one other user on or off the block list. onCreate reads the extras
 * and draws the switch from isBlocked. A tap posts the opposite state to the server, and only a
 * reply with code 200 changes isBlocked and redraws, so the switch shows what the server last
 * confirmed. The switch is disabled while a request is in flight.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

/**
 * 黑名单设置：对某个用户开关“加入黑名单”。
 * Extras: blockedUid (String), headPortrait (String), isBlocked (int, 1 = 已在黑名单)。
 */
public class BlackSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView blackswitch;
    private TextView state;
    private String blockedUid;
    /**
     * A value of 1 means the user is blocked, and any other value counts as not blocked. It is
     * read from the extras and then follows the server's confirmed replies.
     */
    private int isBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_black_set);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        blockedUid = getIntent().getStringExtra("blockedUid");
        isBlocked = getIntent().getIntExtra("isBlocked", 0);
        ((TextView) findViewById(R.id.title)).setText("黑名单设置");
        findViewById(R.id.back).setOnClickListener(this);
        SimpleDraweeView head = (SimpleDraweeView) findViewById(R.id.head);
        head.setImageURI(HttpManager.getthumurl(getIntent().getStringExtra("headPortrait")));
        state = (TextView) findViewById(R.id.state);
        blackswitch = (ImageView) findViewById(R.id.blackswitch);
        blackswitch.setOnClickListener(this);
        show();
    }

    private void show() {
        // Both the switch icon and the explanatory text come from isBlocked alone, so this is
        // called after every confirmed change.
        blackswitch.setImageResource(isBlocked == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        state.setText(isBlocked == 1 ? "已加入黑名单，对方无法再与你联系" : "加入黑名单后，对方将无法与你联系");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.blackswitch:
                // Without a logged-in uid there is no operator to send, so no request is made.
                if (TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                    XiaoshiApplication.Otoast("请先登录");
                } else {
                    // Sends the opposite of the current state: 1 becomes 0 (remove), and any other
                    // value becomes 1 (add).
                    setBlocked(isBlocked == 1 ? 0 : 1);
                }
                break;
        }
    }

    /** 1: 加入黑名单，0: 移出黑名单 */
    private void setBlocked(final int blocked) {
        // The action is chosen by endpoint; the same two fields, operator and blocked user, are
        // sent either way.
        String url = blocked == 1 ? "https://app.example/blackUser/add" : "https://app.example/blackUser/delete";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("operatoruid", UserInfo.getUserinfo().uid);
        request.add("blockeduid", blockedUid);
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Disabling the switch stops a second tap from sending another request before this one
        // finishes. Both the success and the failure callbacks enable it again.
        blackswitch.setEnabled(false);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                blackswitch.setEnabled(true);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                // A result that does not parse to a JSON object comes back null and is reported as
                // a network problem; isBlocked stays unchanged.
                if (jsonObject == null) {
                    XiaoshiApplication.netnotavailable();
                } else if (jsonObject.getIntValue("code") == 200) {
                    isBlocked = blocked;
                    show();
                    XiaoshiApplication.OtoastSucceed(blocked == 1 ? "已加入黑名单" : "已移出黑名单");
                } else {
                    // Any code other than 200 shows the server's msg text and leaves the switch as
                    // it was.
                    XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, Response<Result<String>> response) {
                super.onFailed(what, response);
                blackswitch.setEnabled(true);
            }
        });
    }

    @Override
    public String getPagename() {
        return "黑名单设置";
    }
}
