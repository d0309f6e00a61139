/*
 * Shows a bottom-sheet dialog where the user picks wallet balance, Alipay or WeChat and then pays.
 * The seven-argument constructor binds the views in initview and starts getData, whose reply fills
 * in the balance, the red-packet row, the hint list for each method and the pay button text.
 * onClick switches the selection through selectPayType and swaps the hint list. The pay button
 * hands paytype, and a password for balance, to ChooseCallback.topay. While shown, the dialog
 * listens on the event bus for a red-packet choice and a recharge success, and each such event
 * runs getData again.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.RechargeableActivity;
import com.garridex.xiaoshi.activity.RedPackageActivity;
import com.garridex.xiaoshi.adapter.FrontMoneyAdapter;
import com.garridex.xiaoshi.dialog.InputPayDialog;
import com.garridex.xiaoshi.dialog.SetPayPwdDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.eventbus.RedpackageEvent;
import com.garridex.xiaoshi.model.FrontMoney;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

//选择支付方式类
public class PayDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout item_balance, item_wx, item_ali;
    private ImageView iv_close;
    private TextView tvbalance, tvpay, tv_shengyu, tv_redpackagenum;
    private View view_shengyu, view_weixin, view_zhifubao;
    RelativeLayout rl_redpackage;
    LinearLayout ll_redpackage;
    TextView tv_redpackage;
    ListView lv_dingjin_list;
    FrontMoneyAdapter frontMoneyAdapter = new FrontMoneyAdapter();
    /**
     * Values passed as the first argument of ChooseCallback.topay and matched by selectPayType;
     * paytype starts at 0, which is BALANCE.
     */
    public static final int BALANCE = 0, ALIPAY = 1, WEIXIN = 2;
    int paytype = 0;
    ChooseCallback callback;
    boolean showRedPackage = false;
    Intent intent = new Intent();
    /**
     * Inputs for the getData request; luckyMoneyId stays null until a red-packet event sets it,
     * and balance is overwritten by the server's value on success.
     */
    String type, orderCode, requirementId,
            balance, luckyMoneyId, pwd;
    /**
     * State copied from the payList reply; pwdFlag and nextAction steer the pay button. Until the
     * first reply they hold 0 and 1, so a balance payment then goes to SetPayPwdDialog.
     */
    int RedcardNumber, redPackageMoney, redPacketAmount,
            useRedPacketFlag = 1, pwdFlag, nextAction = 1;
    /**
     * Hint lists and button texts for each method from the reply: the wallet set serves BALANCE,
     * the others set serves both ALIPAY and WEIXIN; all are null until getData succeeds.
     */
    List<FrontMoney> walletHints;
    List<FrontMoney> othersHints;
    String walletPayBtnWords;
    String othersPayBtnWords;

    protected PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor sets the layout, window placement and arguments; type, balance and
     * showRedPackage must be assigned before initview, which reads them, and getData then starts
     * the network load.
     */
    public PayDialog(Context context, String balance, String orderCode, String requirementId, String type, boolean showRedPackage, ChooseCallback callback) {
        super(context, R.style.boardDialog);
        this.context = context;
        this.setContentView(R.layout.dialog_pay);
        Window window = PayDialog.this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Full-width, content-height window pinned to the bottom of the screen with a light dim
        // behind it.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.1f;

        window.setWindowAnimations(R.style.Dialog_ANIM);
        this.orderCode = orderCode;
        this.type = type;
        this.requirementId = requirementId;
        this.balance = balance;
        this.callback = callback;
        this.showRedPackage = showRedPackage;
        initview();
        getData();

    }

    private void initview() {
        item_balance = (RelativeLayout) this.findViewById(R.id.item_balance);
        iv_close = (ImageView) this.findViewById(R.id.iv_close);
        tvbalance = (TextView) this.findViewById(R.id.tvbalance);
        item_wx = (RelativeLayout) this.findViewById(R.id.item_wx);
        item_ali = (RelativeLayout) this.findViewById(R.id.item_ali);
        tvpay = (TextView) this.findViewById(R.id.tvpay);
        view_shengyu = this.findViewById(R.id.view_shengyu);
        view_weixin = this.findViewById(R.id.view_weixin);
        view_zhifubao = this.findViewById(R.id.view_zhifubao);

        rl_redpackage = (RelativeLayout) this.findViewById(R.id.rl_redpackage);
        ll_redpackage = (LinearLayout) this.findViewById(R.id.ll_redpackage);
        tv_redpackage = (TextView) this.findViewById(R.id.tv_redpackage);
        lv_dingjin_list = (ListView) this.findViewById(R.id.lv_dingjin_list);
        tv_shengyu = (TextView) PayDialog.this.findViewById(R.id.tv_shengyu);
        tv_redpackagenum = (TextView) PayDialog.this.findViewById(R.id.tv_redpackagenum);

        item_balance.setOnClickListener(this);
        item_wx.setOnClickListener(this);
        item_ali.setOnClickListener(this);
        tvpay.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        rl_redpackage.setOnClickListener(this);
        if (type.equals("1")) {
            rl_redpackage.setVisibility(View.VISIBLE);
        } else {
            rl_redpackage.setVisibility(View.GONE);
        }
        // An empty or null balance shows 0.00 until the server reply replaces it.
        if (!TextUtils.isEmpty(balance)) {
            tv_shengyu.setText(balance);
        } else {
            tv_shengyu.setText("0.00");
        }

        // Runs after the type check on the same row, so showRedPackage decides its initial
        // visibility; the getData reply may change it again.
        if (showRedPackage) {
            rl_redpackage.setVisibility(View.VISIBLE);
        } else {
            rl_redpackage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered each time the dialog is shown and unregistered whenever it is dismissed,
        // including back or an outside touch.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // The activity's result is not read here; the RedpackageEvent subscriber below is what
            // updates the red-packet state.
            case R.id.rl_redpackage:
                intent.setClass(context, RedPackageActivity.class);
                intent.putExtra("showtype",1);
                intent.putExtra("requirementId",requirementId);
                context.startActivity(intent);
                break;
            // Each method row sets paytype, redraws the selection marks and swaps in that method's
            // button text and hint list, which are still null if getData has not yet succeeded.
            case R.id.item_balance:
                paytype = PayDialog.BALANCE;
                selectPayType(paytype);
                tvpay.setText(walletPayBtnWords);

                frontMoneyAdapter.setList(walletHints);
                frontMoneyAdapter.notifyDataSetChanged();

                break;
            case R.id.item_ali:
                paytype = PayDialog.ALIPAY;
                selectPayType(paytype);

                tvpay.setText(othersPayBtnWords);

                frontMoneyAdapter.setList(othersHints);
                frontMoneyAdapter.notifyDataSetChanged();

                break;
            case R.id.item_wx:
                paytype = PayDialog.WEIXIN;
                selectPayType(paytype);

                tvpay.setText(othersPayBtnWords);

                frontMoneyAdapter.setList(othersHints);
                frontMoneyAdapter.notifyDataSetChanged();
                break;
            // paytype 0 is BALANCE and needs a password: InputPayDialog asks for it when pwdFlag
            // is 1, SetPayPwdDialog otherwise; the other methods call topay at once with a null
            // password.
            case R.id.tvpay:
                if (paytype == 0) {
                    if (pwdFlag == 1) {
                        if (nextAction == 2) {
                            // Not enough balance: go to recharge and keep this dialog open
                            intent.setClass(context, RechargeableActivity.class);
                            context.startActivity(intent);
                            break;
                        } else {
                            // The password dialog outlives this one: dismiss below runs right
                            // after show, and the listener still reaches callback and paytype
                            // through the enclosing instance.
                            InputPayDialog inputPayDialog = new InputPayDialog(context);
                            inputPayDialog.show();
                            inputPayDialog.setPayImpl(new InputPayDialog.SetPayImpl() {
                                @Override
                                public void setPwd(String pwd) {
                                    PayDialog.this.pwd = pwd;
                                    callback.topay(paytype, PayDialog.this.pwd);
                                    inputPayDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        SetPayPwdDialog dialog = new SetPayPwdDialog(context);
                        dialog.show();
                        dialog.SetPayPwdImpl(new SetPayPwdDialog.SetPayPwdImpl() {
                            @Override
                            public void setPwd(String pwd) {
                                PayDialog.this.pwd = pwd;
                                callback.topay(paytype, PayDialog.this.pwd);
                            }
                        });
                    }
                } else {
                    callback.topay(paytype, null);
                }
                // Dismissing triggers onStop, which unregisters from the event bus, so red-packet
                // and recharge events are no longer handled after this point.
                dismiss();
                break;
        }
    }

    /**
     * The chosen method's marker gets the solid drawable and the other two the hollow one; any
     * other value leaves all three unchanged.
     */
    private void selectPayType(int type) {
        switch (type) {
            case BALANCE:
                view_shengyu.setBackground(context.getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_zhifubao.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_weixin.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
            case ALIPAY:
                view_zhifubao.setBackground(context.getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_shengyu.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_weixin.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
            case WEIXIN:
                view_weixin.setBackground(context.getResources().getDrawable(R.drawable.common_ff9d03_solid));
                view_zhifubao.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                view_shengyu.setBackground(context.getResources().getDrawable(R.drawable.common_d2d2d2_hollow));
                break;
        }
    }

    /**
     * Receives the chosen method (BALANCE, ALIPAY or WEIXIN) and the entered password, which is
     * null for the non-balance methods.
     */
    public interface ChooseCallback {
        void topay(int paytype, String pwd);
    }
    /**
     * Posts the order context and the current red-packet choice to payList and refreshes the
     * dialog from the reply; called from the constructor and again after each red-packet or
     * recharge event.
     */
    private void getData() {
        String url = HttpManager.xiaoshiApi + "/payList" + HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);

        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            jsonObject.put("type", type);
            jsonObject.put("orderCode", orderCode);
            jsonObject.put("requirementId", requirementId);
            // org.json removes a key whose value is null, so with no red packet chosen
            // luckyMoneyId is left out of the body.
            jsonObject.put("luckyMoneyId", luckyMoneyId);
            jsonObject.put("useRedPacketFlag", useRedPacketFlag);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        // Cache is bypassed so every call goes to the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = HttpUtils.parseObject(result);
                // A null parse result is ignored; a non-200 code only shows msg as a toast and
                // leaves the earlier state in place.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                        com.alibaba.fastjson.JSONObject wallet = data.getJSONObject("wallet");
                        com.alibaba.fastjson.JSONObject others = data.getJSONObject("others");
                        pwdFlag = data.getIntValue("pwdFlag");
                        RedcardNumber = data.getIntValue("RedcardNumber");
                        redPacketAmount = data.getIntValue("redPacketAmount");
                        balance= data.getString("balance");
                        tv_shengyu.setText(balance);

                        // A chosen packet amount wins over the count of usable packets:
                        // redPacketAmount 0 with RedcardNumber 3 shows the row with "3个可用", while
                        // both at 0 hide the row.
                        if (redPacketAmount > 0) {
                            ll_redpackage.setVisibility(View.VISIBLE);
                            tv_redpackagenum.setVisibility(View.GONE);
                            tv_redpackage.setText("-" + redPacketAmount);

                        } else if (RedcardNumber > 0) {
                            rl_redpackage.setVisibility(View.VISIBLE);
                            tv_redpackagenum.setText(RedcardNumber + "个可用");
                        } else {
                            rl_redpackage.setVisibility(View.GONE);
                            tv_redpackagenum.setText("");
                        }
                        walletPayBtnWords = wallet.getString("payBtnWords");
                        othersPayBtnWords = others.getString("payBtnWords");
                        walletHints = JSON.parseArray(wallet.getJSONArray("hint").toString(), FrontMoney.class);
                        othersHints = JSON.parseArray(others.getJSONArray("hint").toString(), FrontMoney.class);
                        nextAction = data.getIntValue("nextAction");
                        // The reply always resets the list and button text to the wallet set,
                        // whichever method row is currently selected.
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

    /**
     * Runs on the posting thread for events tagged redPackage; a positive amount shows the
     * discount and sets useRedPacketFlag to 1, anything else clears luckyMoneyId and sets the flag
     * to 0, and getData then asks the server again with the new choice.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "redPackage")
    private void RedpackageEvent(RedpackageEvent event) {
        redPackageMoney = event.redPackageMoney;
        luckyMoneyId = event.luckyMoneyId;
        if (redPackageMoney > 0) {
            luckyMoneyId = luckyMoneyId;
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
        getData();
    }

    @Subscriber(mode = ThreadMode.POST, tag = "rechargesucess")
    private void rechargesucessEvent(MyEvent event) {
        // Reloads 5000 ms later on a Handler bound to the Looper of the thread delivering the
        // event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 5000);
    }
}
