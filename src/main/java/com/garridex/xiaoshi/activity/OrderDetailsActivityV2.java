/*
 * Shows the detail of one demand or order and lets the user act on it. onCreate binds the views,
 * reads the "id" and "orderType" extras, and posts a detail request. A successful response is
 * parsed into dataList, and a switch on the order status and the user's role decides which rows,
 * labels, countdowns and buttons appear. The fields dataList, skillerId and releaseId are filled
 * only by that response, so the order-action clicks check dataList first and the confirm requests
 * send whatever ids it left behind. Confirm and delete actions make their own network calls; on
 * success they post an "OrderListRefresh" EventBus event and close the page.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.dialog.SureDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.simple.eventbus.EventBus;

/**
 * 功能:订单详情页面
 */

public class OrderDetailsActivityV2 extends BaseActivity implements View.OnClickListener {


    /**
     * View references are assigned once in initView, each by the layout id of the same name in
     * act_order_details. Renaming an id in the layout needs the matching findViewById changed, or
     * the field stays null and the first setText or setVisibility on it throws.
     */
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_title2;

    private View v_line;
    private SimpleDraweeView sdv_head;
    private TextView tv_name;
    private TextView tv_right_status;
    private RelativeLayout rl_top;
    private View view1;
    private SimpleDraweeView sdv_photo;
    private TextView tv_price;
    private View view2;
    private TextView tv_code;
    private RelativeLayout rl_code;
    /**
     * The label and value views of the info rows are used for different data depending on status
     * and role. The skiller branches put the order code in the publish-time row and the pay time
     * in the code2 row. Status 23 fills the rows with refund data. What a row shows therefore
     * cannot be told from its field name.
     */
    private TextView tv_crete_time_text;
    private TextView tv_crete_time;
    private RelativeLayout rl_crete_time;
    private TextView tv_expiration_time;
    private RelativeLayout rl_expiration_time;
    private LinearLayout ll_demand;
    private View view3;
    /**
     * tv_publish_time_text keeps its layout label for the releaser, where the row holds the audit
     * time. It is relabelled to the order code for the skiller and to the refund reason for status
     * 23.
     */
    private TextView tv_publish_time_text;
    private TextView tv_publish_time;
    private RelativeLayout rl_publish_time;
    private TextView tv_code2_text;
    private TextView tv_code2;
    private RelativeLayout rl_code2;
    /**
     * tv_pay_time_text is relabelled only in the skiller branch of statuses 8 and 9, where it
     * shows the completion time, and in status 23, where it shows the refund time.
     */
    private TextView tv_pay_time_text;
    private TextView tv_pay_time;
    private RelativeLayout rl_pay_time;
    private TextView tv_pay_type;
    private RelativeLayout rl_pay_type;
    private TextView tv_complete_time;
    private RelativeLayout rl_complete_time;
    private LinearLayout ll_order;
    private View view4;
    private TextView tv_status;
    private TextView tv_button1;
    private RelativeLayout rl_status;
    private LinearLayout ll_tips;
    private ScrollView sv_root;
    private TextView tv_left_status;
    private TextView tv_chat;
    private TextView tv_order_sure;
    private TextView tv_order_del;
    private TextView tv_show_appraise;
    private TextView tv_appraise;
    private RelativeLayout rl_bottom;
    private ImageView iv_message;
    private TextView tv_publish;
    private LinearLayout ll_bottom;
    private TextView tv_code_text;
    private TextView tv_expiration_time_text;
    private TextView tv_pay_type_text;
    private TextView tv_complete_text;
    /**
     * Two countdowns serve the two roles in status 6. ecdt_close_time1 sits inside rl_status on
     * the releaser side. ecdt_close_time appears beside tv_left_status on the skiller side. Each
     * hides only its own surrounding views when it ends.
     */
    CountdownView ecdt_close_time1;
    CountdownView ecdt_close_time;

    /**
     * Set only in setData from the intent extra of the same name. It is sent as the id parameter
     * of the detail, confirm and delete requests. If the extra is absent it keeps the field
     * default of 0. If the extra is present but not an int, getIntExtra returns -1.
     */
    int id;
    /**
     * Read only to choose the title in setData. A missing extra leaves 0, which selects the order
     * title just like any value other than 1.
     */
    int orderType;
    /**
     * userName, imgurl and toUid are filled only in the tv_chat handler from the counterpart's
     * user info. When that info is null they keep their earlier values, which start as null, null
     * and 0.
     */
    String userName;
    String imgurl;
    int toUid;
    /**
     * skillerId and releaseId are taken from the detail response before the status switch.
     * demandskillerConfirm sends skillerId and demandreleaserConfirm sends releaseId. Both stay 0
     * if the response had no matching user info.
     */
    int skillerId;
    int releaseId;
    /**
     * Stays null until a detail response arrives with code 200 and a non-null data object. The
     * order-action click handlers do nothing while it is null.
     */
    DataList dataList;
    TextView tv_msg_hint;

