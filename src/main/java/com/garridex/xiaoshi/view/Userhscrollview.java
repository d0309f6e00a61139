/*
 * A row widget that inflates a layout holding a Fresco drawee and a text view, and through setview
 * shows an image loaded from a URI and a name.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;

public class Userhscrollview extends RelativeLayout
{
	SimpleDraweeView head;
	TextView name;
	Context context;
	public Userhscrollview(Context c)
	{
		super(c);
		context = c;
		// Instances built in code inflate their layout here, while XML-built ones get
		// onFinishInflate from the framework.
		onFinishInflate();
	}

	public Userhscrollview(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		context = c;
	}

	public Userhscrollview(Context c, AttributeSet attrs, int defStyleAttr)
	{
		super(c, attrs, defStyleAttr);
		context = c;
	}

	@Override
	protected void onFinishInflate()
	{
		LayoutInflater.from(context).inflate(R.layout.view_user_hscroll, this);
		initview();
		super.onFinishInflate();
	}

	private void initview()
	{
		head = (SimpleDraweeView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
	}
	/**
	 * This needs onFinishInflate to have run first, so that head and name are bound.
	 */
	public void setview(String headurl,String names){
		head.setImageURI(headurl);
		name.setText(names);
	}

}
