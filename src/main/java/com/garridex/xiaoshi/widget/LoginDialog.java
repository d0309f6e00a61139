/*
 * Runs a phone-number and SMS-code login dialog. An SMS receiver fills in the code field
 * automatically. A code request starts a one-second countdown on the "get code" button, driven by
 * a Timer whose ticks go to a Handler that updates the button. The login button is enabled only
 * when both fields are non-empty. A successful login response is copied into the shared UserInfo,
 * saved, and then used to start the chat login. The dialog cannot be cancelled; it closes through
 * the close button or after a successful login when a listener is set.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.item.EditeItem;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.receiver.SMSBroadcastReceiver;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ValueStorage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginDialog extends Dialog implements View.OnClickListener {

	private EditeItem phone, psw;
	private Context context;
	private LoginListener listener;
	private TextView login, close, getcode;
	/**
	 * Progress dialog shown while the login request is pending; both login callbacks dismiss it.
	 */
	Dialog dialog;

	public LoginDialog(Context context, LoginListener listetner) {
		super(context, R.style.logdialog);
		getWindow().setGravity(Gravity.CENTER);
		this.context = context;
		this.listener = listetner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the dialog width to the full display width.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		// Back-press and outside-touch cancellation are off.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initview();
	}

	SMSBroadcastReceiver smsreceiver;

	private void initview() {
		// The receiver is registered before views exist, so its listener null-checks psw before
		// writing the received code into it.
		smsreceiver = new SMSBroadcastReceiver();
		registersms();
		smsreceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String code) {
				if (psw != null) {
					psw.setText(code);
				}
			}
		});
		dialog = ToastUtils.showProgressDialog(context, "正在登录");
		phone = findViewById(R.id.phone);
		psw = findViewById(R.id.psw);
		login = findViewById(R.id.login);
		close = findViewById(R.id.close);
		login.setEnabled(false);
		phone.getEditText().addTextChangedListener(nextwatcher);
		psw.getEditText().addTextChangedListener(nextwatcher);
		getcode = psw.getwarnview();
		getcode.setVisibility(View.VISIBLE);
		login.setOnClickListener(this);
		close.setOnClickListener(this);
		getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked on the untrimmed text, exactly 11 characters. The button
				// is disabled at once, to stop repeat requests, and re-enabled by message 2 on
				// failure or message 0 when the countdown ends.
				if (phone.getText().toString().length() == 11) {
					getverifycode();
					getcode.setEnabled(false);
				} else {
					XiaoshiApplication.Otoast("请输入正确的手机号");
				}
			}
		});

	}

	private void getverifycode() {
		XTools.getVerificationCode(phone.getText().toString().trim(), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				XiaoshiApplication.Otoast("验证码获取失败");
				// A failed request stops any countdown still running from an earlier code, then
				// message 2 restores the button.
				if (task != null) {
					task.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String strres = HttpUtils.getString(response);
				// A null body counts as failure and restores the button; any non-null body starts
				// the countdown.
				if (strres != null) {
					XiaoshiApplication.Otoast("验证码获取成功");
					settime();
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Countdown value shared between the timer thread, which decrements it, and the handler, which
	 * receives it through msg.arg1.
	 */
	int time = 59;
	Timer timer;
	TimerTask task;

	private void settime() {
		time = 59;
		getcode.setEnabled(false);
		// Any earlier timer is cancelled first, so repeated successful requests never run two
		// countdowns at once.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The first tick runs immediately: 59 becomes 58 and shows "58s…". One tick per
				// second follows down to "1s…". The next tick sees time == 1 and sends message 0,
				// which ends the countdown about 59 seconds after it started.
				if (time == 1) {
					handler.sendEmptyMessage(0);
				} else {
					time--;
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = time;
					handler.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * The TimerTask runs on the Timer's own thread, so button text changes are passed here as
	 * messages. Message meanings: 0 ends the countdown, 1 shows the seconds left in arg1, 2
	 * restores the button after a failed request, 3 re-enables close, and 4 starts the chat login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (task != null) {
						task.cancel();
					}
					if (timer != null) {
						timer.cancel();
					}
					getcode.setEnabled(true);
					getcode.setText("获取验证码");
					break;
				case 1:
					getcode.setText(msg.arg1 + "s重新获取");
					break;
				case 2:
					getcode.setEnabled(true);
					getcode.setText("获取验证码");
					break;
				case 3:
					close.setEnabled(true);
					break;
				case 4:
					// The chat login's outcome is not acted on; all three callback methods are
					// empty.
					ChatUtil.doLogin(new RequestCallback<LoginInfo>() {
						@Override
						public void onSuccess(LoginInfo param) {
						}

						@Override
						public void onFailed(int code) {
						}

						@Override
						public void onException(Throwable exception) {
						}
					});
					break;
			}
		}
	};

	TextWatcher nextwatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both fields are trimmed, so whitespace-only input keeps login disabled. The same
			// watcher serves both fields, so any edit in either one also clears the phone warning.
			if (phone.getText().toString().trim().isEmpty()
					|| psw.getText().toString().trim().isEmpty()) {
				login.setEnabled(false);
			} else {
				login.setEnabled(true);
			}
			phone.hidWarn();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				dialog.show();
				// Close stays disabled while the request is in flight; both login callbacks send
				// message 3 to re-enable it.
				close.setEnabled(false);
				XAccount.verificationLogin(phone.getText().toString(), psw.getText().toString(), logincallback);
				break;
			case R.id.close:
				dismiss();
				break;
		}
	}

	Callback logincallback = new Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			XiaoshiApplication.Otoast("登录失败,请重试");
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onResponse(Call call, Response response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			handler.sendEmptyMessage(3);
			JSONObject obj = HttpUtils.getObj(response);

			// A null parsed object ends handling here. The user stays on the dialog with close
			// re-enabled, and the progress dialog is already gone.
			if (obj != null) {
				try {
					User user = User.objectFromData(obj.toString());
					// The user fields are copied onto the shared UserInfo and then saved together.
					// A parse failure is only logged, and the success path below is skipped.
					UserInfo.getUserinfo().loginType = "sms";//登录方式是短信登录
					UserInfo.getUserinfo().uid = user.uid;
					UserInfo.getUserinfo().userName = user.userName;
					UserInfo.getUserinfo().userHead = HttpManager.getthumurl(user.headPortrait);
					UserInfo.getUserinfo().account = user.account;
					UserInfo.getUserinfo().USER = user;
					UserInfo.getUserinfo().token = user.token;
					UserInfo.saveUser();
					ValueStorage.put("isLogin", true);
					handler.sendEmptyMessage(4);
					XiaoshiApplication.setJpush();
				} catch (Exception e) {
					ExceptionUtils.getException(e);
					return;
				}
				// Without a listener, the login data is still saved, but the dialog stays open.
				if (listener != null) {
					listener.onSuccess();
					dismiss();
				}
			}
		}
	};

	@Override
	public void dismiss() {
		if (smsreceiver != null) {
			registersms();
			context.unregisterReceiver(smsreceiver);
		}
		super.dismiss();
	}

	private void registersms() {
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The maximum priority puts this receiver ahead of lower-priority receivers for ordered
		// SMS broadcasts.
		intentFilter.setPriority(Integer.MAX_VALUE); // 设置最高优先级
		context.registerReceiver(smsreceiver, intentFilter);
	}

	public interface LoginListener {
		void onSuccess();
	}
}
