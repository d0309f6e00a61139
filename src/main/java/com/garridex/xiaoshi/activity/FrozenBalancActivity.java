/*
 * Shows the account-loss screen with the masked phone number and either the report panel or the
 * reported panel, chosen by WalletInfo's lossflag. Tapping commit calls Xbalance.payAccountLoss.
 * On a non-null reply the screen switches to the reported state on the UI thread and lossflag 1 is
 * saved in WalletInfo. Tapping unfrozen opens UnFrozenActivity.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.WalletInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FrozenBalancActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activity_frozen_balanc;
    private ImageView img;
    private TextView phone;
    private LinearLayout tofrozen;
    private TextView commit;
    private LinearLayout tounfrozen;
    private TextView unfrozen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frozen_balanc);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText("账户挂失");
        activity_frozen_balanc = (LinearLayout) findViewById(R.id.activity_frozen_balanc);
        img = (ImageView) findViewById(R.id.img);
        phone = (TextView) findViewById(R.id.phone);
        tofrozen = (LinearLayout) findViewById(R.id.tofrozen);
        commit = (TextView) findViewById(R.id.commit);
        tounfrozen = (LinearLayout) findViewById(R.id.tounfrozen);
        unfrozen = (TextView) findViewById(R.id.unfrozen);
        // The account number is shown masked by Utils.getHidePhonenum.
        phone.setText(Utils.getHidePhonenum(UserInfo.getUserinfo().account));
        commit.setOnClickListener(this);
        unfrozen.setOnClickListener(this);
        // lossflag 1 means the loss is already reported: show the success icon and the unfreeze
        // panel. Any other value keeps the layout's report panel.
        if (WalletInfo.getWalletInfo().lossflag==1){
            img.setImageResource(R.mipmap.icon_frozen_success);
            tounfrozen.setVisibility(View.VISIBLE);
            tofrozen.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                //点击账户去挂失
                Xbalance.payAccountLoss(UserInfo.getUserinfo().uid, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network error only a toast is shown; the screen stays in the report
                        // state.
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String s = HttpUtils.getString(response);
                        // A null string from HttpUtils.getString means the request did not
                        // succeed, so nothing changes.
                        if (s != null) {
                            // Views may only be changed on the UI thread, so the switch is posted
                            // with runOnUiThread. lossflag is set and saved there as well, so the
                            // next visit opens in the reported state through the check in
                            // onCreate.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img.setImageResource(R.mipmap.icon_frozen_success);
                                    tounfrozen.setVisibility(View.VISIBLE);
                                    tofrozen.setVisibility(View.GONE);
                                    WalletInfo.getWalletInfo().lossflag = 1;
                                    WalletInfo.save();
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.unfrozen:
                // This screen is not finished here, so going back from UnFrozenActivity returns to
                // it.
                Intent it = new Intent(this, UnFrozenActivity.class);
                startActivity(it);
                break;
        }
    }

    @Override
    public String getPagename() {
        return "账户挂失";
    }
}
