/*
 * Settings screen that shows the cache size, toggles the Wi-Fi-only preference, opens profile,
 * blacklist, feedback and web pages, and clears caches or logs the user out. A single click
 * handler routes every tappable view by id. The switch icon and the stored "OnlyWifi" value are
 * kept in step through the ison field. Logging out sends a server request, then wipes local login
 * data through the static cleardata, which other code can also call.
 */
package com.garridex.xiaoshi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.AppUpdateUtil;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.FileUtil;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyItem;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	ImageView back;
	TextView title,cache;
	ImageView network;
	LinearLayout lnetwork,clear;
	ProgressBar loading;
	MyItem update,feedback,about,myinfo,agreement,accountsetting,rl_blacklist;
	private TextView logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}
	/**
	 * Inverse of the stored "OnlyWifi" flag, so true means the switch is drawn on and the stored
	 * value is false.
	 */
	private boolean ison;
	private void initView() {
		back = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		title.setText("设置");
		network = (ImageView)findViewById(R.id.network);
		lnetwork = (LinearLayout)findViewById(R.id.l_network);
		loading = (ProgressBar) findViewById(R.id.loading);
		clear = (LinearLayout)findViewById(R.id.clear);
		cache = (TextView)findViewById(R.id.cache);
		update = (MyItem)findViewById(R.id.update);
		feedback = (MyItem)findViewById(R.id.feedback);
		about = (MyItem)findViewById(R.id.about);
		myinfo = (MyItem)findViewById(R.id.myinfo);
		accountsetting=(MyItem)findViewById(R.id.accountsetting);
        agreement=(MyItem)findViewById(R.id.agreement);
		rl_blacklist = (MyItem) findViewById(R.id.rl_blacklist);
		back.setOnClickListener(this);
		rl_blacklist.setOnClickListener(this);
		myinfo.setOnClickListener(this);
		agreement.setOnClickListener(this);
		network.setOnClickListener(this);
		clear.setOnClickListener(this);
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		accountsetting.setOnClickListener(this);
		loading.setVisibility(View.GONE);
		logout=(TextView)findViewById(R.id.logout);
		logout.setOnClickListener(this);
		try {
			// Shown size is the internal cache directory plus the SD card cache folder, summed
			// before formatting. If either lookup throws, the exception is handed to
			// ExceptionUtils and the label keeps its layout text.
			cache.setText(FileUtil.getFormatSize(FileUtil.getFolderSize(this.getCacheDir())+FileUtil.getFolderSize(new File(Utils.getSDCardCachePath(this)))));
		} catch (Exception e) {
			ExceptionUtils.getException(e);
		}
		//获取wifi开关状态，未打开为真
		ison=!ValueStorage.getBoolean("OnlyWifi", true);
		if (ison) {
			network.setImageResource(R.mipmap.switch_on);
		}else{
			network.setImageResource(R.mipmap.switch_off);
		}
				StatusBarUtils.setWindowStatusBarColor(SettingActivity.this,R.color.half_transparent);
	}
	/**
	 * 点击WIFI开关
	 */
	private void setonoff() {
		// The value written is the old ison, which is the inverse of the new ison after the flip
		// below. Example: ison false, tap, store false, draw on, ison becomes true.
		if (ison) {
			network.setImageResource(R.mipmap.switch_off);
			ValueStorage.put("OnlyWifi",ison);
		}else{
			network.setImageResource(R.mipmap.switch_on);
			ValueStorage.put("OnlyWifi",ison);
		}
		ison=!ison;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clear://清除缓存
			// All steps below run in one pass on the click thread, ending with the label reset to
			// "0KB".
			loading.setVisibility(View.VISIBLE);
			FileUtil.cleanInternalCache(SettingActivity.this);
			FileUtil.deleteFolderFile(Utils.getSDCardCachePath(this), false);
			//清除聊天数据
			DaoMaster.resetDaoSession();
			XiaoshiApplication.OtoastSucceed("清除成功");
			cache.setText("0KB");
			loading.setVisibility(View.GONE);
			break;
		case R.id.accountsetting:
			// Both this item and myinfo open MyInfoActivity; only the "editeinfo" extra differs,
			// false here and true below.
			Intent ac=new Intent(SettingActivity.this, MyInfoActivity.class);
			ac.putExtra("editeinfo",false);
			startActivity(ac);
			break;
		case R.id.myinfo:
			Intent it=new Intent(SettingActivity.this, MyInfoActivity.class);
			it.putExtra("editeinfo",true);
			startActivity(it);
			break;
			case R.id.rl_blacklist:
				intent.setClass(this,BlacklistActivity.class);
				startActivity(intent);
				break;
			case R.id.feedback:
			startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				break;
		case R.id.update://开启网址
			WebViewActivity.StartH5(this,"http://www.app-help.example/app/html/help/help.html");
			break;
		case R.id.network:
			setonoff();
			break;
		case R.id.about:
			WebViewActivity.StartH5(this, Constants.COPYRIGHTINFORMATION);
			break;
		case R.id.agreement:
			WebViewActivity.StartH5(this, Constants.USERPROTOCOL);
			break;
		case R.id.logout:
			logout();
			break;
		}
	}
	private void logout(){
		final ProgressDialog pd=new ProgressDialog(this);
		pd.setMessage("正在退出登录");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The request is asynchronous. A failure only reports the network as unavailable, and the
		// response is ignored, so local logout goes ahead whatever the server returns.
		XAccount.logout(UserInfo.getUserinfo().uid, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						XiaoshiApplication.netnotavailable();
					}
					@Override
					public void onResponse(Call call, Response response) {
					}
				});
		// The dialog is closed straight after the request is queued, not when the callback runs.
		if(pd.isShowing()) {
			pd.dismiss();
		}
		// Local data is wiped before the NIM logout and finish, so the login state is already
		// cleared when this screen closes.
		cleardata();
		NIMClient.getService(AuthService.class).logout();
		finish();
	}
 /**
  * Clears local login state: resets the DAO session, stores isLogin as false, clears the cached
  * UserInfo and stops JPush for the application context.
  */
 public static void cleardata(){
	//这里，应该是清空所有保存的数据信息
	 DaoMaster.resetDaoSession();
	 ValueStorage.put("isLogin", false);
	 UserInfo.clear();
	 JPushInterface.stopPush(XiaoshiApplication.getInstance());
 }
	private void updateVersion() {
		AppUpdateUtil updateUtil = AppUpdateUtil.getInstance(this);
		// needToast is set before the check so that the check can report its result to the user.
		updateUtil.needToast=true;
		updateUtil.checkNewAppVersion();
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public String getPagename() {
		return "设置";
	}

}
