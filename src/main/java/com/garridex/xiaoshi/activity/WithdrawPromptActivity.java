/*
 * Result screen shown after a recharge or withdrawal request. setData reads the "rechargea",
 * "type" and "amount" extras and the wallet cached under the key "wallet". It switches titles,
 * labels and visibility between recharge and withdrawal modes, then shows the matching account
 * avatar, nickname and amount. In withdrawal mode, the wallet's pwdFlag decides whether the user
 * leaves by the back icon or by the next button, which leads to CheckSmsCodeActivity. The first
 * press of the hardware back key is consumed, so the page is left through these on-screen
 * controls.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Wallet;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.StatusBarUtils;

/**
 * 提现提示页面
 */
public class WithdrawPromptActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView iv_more;
    private TextView tv_withdraw_to;
    private SimpleDraweeView head;
    private TextView tv_nick;
    private TextView tv_withdraw_balance;
    private TextView tv_money;
    private TextView tv_publish;
    private TextView tv_text;
    private LinearLayout ll_next;
    private TextView tv_title;
    String amount;
    /**
     * true selects recharge mode. It stays false when the extra is absent.
     */
    Boolean rechargea = false;
    /**
     * Payment channel as a string: "1" means Alipay and anything else means WeChat. It stays null
     * when no "type" extra is given.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wthdraw_prompt);
        initView();
        setData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // wallet is null when nothing is cached. The avatar, nickname and the pwdFlag choice of
        // exit control are then skipped.
        Wallet wallet = (Wallet) XiaoshiApplication.getInstance().getaCache().getAsObject("wallet");
        // Without a "rechargea" extra, neither mode's labels are applied and type is never read.
        // The layout defaults remain, and the avatar check below falls to WeChat.
        if (getIntent().hasExtra("rechargea")) {
            rechargea = getIntent().getBooleanExtra("rechargea", false);
            if (rechargea) {
                title.setText("充值");
                tv_title.setText("恭喜您,充值成功");
                tv_withdraw_balance.setText("充值金额");
                // Recharge mode hides the next-step row, leaving back as the exit.
                ll_next.setVisibility(View.GONE);
                if (getIntent().hasExtra("type")) {
                    type = getIntent().getStringExtra("type");
                    if (type.equals("1")) {
                        tv_withdraw_to.setText("充值到支付宝");
                    } else {
                        tv_withdraw_to.setText("充值到微信");
                    }
                }
            } else {
                title.setText("提现");
                tv_title.setText("提现申请成功");
                tv_withdraw_balance.setText("提现金额");
                ll_next.setVisibility(View.VISIBLE);
                if (getIntent().hasExtra("type")) {
                    type = getIntent().getStringExtra("type");
                    if (type.equals("1")) {
                        tv_withdraw_to.setText("提现到支付宝");
                    } else {
                        tv_withdraw_to.setText("提现到微信");
                    }
                }
                if (wallet != null) {
                    // pwdFlag "0" hides back and shows the next button, sending the user on to
                    // CheckSmsCodeActivity. Any other value shows back and hides next.
                    if (wallet.pwdFlag.equals("0")) {
                        back.setVisibility(View.GONE);
                        tv_publish.setVisibility(View.VISIBLE);
                    } else {
                        back.setVisibility(View.VISIBLE);
                        tv_publish.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (wallet != null) {
            // The constant-first comparison handles a null type: with no "type" extra, the WeChat
            // avatar and nickname are shown.
            if ("1".equals(type)) {
                head.setImageURI(HttpManager.geturl(wallet.aliIcon));
                tv_nick.setText(wallet.aliNickName);
            } else {
                head.setImageURI(HttpManager.geturl(wallet.weChatIcon));
                tv_nick.setText(wallet.weChatNickName);
            }
        }
        if(getIntent().hasExtra("amount")){
            amount=getIntent().getStringExtra("amount");
            // amount is shown as the given string with a ¥ prefix and no formatting. Without the
            // extra, tv_money keeps its layout text.
            tv_money.setText("¥"+amount);
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_withdraw_to = (TextView) findViewById(R.id.tv_withdraw_to);
        head = (SimpleDraweeView) findViewById(R.id.head);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_withdraw_balance = (TextView) findViewById(R.id.tv_withdraw_balance);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
        tv_text = (TextView) findViewById(R.id.tv_text);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_publish://下一步
                // intent is a field inherited from BaseActivity and is retargeted here. This page
                // finishes after starting the next one, so it is not returned to.
                intent.setClass(mContext, CheckSmsCodeActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the first back press stops the default back handling, which would
        // otherwise close this result page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//如果是返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPagename() {
        return "充值成功";
    }
}
