/*
 * Shows the Alipay withdrawal screen, filled from the shared WalletInfo singleton, and submits a
 * withdrawal through Xbalance. initview binds the views and writes the nickname, the balance and
 * the remaining-count text. onClick handles back, fill-all and confirm. Confirm refuses an empty
 * amount or a remaining count of zero before it posts, and it closes the screen once the response
 * body reads as non-null.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.WalletInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private TextView to, account, canupload, all, ok, num;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initview();
	}

	private void initview() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("提现");
		to = (TextView) findViewById(R.id.to);
		account = (TextView) findViewById(R.id.account);
		et = (EditText) findViewById(R.id.et);
		canupload = (TextView) findViewById(R.id.canupload);
		all = (TextView) findViewById(R.id.all);
		ok = (TextView) findViewById(R.id.ok);
		num = (TextView) findViewById(R.id.num);
		all.setOnClickListener(this);
		ok.setOnClickListener(this);
		to.setText("提现到支付宝");
		account.setText(WalletInfo.getWalletInfo().wallet.ali.nickName);

		// The balance is written after a ¥ sign so that the fill-all button can get it back later
		// by splitting this text.
		canupload.setText("可提现金额¥" + WalletInfo.getWalletInfo().balance);
		num.setText(String.format(getResources().getString(R.string.remainnum),
				"" + WalletInfo.getWalletInfo().withdrawCount));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.all:
			// Takes the part after the ¥ sign. For example, "可提现金额¥12.50" gives "12.50", so this
			// depends on the label format set in initview.
			et.setText(canupload.getText().toString().split("¥")[1]);
			break;
		case R.id.ok:
			if (TextUtils.isEmpty(et.getText().toString())) {
				XiaoshiApplication.Otoast("请输入金额");
				return;
			}
			if (WalletInfo.getWalletInfo().withdrawCount == 0) {
				XiaoshiApplication.Otoast("今日提现次数已达上限");
				return;
			}
			// The amount is sent as the raw field text, with no numeric check here; "1" is passed
			// as a fixed argument.
			Xbalance.cashWithDrawal(UserInfo.getUserinfo().uid, "1",
					et.getText().toString(), new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							XiaoshiApplication.netnotavailable();

						}

						@Override
						public void onResponse(Call call, Response response) {
							// Success is judged only by HttpUtils.getString returning non-null.
							// Any other reply shows nothing and leaves the screen open.
							if (HttpUtils.getString(response) != null) {
								XiaoshiApplication.Otoast("提现成功,请注意查收");
								finish();
							}
						}
					});
			break;

		default:
			break;
		}

	}

	@Override
	public String getPagename() {
		return "提现";
	}

}
