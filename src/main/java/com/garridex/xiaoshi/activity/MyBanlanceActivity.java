/*
 * Shows the balance and a loss flag from the shared WalletInfo and routes each entry to its
 * screen. onCreate shows what WalletInfo already holds, and every onResume downloads the wallet
 * again and repaints once the reply has been stored.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.WalletInfo;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.StatusBarUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的钱包：余额，以及充值、提现、账单、红包、安全中心、支付密码管理的入口。
 * 每次回到本页都重新下载钱包（存入 WalletInfo 和缓存 "wallet"，其他钱包页面读取它）。
 */
public class MyBanlanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_balance, tv_loss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_balance);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        ((TextView) findViewById(R.id.title)).setText("我的钱包");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_loss = (TextView) findViewById(R.id.tv_loss);
        // Every clickable entry shares this activity as listener and is dispatched by id in
        // onClick.
        int[] ids = {R.id.back, R.id.tv_recharge, R.id.tv_withdraw, R.id.rl_bill, R.id.rl_redpackage,
                R.id.rl_safe, R.id.rl_paypwd};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WalletCallback is an inner class of DataDownload, hence the instance-qualified new; its
        // onResponse, run first through super, stores the wallet before show() reads it.
        XAccount.getMyWallet(UserInfo.getUserinfo().uid, DataDownload.getInstance(this).new WalletCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);
                // OkHttp replies arrive off the main thread, so the views are updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        });
    }

    private void show() {
        WalletInfo wallet = WalletInfo.getWalletInfo();
        // An empty balance string shows 0.00; a lossflag of 1 reveals the loss notice, and any
        // other value hides it.
        tv_balance.setText(wallet.balance.isEmpty() ? "0.00" : wallet.balance);
        tv_loss.setVisibility(wallet.lossflag == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each entry id maps to one target activity; back returns before anything is started.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.tv_recharge:
                target = RechargeableActivity.class;
                break;
            case R.id.tv_withdraw:
                target = WithdrawActivityV2.class;
                break;
            case R.id.rl_bill:
                target = BillActivity.class;
                break;
            case R.id.rl_redpackage:
                target = RedPackageActivity.class;
                break;
            case R.id.rl_safe:
                target = SafeCenterActivity.class;
                break;
            case R.id.rl_paypwd:
                target = PasswordManageActivity.class;
                break;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    public String getPagename() {
        return "我的钱包";
    }
}
