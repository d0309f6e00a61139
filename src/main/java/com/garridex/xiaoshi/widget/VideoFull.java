/*
 * A bare dialog that builds an empty RelativeLayout as its content in onCreate and hands it out
 * through getroot so callers can attach their own views. Its window is full-screen and immersive.
 * The back key only forwards to the listener's onCancelClicked instead of closing the dialog.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;

public class VideoFull extends Dialog{
	Context context;
	final ToastUtils.CustomDialogClickListener customDialogClickListener;
	RelativeLayout view;
	public VideoFull(Context context,ToastUtils.CustomDialogClickListener customDialogClickListener) {
		super(context, R.style.dialog);
		this.context=context;
		this.customDialogClickListener=customDialogClickListener;
		getWindow().setGravity(Gravity.CENTER);
	}
	public RelativeLayout getroot(){
		// Returns null until onCreate has run, which happens the first time the dialog is shown.
		return view;
	}
	
	@Override
	public void onBackPressed() {
		if (customDialogClickListener!=null) {
			customDialogClickListener.onCancelClicked();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=new RelativeLayout(context);
		setContentView(view);
		setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        View decorView = window.getDecorView(); 
        // sticky immersive fullscreen
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        		|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        // Replaces the CENTER gravity set in the constructor.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation_alpha);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
		
	}
	
}
