/*
 * A dialog in the shared dialog style that is centered on screen and shows a caller-supplied view.
 * The view is attached when the dialog is created, not when it is constructed.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.garridex.xiaoshi.R;

public class CustomDialog extends Dialog {

	private View layout;
	private boolean isCancelOnBackClick = true;

	public CustomDialog(Context context, View layout) {
		super(context, R.style.dialog);
		this.layout = layout;
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean isCancelOnBackClick() {
		return isCancelOnBackClick;
	}

	public void setCancelOnBackClick(boolean isCancelOnBackClick) {
		this.isCancelOnBackClick = isCancelOnBackClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout is attached at the start of
		// creation.
		setContentView(layout);
		super.onCreate(savedInstanceState);
	}

}
