/*
 * Draws one step of an order-status timeline: an upper line l1, a point p, a lower line l2, the
 * step text and its time. The one-argument constructor inflates item_orderinfo and binds the
 * children at once; XML-built instances do the same in onFinishInflate. sethead hides the upper
 * line for the first step. setbottom highlights the point and text and hides the lower line for
 * the last step. Both then fill the text through setview.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.Utils;

/**
 * @Description: 订单status列表
 */
public class ItemOrderInfo extends RelativeLayout {
	private RelativeLayout line;
	private View l1;
	private View p;
	private View l2;
	private RelativeLayout info;
	private TextView tvinfo;
	private TextView time;

	Context context;

	public ItemOrderInfo(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_orderinfo, this);
		initview();
	}

	public ItemOrderInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ItemOrderInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.item_orderinfo, this);
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		line = (RelativeLayout) findViewById(R.id.line);
		l1 = findViewById(R.id.l1);
		p = findViewById(R.id.p);
		l2 = findViewById(R.id.l2);
		info = (RelativeLayout) findViewById(R.id.info);
		tvinfo = (TextView) findViewById(R.id.tvinfo);
		time = (TextView) findViewById(R.id.time);
	}

	public void sethead(String info, long time) {
		l1.setVisibility(GONE);
		setview(info, time);
	}

	public void setbottom(String info, long time) {
		// These style changes are never undone by setview, so a reused view keeps the bottom
		// styling.
		p.setBackgroundResource(R.drawable.point_focus);
		tvinfo.setTextColor(getResources().getColor(R.color.mastercolor));
		l2.setVisibility(GONE);
		setview(info, time);
	}

	public void setview(String info, long currenttime) {
		tvinfo.setText(info);
		// A time of 0 means no timestamp and hides the time view; any other value is formatted by
		// Utils.DiffTimeMDHM.
		if (currenttime == 0) {
			time.setVisibility(GONE);
		} else {
			time.setVisibility(VISIBLE);
			time.setText(Utils.DiffTimeMDHM(currenttime));
		}
	}
}
