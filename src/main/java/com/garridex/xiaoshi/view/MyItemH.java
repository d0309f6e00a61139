/*
 * Horizontal variant of the same row: icon, title with an optional text colour, and a
 * message-count badge. The attribute constructor reads icon, title and colour, onFinishInflate
 * inflates fragment_my_itemh and init applies them, so sethint only works after inflation.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.Utils;

public class MyItemH extends RelativeLayout {
	ImageView iv;
	TextView tv, hint;
	Drawable pic;
	String title;
	Context context;
	ColorStateList tvcolor;

	public MyItemH(Context context) {
		super(context);
		this.context = context;
	}

	public MyItemH(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.MyItem);
		pic = array.getDrawable(0);
		title = array.getString(1);
		// Index 3 of the shared MyItem styleable; null leaves the title with the colour set in its
		// layout.
		tvcolor = array.getColorStateList(3);
		array.recycle();

	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.fragment_my_itemh, this);
		init();
		super.onFinishInflate();
	}

	private void init() {
		iv = (ImageView) findViewById(R.id.iv);
		hint = (TextView) findViewById(R.id.hint);
		tv = (TextView) findViewById(R.id.tv);
		if (pic == null) {
			iv.setVisibility(View.GONE);
		}
		if (tvcolor != null) {
			tv.setTextColor(tvcolor);
		}
		iv.setImageDrawable(pic);
		tv.setText(title);
	}

	public CharSequence getText() {
		return title;

	}

	public void sethint(boolean h, int num) {
		// The badge appears only when requested and num is positive: sethint(true, 0) hides it.
		// Its text comes from Utils.getmsgcount rather than the plain number.
		if (h && num > 0) {
			hint.setText(Utils.getmsgcount(num));
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
	}
}
