/*
 * Tops up the wallet from the user's linked Alipay account. When ok is pressed with a non-empty
 * amount, it calls Xbalance.recharge, reads payId from the reply and passes it to payV2. payV2
 * runs the Alipay PayTask on a new thread and posts the result map to handler, which runs on the
 * main looper. The handler then shows the outcome; on success it opens the top-up success page,
 * sets result code 500 and finishes. wxpay takes a WeChat path instead: it sends a PayReq and
 * registers a callback that posts WX_PAY_SUCCESS or WX_PAY_FAILUR to the same handler.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.XiaoshiHtml;
import com.garridex.xiaoshi.alipay.PayResult;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.WalletInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView to, account, all, canupload, ok;
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_money);

        initview();
    }

    private void initview() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("充值");
        to = (TextView) findViewById(R.id.to);
        account = (TextView) findViewById(R.id.account);
        et = (EditText) findViewById(R.id.et);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        to.setText("支付宝账号");
        // The linked Alipay nickname comes from the WalletInfo singleton and is reused as a
        // parameter of the success page.
        account.setText(WalletInfo.getWalletInfo().wallet.ali.nickName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                // Only emptiness is checked here; the amount text is sent exactly as typed, with
                // no numeric parsing.
                if(TextUtils.isEmpty(et.getText().toString()))
                {
                    XiaoshiApplication.Otoast("请输入金额");
                    return;
                }
                // The user id, "1" and the typed amount go to the recharge request; the reply
                // supplies the string that Alipay needs.
                Xbalance.recharge(UserInfo.getUserinfo().uid, "1", et.getText().toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A null object from HttpUtils.getObj ends the flow silently, with no
                        // toast and no payment started.
                        JSONObject object = HttpUtils.getObj(response);
                        if (object != null) {
                            try {
                                // payId is passed straight to Alipay as the order info string; a
                                // reply without it is caught and no payment starts.
                                payV2(object.getString("payId"));
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * @param obj {"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"}
     */

    public void wxpay(JSONObject obj) {

        // A new WeChat API handle is created on each call, using the app id given here.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        PayReq req = new PayReq();

        try {
            req.appId = obj.getString("appid");  // 你的微信appid
            req.partnerId = obj.getString("partnerid");  //商户号
            req.prepayId = obj.getString("prepayid");//预支付交易会话ID
            req.nonceStr = obj.getString("noncestr");//随机字符串
            req.timeStamp = obj.getString("timestamp");//时间戳
            req.packageValue = "Sign=WXPay";//扩展字段,这里固定填写Sign=WXPay
            req.sign = obj.getString("sign");//签名
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }

        // The request is sent first and the result callback is registered on WXPayEntryActivity
        // right after, to receive the payment response.
        api.sendReq(req);
        WXPayEntryActivity.setIWXAPIEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp resp) {
                L.d("onPayFinish, errCode = " + resp.errCode);
                // A cancel has a non-zero errCode, so the user sees "已取消" and then also gets
                // WX_PAY_FAILUR from the branch below.
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    XiaoshiApplication.Otoast("已取消");
                }
                // 5: 微信支付回调
                if (resp.getType() == 5 && resp.errCode == 0) {
                    handler.sendEmptyMessage(WX_PAY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(WX_PAY_FAILUR);
                }
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread; true asks the
     * SDK to show its loading indicator.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(UploadMoneyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The raw result map travels in msg.obj tagged SDK_PAY_FLAG; the handler casts it
                // back to Map<String, String>.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * These message codes are shared by the Alipay thread, the WeChat callback and MyHandler's
     * switch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int WX_PAY_SUCCESS = 3;
    private static final int WX_PAY_FAILUR = 4;

    /**
     * The handler is created at field initialisation, so it exists before any payment can post to
     * it.
     */
    MyHandler handler = new MyHandler(this);

    /**
     * It is bound to the main looper, so messages posted from the pay thread or the WeChat
     * callback are handled on the UI thread.
     */
    class MyHandler extends Handler {

        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message is ignored once the weakly held activity has been garbage collected.
            Activity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case SDK_PAY_FLAG:
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(UploadMoneyActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                            Map<String, String> map = new HashMap<>();
                            map.put("aliPayAccount", WalletInfo.getWalletInfo().wallet.ali.nickName);
                            // The amount is read from the field again at this point, so it shows
                            // whatever the field holds now.
                            map.put("money", et.getText().toString());
                            WebViewActivity.StartH5(UploadMoneyActivity.this,"https://www.wallet-app.example/app/html/wallet/topupSuccess.html"+ XiaoshiHtml.getParamsString(map));
                            // The caller receives result code 500 after a successful top-up; the
                            // WeChat success path sets the same code.
                            setResult(500);
                            finish();
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            Toast.makeText(UploadMoneyActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case WX_PAY_SUCCESS:
                        Toast.makeText(UploadMoneyActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        setResult(500);
                        finish();
                        break;

                    case WX_PAY_FAILUR:
                        Toast.makeText(UploadMoneyActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public String getPagename() {
        return "充值";
    }
}
