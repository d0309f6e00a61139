/*
 * Row view that shows an icon, a title, optional content text and a numeric badge, set up from XML
 * attributes. The attribute constructor reads the drawable, title and content; onFinishInflate
 * then inflates fragment_my_item into this layout and init copies those values into the child
 * views. setcontent and sethint change the content and badge later, so they depend on inflation
 * having found the views first.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

public class MyItem extends RelativeLayout {
	ImageView iv;
	TextView tv, tvcontent, hint;
	Drawable pic;
	String title, content;
	Context context;

	public MyItem(Context context) {
		super(context);
		this.context = context;
	}

	public MyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.MyItem);
		// Indices 0 to 2 follow the attribute order of R.styleable.MyItem: drawable, title,
		// content.
		pic=array.getDrawable(0);
		title = array.getString(1);
		content = array.getString(2);
		array.recycle();
		
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.fragment_my_item, this);
		init();
		super.onFinishInflate();
	}

	private void init() {
		iv = (ImageView) findViewById(R.id.iv);
		hint=(TextView) findViewById(R.id.hint);
		tv = (TextView) findViewById(R.id.tv);
		tvcontent = (TextView) findViewById(R.id.content);
		// A missing drawable attribute hides the icon instead of leaving an empty image.
		if(pic==null){
			iv.setVisibility(View.GONE);
		}
		if(content!=null){
			tvcontent.setText(content);
		}
		iv.setImageDrawable(pic);
		tv.setText(title);
	}

	public CharSequence getText() {
		return title;

	}

	public void setcontent(String c) {
		tvcontent.setText(c);
	}

	public void sethint(boolean h, int num) {
		if (h) {
			// Shows the raw number, e.g. num 5 gives "5", even when num is zero.
			hint.setText(num + "");
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
	}
}