    SureDialog sureDialog;
    /**
     * A new dialog is created on every delete tap and stored here, so the confirm callback
     * dismisses the instance that was just shown.
     */
    SureCancelDiaLog sureCancelDiaLog;

    /**
     * The order of the three calls matters. initView must run first because setData writes to
     * iv_message and tv_title. setData must run before getData because getData sends the id that
     * setData reads from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_details);
        initView();
        setData();
        getData();
    }

    /**
     * Binds every field to its layout view and registers this activity as click listener. onClick
     * then dispatches each click by view id, so a view added here as a listener needs a matching
     * case there to do anything.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        v_line = findViewById(R.id.v_line);
        sdv_head = (SimpleDraweeView) findViewById(R.id.sdv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_right_status = (TextView) findViewById(R.id.tv_right_status);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        view1 = findViewById(R.id.view1);
        sdv_photo = (SimpleDraweeView) findViewById(R.id.sdv_photo);
        tv_price = (TextView) findViewById(R.id.tv_price);
        view2 = findViewById(R.id.view2);
        tv_code = (TextView) findViewById(R.id.tv_code);
        rl_code = (RelativeLayout) findViewById(R.id.rl_code);
        tv_crete_time_text = (TextView) findViewById(R.id.tv_crete_time_text);
        tv_crete_time = (TextView) findViewById(R.id.tv_crete_time);
        rl_crete_time = (RelativeLayout) findViewById(R.id.rl_crete_time);
        tv_expiration_time = (TextView) findViewById(R.id.tv_expiration_time);
        rl_expiration_time = (RelativeLayout) findViewById(R.id.rl_expiration_time);
        ll_demand = (LinearLayout) findViewById(R.id.ll_demand);
        view3 = findViewById(R.id.view3);
        tv_publish_time_text = (TextView) findViewById(R.id.tv_publish_time_text);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        rl_publish_time = (RelativeLayout) findViewById(R.id.rl_publish_time);
        tv_code2_text = (TextView) findViewById(R.id.tv_code2_text);
        tv_code2 = (TextView) findViewById(R.id.tv_code2);
        rl_code2 = (RelativeLayout) findViewById(R.id.rl_code2);
        tv_pay_time_text = (TextView) findViewById(R.id.tv_pay_time_text);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        rl_pay_time = (RelativeLayout) findViewById(R.id.rl_pay_time);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
        tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
        rl_complete_time = (RelativeLayout) findViewById(R.id.rl_complete_time);
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        view4 = findViewById(R.id.view4);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_button1 = (TextView) findViewById(R.id.tv_button1);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
        tv_left_status = (TextView) findViewById(R.id.tv_left_status);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_order_sure = (TextView) findViewById(R.id.tv_order_sure);
        tv_order_del = (TextView) findViewById(R.id.tv_order_del);
        tv_show_appraise = (TextView) findViewById(R.id.tv_show_appraise);
        tv_appraise = (TextView) findViewById(R.id.tv_appraise);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_code_text = (TextView) findViewById(R.id.tv_code_text);
        tv_expiration_time_text = (TextView) findViewById(R.id.tv_expiration_time_text);
        tv_expiration_time_text.setOnClickListener(this);
        tv_pay_type_text = (TextView) findViewById(R.id.tv_pay_type_text);
        tv_complete_text = (TextView) findViewById(R.id.tv_complete_text);
        ecdt_close_time = (CountdownView) findViewById(R.id.ecdt_close_time);
        ecdt_close_time1 = (CountdownView) findViewById(R.id.ecdt_close_time1);
        // These listeners make the back arrow, message icon and the bottom action buttons reach
        // onClick. Which buttons are visible is decided later by the status switch in getData.
        iv_back.setOnClickListener(this);
        tv_chat .setOnClickListener(this);
        tv_order_sure .setOnClickListener(this);
        tv_order_del .setOnClickListener(this);
        tv_show_appraise .setOnClickListener(this);
        tv_appraise .setOnClickListener(this);
        tv_publish .setOnClickListener(this);
        iv_message.setOnClickListener(this);
    }

    /**
     * Colours the status bar, shows the message icon, reads the extras and picks the page title.
     * The id it reads must be set before getData builds its request.
     */
    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        iv_message.setVisibility(View.VISIBLE);
        // The hasExtra guard leaves id at its field default of 0 when the extra is missing, so -1
        // appears only when the extra exists with a non-int value.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", -1);
        }

        if (getIntent().hasExtra("orderType")) {
            orderType = getIntent().getIntExtra("orderType", -1);
        }

        // Only orderType 1 gets the demand title. Every other value, including the default 0 and
        // -1, gets the order title.
        if (orderType == 1) {//我的需求详情
            tv_title.setText("我的需求详情");
        } else {//我的订单详情
            tv_title.setText("我的订单详情");
        }
    }

    /**
     * Fetches the detail for id and fills the page from it. The uid parameter is added only when
     * the stored user uid is non-empty, so a logged-out user sends id alone. The request is built
     * fully before the body is set, then sent with what code 0.
     */
    private void getData() {
        String url = "https://app.demo-service.example/demand/detail";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("id", id);
        // The body is taken from request.toString() at this moment and sent as application/json.
        // Any parameter added after this line would not be in the body.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);// 设置验证
        // ONLY_REQUEST_NETWORK skips any cached copy, so every opening of the page reads the
        // current status from the server.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Only onSucceed is overridden here. It acts only when the parsed JSON is non-null. A code
        // of 200 fills the page, and any other code shows the server's msg as a toast.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // HttpUtils.parseObject can return null. In that case the whole block is skipped,
                // with no toast and no views changed.
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // A code of 200 without a data object shows nothing and raises no toast.
                        // dataList then stays null, so the order buttons keep ignoring clicks.
                        if (jsonObject.getJSONObject("data") != null) {
                            // The data object is turned back into a string and parsed again as
                            // DataList, so DataList's field names must match the JSON keys for the
                            // values to be filled.
                            dataList = JSON.parseObject(jsonObject.getJSONObject("data").toString(), DataList.class);
                            if (dataList != null) {
                                tv_title2.setText(dataList.getTitle());
                                // Concatenating with an empty string turns the price into text
                                // whatever its numeric type. Example: a price of 50 becomes "50"
                                // with no currency sign, while the status cases below prefix "¥".
                                tv_price.setText(dataList.getPrice() + "");//显示悬赏价格
                                tv_code.setText(dataList.getOrderCode());//显示订单编号
                                // The raw createTime goes through Long.valueOf and then
                                // TimeUtil.convertMiddleTime for display. The same conversion is
                                // applied below to the audit, pay, confirm, expire and refund
                                // times.
                                tv_crete_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getCreateTime())));//显示创建时间
                                // Only the first media item is shown, as a thumbnail URL built by
                                // HttpManager.getthumurl. A null or empty media list hides the
                                // photo view entirely instead of leaving an empty box.
                                if (dataList.getMedia() != null && dataList.getMedia().size() > 0) {//显示服务照片
                                    sdv_photo.setImageURI(HttpManager.getthumurl(dataList.getMedia().get(0).url));
                                } else {
                                    sdv_photo.setVisibility(View.GONE);
                                }

                                // These ids are captured before the switch, so the confirm
                                // requests have them for every status. They keep 0 when the user
                                // info is null.
                                if (dataList.getSkillerUserInfo() != null) {
                                    skillerId = dataList.getSkillerUserInfo().getId();
                                }
                                if (dataList.getReleaseUserInfo() != null) {
                                    releaseId = dataList.getReleaseUserInfo().getId();
                                }
                                // Each case mostly turns sections to VISIBLE and rewrites labels,
                                // so what stays hidden is whatever the layout hides by default. A
                                // status not listed, for example 11, gets only the title, price,
                                // code, creation time and photo set above.
                                switch (dataList.getOrderStatus()) {
                                    // Status 1 shows only the status row with the under-review
                                    // text. No bottom buttons are shown, so the user cannot act on
                                    // the order in this state.
                                    case 1:
                                        rl_status.setVisibility(View.VISIBLE);//审核状态
                                        tv_status.setText("该订单正在审核");//审核状态
                                        break;
                                    // Statuses 2 and 5 share one layout: the expiry row with its
                                    // formatted time, and the bottom bar with only the delete
                                    // button.
                                    case 2:
                                    case 5:
                                        rl_expiration_time.setVisibility(View.VISIBLE);//显示过期时间
                                        tv_expiration_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getExpireTime())));//显示过期时间
                                        rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                        tv_order_del.setVisibility(View.VISIBLE);//删除需求
                                        break;
                                    // Statuses 3, 4 and 20 to 22 are all shown as no longer valid,
                                    // with the tips block. Delete is the only action offered.
                                    case 3:
                                    case 4:
                                    case 20:
                                    case 21:
                                    case 22:
                                        rl_status.setVisibility(View.VISIBLE);//审核状态
                                        tv_status.setText("该订单已失效");//审核状态
                                        ll_tips.setVisibility(View.VISIBLE);//显示提醒您
                                        rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                        tv_order_del.setVisibility(View.VISIBLE);//删除需求
                                        break;
                                    // Status 6 branches on getIsReleaser() == 1. The releaser sees
                                    // the skiller's name and avatar, and any other value is
                                    // treated as the skiller side, which sees the releaser's. The
                                    // header uses the counterpart only when that user info is
                                    // non-null.
                                    case 6:
                                        if (dataList.getIsReleaser() == 1) {//用户是需求发布者
                                            if (dataList.getSkillerUserInfo() != null) {
                                                tv_name.setText(dataList.getSkillerUserInfo().getUserName());//技能者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));//技能者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("正在处理");//正在处理
                                            // From here the code row holds the amount with a "¥"
                                            // prefix, so the order code moves to tv_code2 on this
                                            // branch.
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("实付款");
                                            // TextView.setTextSize(float) takes scaled pixels, so
                                            // this label is 13sp whatever size the layout gives
                                            // it.
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            // The publish row keeps its layout label here and
                                            // shows the audit time, unlike the skiller branch,
                                            // which puts the order code in this row.
                                            tv_publish_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getAuditTime())));//显示审核通过时间
                                            tv_code2.setText(dataList.getOrderCode());//显示订单编号
                                            tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            // A payType outside 0 to 2 matches no branch and
                                            // leaves tv_pay_type with its layout text.
                                            if (dataList.getPayType() == 0) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("余额支付");
                                            } else if (dataList.getPayType() == 1) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("支付宝支付");
                                            } else if (dataList.getPayType() == 2) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("微信支付");
                                            }
                                            // On the releaser side the status row becomes a cancel
                                            // window. Its text is meant to follow the running
                                            // countdown, and tv_button1 sits beside it.
                                            rl_status.setVisibility(View.VISIBLE);//显示关闭订单
                                            view4.setVisibility(View.VISIBLE);//显示最后一条分割线
                                            tv_status.setText("内可取消订单");
                                            tv_button1.setVisibility(View.VISIBLE);//显示继续取消按钮
                                            ecdt_close_time1.setVisibility(View.VISIBLE);//关闭时间显示
                                            // start takes milliseconds, computed from two server
                                            // values so the device clock does not matter. Example:
                                            // countDownTime 1,700,000,600,000 and currentTime
                                            // 1,700,000,000,000 give 600,000 ms, a 10-minute
                                            // countdown.
                                            ecdt_close_time1.start(dataList.getCountDownTime() - dataList.getCurrentTime());//关闭时间显示
                                            // When the countdown finishes while the page is open,
                                            // the cancel row and its divider are hidden, closing
                                            // the window without a reload.
                                            ecdt_close_time1.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                                @Override
                                                public void onEnd(CountdownView cv) {
                                                    rl_status.setVisibility(View.GONE);
                                                    view4.setVisibility(View.GONE);//隐藏最后一条分割线
                                                }
                                            });
                                            // A deadline already passed hides the row at once
                                            // rather than waiting for onEnd. Example:
                                            // countDownTime 1,000 and currentTime 1,500 give -500.
                                            if (dataList.getCountDownTime() - dataList.getCurrentTime() <= 0) {
                                                rl_status.setVisibility(View.GONE);
                                                view4.setVisibility(View.GONE);//隐藏最后一条分割线
                                            }
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            tv_chat.setVisibility(View.VISIBLE);//联系技能者
                                            tv_chat.setText("联系技能者");//联系技能者

                                        } else {//用户是技能者
                                            if (dataList.getReleaseUserInfo() != null) {
                                                tv_name.setText(dataList.getReleaseUserInfo().getUserName());//需求发布者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));//需求发布者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("已付款");//已付款
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("待收款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            // The publish row is relabelled to the order code and
                                            // code2 to the pay time. This is why rl_pay_time and
                                            // rl_pay_type are hidden just below.
                                            tv_publish_time_text.setText("订单编号");
                                            tv_publish_time.setText(dataList.getOrderCode());//显示订单编号
                                            tv_code2_text.setText("付款时间");
                                            tv_code2.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            rl_pay_time.setVisibility(View.GONE);
                                            rl_pay_type.setVisibility(View.GONE);
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            // tv_left_status and ecdt_close_time are shown and
                                            // hidden together, by the onEnd callback or by the
                                            // check below when time has already run out.
                                            tv_left_status.setVisibility(View.VISIBLE);//关闭时间显示
                                            ecdt_close_time.setVisibility(View.VISIBLE);//关闭时间显示
                                            ecdt_close_time.start(dataList.getCountDownTime() - dataList.getCurrentTime());//关闭时间显示
                                            ecdt_close_time.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                                @Override
                                                public void onEnd(CountdownView cv) {
                                                    tv_left_status.setVisibility(View.GONE);
                                                    ecdt_close_time.setVisibility(View.GONE);
                                                }
                                            });
                                            // Same early-expiry check as on the releaser side,
                                            // applied to the skiller's label and countdown.
                                            // Example: countDownTime 1,000 and currentTime 1,500
                                            // give -500, so both are hidden at once.
                                            if (dataList.getCountDownTime() - dataList.getCurrentTime() <= 0) {
                                                tv_left_status.setVisibility(View.GONE);
                                                ecdt_close_time.setVisibility(View.GONE);
                                            }
                                            tv_chat.setVisibility(View.VISIBLE);//联系需求者
                                            tv_chat.setText("联系需求者");//联系需求者
                                            // In status 6 the confirm button is offered only to
                                            // the skiller. onClick routes it to
                                            // demandskillerConfirm because getIsReleaser() is not
                                            // 1 here.
                                            tv_order_sure.setVisibility(View.VISIBLE);//确认订单
                                        }
                                        break;
                                    // Status 7 puts the confirm button on the releaser side, so a
                                    // tap routes to demandreleaserConfirm. The skiller side gets
                                    // only the chat button.
                                    case 7:
                                        if (dataList.getIsReleaser() == 1) {//用户是需求发布者
                                            if (dataList.getSkillerUserInfo() != null) {
                                                tv_name.setText(dataList.getSkillerUserInfo().getUserName());//技能者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));//技能者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("已完成");//已完成
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("实付款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            // The releaser branch of status 7 fills the same rows
                                            // as status 6. It adds no countdown and shows the
                                            // confirm button instead of chat.
                                            tv_publish_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getAuditTime())));//显示审核通过时间
                                            tv_code2.setText(dataList.getOrderCode());//显示订单编号
                                            tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            if (dataList.getPayType() == 0) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("余额支付");
                                            } else if (dataList.getPayType() == 1) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("支付宝支付");
                                            } else if (dataList.getPayType() == 2) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("微信支付");
                                            }
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            // Tapping this calls demandreleaserConfirm, which
                                            // sends releaseId as uid together with the id from the
                                            // intent.
                                            tv_order_sure.setVisibility(View.VISIBLE);//确认完成
                                        } else {//用户是技能者
                                            if (dataList.getReleaseUserInfo() != null) {
                                                tv_name.setText(dataList.getReleaseUserInfo().getUserName());//需求发布者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));//需求发布者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            // The skiller branch of status 7 repeats the status 6
                                            // skiller layout without the countdown and without the
                                            // confirm button.
                                            tv_right_status.setText("待确认");//待确认
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("待收款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            tv_publish_time_text.setText("订单编号");
                                            tv_publish_time.setText(dataList.getOrderCode());//显示订单编号
                                            tv_code2_text.setText("付款时间");
                                            tv_code2.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            rl_pay_time.setVisibility(View.GONE);
                                            rl_pay_type.setVisibility(View.GONE);
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            tv_chat.setVisibility(View.VISIBLE);//联系需求者
                                            tv_chat.setText("联系需求者");//联系需求者
                                        }
                                        break;
                                    // Statuses 8 and 9 share a layout. The releaser gets an extra
                                    // completion-time row and the rate button. The skiller's
                                    // pay-time row is reused for completion time.
                                    case 8:
                                    case 9:
                                        if (dataList.getIsReleaser() == 1) {//用户是需求发布者
                                            if (dataList.getSkillerUserInfo() != null) {
                                                tv_name.setText(dataList.getSkillerUserInfo().getUserName());//技能者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));//技能者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("已完成");//已完成
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("实付款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            tv_publish_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getAuditTime())));//显示审核通过时间
                                            tv_code2.setText(dataList.getOrderCode());//显示订单编号
                                            tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            // The completion time comes from userConfirmTime and
                                            // is shown in its own row only on the releaser side.
                                            rl_complete_time.setVisibility(View.VISIBLE);//显示完成时间
                                            tv_complete_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getUserConfirmTime())));//显示完成时间
                                            if (dataList.getPayType() == 0) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("余额支付");
                                            } else if (dataList.getPayType() == 1) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("支付宝支付");
                                            } else if (dataList.getPayType() == 2) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("微信支付");
                                            }
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            // tv_appraise is shown only here. Tapping it opens the
                                            // comment screen and finishes this page.
                                            tv_appraise.setVisibility(View.VISIBLE);//评价按钮
                                        } else {//用户是技能者
                                            if (dataList.getReleaseUserInfo() != null) {
                                                tv_name.setText(dataList.getReleaseUserInfo().getUserName());//需求发布者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));//需求发布者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("未评价");//未评价
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("已收款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            tv_publish_time_text.setText("订单编号");
                                            tv_publish_time.setText(dataList.getOrderCode());//显示订单编号
                                            tv_code2_text.setText("付款时间");
                                            tv_code2.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            // Unlike statuses 6, 7 and 10, the pay-time row stays
                                            // visible on this skiller branch but is relabelled to
                                            // show the completion time, and only rl_pay_type is
                                            // hidden.
                                            tv_pay_time_text.setText("完成时间");
                                            tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getUserConfirmTime())));//显示完成时间
                                            rl_pay_type.setVisibility(View.GONE);
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            tv_chat.setVisibility(View.VISIBLE);//联系需求者
                                            tv_chat.setText("联系需求者");//联系需求者
                                        }
                                        break;
                                    // Status 10 gives the releaser the full payment rows and the
                                    // delete button. The skiller gets chat, delete and view-rating
                                    // buttons.
                                    case 10:
                                        if (dataList.getIsReleaser() == 1) {//用户是需求发布者
                                            if (dataList.getSkillerUserInfo() != null) {
                                                tv_name.setText(dataList.getSkillerUserInfo().getUserName());//技能者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));//技能者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("已完成");//已完成
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("实付款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            tv_publish_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getAuditTime())));//显示审核通过时间
                                            tv_code2.setText(dataList.getOrderCode());//显示订单编号
                                            tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            rl_complete_time.setVisibility(View.VISIBLE);//显示完成时间
                                            tv_complete_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getUserConfirmTime())));//显示完成时间
                                            if (dataList.getPayType() == 0) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("余额支付");
                                            } else if (dataList.getPayType() == 1) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("支付宝支付");
                                            } else if (dataList.getPayType() == 2) {//微信支付=2,支付宝支付=1,余额支付=0
                                                tv_pay_type.setText("微信支付");
                                            }
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            tv_order_del.setVisibility(View.VISIBLE);//删除需求
                                        } else {//用户是技能者
                                            if (dataList.getReleaseUserInfo() != null) {
                                                tv_name.setText(dataList.getReleaseUserInfo().getUserName());//需求发布者昵称
                                                sdv_head.setImageURI(HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl()));//需求发布者头像
                                            }
                                            rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                            tv_right_status.setText("已付款");//已付款
                                            tv_code_text.setText("订单金额");
                                            tv_code.setText("¥" + dataList.getPrice());
                                            tv_crete_time_text.setText("代收款");
                                            tv_crete_time_text.setTextSize(13);
                                            tv_crete_time.setText("¥" + dataList.getPrice());
                                            tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                            ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                            tv_publish_time_text.setText("订单编号");
                                            tv_publish_time.setText(dataList.getOrderCode());//显示订单编号
                                            tv_code2_text.setText("付款时间");
                                            tv_code2.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getPayTime())));//显示付款时间
                                            rl_pay_time.setVisibility(View.GONE);
                                            rl_pay_type.setVisibility(View.GONE);
                                            rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                            tv_chat.setVisibility(View.VISIBLE);//联系需求者
                                            tv_chat.setText("联系需求者");//联系需求者
                                            tv_order_del.setVisibility(View.VISIBLE);//删除需求
                                            // tv_show_appraise is shown only in this branch.
                                            // Tapping it opens AppraiseActivity with the order
                                            // code.
                                            tv_show_appraise.setVisibility(View.VISIBLE);//显示评价按钮
                                        }
                                        break;
                                    // Status 23 ignores getIsReleaser() and shows one refund
                                    // layout for both roles. The skiller's name and avatar are set
                                    // and then hidden just after.
                                    case 23:
                                        if (dataList.getSkillerUserInfo() != null) {
                                            tv_name.setText(dataList.getSkillerUserInfo().getUserName());//技能者昵称
                                            sdv_head.setImageURI(HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl()));//技能者头像
                                        }
                                        rl_top.setVisibility(View.VISIBLE);//显示头像导航
                                        // INVISIBLE keeps the avatar's space in the header row
                                        // while GONE removes the name. The row keeps its height
                                        // and still shows the closed status on the right.
                                        sdv_head.setVisibility(View.INVISIBLE);
                                        tv_name.setVisibility(View.GONE);
                                        tv_right_status.setText("订单关闭");//订单关闭
                                        tv_code_text.setText("订单金额");
                                        tv_code.setText("¥" + dataList.getPrice());
                                        tv_crete_time_text.setText("退款到账户余额");
                                        tv_crete_time_text.setTextSize(13);
                                        tv_crete_time.setText("¥" + dataList.getPrice());
                                        tv_crete_time.setTextColor(getResources().getColor(R.color.mastercolor));
                                        ll_order.setVisibility(View.VISIBLE);//显示订单信息
                                        // The info rows are reused for refund data: the publish
                                        // row holds a fixed cancellation reason, code2 the refund
                                        // amount, pay time the refund time and pay type the order
                                        // code.
                                        tv_publish_time_text.setText("退款原因");
                                        tv_publish_time.setText("订单已取消");//显示退款原因
                                        tv_code2_text.setText("退款金额");
                                        tv_code2.setText("¥" + dataList.getPrice());//显示退款金额
                                        tv_pay_time_text.setText("退款时间");
                                        tv_pay_time.setText(TimeUtil.convertMiddleTime(Long.valueOf(dataList.getRefundTime())));//显示退款时间
                                        tv_pay_type_text.setText("订单编号");
                                        tv_pay_type.setText(dataList.getOrderCode());//显示订单编号
                                        rl_bottom.setVisibility(View.VISIBLE);//显示底部布局
                                        tv_order_del.setVisibility(View.VISIBLE);//删除需求
                                        break;
                                }
                            }
                        }
                    } else {
                        // A non-200 code shows the server's msg. dataList stays null, so the
                        // action buttons ignore taps.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Dispatches clicks by view id. Every order action except back and the message icon first
     * checks that the detail response has arrived.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_message:
                // Opens the message list. No dataList check is needed because it uses nothing from
                // the order.
                intent.setClass(mContext, MessageActivity.class);
                startActivity(intent);
                break;
            // Chat goes to the counterpart of the user's role: the skiller for a releaser, the
            // releaser otherwise. The demand's id from the response is passed as a string, and the
            // counterpart fields keep their earlier values if its user info is null.
            case R.id.tv_chat:
                if (dataList != null) {
                    if (dataList.getIsReleaser() == 1) {
                        if (dataList.getSkillerUserInfo() != null) {
                            userName = dataList.getSkillerUserInfo().getUserName();
                            imgurl = HttpManager.getthumurl(dataList.getSkillerUserInfo().getImgUrl());
                            toUid = dataList.getSkillerUserInfo().getId();
                        }
                        ChatActivityV2.StartChat(OrderDetailsActivityV2.this, "", dataList.getId() + "", toUid + "", imgurl, userName, false);
                    } else {
                        if (dataList.getReleaseUserInfo() != null) {
                            userName = dataList.getReleaseUserInfo().getUserName();
                            imgurl = HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl());
                            toUid = dataList.getReleaseUserInfo().getId();
                        }
                        ChatActivityV2.StartChat(OrderDetailsActivityV2.this, "", dataList.getId() + "", toUid + "", imgurl, userName, false);
                    }
                }
                break;
            // The same button confirms for either role. getIsReleaser() == 1 selects the releaser
            // endpoint, and any other value selects the skiller endpoint.
            case R.id.tv_order_sure://确认完成
                if (dataList != null) {
                    if (dataList.getIsReleaser() == 1) {
                        demandreleaserConfirm();//需求者确认服务完成
                    } else {
                        demandskillerConfirm();//技能者确认服务完成
                    }
                }
                break;
            // Delete first asks for confirmation in a dialog created with type 1. Only its sure
            // callback calls delorder, which runs before the dialog is dismissed.
            case R.id.tv_order_del:
                if (dataList != null) {
                    sureCancelDiaLog = new SureCancelDiaLog(this, 1);
                    sureCancelDiaLog.show();
                    sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                        @Override
                        public void btnSure(String content) {
                            delorder();//删除订单
                            sureCancelDiaLog.dismiss();
                        }
                    });
                }
                break;
            // Passes the order code under the key "orderCode". The comment screen below uses
            // "ordercode", so each key must stay as its own target reads it.
            case R.id.tv_show_appraise://查看评价
                if (dataList != null) {
                    intent.setClass(mContext, AppraiseActivity.class);
                    intent.putExtra("orderCode", dataList.getOrderCode());
                    startActivity(intent);
                }
                break;
            // Builds a Requirement from dataList for the comment screen. Requirement must be
            // Parcelable or Serializable for putExtra to accept it. finish() closes this page, so
            // backing out of the comment screen skips the detail page.
            case R.id.tv_appraise://待评价
                if (dataList != null) {
                    intent.setClass(mContext, CommentActivity.class);
                    intent.putExtra("ordercode", dataList.getOrderCode());
                    Requirement data = new Requirement();
                    data.media = dataList.getMedia();
                    data.title = dataList.getTitle();//标题
                    data.createTime = dataList.getCreateTime();//创建时间
                    data.price = dataList.getPrice();//悬赏价格
                    // The header data uses the releaser's name and thumbnail even though the
                    // comment is written by the releaser. Without releaser info both fields stay
                    // unset.
                    if (dataList.getReleaseUserInfo() != null) {
                        data.userName = dataList.getReleaseUserInfo().getUserName();
                        data.headPortrait = HttpManager.getthumurl(dataList.getReleaseUserInfo().getImgUrl());
                    }
                    intent.putExtra("data", data);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除订单
     */
    private void delorder() {
        // Sends the id from the intent as a string and the current user's uid, with null for the
        // two middle arguments. The outcome is handled by changecallback.
        Xrequirement.deleteRequirementAndOrders(id + "", UserInfo.getUserinfo().uid, null, null, changecallback);
    }

    /**
     * onFailure shows the app's no-network notice. onResponse counts any non-null string from
     * HttpUtils.getString as success, without checking a code, then posts the refresh event and
     * closes the page.
     */
    okhttp3.Callback changecallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String s = HttpUtils.getString(response);
            if (s != null) {
                // Subscribers registered for the "OrderListRefresh" tag with a MyEvent parameter
                // get this, so list screens can reload after the order changes.
                EventBus.getDefault().post(new MyEvent(), "OrderListRefresh");
                finish();
            }
        }
    };

    /**
     * 需求者确认服务完成
     */
    private void demandreleaserConfirm() {
        // Sends releaseId from the detail response as uid, rather than the logged-in user's uid,
        // together with the intent id as a string. It succeeds only on code 200.
        String url = "https://app.demo-service.example/demand/releaserConfirm";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("uid", releaseId);
        request.add("id", id + "");
        // As in getData, the body is fixed from request.toString() after all parameters have been
        // added.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);// 设置验证
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // The result is parsed directly with fastjson. A null result gives a null object,
                // so the block is skipped and no toast appears.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // On success the list refresh event is posted before the toast and
                        // finish(), so list screens reload while this page closes.
                        EventBus.getDefault().post(new MyEvent(), "OrderListRefresh");
                        XiaoshiApplication.Otoast("需求者确认完成");
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * 技能者确认服务完成
     */
    private void demandskillerConfirm() {
        // Sends skillerId from the detail response and the intent id as a string. It stays 0 when
        // the response had no skiller info.
        String url = "https://app.demo-service.example/demand/skillerConfirm";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("skillerId", skillerId);
        request.add("id", id + "");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);// 设置验证
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Same success handling as the releaser confirm: toast, refresh event, then
                    // the page closes. Any other code shows the server msg.
                    if (code == 200) {
                        XiaoshiApplication.Otoast("技能者确认完成");
                        EventBus.getDefault().post(new MyEvent(), "OrderListRefresh");
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Returns null, so no page name is supplied for this activity.
     */
    @Override
    public String getPagename() {
        return null;
    }
}
