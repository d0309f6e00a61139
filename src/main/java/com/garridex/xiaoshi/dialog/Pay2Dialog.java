/*
 * Shows a bottom-anchored sheet for paying for a course (switchType 1) or a demand (any other
 * value) by account balance, Alipay or WeChat. Building the dialog calls getData, which loads the
 * amount, the balance and whether a pay password exists. Clicking a method row sets type, and the
 * pay button either collects a password first (balance) or goes straight to coursepay. coursepay
 * posts the order and, for external methods, hands the returned payId to payV2 or wxpay, whose
 * outcomes reach MyHandler on the main looper. Every success path calls the listener registered
 * through SetPayImpl and then dismisses.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.RechargeableActivity;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 选择支付方式
 */

public class Pay2Dialog extends Dialog implements View.OnClickListener{
    ImageView iv_close;
    /**
     * Chosen payment method: 0 balance, 1 Alipay, 2 WeChat. It starts at 0 because int fields
     * default to 0, so balance is selected until a row is tapped, and coursepay's response
     * branches on it.
     */
    int type;
    /**
     * id is a course id or a demand id depending on switchType. paypwd is filled by InputPayDialog
     * only in the balance flow and is otherwise sent as null. url is overwritten by every request.
     */
    String id,paypwd,url,skillerId;
    RelativeLayout rl_yue,rl_weixin,rl_zhifubao;
    ImageView iv_yuan1,iv_yuan2,iv_yuan3;
    TextView tv_pay,tv_chongzhi,tv_price;
    /**
     * courseMoney is the course amount, price the demand amount, balance the user's funds. All
     * stay 0 until the getData response arrives.
     */
    double price,balance,courseMoney;
    /**
     * isPayPwd 0 means the server reports no pay password, which sends a balance payment to
     * SetPayPwdDialog instead of paying.
     */
    int isPayPwd,switchType;
    InputPayDialog inputPayDialog;
    MyHandler handler;
    /**
     * One Intent reused for every recharge click; only its target class is set.
     */
    Intent intent=new Intent();
    Activity context;
    /**
     * What codes for MyHandler: the Alipay thread sends SDK_PAY_FLAG with the result map, and the
     * WeChat callback sends one of the two WX codes as an empty message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;
    private SetPayImpl setPayImpl;

    /**
     * Notified once a payment by any method succeeds, right before the dialog dismisses itself.
     */
    public interface SetPayImpl{
        void setpay();
    }

    public  void SetPayImpl(SetPayImpl setPayImpl){
        this.setPayImpl=setPayImpl;
    }

    /**
     * Loading starts inside the constructor, so the amounts arrive asynchronously after show();
     * until then the button text and balance label keep the layout's values.
     */
    public Pay2Dialog(@NonNull Activity context,String id, String skillerId,int switchType) {
        super(context, R.style.boardDialog);
        this.context=context;
        this.id=id;
        this.skillerId=skillerId;
        this.switchType=switchType;
        setContentView(R.layout.dialog_pay2);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.1f;
        window.setWindowAnimations(R.style.Dialog_ANIM);
        // Bound to the main looper so results from the Alipay worker thread and the WeChat
        // callback update views and toasts on the UI thread.
        handler=new MyHandler(context);
        initView();
        getData();
    }


    /**
     * All six clickable views route to onClick in this class.
     */
    private void initView() {
        iv_close=(ImageView) findViewById(R.id.iv_close);
        iv_yuan1=(ImageView) findViewById(R.id.iv_yuan1);
        iv_yuan2=(ImageView) findViewById(R.id.iv_yuan2);
        iv_yuan3=(ImageView) findViewById(R.id.iv_yuan3);
        rl_yue=(RelativeLayout) findViewById(R.id.rl_yue);
        rl_weixin=(RelativeLayout) findViewById(R.id.rl_weixin);
        rl_zhifubao=(RelativeLayout) findViewById(R.id.rl_zhifubao);
        tv_pay=(TextView) findViewById(R.id.tv_pay);
        tv_price=(TextView) findViewById(R.id.tv_price);
        tv_chongzhi=(TextView) findViewById(R.id.tv_chongzhi);
        rl_yue.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_chongzhi.setOnClickListener(this);
    }

