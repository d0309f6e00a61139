/*
 * Runs the newer withdrawal screen, where the user picks Alipay ("1") or WeChat ("2") in
 * SelectType and sends an amount plus a payment password to the cash-withdraw endpoint. Wallet
 * state comes from the application cache under "wallet" and is reread on each publish tap and each
 * method switch. A publish tap first sends an unbound method into its authorization flow. Alipay
 * fetches an auth string through Xbalance, runs AuthTask on a worker thread and posts the result
 * to mHandler, which binds through zhifubaoBind. WeChat authorizes through ShareSDK and binds
 * through getWexinBind. Otherwise an unset password opens SMS verification, and a valid amount
 * opens InputPayDialog, whose password triggers getData.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.os.Handler;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.AuthTask;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.alipay.AuthResult;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.dialog.InputPayDialog;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.Wallet;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Selected withdrawal method, sent as payWay. onClick compares it as a string, while
	 * selectPayType takes the matching int.
	 */
	String SelectType = "1";// 1支付宝 2微信
	private static final int SDK_AUTH_FLAG = 2;
	private ImageView back, iv_more, iv_close, iv_zhifubao, iv_wexin;
	private TextView tv_title, tv_rmb, tv_withdraw_money, tv_all_money,
			tv_withdraw_type, tv_publish, tv_balance, tv_withdraw_detail,
			tv_auth, tv_name, tv_withdraw;
	private EditText et_money;
	private View view_zhifubao, view_weixin;
	private TextView title;
	private RelativeLayout rl_weixin, rl_zhifubao;
	/**
	 * Last wallet read from the cache. It is null when nothing is cached, and then every binding
	 * and password check in onClick is skipped.
	 */
	Wallet wallet;
	/**
	 * Copied from the cached wallet in setData and written into the amount field by tv_all_money.
	 * It stays null if no wallet was cached.
	 */
	String balance;
	/**
	 * Filled from the ShareSDK platform database when WeChat authorization completes, then sent by
	 * getWexinBind.
	 */
	String iconurl, openid, accessToken, gender, name;
	int type;
	/**
	 * Set by the InputPayDialog callback just before getData reads it into the request.
	 */
	String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw);
		initView();
		setData();
	}

	private void setData() {
		StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
		title.setText("提现");
		wallet = (Wallet) XiaoshiApplication.getInstance().getaCache()
				.getAsObject("wallet");
		// Without a cached wallet the labels keep their layout text and balance stays null.
		if (wallet != null) {
			tv_balance.setText(wallet.balance);
			tv_withdraw_money.setText("可提现金额¥" + wallet.balance);
			balance = wallet.balance;
			tv_withdraw.setText("今日可提现" + wallet.withdrawCount + "次");
			tv_name.setText(wallet.aliNickName);
		}
		Utils.setPoint(et_money, 2);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text; tapping it (iv_close)
				// empties the field.
				if (s.length() > 0) {
					iv_close.setVisibility(View.VISIBLE);
				} else {
					iv_close.setVisibility(View.GONE);
				}

			}
		});
		SpannableString ss = new SpannableString(" " + "最低提现金额为50.00元");
		// 设置字体大小（true表示前面的字体大小单位为dip，false表示前面的字体大小单位为px）
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		// The span covers index 0 to the full length, so every hint character, including the
		// leading space, uses the 14dp size.
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_money.setHint(new SpannedString(ss));
	}

	/**
	 * Most views get this activity as their click listener, but onClick acts only on the ids in
	 * its switch; all other taps fall to default.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		tv_rmb = (TextView) findViewById(R.id.tv_rmb);
		tv_rmb.setOnClickListener(this);
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.setOnClickListener(this);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tv_withdraw_money = (TextView) findViewById(R.id.tv_withdraw_money);
		tv_withdraw_money.setOnClickListener(this);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_all_money.setOnClickListener(this);
		tv_withdraw_type = (TextView) findViewById(R.id.tv_withdraw_type);
		tv_withdraw_type.setOnClickListener(this);
		iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
		iv_zhifubao.setOnClickListener(this);
		view_zhifubao = findViewById(R.id.view_zhifubao);
		view_zhifubao.setOnClickListener(this);
		iv_wexin = (ImageView) findViewById(R.id.iv_wexin);
		iv_wexin.setOnClickListener(this);
		view_weixin = findViewById(R.id.view_weixin);
		view_weixin.setOnClickListener(this);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_weixin.setOnClickListener(this);
		rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_zhifubao.setOnClickListener(this);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_publish.setOnClickListener(this);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_balance.setOnClickListener(this);
		tv_withdraw_detail = (TextView) findViewById(R.id.tv_withdraw_detail);
		tv_auth = (TextView) findViewById(R.id.tv_auth);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_withdraw_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// intent and mContext come from BaseActivity. The same intent object is reused later for
		// the other screens, so extras put here stay on it.
		case R.id.tv_withdraw_detail:
			intent.putExtra("type", 2);
			intent.setClass(mContext, WithdrawRecordActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_publish:
			// Reread on every tap so that wallet flags refreshed after a background binding are
			// seen.
			wallet = (Wallet) XiaoshiApplication.getInstance().getaCache()
					.getAsObject("wallet");
			if (wallet != null) {
				// The checks run in order: binding for the selected method, then the password
				// flag, then the amount. Each early return ends this tap, so after a binding
				// finishes the user must tap publish again.
				if (SelectType.equals("1") && wallet.aliBindFlag.equals("0")) {
					// Only a reply object that contains authStr continues to bindV2. Any other
					// reply ends silently, and a JSON error is only printed.
					Xbalance.getAlipayBingdingStr("1", new okhttp3.Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							XiaoshiApplication.netnotavailable();
						}

						@Override
						public void onResponse(Call call, Response response) {
							JSONObject jb = HttpUtils.getObj(response);

							if (jb != null && jb.has("authStr")) {
								try {
									bindV2(jb.getString("authStr"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
					return;
				}
				if (SelectType.equals("2")
						&& wallet.webchatBindFlag.equals("0")) {
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

					// Errors and cancellation do nothing, so the user gets no message in those
					// cases.
					wechat.setPlatformActionListener(new PlatformActionListener() {

						@Override
						public void onError(Platform platform, int action,
								Throwable throwable) {
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							// The profile is read from the platform database, and type is fixed to
							// 1 before the bind request is built from these fields.
							accessToken = platform.getDb().getToken();
							openid = platform.getDb().getUserId();
							gender = platform.getDb().getUserGender();
							iconurl = platform.getDb().getUserIcon();
							name = platform.getDb().getUserName();
							type = 1;
							getWexinBind();
						}

						@Override
						public void onCancel(Platform platform, int action) {
						}
					});
					wechat.authorize();
					return;
				}
				// A pwdFlag of "0" sends the user to SMS verification instead of the password
				// dialog.
				if ("0".equals(wallet.pwdFlag)) {
					intent.setClass(mContext, CheckSmsCodeActivity.class);
					startActivity(intent);
					return;
				}
			}
			// Also reached when wallet is null, which skips the binding and password checks.
			if (TextUtils.isEmpty(et_money.getText().toString().trim())) {
				XiaoshiApplication.Otoast("请输入提现金额");
				return;
			}
			if (SelectType.equals("1")) {
				String Inoput = et_money.getText().toString().trim();
				if (!TextUtils.isEmpty(Inoput)) {
					// parseDouble turns "0.05" into 0.05, which fails the 0.1 minimum; text it
					// cannot parse throws NumberFormatException.
					double ch = Double.parseDouble(Inoput);
					if (ch < 0.1) {
						XiaoshiApplication.Otoast("支付宝提现不能小于0.1元");
						return;
					}
				}
			}
			// WeChat needs at least 1. For example, "0.5" is refused here but would pass the
			// Alipay minimum.
			if (SelectType.equals("2")) {
				String Inoput = et_money.getText().toString().trim();
				if (!TextUtils.isEmpty(Inoput)) {
					double ch = Double.parseDouble(Inoput);

					if (ch < 1) {
						XiaoshiApplication.Otoast("微信提现不能小于1元");
						return;
					}
				}
			}
			// The dialog is shown before its callback is attached. The callback stores the
			// password, sends the request and then dismisses the dialog.
			InputPayDialog inputPayDialog = new InputPayDialog(this);
			inputPayDialog.show();
			inputPayDialog.setPayImpl(new InputPayDialog.SetPayImpl() {
				@Override
				public void setPwd(String pwd) {
					WithdrawActivityV2.this.pwd = pwd;
					getData();
					inputPayDialog.dismiss();
				}
			});
			break;
		case R.id.back:
			finish();
			break;
		case R.id.iv_close:
			et_money.getText().clear();
			break;
		case R.id.rl_zhifubao:
			wallet = (Wallet) XiaoshiApplication.getInstance().getaCache()
					.getAsObject("wallet");

			if (wallet != null) {
				tv_name.setText(wallet.aliNickName);
			}

			// Switching method changes only SelectType and the labels. Binding is checked later,
			// when publish is tapped.
			SelectType = "1";
			selectPayType(1);
			tv_auth.setText("提现需要支付宝授权，授权成功可提现");
			break;
		case R.id.rl_weixin:
			wallet = (Wallet) XiaoshiApplication.getInstance().getaCache()
					.getAsObject("wallet");

			if (wallet != null) {
				tv_name.setText(wallet.weChatNickName);
			}
			SelectType = "2";
			selectPayType(2);
			tv_auth.setText("提现需要微信授权，授权成功可提现");
			break;
		case R.id.tv_all_money:
			// Writes the cached balance string as-is; balance is null if no wallet was cached.
			et_money.setText(balance);
			break;

		default:
			break;
		}
	}

	// 提现

	private void getData() {
		// Posts uid (only when non-empty), amount, payWay and pwd. The body is taken from
		// request.toString() and sent as application/json.
		String url = "https://api.example/userInfo/cashWithDraw";
		StringRequest request = new StringRequest(url, RequestMethod.POST);
		if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
			request.add("uid", UserInfo.getUserinfo().uid);
		}
		request.add("amount", et_money.getText().toString().trim());
		request.add("payWay", SelectType);
		request.add("pwd", pwd);

		// body
		String body = request.toString();
		request.setDefineRequestBody(body, "application/json");

		SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
		request.setSSLSocketFactory(ssf);

		// Every call goes to the network, bypassing the library's cache.
		request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		CallServer.getInstance().request(0, request,
				new SimpleResponseListener<Result<String>>() {

					@Override
					public void onSucceed(int what,
							com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
						super.onSucceed(what, response);
						String result = response.get().getResult();
						Logger.e("请求成功：" + result);
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(result);
						// A reply that does not parse to an object shows nothing. This listener
						// overrides only onSucceed.
						if (jsonObject != null) {
							int code = jsonObject.getIntValue("code");
							String msg = jsonObject.getString("msg");
							// On code 200 the wallet is refreshed. WithdrawPromptActivity then
							// gets the method, rechargea false, and the amount read again from the
							// field, and this screen closes. Any other code toasts the server msg.
							if (code == 200) {
								DataDownload
										.getInstance(mContext)
										.downloadWalletinfo();
								intent.putExtra("type", SelectType);
								intent.putExtra("rechargea", false);
								intent.putExtra("amount",
										et_money.getText().toString().trim());
								intent.setClass(mContext,
										WithdrawPromptActivity.class);
								startActivity(intent);
								finish();
							} else {
								XiaoshiApplication.Otoast(msg);
							}
						}
					}
				});
	}

	// 微信绑定

	private void getWexinBind() {
		// Uses the same request pattern as getData, filled with the WeChat profile gathered in
		// onComplete.
		String url = "https://api.example/userInfo/webChatBinding";
		StringRequest request = new StringRequest(url, RequestMethod.POST);
		if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
			request.add("uid", UserInfo.getUserinfo().uid);
		}
		request.add("accessToken", accessToken);
		request.add("openid", openid);
		request.add("userName", name);
		request.add("imgurl", iconurl);
		request.add("gender", gender);
		request.add("type", type);

		// body
		String body = request.toString();
		request.setDefineRequestBody(body, "application/json");

		SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
		request.setSSLSocketFactory(ssf);

		request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		CallServer.getInstance().request(0, request,
				new SimpleResponseListener<Result<String>>() {

					@Override
					public void onSucceed(int what,
							com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
						super.onSucceed(what, response);
						String result = response.get().getResult();
						Logger.e("请求成功：" + result);
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(result);
						if (jsonObject != null) {
							int code = jsonObject.getIntValue("code");
							String msg = jsonObject.getString("msg");
							if (code == 200) {
								com.alibaba.fastjson.JSONObject data = jsonObject
										.getJSONObject("data");
								// The wallet is refreshed only when the reply carries a data
								// object. A code-200 reply without data does nothing.
								if (data != null) {
									DataDownload.getInstance(mContext)
											.downloadWalletinfo();
								}
							} else {
								XiaoshiApplication.Otoast(msg);
							}
						}
					}
				});
	}

	/**
	 * 支付宝账户授权业务
	 *
	 */
	public void bindV2(String authInfo) {
		// Stops with a toast before any thread starts if the Alipay app is not installed.
		if (!Utils.checkAliPayInstalled(this)) {
			XiaoshiApplication.Otoast("还没有安装支付宝");
			return;
		}
		final String authInfos = authInfo;
		// 在后台线程中打开支付宝授权页面，结果交给 mHandler 处理
		Runnable payRunnable = new Runnable() {
			// authV2 runs on this new thread, and its result map goes back through mHandler, which
			// then toasts and starts the bind request from the thread that created the activity.
			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(WithdrawActivityV2.this);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authInfos, true);
				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 处理支付宝授权结果，授权成功后把结果发送给服务器绑定
	 */
	private Handler mHandler = new Handler() {
		// Only SDK_AUTH_FLAG messages are handled, and they come from bindV2's thread.
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);

				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(WithdrawActivityV2.this,"授权成功",Toast.LENGTH_SHORT).show();
					zhifubaoBind(authResult.getResult());
				} else {
					Toast.makeText(WithdrawActivityV2.this,"授权失败",Toast.LENGTH_SHORT).show();
					// 其他状态值则为授权失败
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Sends the Alipay result with the uid and a true flag. Any parsed JSON object in the reply
	 * triggers a wallet refresh without a toast, while a network failure shows the offline
	 * message.
	 */
	private void zhifubaoBind(String alipayAuthInfo) {
		Xbalance.alipayBinding(UserInfo.getUserinfo().uid, alipayAuthInfo,
				true, new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						XiaoshiApplication.netnotavailable();
					}

					@Override
					public void onResponse(Call call, Response response) {
						JSONObject jb = HttpUtils.getObj(response);
						if (jb != null) {
							DataDownload.getInstance(mContext)
									.downloadWalletinfo();
						}
					}
				});
	}


	/**
	 * Marks the chosen method's indicator with the solid drawable and the other with the hollow
	 * one. A value other than 1 or 2 changes nothing.
	 */
	private void selectPayType(int type) {
		switch (type) {
		case 1:
			tv_title.setText("提现到支付宝");
			view_zhifubao.setBackground(getResources().getDrawable(
					R.drawable.common_ff9d03_solid));
			view_weixin.setBackground(getResources().getDrawable(
					R.drawable.common_d2d2d2_hollow));
			break;
		case 2:
			tv_title.setText("提现到微信");
			view_weixin.setBackground(getResources().getDrawable(
					R.drawable.common_ff9d03_solid));
			view_zhifubao.setBackground(getResources().getDrawable(
					R.drawable.common_d2d2d2_hollow));
			break;
		}
	}

	@Override
	public String getPagename() {
		return "提现";
	}
}
