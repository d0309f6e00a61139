/*
 * Shows a full-screen dialog offering three media choices: take, audio and album. Shortly after
 * the dialog is built, the three rows are revealed one at a time by a self-reposting runnable. A
 * click on a row calls the matching ChooseListener hook and then closes the dialog. Clicks on the
 * cancel text or the background only close it.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.AnimationCreator;

import java.util.ArrayList;

/**
 * The click handler is shared by all five registered views. Any view id not matched in onClick
 * still reaches dismiss().
 */
public class ChooseMediaBoard extends Dialog implements View.OnClickListener {
	private Context context;
	private LinearLayout root, ltake, laudio, lalumb;
	private ImageView ivtake, ivaudio, ivalumb;
	private TextView tvtake, tvaudio, tvalumb, tvcancel;

	/**
	 * This may be null; every callback checks it first, so a null listener just makes each choice
	 * close the dialog.
	 */
	ChooseListener listener;

	public ChooseMediaBoard(Context context, ChooseListener listener) {
		super(context, R.style.dialog);
		this.context = context;
		this.listener = listener;
		// The layout is set in the constructor rather than onCreate, so the findViewById calls in
		// initview work immediately and the reveal animation can start before show().
		setContentView(R.layout.dialog_choosemedia);
		Window window = getWindow();
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		window.setWindowAnimations(R.style.dialog_animation_alpha);
		// Zero decor padding plus MATCH_PARENT width and height lets the layout, and its clickable
		// root, cover the whole screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initview();

	}

	private void initview() {
		root = (LinearLayout) findViewById(R.id.root);
		ltake = (LinearLayout) findViewById(R.id.ltake);
		ivtake = (ImageView) findViewById(R.id.ivtake);
		tvtake = (TextView) findViewById(R.id.tvtake);

		laudio = (LinearLayout) findViewById(R.id.laudio);
		ivaudio = (ImageView) findViewById(R.id.ivaudio);
		tvaudio = (TextView) findViewById(R.id.tvaudio);

		lalumb = (LinearLayout) findViewById(R.id.lalumb);
		ivalumb = (ImageView) findViewById(R.id.ivalumb);
		tvalumb = (TextView) findViewById(R.id.tvalumb);

		tvcancel = (TextView) findViewById(R.id.tvcancel);

		root.setOnClickListener(this);
		ltake.setOnClickListener(this);
		laudio.setOnClickListener(this);
		lalumb.setOnClickListener(this);
		tvcancel.setOnClickListener(this);
		// Reveal order comes from this list: audio first, then take, then album, whatever their
		// order in the layout.
		linears.add(laudio);
		linears.add(ltake);
		linears.add(lalumb);
		start();
	}

	private void start() {
		// The Handler is bound to the looper of the thread building the dialog, so the reveal
		// steps run on that thread.
		new Handler().postDelayed(runnable, 100);
	}

	ArrayList<LinearLayout> linears = new ArrayList<>();
	/**
	 * Index of the next row to reveal. It is never reset, so the sequence plays once per dialog
	 * instance.
	 */
	int i = 0;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each run makes one row visible, animates it, then reposts itself 100 ms later. With
			// three rows the steps land at roughly 100, 200 and 300 ms, and the fourth run finds i
			// == 3 and stops.
			if (i < linears.size()) {
				linears.get(i).setVisibility(View.VISIBLE);
				linears.get(i).startAnimation(
						AnimationCreator.createItemOutAnimation(context, i, 100));
				i++;
				new Handler().postDelayed(runnable, 100);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ltake:
				if (listener != null) {
					listener.ontakeClick();
				}
				break;
			case R.id.laudio:
				if (listener != null) {
					listener.onaudioClick();
				}
				break;
			case R.id.lalumb:
				if (listener != null) {
					listener.onalubmClick();
				}
				break;
		}
		dismiss();
	}

	/**
	 * Hooks are concrete no-ops, so a subclass overrides only the choices it handles.
	 */
	public static abstract class ChooseListener {
		public void ontakeClick() {
		}

		public void onaudioClick() {
		}

		public void onalubmClick() {
		}

	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

}
