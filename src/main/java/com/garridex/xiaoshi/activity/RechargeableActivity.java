/*
 * Runs the top-up screen: the user types an amount, picks Alipay or WeChat Pay, and the app pays
 * through that SDK. On submit, getData posts the uid, amount and chosen type to the recharge
 * endpoint. A 200 reply passes the returned payId either to payV2, which runs the Alipay SDK on a
 * background thread, or to wxpay, which sends a WeChat PayReq and registers a callback on
 * WXPayEntryActivity. Both paths report to the shared MyHandler on the main looper. On success it
 * opens WithdrawPromptActivity, sets result 500, posts a "rechargesucess" event and finishes; on
 * failure it shows a toast.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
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
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.Wallet;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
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

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class RechargeableActivity extends BaseActivity implements View.OnClickListener {


    private ImageView back;
    private TextView title;
    private ImageView iv_more;
    private TextView tv_balance;
    private TextView tv_withdraw_detail;
    private TextView tv_rmb;
    private EditText et_money;
    private ImageView iv_close;
    private TextView tv_withdraw_type;
    private ImageView iv_zhifubao;
    private View view_zhifubao;
    private RelativeLayout rl_zhifubao;
    private ImageView iv_wexin;
    private View view_weixin;
    private RelativeLayout rl_weixin;
    private TextView tv_publish;
    /**
     * Read from the application cache in setData and used only to fill the balance text.
     */
    Wallet wallet;
    /**
     * Payment channel code: "1" for Alipay, "2" for WeChat. It is sent as the request's "type",
     * picks the branch in getData's success callback and is passed on to WithdrawPromptActivity.
     * It starts at "1", so Alipay is used unless the WeChat row is tapped.
     */
    String type = "1";
    /**
     * Built when the field is initialised and bound to the main looper, so both SDK callbacks
     * update the UI on the main thread.
     */
    MyHandler handler = new MyHandler(this);

    String balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rechargeable);
        initView();
        setData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        title.setText("充值");
        // Looks up the Wallet cached under the key "wallet"; if nothing is cached, the balance
        // view keeps its layout text.
        wallet = (Wallet) XiaoshiApplication.getInstance().getaCache().getAsObject("wallet");
        if (wallet != null) {
            tv_balance.setText(wallet.balance);
        }
        // Passes 2 to match the default Alipay selection; onClick passes 0 for WeChat and 2 again
        // for Alipay.
        Utils.setPoint(et_money, 2);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field holds text, so iv_close is hidden
                // once the field is emptied.
                if (s.length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
            }
        });
        // The hint gets a leading space and a fixed 15dp size span over its whole length, so its
        // size does not depend on the field's text size.
        SpannableString ss = new SpannableString(" " + "最低充值金额为10.00元");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        // 设置字体大小 true代表按照dp来设置字体大小
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小范围是[0,ss.length())
        et_money.setHint(new SpannedString(ss));

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_withdraw_detail = (TextView) findViewById(R.id.tv_withdraw_detail);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        et_money = (EditText) findViewById(R.id.et_money);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_withdraw_type = (TextView) findViewById(R.id.tv_withdraw_type);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        view_zhifubao = findViewById(R.id.view_zhifubao);
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        iv_wexin = (ImageView) findViewById(R.id.iv_wexin);
        view_weixin = findViewById(R.id.view_weixin);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        tv_publish = (TextView) findViewById(R.id.tv_publish);

        back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        rl_zhifubao.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        tv_withdraw_detail.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }


    private void getData() {
        String url = "https://api.example/userInfo/recharge";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The uid is added only when non-empty; otherwise the request goes out without it.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // The amount is the trimmed text exactly as typed; no numeric parsing happens here.
        request.add("amount", et_money.getText().toString().trim());
        request.add("type", type);
        // The parameters added above are serialised with request.toString() and sent as the JSON
        // body.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);//获取证书
        request.setSSLSocketFactory(ssf);
        // Network only, so a payment order is never served from the HTTP cache.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Alipay receives payId as an order string; WeChat receives the whole data
                        // object, and wxpay parses its payId as a nested JSON string.
                        if (type.equals("1")) {
                            payV2(data.getString("payId"));
                        } else {
                            wxpay(data);
                        }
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
            case R.id.tv_publish:
                // Only an empty amount is rejected here.
                if (TextUtils.isEmpty(et_money.getText().toString().trim())) {
                    XiaoshiApplication.Otoast("请输入充值金额");
                } else {
                    getData();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_withdraw_detail:
                // Reuses the inherited intent object, putting an int "type" of 1 before opening
                // the record list.
                intent.putExtra("type", 1);
                intent.setClass(mContext, WithdrawRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_close:
                et_money.getText().clear();
                break;
            case R.id.rl_zhifubao: {
                // Besides highlighting the row, switching channel changes the digit argument given
                // to Utils.setPoint for the amount field.
                Utils.setPoint(et_money, 2);
                selectPayType(1);
                type = "1";
            }
            break;
            case R.id.rl_weixin: {
                Utils.setPoint(et_money, 0);
                selectPayType(2);
                type = "2";
            }
            break;
        }
    }

    /**
     * The parameter hides the String field of the same name and only swaps the two indicator
     * backgrounds; callers set the field themselves. Values other than 1 and 2 change nothing.
     */
    private void selectPayType(int type) {
        switch (type) {
            case 1:
                view_zhifubao.setBackground(getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_weixin.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
            case 2:
                view_weixin.setBackground(getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_zhifubao.setBackground(getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
        }
    }

    /**
     * These codes share MyHandler's message space, so each must stay distinct from WX_PAY_SUCCESS
     * and WX_PAY_FAILUR.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The Alipay call returns only when its payment flow ends, so it runs on a new thread. Its
     * result map is sent to the handler as SDK_PAY_FLAG, not handled on that thread.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeableActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;

    /**
     * 微信支付
     */

    public void wxpay(JSONObject obj) {
        // Creates a new IWXAPI for this app id on every call.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        try {
            // The server sends payId as a JSON string; its lowercase keys are copied one by one
            // into the matching PayReq fields.
            org.json.JSONObject payId = new org.json.JSONObject(obj.getString("payId"));
            req.appId = payId.getString("appid");
            req.partnerId = payId.getString("partnerid");
            req.prepayId = payId.getString("prepayid");
            req.nonceStr = payId.getString("noncestr");
            req.timeStamp = payId.getString("timestamp");
            req.packageValue = payId.getString("package");
            req.sign = payId.getString("sign");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        // Sends the request to the WeChat client once the fields are filled.
        api.sendReq(req);
        // 监听微信回调结果
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                L.d("onPayFinish, errCode = " + resp.errCode);
                if (resp.errCode == -2) {
                    //取消支付
                }
                // 5 为微信支付的回调类型
                if (resp.getType() == 5 && resp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }

            @Override
            public void onReq(BaseReq baseReq) {

            }
        });
    }


    @Override
    public String getPagename() {
        return "充值";
    }

    /**
     * Holds the activity weakly and drops messages once it has been collected. The case bodies
     * read the outer class's intent, type and et_money directly.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The amount passed on is re-read from the input field when the message arrives.
                case WX_PAY_SUCCESS: {
                    Toast.makeText(mContext, "充值成功", Toast.LENGTH_SHORT).show();
                    intent.putExtra("type", type);
                    intent.putExtra("rechargea", true);
                    intent.putExtra("amount", et_money.getText().toString().trim());
                    intent.setClass(mContext, WithdrawPromptActivity.class);
                    startActivity(intent);
                    // Result code 500 is set before finish so the calling screen receives it.
                    setResult(500);
                    EventBus.getDefault().post(new MyEvent(), "rechargesucess");
                    finish();
                }
                break;
                case WX_PAY_FAILUR: {
                    Toast.makeText(mContext, "充值失败", Toast.LENGTH_SHORT).show();
                }
                break;
                case SDK_PAY_FLAG: {
                    // Only payV2 posts SDK_PAY_FLAG, which is why msg.obj can be cast to the
                    // Alipay result map.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        intent.putExtra("type", type);
                        intent.putExtra("rechargea", true);
                        intent.putExtra("amount", et_money.getText().toString().trim());
                        intent.setClass(mContext, WithdrawPromptActivity.class);
                        startActivity(intent);
                        EventBus.getDefault().post(new MyEvent(), "rechargesucess");
                        setResult(500);
                        finish();
                    } else {
                        Toast.makeText(mContext, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        }
    }
}
