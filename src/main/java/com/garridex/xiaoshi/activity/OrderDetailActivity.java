/*
 * Shows one requirement or order in detail, lets the user act on it, and returns a refreshed copy
 * to the caller. onCreate reads the Requirement, apitype and index from the Intent and binds the
 * views, then setData fetches the full record. The shared callback parses the record into req and
 * posts message 0, so MyHandler runs setBtntxt on the main thread, where req.status and
 * req.orderType choose which rows and buttons appear. Button taps branch on the visible button
 * text and send cancel, delete, status-change or pay requests; each success path ends in
 * setresult, which refetches, sets the result code and finishes. An unread-message badge is kept
 * in count, fed by an instant-message observer and by a server count query.
 */
package com.garridex.xiaoshi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.TalentMoreAdapter;
import com.garridex.xiaoshi.adapter.TipsAdapter;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.dialog.SureDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.item.ItemOrderInfo;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.Talent;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.net.Xorder;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.KeywordUtil;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.ListViewForScrollView;
import com.garridex.xiaoshi.view.RequirementHead;
import com.garridex.xiaoshi.widget.PayDialog;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/*
 *   需求详情
 *
 * */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView          back, menu;
    /**
     * Bound to R.id.header, the same view as header; setData hands it apitype and the Requirement
     * that came with the Intent, before the full record has been fetched.
     */
    RequirementHead    headview;
    LinearLayout       root;
    TextView           btn, title;
    LinearLayout       ll_progress;
    RelativeLayout     rl_message;
    TextView           msg_hint;
    private RequirementHead header;
    private             TextView               tv_head_order_right_status;
    CountdownView          ecdt_close_time;
    /**
     * Read from the "apitype" extra with default 4; the value 5 turns on isorder, delorder sends
     * "1" only when it is 4, and setresult copies it into the returned ItemType.
     */
    int                apitype;
    private ImageView      iv_tips;
    /**
     * The record on screen. It starts as the Serializable from the "data" extra and is replaced by
     * the parsed response in callback; every action reads orderCode, requirementId, status or
     * orderType from it, which is why most handlers test it for null first.
     */
    Requirement    req;
    Requirement.Trader trader;
    /**
     * Badge inside the popup menu. It stays null until setmenu inflates a popup, so setCount
     * checks it before use; each setmenu call rebinds it to the newest popup.
     */
    private TextView       tv_msg_hint;
    private TextView       tv_refund_rule;
    private TextView               tv_more;
    private LinearLayout           ll_more;
    View                           v_line_one;
    private SimpleDraweeView head;
    private             TextView               tv_name;
    private             RelativeLayout         rl_skill_top;
    private             LinearLayout           ll_skill_top;
    private             TextView               tv_user_order_status;

    private             TextView               tv_head_order_status;
    private             LinearLayout           ll_close_order;
    private             RelativeLayout         rl_close_time;
    SureDialog          sureDialog;
    private RelativeLayout      rl_code;
    private RelativeLayout      rl_pay_time;
    private             TextView               tv_pay_time;
    SureCancelDiaLog    sureCancelDiaLog;
    private RelativeLayout      rl_create_time;
    private             TextView               tv_create_time;
    private             TextView               tv_code;
    private RelativeLayout      rl_pay_type;
    private             TextView               tv_pay_type;
    private RelativeLayout      rl_expiration_time;
    CountdownView       ecdt_expiration_time;
    private RelativeLayout      rl_complete_time;
    private             TextView               tv_complete_time;
    private             TextView               tv_order_price;
    private             TextView               tv_order_status;
    /**
     * Payment method returned by PayDialog and branched on in suborder: 0 is settled by the server
     * alone and returns 500 at once, 1 goes to payV2, 2 goes to wxpay.
     */
    int                paytype = 0;
    private RelativeLayout      rl_redpackage;

    private RelativeLayout      rl_payment_in_advance;

    private RelativeLayout      rl_order_price;

    private RelativeLayout      rl_refund_time;

    private RelativeLayout      rl_account_paid;

    private             TextView               tv_refund_time;

    private RelativeLayout      rl_refund_two;


    private RelativeLayout      rl_refund_one;

    private TextView      tv_payment_in_advance;
    TextView      tv_account_paid_text;
    TextView      tv_payment_in_advance_text;

    private RelativeLayout      rl_refund_reason;

    private RelativeLayout      rl_skill;

    private             TextView               tv_skill;
    private ListViewForScrollView lv_skill;
    /**
     * Filled only by getUnfocusedSkills, which attaches it to lv_skill and loads the Talent list
     * from the response.
     */
    TalentMoreAdapter     adapter = new TalentMoreAdapter();


    private   RelativeLayout         rl_skill_bottom;


    /**
     * Password string handed back by PayDialog; it is held here between the dialog callback and
     * the Xrequirement.pay call in suborder.
     */
    String pwd;


    int type = 1;
    /**
     * Bound to the main looper, so messages posted from network or payment threads run on the UI
     * thread: 0 redraws from req, SDK_PAY_FLAG carries the Alipay result map, WX_PAY_SUCCESS and
     * WX_PAY_FAILUR carry the WeChat outcome.
     */
    MyHandler handler = new MyHandler(this);


    /**
     * Shared by delorder and modifyorderstatus. Any non-null body counts as success and calls
     * setresult(0), which refetches and closes the screen; a null body leaves the screen open
     * without a message.
     */
    okhttp3.Callback changecallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures here and in callback only call XiaoshiApplication.netnotavailable;
            // the screen keeps whatever it already shows.
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String o = HttpUtils.getString(response);
            if (o != null) {
                setresult(0);
            }
        }
    };

    /**
     * Handles both detail fetches started in setData. It runs on an OkHttp worker thread, so it
     * only parses into req and then queues UI work on the main thread; when the body yields no
     * object, req keeps its Intent copy and nothing is redrawn.
     */
    okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) {
            JSONObject object = HttpUtils.getObj(response);
            if (object != null) {
                // The org.json object is turned back into text so fastjson can map it onto
                // Requirement.
                req = JSON.parseObject(object.toString(), Requirement.class);
                // Queued before the progress rows below, and both land in the main thread's queue
                // in that order, so setBtntxt has already set the visibility of ll_progress when
                // the rows are added.
                handler.sendEmptyMessage(0);
                if (req.refundProcess != null && req.refundProcess.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 退款进度：首项、末项和中间项的样式不同
                            for (int i = 0; i < req.refundProcess.size(); i++) {
                                // The index counts positions in the full list, so null entries are
                                // skipped but still take a slot: with three entries and the first
                                // null, the second gets setview rather than sethead, and the third
                                // gets setbottom.
                                if (req.refundProcess.get(i) != null) {
                                    ItemOrderInfo view = new ItemOrderInfo(OrderDetailActivity.this);
                                    // The first test wins, so a single entry gets only the head
                                    // style; two entries give head then bottom; three give head,
                                    // middle, bottom.
                                    if (i == 0) {
                                        view.sethead(req.refundProcess.get(i).status, req.refundProcess.get(i).time);
                                    } else if (i == req.refundProcess.size() - 1) {
                                        view.setbottom(req.refundProcess.get(i).status, req.refundProcess.get(i).time);
                                    } else {
                                        view.setview(req.refundProcess.get(i).status, req.refundProcess.get(i).time);
                                    }
                                    // Rows are appended to whatever ll_progress already holds; it
                                    // is not cleared before the loop.
                                    ll_progress.addView(view);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Refreshes the unread badge through sethint when a broadcast with action "Jpush" arrives;
     * getAction().equals is called directly, so the broadcast must carry an action.
     */
    BroadcastReceiver JpushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Jpush")) {
                sethint();
            }
        }
    };

    /**
     * Looks up every view this screen writes to and points most of them at onClick. Only back,
     * menu, btn, tv_left, tv_right, tv_demander, ll_appeal and tv_refund_rule have cases in
     * onClick; taps on the others pass through the switch with no effect. It must run before
     * setData and setBtntxt, which write to these fields.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        menu = (ImageView) findViewById(R.id.menu);
        back = (ImageView) findViewById(R.id.back);
        headview = (RequirementHead) findViewById(R.id.header);
        root = (LinearLayout) findViewById(R.id.root);
        btn = (TextView) findViewById(R.id.btn);
        title = (TextView) findViewById(R.id.title);
        msg_hint = (TextView) findViewById(R.id.msg_hint);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);

        tv_head_order_right_status = (TextView) findViewById(R.id.tv_head_order_right_status);
        ecdt_close_time = (CountdownView) findViewById(R.id.ecdt_close_time);
        ecdt_expiration_time = (CountdownView) findViewById(R.id.ecdt_expiration_time);

        tv_account_paid_text = (TextView) findViewById(R.id.tv_account_paid_text);

        tv_payment_in_advance_text = (TextView) findViewById(R.id.tv_payment_in_advance_text);

        tv_refund_rule = (TextView) findViewById(R.id.tv_refund_rule);

        tv_refund_progress = (TextView) findViewById(R.id.tv_refund_progress);

        v_line_one = findViewById(R.id.v_line_one);

        menu.setOnClickListener(this);
        back.setOnClickListener(this);


        rl_message.setOnClickListener(this);
        btn.setOnClickListener(this);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);

        iv_tips = (ImageView) findViewById(R.id.iv_tips);
        iv_tips.setOnClickListener(this);

        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);

        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_more.setOnClickListener(this);


        // Shows a thumbnail that setBtntxt builds from trader.headPortrait through
        // HttpManager.getthumurl.
        head = (SimpleDraweeView) findViewById(R.id.head);
        head.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);

        rl_skill_top = (RelativeLayout) findViewById(R.id.rl_skill_top);
        rl_skill_top.setOnClickListener(this);

        tv_user_order_status = (TextView) findViewById(R.id.tv_user_order_status);
        tv_user_order_status.setOnClickListener(this);

        tv_head_order_status = (TextView) findViewById(R.id.tv_head_order_status);
        tv_head_order_status.setOnClickListener(this);

        ll_close_order = (LinearLayout) findViewById(R.id.ll_close_order);
        ll_close_order.setOnClickListener(this);


        rl_close_time = (RelativeLayout) findViewById(R.id.rl_close_time);
        rl_close_time.setOnClickListener(this);

        ll_skill_top = (LinearLayout) findViewById(R.id.ll_skill_top);
        ll_skill_top.setOnClickListener(this);

        // Same id as headview, so header and headview refer to one view.
        header = (RequirementHead) findViewById(R.id.header);
        header.setOnClickListener(this);

        tv_redpackage = (TextView) findViewById(R.id.tv_redpackage);
        tv_redpackage.setOnClickListener(this);

        rl_redpackage = (RelativeLayout) findViewById(R.id.rl_redpackage);
        rl_redpackage.setOnClickListener(this);

        tv_payment_in_advance = (TextView) findViewById(R.id.tv_payment_in_advance);
        tv_payment_in_advance.setOnClickListener(this);

        rl_payment_in_advance = (RelativeLayout) findViewById(R.id.rl_payment_in_advance);
        rl_payment_in_advance.setOnClickListener(this);

        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_order_price.setOnClickListener(this);

        rl_order_price = (RelativeLayout) findViewById(R.id.rl_order_price);
        rl_order_price.setOnClickListener(this);

        tv_account_paid = (TextView) findViewById(R.id.tv_account_paid);
        tv_account_paid.setOnClickListener(this);

        tv_receipt = (TextView) findViewById(R.id.tv_receipt);
        tv_receipt.setOnClickListener(this);

        rl_account_paid = (RelativeLayout) findViewById(R.id.rl_account_paid);
        rl_account_paid.setOnClickListener(this);


        ll_appeal = (LinearLayout) findViewById(R.id.ll_appeal);
        ll_appeal.setOnClickListener(this);

        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        tv_refund_reason.setOnClickListener(this);

        rl_refund_reason = (RelativeLayout) findViewById(R.id.rl_refund_reason);
        rl_refund_reason.setOnClickListener(this);

        tv_refund_one = (TextView) findViewById(R.id.tv_refund_one);
        tv_refund_one.setOnClickListener(this);

        rl_refund_one = (RelativeLayout) findViewById(R.id.rl_refund_one);
        rl_refund_one.setOnClickListener(this);


        tv_refund_time = (TextView) findViewById(R.id.tv_refund_time);
        tv_refund_time.setOnClickListener(this);


        rl_refund_time = (RelativeLayout) findViewById(R.id.rl_refund_time);
        rl_refund_time.setOnClickListener(this);

        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);

        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        rl_code.setOnClickListener(this);

        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_pay_time.setOnClickListener(this);

        rl_pay_time = (RelativeLayout) findViewById(R.id.rl_pay_time);
        rl_pay_time.setOnClickListener(this);

        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_type.setOnClickListener(this);

        rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
        rl_pay_type.setOnClickListener(this);

        tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
        tv_complete_time.setOnClickListener(this);

        rl_complete_time = (RelativeLayout) findViewById(R.id.rl_complete_time);
        rl_complete_time.setOnClickListener(this);

        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_create_time.setOnClickListener(this);

        rl_create_time = (RelativeLayout) findViewById(R.id.rl_create_time);
        rl_create_time.setOnClickListener(this);

        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_order_status.setOnClickListener(this);

        rl_expiration_time = (RelativeLayout) findViewById(R.id.rl_expiration_time);
        rl_expiration_time.setOnClickListener(this);

        tv_skill = (TextView) findViewById(R.id.tv_skill);
        tv_skill.setOnClickListener(this);

        rl_skill = (RelativeLayout) findViewById(R.id.rl_skill);
        rl_skill.setOnClickListener(this);

        lv_skill = (ListViewForScrollView) findViewById(R.id.lv_skill);


        tv_refund_two = (TextView) findViewById(R.id.tv_refund_two);
        tv_refund_two.setOnClickListener(this);

        rl_refund_two = (RelativeLayout) findViewById(R.id.rl_refund_two);
        rl_refund_two.setOnClickListener(this);

        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        ll_refund.setOnClickListener(this);

        lv_tips = (ListView) findViewById(R.id.lv_tips);

        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        ll_tips.setOnClickListener(this);

        tv_demander = (TextView) findViewById(R.id.tv_demander);
        tv_demander.setOnClickListener(this);

        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        rl_skill_bottom = (RelativeLayout) findViewById(R.id.rl_skill_bottom);
        rl_skill_bottom.setOnClickListener(this);


        tv_refund_rule.setOnClickListener(this);


    }

    /**
     * Made visible only for statuses 17, 18 and 19 with orderType 1; a tap opens ApplyRefund for
     * the current order.
     */
    private LinearLayout ll_appeal;


    /**
     * Lists req.reason in lv_tips; it is attached for statuses 4 and 6 when a refund exists, and
     * for status 14 with orderType 1.
     */
    TipsAdapter tipsAdapter = new TipsAdapter();
    private ListView    lv_tips;
    private LinearLayout ll_tips;


    /**
     * True only when apitype is 5. It picks the title, the menu icon, which detail API setData
     * calls, what the menu button opens and whether onResume refreshes the badge.
     */
    boolean isorder;
    boolean doit;
    boolean isApply;

    /**
     * Prepares the static text, then starts the network fetch whose result drives setBtntxt. It
     * dereferences req, so the activity must be started with a Requirement under "data".
     */
    private void setData() {
        rl_message.setVisibility(View.VISIBLE);
        String str = "1. 退款金额不包含红包抵扣金额。查看退款规则";
        // KeywordUtil.matcherSearchTitle gets the colour, the whole sentence and the phrase 查看退款规则
        // at its end; taps on the sentence reach the refund-rule page through onClick.
        tv_refund_rule.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#4a83c4"), str, "查看退款规则"));

        headview.setview(apitype, req);

//        判断是请求订单详情 还是需求详情
        if (isorder) {
            title.setText("订单详情");
            menu.setImageResource(R.mipmap.icon_message);
            // Order mode looks the record up by orderCode; requirement mode below uses
            // requirementId plus the fixed "3" that setresult also sends. Both share callback, so
            // the page renders the same way for either.
            Xorder.getOrderInfo(req.orderCode, UserInfo.getUserinfo().uid, callback);
        } else {
            title.setText("发布详情");
            menu.setImageResource(R.mipmap.img_more);
//                    获取需求详情
            Xrequirement.getRequirementInfo(req.requirementId, "3", UserInfo.getUserinfo().uid, callback);
        }

    }

    /**
     * EventBus and the message observer are registered here and released in onDestroy. isorder
     * must be set before initView and setData because setData branches on it; index is kept only
     * to be echoed back in setresult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        EventBus.getDefault().register(this);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);


        // Without the "data" extra req stays null, and setData dereferences it straight away.
        if (getIntent().hasExtra("data")) {
            req = (Requirement) getIntent().getSerializableExtra("data");
        }

        doit = getIntent().getBooleanExtra("do", false);
        index = getIntent().getIntExtra("index", 0);


        // Callers that pass no apitype get 4, which is requirement mode.
        apitype = getIntent().getIntExtra("apitype", 4);
        Logger.e("apitype:" + apitype);
        isorder = apitype == 5;
        initView();
        setData();
    }

    /**
     * Most actions are chosen by the text currently on tv_left, tv_right or btn, which setBtntxt
     * wrote from req.status, so a label and its action must be changed together. Example: with
     * status 13 and orderType 2, tv_right reads 确认接单 and a tap sends status 15.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_left:
                if (req != null) {
                    // Cancelling asks for confirmation in a SureCancelDiaLog whose mode is 2 for
                    // orderType 1 and 3 for orderType 2; only the dialog's sure button calls
                    // cancelorder.
                    if (tv_left.getText().toString().equals("取消订单")) {
                        if (req.orderType == 1) {
                            sureCancelDiaLog = new SureCancelDiaLog(this, 2);
                        } else if (req.orderType == 2) {
                            sureCancelDiaLog = new SureCancelDiaLog(this, 3);
                        }
                        sureCancelDiaLog.show();
                        sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                            @Override
                            public void btnSure(String review) {
                                cancelorder();
                                sureCancelDiaLog.dismiss();
                            }
                        });
                    } else if (tv_left.getText().toString().equals("删除订单")) {
                        // Deleting uses dialog mode 1, the same one the popup menu uses for 删除发布.
                        sureCancelDiaLog = new SureCancelDiaLog(this, 1);
                        sureCancelDiaLog.show();
                        sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                            @Override
                            public void btnSure(String review) {
                                delorder();
                                sureCancelDiaLog.dismiss();
                            }
                        });
                    }
                }

                break;
            case R.id.tv_right:
                if (req != null) {
                    // Opens the payment chooser with type 1, which suborder forwards to the server
                    // as "1".
                    if (tv_right.getText().toString().equals("立即支付")) {
                        showpaychoose(1);
                    } else if (tv_right.getText().toString().equals("确认完成")) {
                        // Both order types request status 17; for orderType 2 a SureDialog is
                        // shown as well, and the request goes out at once without waiting for that
                        // dialog.
                        if (req.orderType == 1) {
                            modifyorderstatus(17);
                        } else if (req.orderType == 2) {
                            sureDialog = new SureDialog(this, 2);
                            sureDialog.show();
                            modifyorderstatus(17);
                        }
                    } else if (tv_right.getText().toString().equals("立即评价")) {
                        // CommentActivity gets the order code and the whole Requirement.
                        intent.setClass(mContext, CommentActivity.class);
                        intent.putExtra("ordercode", req.orderCode);
                        intent.putExtra("data", req);
                        startActivity(intent);

                    } else if (tv_right.getText().equals("确认接单")) {
                        // Requests status 15, whose layout then offers 确认完成 to orderType 2.
                        modifyorderstatus(15);
                    } else if (tv_right.getText().equals("查看评价")) {
                        intent.setClass(mContext, AppraiseActivity.class);
                        intent.putExtra("orderCode", req.orderCode);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.ll_appeal:
                if (req != null) {
                    // ApplyRefund receives the order code, requirement id, content and refundValue
                    // of the current record.
                    intent.setClass(mContext, ApplyRefund.class);
                    intent.putExtra("ordercode", req.orderCode);
                    intent.putExtra("reqid", req.requirementId);
                    intent.putExtra("content", req.content);
                    intent.putExtra("refundValue", req.refundValue);
                    startActivity(intent);
                }
                break;
            case R.id.tv_refund_rule:
                //                退款规则 跳转
                intent.putExtra("url", "http://www.help-site.example/app/html/help/helpDetail.html?title=deal&listNum=8");
                intent.putExtra("title", "退款规则");
                intent.setClass(mContext, WebViewActivity.class);
                startActivity(intent);

                break;
            case R.id.tv_demander:
                if (req != null) {
                    // Both order types open the same chat with the requester's id, chat ids,
                    // avatar and name; only the last argument differs, false for orderType 1 and
                    // true for orderType 2.
                    if (req.orderType == 1) {
//                        需求方 跳转 消息
                        ChatActivity.StartChatForForResult(this, req.androidChatId, req.requirementId, req.chatListId, HttpManager.geturl(req.headPortrait), req.userName, 0, false);
                    } else if (req.orderType == 2) {
                        ChatActivity.StartChatForForResult(this, req.androidChatId, req.requirementId, req.chatListId, HttpManager.geturl(req.headPortrait), req.userName, 0, true);

                    }
                }
                break;
            case R.id.btn:
                if (req!=null) {
                    // setBtntxt sets btn to 立即支付 for statuses 1 and 2 and to 重新发布 for statuses 4
                    // and 6.
                    if (btn.getText().toString().equals("立即支付")) {
                        showpaychoose(1);
                    } else if (btn.getText().equals("重新发布")) {
                        toedite();
                    }
                }
                break;
            case R.id.menu:
                // In order mode the menu icon goes straight to MessageActivity; otherwise it opens
                // the popup built by setmenu.
                if (isorder) {
                    intent.setClass(mContext, MessageActivity.class);
                    startActivity(intent);
                } else {
                    setmenu();
                }
                break;
        }

    }

    /**
     * Builds a dropdown under the menu icon with a messages entry and a cancel-or-delete entry
     * chosen from req.status. The window is dimmed to half alpha while the popup shows and
     * restored in the dismiss listener, so every way of closing it, including outside touches,
     * undims the window.
     */
    void setmenu() {
        if (req != null) {
            // A new view and PopupWindow are created on every tap; nothing is reused between taps.
            View view = View.inflate(mContext, R.layout.pop_order, null);
            RelativeLayout rl_msg = view.findViewById(R.id.rl_msg);
            RelativeLayout rl_del = view.findViewById(R.id.rl_del);
            tv_msg_hint = view.findViewById(R.id.tv_msg_hint);
            TextView          tv_del = view.findViewById(R.id.tv_del);
            // Passing true makes the popup focusable, so it receives the back key.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.style_pop_animation);
            backgroundAlpha(0.5f);
            //设置Pop可以触摸
            popupWindow.setTouchable(true);
            //设置点击Pop之外的地方可以关闭
            popupWindow.setOutsideTouchable(true);
            // A background drawable is needed for outside touches to dismiss the window on older
            // Android versions.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAsDropDown(menu);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
            // The messages entry opens MessageActivity and then closes the popup.
            rl_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(mContext, MessageActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();

                }
            });
            // Statuses 1, 5 and 9 offer 取消发布, and statuses 2, 4 and 6 offer 删除发布. Any other status
            // leaves rl_del and tv_del as the pop_order layout defines them, and the click handler
            // below then matches neither text.
            switch (req.status) {
                case 1:
                case 5:
                case 9:
                    rl_del.setVisibility(View.VISIBLE);
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.img_quxiaofabu);
                    tv_del.setText("取消发布");
                    tv_del.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                    break;
                case 2:
                case 4:
                case 6:
                    rl_del.setVisibility(View.VISIBLE);
                    Drawable drawable2 = getResources().getDrawable(R.mipmap.img_shanchufabu);
                    tv_del.setText("删除发布");
                    tv_del.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
                    break;
            }
            rl_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    // Cancelling runs at once with no confirmation; deleting first asks through
                    // SureCancelDiaLog mode 1.
                    if (tv_del.getText().equals("取消发布")) {
                        cancelorder();
                    } else if (tv_del.getText().equals("删除发布")) {
                        sureCancelDiaLog = new SureCancelDiaLog(OrderDetailActivity.this, 1);
                        sureCancelDiaLog.show();
                        sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                            @Override
                            public void btnSure(String review) {
                                delorder();
                                sureCancelDiaLog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }




    /**
     * Changes the alpha of the whole activity window: 0.5 while the popup is open and 1.0 after it
     * closes.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }



    /**
     * Runs on the main thread from MyHandler message 0 after each detail fetch. It only makes rows
     * visible and writes text; it never hides what it showed before, so the layout's default
     * visibility is the starting point. Statuses with no case, such as 7 or 8, show only the order
     * code.
     */
    private void setBtntxt() {
        if (req != null) {
            // The order code is written before the switch, so every status shows it.
            tv_code.setText(req.orderCode);
            switch (req.status) {
                // Statuses 1 and 2 are the only ones that set btn to 立即支付; tapping it opens
                // PayDialog.
                case 1:
                case 2:
//                    订单生成 支付时间
                    rl_create_time.setVisibility(View.VISIBLE);
                    // TimeUtil.convertAllTime formats the creation time for display; the same
                    // helper formats billDate, refundTime and jobDoneDate in the later branches.
                    tv_create_time.setText(TimeUtil.convertAllTime(req.createTime));
                    v_line_one.setVisibility(View.GONE);
                    rl_skill_bottom.setBackgroundColor(getResources().getColor(R.color.common_f4f4f4));
                    btn.setVisibility(View.VISIBLE);
                    btn.setText("立即支付");
                    break;
                case 3:
//      【待接单】 已付款	详情页头部显示，详情页头部该状态文案为“待接单”
//                    订单创建 时间 红包   订金  账户需要付款
                    rl_create_time.setVisibility(View.VISIBLE);
                    tv_create_time.setText(TimeUtil.convertAllTime(req.createTime));
                    // The red-packet row hides only when luckyMoney is exactly the string "0"; a
                    // null or "0.00" value keeps it visible. The same test repeats in every later
                    // branch.
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    // payedPrice goes to the prepaid row and realPrice to the account row; both
                    // are server strings shown exactly as received.
                    tv_account_paid.setText(req.realPrice);
                    tv_order_status.setVisibility(View.VISIBLE);
                    // isDeposit 1 labels the prepaid amount 订金; any other value labels it 酬金 here
                    // and 已付酬金 in the later statuses.
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("酬金");
                    }
                    break;
//              已取消
                case 4:
                case 6:
//                    【重新发布按钮】该状态时，详情页底部出现，点击重新发布可跳到发布工程
                    rl_skill_bottom.setBackgroundColor(getResources().getColor(R.color.common_f4f4f4));
                    btn.setVisibility(View.VISIBLE);
                    btn.setText("重新发布");
                    rl_skill_bottom.setBackgroundColor(getResources().getColor(R.color.common_f4f4f4));
                    rl_create_time.setVisibility(View.VISIBLE);
                    tv_create_time.setText(TimeUtil.convertAllTime(req.createTime));
//                    需求详情部分 没有退款金额 则是取消付款
                    if (TextUtils.isEmpty(req.refund)) {

                        tv_order_status.setVisibility(View.VISIBLE);
                        tv_order_status.setText("已取消付款");
                        v_line_one.setVisibility(View.GONE);
                    } else {
                        if ("0".equals(req.luckyMoney)) {
                            rl_redpackage.setVisibility(View.GONE);
                        } else {
                            rl_redpackage.setVisibility(View.VISIBLE);
                        }
                        tv_redpackage.setText(req.luckyMoney);
                        rl_payment_in_advance.setVisibility(View.VISIBLE);
                        tv_payment_in_advance.setText(req.payedPrice);
                        rl_account_paid.setVisibility(View.VISIBLE);
                        tv_account_paid.setText(req.realPrice);
                        // A refund of "0" still shows the paid amounts but leaves the refund block
                        // and ll_tips as the layout defines them.
                        if (!"0".equals(req.refund)) {
                            ll_refund.setVisibility(View.VISIBLE);
                            tv_refund_two.setText(req.refund);
                            ll_tips.setVisibility(View.VISIBLE);
                        }
                        if (req.isDeposit == 1) {
                            tv_payment_in_advance_text.setText("订金");
                        } else {
                            tv_payment_in_advance_text.setText("酬金");
                        }
                        if (req.refundProcess != null && req.refundProcess.size() > 0) {
                            ll_progress.setVisibility(View.VISIBLE);
                            tv_refund_progress.setVisibility(View.VISIBLE);
                        } else {
                            ll_progress.setVisibility(View.GONE);
                            tv_refund_progress.setVisibility(View.GONE);
                        }
                        lv_tips.setVisibility(View.VISIBLE);
                        // The adapter is attached only when there is at least one reason; a null
                        // or empty list leaves lv_tips without an adapter.
                        if (req.reason != null && req.reason.size() > 0) {
                            lv_tips.setVisibility(View.VISIBLE);

                            lv_tips.setAdapter(tipsAdapter);
                            tipsAdapter.setList(req.reason);
                            tipsAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

//              1.【待确认】等待被需求方确认接单
//                2.【处理中 】 需求方被确认接单后，详情页头部该状态文案为“处理中”
//                         3.处理超时后，需求状态显示“超时”
                case 5:
                case 9:

                case 10:

//                    订单创建 时间 红包   订金  账户需要付款
                    rl_create_time.setVisibility(View.VISIBLE);
                    tv_create_time.setText(TimeUtil.convertAllTime(req.createTime));
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);

                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid.setText(req.realPrice);
//                    过期时间
                    if (0 == req.expireTime) {
                        rl_expiration_time.setVisibility(View.GONE);
                    } else {
                        rl_expiration_time.setVisibility(View.VISIBLE);
                        ecdt_expiration_time.start(req.expireTime - System.currentTimeMillis());

                    }
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("酬金");
                    }

                    break;
            case 11:
            case 12:
                //出现该状态，需求方需付款
//                接单方头像、名称
                ll_skill_top.setVisibility(View.VISIBLE);
                rl_skill_top.setVisibility(View.VISIBLE);
                tv_demander.setVisibility(View.VISIBLE);
                    // The trader block is filled only when req.trader is present, though the rows
                    // above are shown either way; dealTime follows the same 0-means-none rule as
                    // expireTime.
                    if (req.trader != null) {
                        head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                        tv_name.setText(req.trader.name);
                        tv_head_order_right_status.setText(req.trader.statusName);
                        if (0 == req.trader.dealTime) {
                            rl_close_time.setVisibility(View.GONE);
                        } else {
                            rl_close_time.setVisibility(View.VISIBLE);
                            ecdt_close_time.start(req.trader.dealTime - System.currentTimeMillis());
                        }
                    }
                // orderType 1 gets a pay flow, with 取消订单 and 立即支付 on the footer, 需付款 as the
                // account label and realPrice as the amount. orderType 2 shows only the deal price
                // as unpaid and no footer buttons.
                if (req.orderType == 1) {
//                    订单创建 时间 红包   订金  账户需要付款
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);

                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("需付款");
                    tv_account_paid.setText(req.realPrice);
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_left.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_left.setText("取消订单");
                    tv_right.setText("立即支付");
                    tv_demander.setText("联系技能者");

                } else if (req.orderType == 2) {
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("未付款");
                    tv_account_paid.setText(req.dealPrice);

                }

                break;
            case 14:
                // For orderType 1, payedPrice appears three times: as the prepaid amount, as the
                // sum refunded to the account balance and as the first refund line, followed by
                // the refund time and the reasons.
                if (req.orderType == 1) {
                    tv_user_order_status.setVisibility(View.VISIBLE);
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
//                    显示退款金额
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("退款到账户余额");
                    tv_account_paid.setText(req.payedPrice);
                    rl_refund_reason.setVisibility(View.VISIBLE);
                    rl_refund_one.setVisibility(View.VISIBLE);
                    tv_refund_one.setText(req.payedPrice);
                    rl_refund_time.setVisibility(View.VISIBLE);
                    tv_refund_time.setText(TimeUtil.convertAllTime(req.refundTime));
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    ll_tips.setVisibility(View.VISIBLE);
                    if (req.reason != null && req.reason.size() > 0) {
                        lv_tips.setVisibility(View.VISIBLE);

                        lv_tips.setAdapter(tipsAdapter);
                        tipsAdapter.setList(req.reason);
                        tipsAdapter.notifyDataSetChanged();
                    }
                } else {
                    //      已付款金额划掉显示
                    tv_user_order_status.setVisibility(View.VISIBLE);
                    tv_head_order_status.setVisibility(View.VISIBLE);
                    tv_head_order_status.setText(req.statusName);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已付款");
                    tv_account_paid.setText(req.dealPrice);
                    // setFlags replaces the paint's whole flag set with the strike-through flag
                    // rather than adding to it.
                    tv_account_paid.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Both order types get 删除订单 on tv_left for status 14.
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText("删除订单");


                break;

            case 13:
                ll_skill_top.setVisibility(View.VISIBLE);
                rl_skill_top.setVisibility(View.VISIBLE);
                tv_head_order_right_status.setVisibility(View.VISIBLE);
                tv_demander.setVisibility(View.VISIBLE);
                if (req.trader != null) {
                    head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                    tv_name.setText(req.trader.name);
                    tv_head_order_right_status.setText(req.trader.statusName);
                }
                if (req.orderType == 1) {
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("尾款");
                    tv_account_paid.setText(req.realPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    // billDate is shown as the pay time and payWay as the payment method text.
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_pay_type.setVisibility(View.VISIBLE);
                    tv_pay_type.setText(req.payWay);
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_demander.setText("联系技能者");
                } else if (req.orderType == 2) {
                    // The null test on trader and the dealTime test are combined here because this
                    // branch reads trader even when the block above skipped it.
                    if (req.trader == null || 0 == req.trader.dealTime) {
                        rl_close_time.setVisibility(View.GONE);
                    } else {
                        rl_close_time.setVisibility(View.VISIBLE);
                        ecdt_close_time.start(req.trader.dealTime - System.currentTimeMillis());

                    }
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已付款");
                    tv_account_paid.setText(req.dealPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText("取消订单");
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText("确认接单");
                }

                break;
            // For orderType 1 these statuses add the appeal entry and 删除订单. For orderType 2 the
            // received amount is shown twice, in tv_account_paid and in the tv_receipt sentence,
            // where realPrice "120" gives 账户余额已收款120元, and tv_right opens the ratings page.
            case 18:
            case 19:
                ll_skill_top.setVisibility(View.VISIBLE);
                tv_head_order_status.setVisibility(View.VISIBLE);
                tv_head_order_status.setText(req.statusName);
                if (req.orderType == 1) {
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("尾款");
                    tv_account_paid.setText(req.realPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_pay_type.setVisibility(View.VISIBLE);
                    tv_pay_type.setText(req.payWay);
                    ll_appeal.setVisibility(View.VISIBLE);
                    rl_complete_time.setVisibility(View.VISIBLE);
                    tv_complete_time.setText(TimeUtil.convertAllTime(req.jobDoneDate));
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText("删除订单");

                } else if (req.orderType == 2) {
                    tv_demander.setVisibility(View.VISIBLE);
                    if (req.trader != null) {
                        head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                        tv_name.setText(req.trader.name);
                        tv_head_order_right_status.setText(req.trader.statusName);
                    }
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已收款");
                    tv_account_paid.setText(req.realPrice);
                    tv_receipt.setVisibility(View.VISIBLE);
                    tv_receipt.setText("账户余额已收款" + req.realPrice + "元");
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_complete_time.setVisibility(View.VISIBLE);
                    tv_complete_time.setText(TimeUtil.convertAllTime(req.jobDoneDate));
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText("删除订单");
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText("查看评价");
                }
                break;
            // orderType 2 is offered 确认完成 at this status; orderType 1 gets the same button only at
            // status 16.
            case 15:
                ll_skill_top.setVisibility(View.VISIBLE);
                rl_skill_top.setVisibility(View.VISIBLE);
                tv_head_order_right_status.setVisibility(View.VISIBLE);
                tv_demander.setVisibility(View.VISIBLE);
                if (req.trader != null) {
                    head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                    tv_name.setText(req.trader.name);
                    tv_head_order_right_status.setText(req.trader.statusName);
                }
                if (req.orderType == 1) {
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("尾款");
                    tv_account_paid.setText(req.realPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_pay_type.setVisibility(View.VISIBLE);
                    tv_pay_type.setText(req.payWay);
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_demander.setText("联系技能者");
                } else if (req.orderType == 2) {
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已付款");
                    tv_account_paid.setText(req.dealPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText("确认完成");
                }

                break;
            case 16:
                ll_skill_top.setVisibility(View.VISIBLE);
                rl_skill_top.setVisibility(View.VISIBLE);
                tv_head_order_right_status.setVisibility(View.VISIBLE);
                tv_demander.setVisibility(View.VISIBLE);
                if (req.trader != null) {
                    head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                    tv_name.setText(req.trader.name);
                    tv_head_order_right_status.setText(req.trader.statusName);
                }
                if (req.orderType == 1) {
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("尾款");
                    tv_account_paid.setText(req.realPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_pay_type.setVisibility(View.VISIBLE);
                    tv_pay_type.setText(req.payWay);
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText("确认完成");
                    tv_demander.setText("联系技能者");
                } else if (req.orderType == 2) {
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已付款");
                    tv_account_paid.setText(req.dealPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                }

                break;


//                【已完成】 底部出现“删除订单”，需求方可“立即评价”
            case 17:
                // 立即评价 is set before the shared rows and only for orderType 1; orderType 2 gets no
                // tv_right at this status.
                if (req.orderType==1) {
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText("立即评价");
                }
                ll_skill_top.setVisibility(View.VISIBLE);
                rl_skill_top.setVisibility(View.VISIBLE);
                tv_head_order_right_status.setVisibility(View.VISIBLE);
                tv_demander.setVisibility(View.VISIBLE);
                tv_head_order_status.setVisibility(View.VISIBLE);
                tv_head_order_status.setText(req.statusName);
                if (req.trader != null) {
                    head.setImageURI(HttpManager.getthumurl(req.trader.headPortrait));
                    tv_name.setText(req.trader.name);
                    tv_head_order_right_status.setText(req.trader.statusName);
                }
                if (req.orderType == 1) {
                    if ("0".equals(req.luckyMoney)) {
                        rl_redpackage.setVisibility(View.GONE);
                    } else {
                        rl_redpackage.setVisibility(View.VISIBLE);
                    }
                    tv_redpackage.setText(req.luckyMoney);
                    rl_payment_in_advance.setVisibility(View.VISIBLE);
                    tv_payment_in_advance.setText(req.payedPrice);
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("尾款");
                    tv_account_paid.setText(req.realPrice);
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_pay_type.setVisibility(View.VISIBLE);
                    tv_pay_type.setText(req.payWay);
                    ll_appeal.setVisibility(View.VISIBLE);
                    rl_complete_time.setVisibility(View.VISIBLE);
                    tv_complete_time.setText(TimeUtil.convertAllTime(req.jobDoneDate));
                    if (req.isDeposit == 1) {
                        tv_payment_in_advance_text.setText("订金");
                    } else {
                        tv_payment_in_advance_text.setText("已付酬金");
                    }
                    tv_demander.setText("联系技能者");
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText("删除订单");
                } else if (req.orderType == 2) {
                    rl_order_price.setVisibility(View.VISIBLE);
                    tv_order_price.setText(req.dealPrice);
                    rl_account_paid.setVisibility(View.VISIBLE);
                    tv_account_paid_text.setText("已收款");
                    tv_account_paid.setText(req.realPrice);
                    tv_receipt.setVisibility(View.VISIBLE);
                    tv_receipt.setText("账户余额已收款" + req.realPrice + "元");
                    rl_pay_time.setVisibility(View.VISIBLE);
                    tv_pay_time.setText(TimeUtil.convertAllTime(req.billDate));
                    rl_complete_time.setVisibility(View.VISIBLE);
                    tv_complete_time.setText(TimeUtil.convertAllTime(req.jobDoneDate));
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText("删除订单");
                }

                break;
        }
        }


    }

    /**
     * Opens PayDialog with the balance, order code and requirement id. The dialog reports the
     * chosen method and password, which are stored in paytype and pwd before suborder runs; type
     * is captured by the callback, and both shown callers pass 1, which reaches the server as "1".
     */
    private void showpaychoose(int type) {
        // The literal "1" and true are passed to PayDialog unchanged, whatever the order state.
        PayDialog choosePay = new PayDialog(this, req.balance, req.orderCode, req.requirementId, "1",
                true, new PayDialog.ChooseCallback() {
            @Override
            public void topay(int choose, String spwd) {
                paytype = choose;
                pwd = spwd;
                suborder(type + "");
            }
        });
        choosePay.show();
    }

    /**
     * Position echoed back to the caller by setresult; read from the "index" extra with default 0.
     */
    int index;

    /**
     * The third argument is "1" when apitype is 4 and "2" otherwise; the fourth is "1" when
     * req.uid equals the signed-in user's uid and "2" otherwise, so req.uid must be non-null.
     */
    private void delorder() {
        Xrequirement.deleteRequirementAndOrders(req.orderCode, UserInfo.getUserinfo().uid, apitype == 4 ? "1" : "2", req.uid.equals(UserInfo.getUserinfo().uid) ? "1" : "2", changecallback);
    }

    /**
     * Sends the target status code for req.orderCode. On any non-null response changecallback
     * closes the screen through setresult(0), so the new status is never drawn here.
     */
    private void modifyorderstatus(int type) {
        Xrequirement.modifyOrderStatus(req.orderCode, UserInfo.getUserinfo().uid, type, changecallback);
    }

    /**
     * Closes the screen with a result: code 0 after cancel, delete or status changes, and 500
     * after a successful payment. It first refetches the requirement so the caller can replace its
     * entry at index; only a non-null body adds the "data" extra, wrapped in an ItemType tagged
     * with apitype. The failure and null paths still finish, just without data.
     */
    void setresult(final int code) {
        final Intent it = new Intent();
        it.putExtra("index", index);
        Xrequirement.getRequirementInfo(req.requirementId, "3", UserInfo.getUserinfo().uid, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // setResult comes before finish so that the result reaches the caller.
                setResult(code, it);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String s = HttpUtils.getString(response);
                if (s != null) {
                    ItemType itemType = new ItemType();
                    itemType.type = apitype;
                    // Requirement.objectFromData parses the raw body text, unlike callback, which
                    // goes through an org.json object.
                    itemType.obj = Requirement.objectFromData(s);
                    it.putExtra("data", itemType);
                    setResult(code, it);
                    finish();
                } else {
                    setResult(code, it);
                    finish();
                }
            }
        });
    }

    /**
     * Hands req to PublishRequirementActivity for republishing. FLAG_ACTIVITY_FORWARD_RESULT
     * passes that activity's result to this screen's caller, which is why this screen can finish
     * at once instead of waiting.
     */
    private void toedite() {
        Intent it = new Intent(this, PublishRequirementActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        it.putExtra("data", req);
        startActivity(it);
        finish();

    }

    /**
     * Cancels by order code, uid and requirementId as a string. Any non-null body ends the screen
     * through setresult(0); a network failure is only reported.
     */
    private void cancelorder() {
        Xrequirement.cancelRequirement(req.orderCode, UserInfo.getUserinfo().uid, req.requirementId + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String s = HttpUtils.getString(response);
                if (s != null) {
                    setresult(0);
                }
            }
        });
    }

    /**
     * Submits the payment with the method, uid, type and password. paytype is copied into
     * sentPaytype before the request, so the branch taken on the response uses the method that was
     * sent even if the field changes meanwhile.
     */
    private void suborder(final String type) {
        final int sentPaytype = paytype;
        Xrequirement.pay(req.orderCode, paytype + "", UserInfo.getUserinfo().uid, type, pwd, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject object = HttpUtils.getObj(response);
                if (object != null) {
                    try {
                        switch (sentPaytype) {
                            case 0:
                                // Method 0 has no client step, so a successful request is treated
                                // as a completed payment and returns 500.
                                setresult(500);
                                break;
                            case 1:
                                // For Alipay the payId string is passed on unchanged as the order
                                // string; wxpay below is given the whole response and reads payId
                                // itself.
                                payV2(object.getString("payId"));
                                break;
                            case 2:
                                wxpay(object);
                                break;
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }
                }

            }
        });
    }

    /**
     * payId holds JSON in string form, so it is parsed a second time to read appid, partnerid,
     * prepayid, noncestr, timestamp, package and sign into the PayReq. The local req hides the req
     * field inside this method. If a key is absent, the exception is logged and the partly filled
     * request is still sent.
     */
    public void wxpay(JSONObject obj) {
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(obj.getString("payId"));
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }

        api.sendReq(req);
        // The outcome comes back through WXPayEntryActivity, so the handler is registered there;
        // it turns the SDK response into a WX_PAY_SUCCESS or WX_PAY_FAILUR message for MyHandler.
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                L.d("onPayFinish, errCode = " + baseResp.errCode);
                // A user cancel (-2) shows its own toast and then also posts WX_PAY_FAILUR,
                // because only type 5 with errCode 0 counts as success.
                if (baseResp.errCode == -2) {
                    XiaoshiApplication.Otoast("已取消支付");
                }
                // 5 为微信支付的回调类型
                if (baseResp.getType() == 5 && baseResp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }
        });
    }

    /**
     * MyHandler message codes; 0, used for the redraw after a fetch, sits beside them and must
     * stay distinct from all four. SDK_AUTH_FLAG has no case in handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on a new thread and posts its result
     * map to handler as SDK_PAY_FLAG, to be handled on the main thread.
     */
    public void payV2(final String orderInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // The result map is logged under the tag msp and sent whole; PayResult unpacks it
                // in handleMessage.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Fixed page name handed to BaseActivity.
     */
    @Override
    public String getPagename() {
        return "订单详情";
    }


    /**
     * Unread message total. The incoming-message observer adds to it and sethint overwrites it
     * with the server figure, so each refresh resets the badge to the server count.
     */
    int count;

    /**
     * Registered in onCreate and removed in onDestroy. Each non-empty batch adds its size; for
     * example, a count of 2 plus a batch of 3 gives 5.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages != null && messages.size() > 0) {
                // The assignment inside the argument updates the field and passes the new total in
                // one step.
                setCount(count = count + messages.size());
            }
        }
    };

    private TextView tv_receipt;

    /**
     * Writes one count to both badges: msg_hint in the title bar and tv_msg_hint in the popup once
     * it has been inflated. Zero or a negative count hides both. It posts to the main thread
     * itself, so callers on any thread can use it.
     */
    void setCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    msg_hint.setVisibility(View.VISIBLE);
                    // Utils.getmsgcount turns the number into the badge text.
                    msg_hint.setText(Utils.getmsgcount(count));
                    if (tv_msg_hint != null) {
                        tv_msg_hint.setVisibility(View.VISIBLE);
                        tv_msg_hint.setText(Utils.getmsgcount(count));
                    }
                } else {
                    msg_hint.setVisibility(View.GONE);
                    if (tv_msg_hint != null) {
                        tv_msg_hint.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

    /**
     * On failure the badge is redrawn from the local count. On success count is replaced only when
     * the response has a "count" key, and the badge is redrawn either way.
     */
    void sethint() {
        Xmessage.getUnReaderCount(UserInfo.getUserinfo().uid, 0, 0, new okhttp3.Callback() {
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
                            // An absent key keeps the previous count; a JSONException is printed
                            // and the badge still refreshes.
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

    /**
     * The badge refresh on return runs only in requirement mode; in order mode count changes only
     * through the message observer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isorder) {
            sethint();
        }
    }

    /**
     * Posts a JSON body for page 1 with page size 5 and model 1, adding uid only when the
     * signed-in user has a non-empty one. A response with code 200 and a data array fills lv_skill
     * through adapter; any other code shows the server's msg as a toast, and a code 200 without a
     * data array changes nothing.
     */
    private void getUnfocusedSkills() {
        // The URL is the API base, the path and the version suffix taken from HttpManager.
        String url = HttpManager.xiaoshiApi + "/getUnfocusedSkills" + HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            jsonObject.put("currentPage", 1);
            jsonObject.put("pageSize", 5);
            jsonObject.put("model", 1);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request uses the socket factory from MySSLSocketFactory and always goes to the
        // network, bypassing the cache.
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                // If fastjson yields no object for the body, the response is ignored.
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // getIntValue gives 0 when code is absent, which takes the toast branch.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            List<Talent> tempList = JSON.parseArray(jsonArray.toString(), Talent.class);
                            lv_skill.setAdapter(adapter);
                            adapter.setTalents(tempList);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Closes this screen when an EventBus event tagged "apply" is posted; ThreadMode.POST runs it
     * on the posting thread.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "apply")
    private void applyEvent(MyEvent myEvent) {
        finish();
    }

    /**
     * Undoes both registrations from onCreate, so neither EventBus nor the message service keeps
     * calling into a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }

    /**
     * Runs on the main looper and holds the activity through a WeakReference, dropping messages
     * once the activity has been collected. It calls the outer activity's methods directly.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            // Looper.getMainLooper makes handleMessage run on the UI thread, whichever thread
            // builds the handler or posts to it.
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped silently.
            Activity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        setBtntxt();
                        break;
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            // An Alipay success returns 500 like the other payment paths, after
                            // the same refetch in setresult.
                            setresult(500);
                        } else {
                            Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case WX_PAY_SUCCESS:
                        Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        setresult(500);
                        break;
                    case WX_PAY_FAILUR:
                        Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    TextView tv_refund_progress;
    private TextView tv_left;
    private TextView tv_demander;
    private TextView tv_refund_reason;
    private TextView tv_refund_one, tv_refund_two;
    private LinearLayout ll_refund;
    private TextView tv_redpackage;
    private TextView tv_account_paid;
    private ImageView iv_more;
    private TextView tv_right;
}
