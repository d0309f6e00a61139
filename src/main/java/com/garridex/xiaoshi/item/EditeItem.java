/*
 * Combines a TextInputLayout-wrapped text field and a warning TextView in one RelativeLayout. The
 * XML constructor reads the hint, warning text and colour, background, input type and maximum
 * length from styled attributes into fields. onFinishInflate then inflates edit_item into this
 * view and init applies those fields, so the attributes must be read before inflation. setinputpsw
 * and setinputsmscode later reconfigure the same two views for a password field or an SMS-code
 * field, showing the label with the bg_text_next background and white text.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.AnimationCreator;

public class EditeItem extends RelativeLayout{

	 Context context;
	 TextInputEditText et;
	 TextInputLayout etlayout;
	 TextView tvwarn;
	 String ethint;
	 Drawable background;
	 String warn;
	 int warncolor;
	 int inputtype;
	 int maxlength;
	 public EditText getEditText(){
	 return et;
	 }
	 
	 public TextView getTextview(){
		 return tvwarn;
	 }

	public EditeItem(Context context) {
		super(context);
		this.context=context;
	}

	public EditeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// Indices are positions in the EditeItem styleable: 0 hint, 1 warning text, 2 warning
		// colour (red if absent), 3 label background, 4 input type (phone if absent), 5 maximum
		// length (30 if absent).
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.EditeItem);
		background=array.getDrawable(3);
		ethint=array.getString(0);
		warn=array.getString(1);
		warncolor=array.getColor(2, getResources().getColor(R.color.red));
		inputtype=array.getInt(4, InputType.TYPE_CLASS_PHONE);
		maxlength=array.getInt(5, 30);
		array.recycle();
	}


	@Override
	protected void onFinishInflate() {
		 // The child views exist only after this inflate, so init must come after it.
		 LayoutInflater.from(context).inflate(R.layout.edit_item, this);
		 init();
		super.onFinishInflate();
	}
	
	private void init(){
		et=(TextInputEditText)findViewById(R.id.et);
		etlayout=(TextInputLayout)findViewById(R.id.etlayout);
		etlayout.setHint(ethint);
		et.setInputType(inputtype);
		// Setting a new filter array replaces any earlier filters and caps input at maxlength
		// characters.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxlength)});
		tvwarn=(TextView)findViewById(R.id.tvwarn);
		// Null attributes leave the layout's own background and text in place.
		if(background!=null)tvwarn.setBackgroundDrawable(background);
		if(warn!=null)tvwarn.setText(warn);
		tvwarn.setTextColor(warncolor);
	}
	
	public CharSequence getText(){
		return et.getText();
	}
	
	public void setText(String text){
		et.setText(text);
	}

	public TextView getwarnview(){
		return tvwarn;
	}
	
	/**
	 * Shows the label before shaking it so the animation is visible; hidWarn uses GONE, so the
	 * hidden label takes no layout space.
	 */
	public void StartWarnAnim(){
		tvwarn.setVisibility(View.VISIBLE);
		tvwarn.startAnimation(AnimationCreator.shakeAnimation());
	}
	
	public void hidWarn(){
		tvwarn.setVisibility(View.GONE);
	}

	public void setinputpsw(){
		etlayout.setHint("输入密码");
		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Password mode resets the limit to 30, whatever maxlength the attributes gave.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
		tvwarn.setBackgroundResource(R.color.white);
		tvwarn.setText("忘记密码");
		tvwarn.setVisibility(View.VISIBLE);
		tvwarn.setVisibility(VISIBLE);
		tvwarn.setBackgroundResource(R.drawable.bg_text_next);
		tvwarn.setTextColor(getResources().getColor(R.color.white));
	}
	
	public void setinputsmscode(){
		etlayout.setHint("输入短信验证码");
		tvwarn.setVisibility(View.VISIBLE);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		// SMS codes accept digits only, up to 20 characters.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		tvwarn.setBackgroundResource(R.drawable.bg_text_next);
		tvwarn.setText("获取验证码");
		tvwarn.setTextColor(getResources().getColor(R.color.white));
	}
}
