package com.garridex.xiaoshi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.item.RequirementView;
import com.garridex.xiaoshi.model.BillInfo;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView head;
    private TextView name, price, hint, tvtime,time, tvcode,code,title,tv_right_text,tv_more;
    private RequirementView req;
    private ImageView back,iv_more,iv_tips,menu;
    private String id;
    private LinearLayout ll_more;
    private TextView msg_hint,tv_order_price, tv_platform_service_text, tv_platform_service_rule,tv_platform_service,tv_compensate,tv_redpackage,tv_paid_recompense,tv_price_difference,tv_compensate_time;
    int count;
    private RelativeLayout rl_message,rl_order_price,rl_platform_service, rl_compensate,rl_redpackage,rl_paid_recompense,rl_price_difference,rl_compensate_time;

    /**
     * 收到消息，处理消息回调
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages != null && messages.size() > 0) {
                        count += messages.size();
                        setCount(count);
                    }
                }
            };
    BroadcastReceiver JpushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Jpush")) {
               sethint();
            }

        }
    };
    void setCount(int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    msg_hint.setVisibility(View.VISIBLE);
                    msg_hint.setText(Utils.getmsgcount(count));
                } else
                    msg_hint.setVisibility(View.GONE);
            }
        });
    }
    void sethint(){
        Xmessage.getUnReaderCount(UserInfo.getUserinfo().uid, 0, 0, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setCount(count);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject object = HttpUtils.getObj(response);
                if (object != null) {
                    try {
                        if (object.has("count")) {
                            count = object.getInt("count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                setCount(count);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        initView();
        setData();
        getData();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        title.setText("帐单详情");
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
    }

    private void initView() {
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        hint = (TextView) findViewById(R.id.hint);
        tvtime = (TextView) findViewById(R.id.tvtime);
        time = (TextView) findViewById(R.id.time);
        tvcode = (TextView) findViewById(R.id.tvcode);
        code = (TextView) findViewById(R.id.code);
        req = (RequirementView) findViewById(R.id.req);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(this);
        tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        tv_right_text.setOnClickListener(this);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_tips = (ImageView) findViewById(R.id.iv_tips);
        iv_tips.setOnClickListener(this);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_more.setOnClickListener(this);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        msg_hint = (TextView) findViewById(R.id.msg_hint);
        msg_hint.setOnClickListener(this);

        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_message.setOnClickListener(this);

        tv_order_price =  (TextView) findViewById(R.id.tv_order_price);
        tv_order_price.setOnClickListener(this);
        rl_order_price = (RelativeLayout) findViewById(R.id.rl_order_price);
        rl_order_price.setOnClickListener(this);

        tv_platform_service_text =  (TextView) findViewById(R.id.tv_platform_service_text);
        tv_platform_service_text.setOnClickListener(this);
        tv_platform_service_rule =  (TextView) findViewById(R.id.tv_platform_service_rule);
        tv_platform_service_rule.setOnClickListener(this);
        tv_platform_service =  (TextView) findViewById(R.id.tv_platform_service);
        tv_platform_service.setOnClickListener(this);
        rl_platform_service = (RelativeLayout) findViewById(R.id.rl_platform_service);
        rl_platform_service.setOnClickListener(this);

        tv_compensate =  (TextView) findViewById(R.id.tv_compensate);
        tv_compensate.setOnClickListener(this);
        rl_compensate = (RelativeLayout) findViewById(R.id.rl_compensate);
        rl_compensate.setOnClickListener(this);

        tv_redpackage =  (TextView) findViewById(R.id.tv_redpackage);
        tv_redpackage.setOnClickListener(this);
        rl_redpackage = (RelativeLayout) findViewById(R.id.rl_redpackage);
        rl_redpackage.setOnClickListener(this);

        tv_paid_recompense =  (TextView) findViewById(R.id.tv_paid_recompense);
        tv_paid_recompense.setOnClickListener(this);
        rl_paid_recompense = (RelativeLayout) findViewById(R.id.rl_paid_recompense);
        rl_paid_recompense.setOnClickListener(this);

        tv_price_difference =  (TextView) findViewById(R.id.tv_price_difference);
        tv_price_difference.setOnClickListener(this);
        rl_price_difference = (RelativeLayout) findViewById(R.id.rl_price_difference);
        rl_price_difference.setOnClickListener(this);

        tv_compensate_time =  (TextView) findViewById(R.id.tv_compensate_time);
        tv_compensate_time.setOnClickListener(this);
        rl_compensate_time = (RelativeLayout) findViewById(R.id.rl_compensate_time);
        rl_compensate_time.setOnClickListener(this);

    }

    private void getData() {
        Xbalance.billDetailsById(UserInfo.getUserinfo().uid, id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject s = HttpUtils.getObj(response);
                if (s != null) {
                    BillInfo bi = JSON.parseObject(s.toString(), BillInfo.class);
                    if (bi != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                head.setImageURI(HttpManager.getthumurl(bi.imgUrl));
                                name.setText(bi.userName);
                                price.setText(bi.price);
                                hint.setText(bi.tips);
                                time.setText(TimeUtil.convertYYYYMMTime(Long.valueOf(bi.createTime)));
                                code.setText(bi.orderCode);
                                req.setView(bi.orderDetail, 0, null);
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public String getPagename() {
        return "帐单详情";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
