/*
 * Runs the online payment screen for one requirement order: it shows the requirement's details,
 * loads the server's payment options, lets the user pick wallet balance, Alipay or WeChat Pay, and
 * submits the order. The launching intent supplies requirementId and orderCode, and every request
 * reuses them. initview starts two network calls without waiting for either: the requirement
 * details over OkHttp, and getData's payList request over NoHttp, which fills in the balance,
 * red-packet count, button text and hint lists. Picking a red packet or receiving a recharge event
 * runs getData again. topay submits the chosen paytype; balance payments finish at once, while
 * Alipay and WeChat results return through MyHandler on the main looper.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.FrontMoneyAdapter;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.InputPayDialog;
import com.garridex.xiaoshi.dialog.SetPayPwdDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.item.ItemTitle;
import com.garridex.xiaoshi.model.FrontMoney;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.ListViewForScrollView;
import com.garridex.xiaoshi.widget.ToastUtils;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutstatus, paychoose;
    private TextView status, tvpay;
    private LinearLayout llocation;
    TextView choose, location, tvtitle, content, tvprice, tv_redpackagenum;
    ListViewForScrollView lv_dingjin_list;
    /**
     * One adapter serves both hint sets; the pay-method clicks and getData swap its list between
     * walletHints and othersHints and then notify it.
     */
    FrontMoneyAdapter frontMoneyAdapter = new FrontMoneyAdapter();
    ItemTitle itemTitle;
    TextView tvbalance, tv_shengyu, tv_redpackage;
    /**
     * Stays null until the requirement-details response arrives; later it is passed as the "data"
     * extra to the success screen.
     */
    Requirement req;
    private RelativeLayout item_ali, item_wx, item_balance;
    private View view_weixin, view_zhifubao, view_shengyu;
    LinearLayout ll_redpackage;
    RelativeLayout rl_redpackage;
    /**
     * Read from the intent extras; if an extra is absent the field stays null and is still passed
     * to the requests.
     */
    String orderCode, requirementId;
    /**
     * Set from the wallet block of each payList response; only the value 2 changes what the pay
     * button does in balance mode.
     */
    int nextAction = 1;//  1去支付  2去充值
    /**
     * Message codes for MyHandler: SDK_PAY_FLAG carries the Alipay result map, and the two WX
     * codes carry no payload.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;
    /**
     * Count of usable red packets reported by payList; a value above zero shows the red-packet
     * row.
     */
    int RedcardNumber;
    /**
     * pwd is written by whichever password dialog the user completes and is read by topay; the two
     * *PayBtnWords strings become the pay button text for wallet and non-wallet methods.
     */
    String balance, pwd,walletPayBtnWords,othersPayBtnWords;
    /**
     * paytype starts at BALANCE, which matches the wallet hints and wallet button text that
     * getData shows; pwdFlag 1 means a payment password already exists.
     */
    int paytype = 0, pwdFlag;
    /**
     * These values are sent to the server as strings, so BALANCE goes out as "0", ALIPAY as "1"
     * and WEIXIN as "2".
     */
    public static final int BALANCE = 0;
    public static final int ALIPAY = 1;
    public static final int WEIXIN = 2;
    Dialog dialog;
    /**
     * Null until RedPackageActivity returns a packet. org.json drops a key whose value is null, so
     * payList omits luckyMoneyId until one is chosen.
     */
    String luckyMoneyId;
    int redPackageMoney = 0;
    /**
     * Starts at 1, so the first payList call sends 1 with no luckyMoneyId; onActivityResult sets
     * it to 0 when the returned amount is not positive.
     */
    int useRedPacketFlag = 1;//0 不使用红包 1使用红包
    /**
     * Hint rows for the wallet and for the other methods, both replaced on every successful
     * payList response.
     */
    List<FrontMoney> walletHints;
    List<FrontMoney> othersHints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The extras must be read before initview, because both requests started there send them.
        if (getIntent().hasExtra("id")) {
            requirementId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("orderCode")) {
            orderCode = getIntent().getStringExtra("orderCode");
        }
        initview();
        // Registers for the "rechargesucess" event; onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Created with the activity object, before onCreate, and bound to the main looper so that
     * messages from the Alipay thread and the WeChat callback run on the UI thread.
     */
    MyHandler handler = new MyHandler(this);

    private void initview() {
        ((TextView) findViewById(R.id.title)).setText("在线支付");
        findViewById(R.id.back).setOnClickListener(this);

        itemTitle = (ItemTitle) findViewById(R.id.itemTitle);
        itemTitle.setTitle("支付方式");
        paychoose = (LinearLayout) findViewById(R.id.paychoose);
        llocation = (LinearLayout) findViewById(R.id.llocation);
        layoutstatus = (LinearLayout) findViewById(R.id.layoutstatus);
        status = (TextView) findViewById(R.id.status);
        choose = (TextView) findViewById(R.id.choose);
        location = (TextView) findViewById(R.id.location);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        content = (TextView) findViewById(R.id.content);
        tvprice = (TextView) findViewById(R.id.price);
        lv_dingjin_list = (ListViewForScrollView) findViewById(R.id.lv_dingjin_list);
        tv_redpackagenum = (TextView) findViewById(R.id.tv_redpackagenum);
        view_shengyu = findViewById(R.id.view_shengyu);
        view_weixin = findViewById(R.id.view_weixin);
        view_zhifubao = findViewById(R.id.view_zhifubao);
        tv_shengyu = (TextView) findViewById(R.id.tv_shengyu);
        tv_redpackage = (TextView) findViewById(R.id.tv_redpackage);
        tvbalance = (TextView) findViewById(R.id.tvbalance);
        ll_redpackage = (LinearLayout) findViewById(R.id.ll_redpackage);
        rl_redpackage = (RelativeLayout) findViewById(R.id.rl_redpackage);
        rl_redpackage.setOnClickListener(this);

        item_balance = (RelativeLayout) findViewById(R.id.item_balance);
        item_wx = (RelativeLayout) findViewById(R.id.item_wx);
        item_ali = (RelativeLayout) findViewById(R.id.item_ali);
        tvpay = (TextView) findViewById(R.id.tvpay);

        item_balance.setOnClickListener(this);
        item_wx.setOnClickListener(this);
        item_ali.setOnClickListener(this);
        tvpay.setOnClickListener(this);


        // OkHttp calls onResponse on a worker thread, so req is parsed there and the view updates
        // are posted with runOnUiThread. On failure only the network notice appears and req stays
        // null.
        Xrequirement.getRequirementInfo(requirementId, "3", UserInfo.getUserinfo().uid,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject object = HttpUtils.getObj(response);
                if (object!=null){
                    req = JSON.parseObject(object.toString(), Requirement.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // expireTime is joined to a string and compared as text with one fixed
                            // value; any other value is shown as the remaining time from
                            // Utils.DiffTime.
                            if ((req.expireTime + "").equals("2145888000000")) {  // 判断是不是长期有效
                                choose.setText("长期有效");
                            } else {
                                choose.setText(Utils.DiffTime(req.expireTime));
                            }

                            // The location row is hidden when there is no address or its city is
                            // empty.
                            if (req.address != null && !TextUtils.isEmpty(req.address.city)) {
                                location.setText(req.address.city);
                            } else {
                                llocation.setVisibility(View.GONE);
                            }
                            tvtitle.setText(req.title);
                            content.setText(req.content);
                            tvprice.setText(req.price + "");

                            // This balance is later overwritten by getData's balance, so the text
                            // comes from whichever response lands last.
                            if (!TextUtils.isEmpty(req.balance)) {     //余额支付
                                tv_shengyu.setText(req.balance);
                            } else {
                                tv_shengyu.setText("0.00");
                            }
                        }
                    });

                }
            }
        });
        // Runs at the same time as the details request above; neither waits for the other.
        getData();
    }

    private void getData() {
        // The endpoint is the shared API base plus "/payList" plus the API version suffix from
        // HttpManager.
        String url = HttpManager.xiaoshiApi + "/payList" + HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            JSONObject jsonObject = new JSONObject();
            // The uid key is left out when the logged-in uid is empty.
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            jsonObject.put("type", "1");
            // orderCode and requirementId come from the intent; a null value leaves its key out of
            // the body.
            jsonObject.put("orderCode", orderCode);
            jsonObject.put("requirementId", requirementId);
            jsonObject.put("luckyMoneyId", luckyMoneyId);
            jsonObject.put("useRedPacketFlag", useRedPacketFlag);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // ONLY_REQUEST_NETWORK keeps cached results out, so the balance and red-packet numbers
        // always come from a live response.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 200 updates the screen; any other code shows the server's msg and
                    // leaves the current values as they are.
                    if (code == 200) {
                        com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                        com.alibaba.fastjson.JSONObject wallet = data.getJSONObject("wallet");
                        com.alibaba.fastjson.JSONObject others = data.getJSONObject("others");
                        pwdFlag = data.getIntValue("pwdFlag");
                        // For example, RedcardNumber 3 shows the row with "3个可用", and 0 hides the
                        // row and clears its text.
                        RedcardNumber = data.getIntValue("RedcardNumber");
                        balance = data.getString("balance");
                        tv_shengyu.setText(balance);
                        if (RedcardNumber > 0) {
                            rl_redpackage.setVisibility(View.VISIBLE);
                            tv_redpackagenum.setText(RedcardNumber + "个可用");
                        } else {
                            rl_redpackage.setVisibility(View.GONE);
                            tv_redpackagenum.setText("");
                        }

                        // Button words and hint arrays are taken from both blocks, but nextAction
                        // is read only from the wallet block.
                        walletPayBtnWords = wallet.getString("payBtnWords");
                        othersPayBtnWords = others.getString("payBtnWords");
                        walletHints = JSON.parseArray(wallet.getJSONArray("hint").toString(), FrontMoney.class);
                        othersHints = JSON.parseArray(others.getJSONArray("hint").toString(), FrontMoney.class);
                        nextAction = wallet.getIntValue("nextAction");
                        // Every successful refresh shows the wallet hints and the wallet button
                        // text.
                        frontMoneyAdapter.setList(walletHints);
                        lv_dingjin_list.setAdapter(frontMoneyAdapter);
                        frontMoneyAdapter.notifyDataSetChanged();
                        tvpay.setText(walletPayBtnWords);
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back asks for confirmation; only the OK button finishes the screen.
                ToastUtils.customDialog(PayActivity.this, true, "确定要取消支付？", null, false, new ToastUtils.CustomDialogClickListener() {
                    @Override
                    public void onOkClicked() {
                        super.onOkClicked();
                        finish();
                    }
                });
                break;
            case R.id.rl_redpackage:
                // Request code 0 makes the chosen packet come back through onActivityResult, with
                // showtype 1 and the requirementId passed along.
                intent.setClass(mContext, RedPackageActivity.class);
                intent.putExtra("showtype", 1);
                intent.putExtra("requirementId", requirementId);
                startActivityForResult(intent, 0);
                break;
            // Each method item sets paytype, moves the highlight, and swaps the button text and
            // hint list; Alipay and WeChat share the "others" set.
            case R.id.item_balance:
                paytype = BALANCE;
                selectPayType(BALANCE);
                tvpay.setText(walletPayBtnWords);
                frontMoneyAdapter.setList(walletHints);
                frontMoneyAdapter.notifyDataSetChanged();
                break;
            case R.id.item_ali:
                paytype = ALIPAY;
                selectPayType(ALIPAY);
                tvpay.setText(othersPayBtnWords);
                frontMoneyAdapter.setList(othersHints);
                frontMoneyAdapter.notifyDataSetChanged();
                break;
            case R.id.item_wx:
                paytype = WEIXIN;
                selectPayType(WEIXIN);
                tvpay.setText(othersPayBtnWords);
                frontMoneyAdapter.setList(othersHints);
                frontMoneyAdapter.notifyDataSetChanged();
                break;
            case R.id.tvpay:
                // For balance with pwdFlag 1 and nextAction 2, the recharge screen opens and
                // nothing is paid. With pwdFlag 1 and another nextAction, the password dialog pays
                // and then closes. With no password, the setup dialog's new password is used for
                // the payment.
                if (paytype == BALANCE) {   //余额支付
                    if (pwdFlag == 1) {   //有支付密码
                        if (nextAction == 2) {     //去充值
                            intent.setClass(mContext, RechargeableActivity.class);
                            startActivity(intent);
                        } else {     //去支付
                            InputPayDialog inputPayDialog = new InputPayDialog(this);
                            inputPayDialog.show();
                            inputPayDialog.setPayImpl(new InputPayDialog.SetPayImpl() {
                                @Override
                                public void setPwd(String pwdstr) {
                                    pwd = pwdstr;
                                    topay();
                                    inputPayDialog.dismiss();
                                }
                            });
                        }
                    } else {   //没有支付密码
                        SetPayPwdDialog dialog = new SetPayPwdDialog(this);
                        dialog.show();
                        dialog.SetPayPwdImpl(new SetPayPwdDialog.SetPayPwdImpl() {
                            @Override
                            public void setPwd(String pwdstr) {
                                pwd = pwdstr;
                                topay();
                            }
                        });
                    }

                } else {   //别的支付方式
                    // Alipay and WeChat skip the password step; topay still sends whatever pwd
                    // holds, which is null if no dialog set it.
                    topay();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, a returned redPackageMoney of 5 shows "-5" and keeps the flag at 1; a value
        // of 0 hides the row, clears luckyMoneyId and sets the flag to 0.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            redPackageMoney = data.getIntExtra("redPackageMoney", 0);
            luckyMoneyId = data.getStringExtra("luckyMoneyId");
            if (redPackageMoney > 0) {
                ll_redpackage.setVisibility(View.VISIBLE);
                tv_redpackagenum.setVisibility(View.GONE);
                tv_redpackage.setText("-" + redPackageMoney);
                useRedPacketFlag = 1;
            } else {
                ll_redpackage.setVisibility(View.GONE);
                tv_redpackagenum.setVisibility(View.VISIBLE);
                luckyMoneyId = null;
                useRedPacketFlag = 0;
            }
            // Fetches payList again so the server works out the options with the new luckyMoneyId
            // and flag.
            getData();
        }
    }

    /**
     * With ThreadMode.POST the event arrives on the thread that posted it, and new Handler() binds
     * to that thread's looper.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "rechargesucess")
    private void rechargesucessEvent(MyEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The refresh waits 5000 ms after the event before reloading the balance.
                getData();
            }
        }, 5000);
    }

    /**
     * Changes only the indicator backgrounds: the chosen method gets the solid drawable and the
     * other two get the hollow one; any other value changes nothing.
     */
    private void selectPayType(int paytype) {
        switch (paytype) {
            case BALANCE:
                view_shengyu.setBackground(getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_zhifubao.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_weixin.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
            case ALIPAY:
                view_zhifubao.setBackground(getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_shengyu.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_weixin.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
            case WEIXIN:
                view_weixin.setBackground(getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_zhifubao.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_shengyu.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
        }
    }

    /**
     * Sends the order with the current paytype, which is the BALANCE/ALIPAY/WEIXIN constant as a
     * string. The response is dispatched on the paytype captured when the request is sent.
     */
    private void topay() {
        // Copying the value means a pay-method click made while the request is running cannot
        // change how the response is handled.
        final int sentPaytype = paytype;
        Xrequirement.pay(orderCode, sentPaytype + "", UserInfo.getUserinfo().uid, "1", pwd,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null object from HttpUtils.getObj ends the callback with no message and no
                // navigation.
                JSONObject object = HttpUtils.getObj(response);
                if (object!=null){
                    try {
                        switch (sentPaytype) {
                            // Balance payments need no response fields; they open the success
                            // screen with notwx and success set, return result code 409 and close.
                            case BALANCE:
                                XiaoshiApplication.Otoast("支付成功");
                                Intent it = new Intent(PayActivity.this, WXPayEntryActivity.class);
                                it.putExtra("data", req);
                                it.putExtra("notwx",true);
                                it.putExtra("success",true);
                                startActivity(it);
                                setResult(409);
                                finish();
                                break;
                            case ALIPAY:
                                // For Alipay, the payId string is the order info handed to payV2.
                                payV2(object.getString("payId"));
                                break;
                            case WEIXIN:
                                // For WeChat, the whole object is passed on, and wxpay parses its
                                // payId field.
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


    public void wxpay(JSONObject obj) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        try {
            // payId holds a JSON document as a string, so it is parsed a second time to read the
            // lowercase fields that PayReq needs.
            JSONObject payId=new JSONObject(obj.getString("payId"));
            req.appId =payId.getString("appid");
            req.partnerId =payId.getString("partnerid");
            req.prepayId =payId.getString("prepayid");
            req.nonceStr =payId.getString("noncestr");
            req.timeStamp =payId.getString("timestamp");
            req.packageValue =payId.getString("package");
            req.sign = payId.getString("sign");
        }catch (JSONException e){
            ExceptionUtils.getException(e);
        }
        // The request is sent even if the parsing above threw, carrying only the fields set before
        // the error.
        api.sendReq(req);
        // The result handler is installed through a static setter on WXPayEntryActivity, and each
        // call of wxpay replaces it.
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp resp) {
                L.d("onPayFinish, errCode = " + resp.errCode);
                // errCode -2 shows the cancel toast and then also falls into the else branch
                // below, so WX_PAY_FAILUR is posted as well.
                if (resp.errCode == -2) {
                    XiaoshiApplication.Otoast("已取消支付");
                }
                // 5 为微信支付的返回类型
                if (resp.getType() == 5 && resp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread; its true
     * argument asks the SDK to show its loading view.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map travels to the main thread as msg.obj under SDK_PAY_FLAG.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Handles payment results on the main looper; it reads the activity through a weak reference
     * and ignores messages once that reference is cleared.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            XiaoshiApplication.Otoast("支付成功");
                            Intent it = new Intent(PayActivity.this, WXPayEntryActivity.class);
                            it.putExtra("data", req);
                            it.putExtra("notwx",true);
                            it.putExtra("success",true);
                            // After Alipay succeeds, the success screen opens, result code 409 is
                            // set and this screen closes, the same as a balance payment.
                            startActivityForResult(it,0);
                            setResult(409);
                            finish();
                        } else {
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    break;
                }
                // After WeChat Pay succeeds, only the toast, result code 409 and finish run; the
                // success screen is not opened.
                case WX_PAY_SUCCESS:
                    XiaoshiApplication.Otoast("支付成功");
                    setResult(409);
                    finish();
                    break;
                case WX_PAY_FAILUR:
                    Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the event registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPagename() {
        return "支付";
    }
}
