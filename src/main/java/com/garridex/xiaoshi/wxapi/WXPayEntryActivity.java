/*
 * Shows the outcome of a payment on a result page. onCreate fills the page from the order passed
 * in the "data" extra, or hides the order views and closes when there is none. Incoming intents,
 * at creation and again through onNewIntent, go to the WeChat API, which reports to the handler
 * stored by setIWXAPIEventHandler. Payments made outside WeChat pass "notwx" and "success" extras
 * instead, and the result text is set from those. setsuccess and setfailed post their view updates
 * to the UI thread.
 */
package com.garridex.xiaoshi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.item.RequirementView;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.Utils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	private LinearLayout info,llocation,ll_dingdan;
	/**
	 * Shared by all instances and set through setIWXAPIEventHandler, so it is null until that is
	 * called. Callbacks from handleIntent go to this field, not to this activity unless it is the
	 * stored instance.
	 */
	static IWXAPIEventHandler wxhandler;
	private RequirementView req;
	private TextView price;
	private TextView time;
	private TextView location,hint,back,result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.pay_result);		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		result = (TextView) findViewById(R.id.result);
		info = (LinearLayout) findViewById(R.id.reqinfo);
		llocation = (LinearLayout) findViewById(R.id.llocation);
		ll_dingdan = (LinearLayout) findViewById(R.id.ll_dingdan);
		hint = (TextView) findViewById(R.id.hint);
		back = (TextView)findViewById(R.id.back);
		
		req = (RequirementView) findViewById(R.id.req);
		price = (TextView) findViewById(R.id.pprice);
		time = (TextView) findViewById(R.id.ptime);
		location = (TextView) findViewById(R.id.location);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), wxhandler);
        if (getIntent().hasExtra("data")) {
        	data = (Requirement) getIntent().getSerializableExtra("data");
		}
        if (data != null) {
			ItemType it = new ItemType();
			// The it object is passed in and its medias field is read right after, so the view
			// uses whatever getviewtype left there.
			int type = ListFragment.getviewtype(it, data.media);    		
			req.setView(data, type,it.medias);			
			// An expireTime of -1 or less shows the long-term text instead of a formatted
			// remaining time.
			if(data.expireTime > -1){
				time.setText(Utils.DiffTimeYMDHM(data.expireTime));
			}else{
				time.setText("长期有效");
			}
			price.setText(data.rewards);
			// The location row is hidden when there is no address or its city is null or empty.
			if(data.address != null && !TextUtils.isEmpty(data.address.city)){
				location.setText(data.address.city);
			}else{
				llocation.setVisibility(View.GONE);
			}
		}else{
			//充值
			req.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			back.setText("返回");
			result.setText("充值");
			hint.setText("");
			// finish() only schedules the close; the rest of onCreate, including the notwx check
			// below, still runs.
			finish();
		}
        // These extras are read whether or not data was present. Both default to false, so without
        // them the result text is left as set above.
        notwx = getIntent().getBooleanExtra("notwx", false);
        success = getIntent().getBooleanExtra("success", false);
        //无关微信的支付
    	if(notwx){
    		if(success){
    			setsuccess();
    		}else{
    			setfailed();
    		}
    	}
	}
	
	public static void setIWXAPIEventHandler(IWXAPIEventHandler h){
		wxhandler = h;
	}
	
	void setsuccess(){
		// Posting to the UI thread makes the call valid from SDK callbacks on other threads; on
		// the UI thread it runs at once.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				result.setText("支付成功");
				hint.setText("该订单正在审核中");
			}
		});			
	}
	
	void setfailed(){
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				result.setText("支付失败");		
			}
		});			
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that first
		// created the activity.
		setIntent(intent);
        api.handleIntent(intent, wxhandler);
	}

	@Override
	public void onReq(BaseReq req) {
		L.d(TAG, req);
	}

	@Override
	public void onResp(BaseResp resp) {
		L.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// For errCode -2 the page shows failure, shows a toast and closes; other codes are only
		// logged here.
		if (resp.errCode == -2) {
			//取消支付
			setfailed();
			XiaoshiApplication.Otoast("已取消支付");
			finish();
		}
		if (resp.getType() == 5 && resp.errCode != -2) {
			
		}
	}
	private static final String TAG = "WXPayEntryActivity";

	public final static String OUT_TRADE_NO = "out_trade_no";
	
	Requirement data;
    boolean notwx;
    boolean success;
}