    /**
     * 切换选中的支付方式图标（0 余额，1 支付宝，2 微信）
     * @param type
     */
    private void selectPayType(int type) {
        // Highlights exactly one circle: iv_yuan1 for balance, iv_yuan3 for Alipay (1), iv_yuan2
        // for WeChat (2). Any other value leaves the icons as they were.
        switch (type){
            case 0:
                iv_yuan1.setImageResource(R.mipmap.img_chen_yuan);
                iv_yuan2.setImageResource(R.mipmap.img_hui_yuan);
                iv_yuan3.setImageResource(R.mipmap.img_hui_yuan);
                break;
            case 1:
                iv_yuan1.setImageResource(R.mipmap.img_hui_yuan);
                iv_yuan2.setImageResource(R.mipmap.img_hui_yuan);
                iv_yuan3.setImageResource(R.mipmap.img_chen_yuan);
                break;
            case 2:
                iv_yuan1.setImageResource(R.mipmap.img_hui_yuan);
                iv_yuan2.setImageResource(R.mipmap.img_chen_yuan);
                iv_yuan3.setImageResource(R.mipmap.img_hui_yuan);
                break;
        }
    }

    /**
     * Runs at construction, after a pay password is set, and after a recharge event, so the
     * balance shown and compared in onClick is refreshed each time.
     */
    private void getData() {
        if(switchType==1){
            url= "https://app.shop.example/course/payList";
        }else{
            url= "https://app.shop.example/demand/payList";
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is only sent when non-empty; otherwise the server receives just the course or demand
        // id.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        if(switchType==1){
            request.add("courseId",id);
        }else{
            request.add("demandId",id);
        }
        // The body is the request's own string form, sent with a JSON content type.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);// 配置支持Https。
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener< Result <String> >() {
            @Override
            public void onSucceed(int what, Response< Result <String> > response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);

                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");

                    if (code == 200) {
                        // Only the amount matching the returned key is updated; the other keeps
                        // its previous value (0 on first load).
                        if (jsonObject.getJSONObject("data").containsKey("course")) {
                            JSONObject course = jsonObject.getJSONObject("data").getJSONObject("course");
                            courseMoney=course.getDouble("courseMoney");
                        }
                        if (jsonObject.getJSONObject("data").containsKey("demand")) {
                            JSONObject demand = jsonObject.getJSONObject("data").getJSONObject("demand");
                            price=demand.getDouble("price");
                        }
                        // The user object is read without a presence check, unlike course and
                        // demand.
                        JSONObject user = jsonObject.getJSONObject("data").getJSONObject("user");
                        balance=user.getDouble("balance");
                        isPayPwd=user.getInteger("isPayPwd");
                        // Example: balance 30.0 and courseMoney 50.0 give "30.0元 不足支付", show the
                        // recharge link and hide the balance circle. Equal amounts count as enough
                        // because the test is a strict less-than. A switchType other than 1 or 2
                        // updates no labels.
                        if(switchType==1){
                            tv_pay.setText(courseMoney+"元  /  确认支付");
                            if(balance<courseMoney){
                                tv_price.setText(balance+"元 不足支付");
                                tv_chongzhi.setVisibility(View.VISIBLE);
                                iv_yuan1.setVisibility(View.GONE);
                            }else{
                                tv_price.setText(balance+"元");
                                tv_chongzhi.setVisibility(View.GONE);
                                iv_yuan1.setVisibility(View.VISIBLE);
                            }
                        }else if(switchType==2){
                            tv_pay.setText(price+"元  /  确认支付");
                            if(balance<price){
                                tv_price.setText(balance+"元 不足支付");
                                tv_chongzhi.setVisibility(View.VISIBLE);
                                iv_yuan1.setVisibility(View.GONE);
                            }else{
                                tv_price.setText(balance+"元");
                                tv_chongzhi.setVisibility(View.GONE);
                                iv_yuan1.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Non-200 codes show the server's msg. A body that does not parse to an
                        // object is silently ignored.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**支付*/
    private void coursepay() {
        // The two endpoints use different field names: course sends courseId, amount and type,
        // while demand sends id, price, payWay and skillerId. Both send paypwd.
        if(switchType==1){
            url= "https://app.shop.example/course/pay";
        }else{
            url= "https://app.shop.example/demand/pay";
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        if(switchType==1){
            request.add("courseId",id);
            request.add("amount",courseMoney);
            request.add("type",type);
            request.add("paypwd",paypwd);
        }else{
            request.add("id",id);
            request.add("price",price);
            request.add("payWay",type);
            request.add("paypwd",paypwd);
            request.add("skillerId",skillerId);
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);// 配置支持Https。
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener< Result <String> >() {
            @Override
            public void onSucceed(int what, Response< Result <String> > response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);

                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");

                    if (code == 200) {
                        JSONObject data=jsonObject.getJSONObject("data");
                        // type is read when the response arrives, not when pay was tapped, so
                        // changing the method in between changes which branch runs. For Alipay the
                        // payId string is passed unchanged to payV2 as the order info.
                        if(type==0){
                            XiaoshiApplication.Otoast("支付成功");
                            setPayImpl.setpay();
                            dismiss();
                        }else  if(type==1){
                            payV2(data.getString("payId"));
                        }else if(type==2){
                            wxpay(data);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**微信支付*/
    public void wxpay(JSONObject obj) {
        // For WeChat the payId value is itself a JSON string whose fields are copied into the
        // PayReq.
        IWXAPI api= WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        try {
            org.json.JSONObject returnResult = new org.json.JSONObject(obj.getString("payId"));
            req.appId = returnResult.getString("appid");
            req.partnerId =returnResult. getString("partnerid");
            req.prepayId =  returnResult.getString("prepayid");
            req.nonceStr =  returnResult.getString("noncestr");
            req.timeStamp =  returnResult.getString("timestamp");
            req.packageValue =  returnResult.getString("package");
            req.sign = returnResult.getString("sign");
        } catch (JSONException e) {
            // On a parse failure the exception is handed to ExceptionUtils and the request is
            // still sent, carrying only the fields set before the failure.
            ExceptionUtils.getException(e);
        }
        api.sendReq(req);

        // Registered through WXPayEntryActivity's static setter after sendReq. Each payment
        // replaces the previous listener.
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp resp) {
                L.d("onPayFinish, errCode = " + resp.errCode);
                // A cancel (-2) shows its own toast and then also falls into the failure branch
                // below, so two messages appear.
                if(resp.errCode==-2){
                    XiaoshiApplication.Otoast("已取消支付");
                }
                // 5 为微信支付的回调类型
                if (resp.getType() == 5 && resp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }
        });
    }
    /**支付宝支付*/
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread. The
        // result map is then posted to handler rather than handled here.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);

                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.e("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                // Balance flow: with no password, SetPayPwdDialog opens and its callback only
                // reloads data, so the user must tap pay again. Otherwise the balance is rechecked
                // before InputPayDialog collects the password, stores it in paypwd and calls
                // coursepay. Alipay and WeChat go straight to coursepay.
                if(type==0){
                    if(isPayPwd==0){
                        SetPayPwdDialog dialog=new SetPayPwdDialog(context);
                        dialog.show();
                        dialog.SetPayPwdImpl(new SetPayPwdDialog.SetPayPwdImpl() {
                            @Override
                            public void setPwd(String pwd) {
                                getData();
                            }
                        });
                    }else{
                        // Example: balance 20.0 and price 25.0 stop here with a recharge toast,
                        // and no password dialog opens.
                        if(switchType==1){
                            if(balance<courseMoney){
                                XiaoshiApplication.Otoast("余额不足请先充值");
                                return;
                            }
                        }else {
                            if(balance<price){
                                XiaoshiApplication.Otoast("余额不足请先充值");
                                return;
                            }
                        }
                        inputPayDialog=new InputPayDialog(context);
                        inputPayDialog.show();
                        inputPayDialog.setPayImpl(new InputPayDialog.SetPayImpl() {
                            @Override
                            public void setPwd(String s) {
                                paypwd=s;
                                coursepay();
                                inputPayDialog.dismiss();
                            }
                        });
                    }
                }else{
                    coursepay();
                }

                break;
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.rl_zhifubao:
                type=1;
                selectPayType(type);
                break;
            case R.id.rl_weixin:
                type=2;
                selectPayType(type);
                break;
            case R.id.rl_yue:
                type=0;
                selectPayType(type);
                break;
            // Opens the recharge screen. A successful recharge is expected to post the
            // "rechargesucess" event handled below.
            case R.id.tv_chongzhi:
                intent.setClass(context, RechargeableActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    // 显示期间接收充值成功的消息
    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so recharge events arrive only while the dialog
        // is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tag must match the poster's tag exactly. POST mode runs the reload on the thread that
     * posted the event.
     */
    @Subscriber(mode= ThreadMode.POST,tag = "rechargesucess")
    private void rechargesucessEvent(MyEvent event) {
        getData();
    }

    /**
     * The constructor ignores its Activity argument; toasts use the outer dialog's context field.
     */
    class MyHandler extends Handler {

        MyHandler(Activity context){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only the status string decides the outcome; the other fields of the result
                    // map are not read here.
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        setPayImpl.setpay();
                        dismiss();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // WeChat success follows the same path as Alipay success: toast, notify the
                // listener, dismiss.
                case WX_PAY_SUCCESS:
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    setPayImpl.setpay();
                    dismiss();
                    break;
                // A failure leaves the dialog open so another method can be chosen and paid.
                case WX_PAY_FAILUR:
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
