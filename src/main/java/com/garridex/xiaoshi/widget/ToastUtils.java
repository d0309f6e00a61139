/*
 * Builds the app's pop-up dialogs by inflating a layout, wrapping it in a CustomDialog and wiring
 * its buttons so that each one dismisses the dialog and then calls a CustomDialogClickListener.
 * Two of the dialogs submit a price through Xrequirement.introduce and close only after a non-null
 * server reply. The video dialog plays a file path on a TextureView. The MediaPlayer and the last
 * SurfaceTexture are held in static fields shared by every video dialog, so only one player exists
 * at a time and each new play releases the previous one.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.ViewUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ToastUtils {
	/**
	 * Shared by all video dialogs. play stops and releases the old instance before replacing it,
	 * and the texture-destroyed callback releases it and sets it back to null.
	 */
	static MediaPlayer mediaPlayer;
	static TextureView surface;
	/**
	 * Holds the latest texture reported by the listener in playsmallvideo, so a replay tap can
	 * start at once instead of waiting for onSurfaceTextureAvailable.
	 */
	static SurfaceTexture surfacetexture;
	/**
	 * Shows the dialog immediately and returns it. Null or empty content leaves the layout's own
	 * text in place. Outside touch and back both close it.
	 */
	public static Dialog LongCententDialog(Context context,String content){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_content, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelOnBackClick(true);
		dialog.setCancelable(true);
		TextView tv = (TextView) dialogView.findViewById(R.id.content);
		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
		dialog.show();
		return dialog;
	} 
	/**
	 * Unlike the other builders it returns without calling show, so the caller decides when it
	 * appears. Outside touches are ignored, but back still cancels it.
	 */
	public static Dialog showProgressDialog(Context context,String pg) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelOnBackClick(true);
		dialog.setCancelable(true);
		TextView percent = (TextView) dialogView.findViewById(R.id.percent);
		TextView show_text = (TextView) dialogView.findViewById(R.id.show_text);
		if (!TextUtils.isEmpty(pg)) {
			show_text.setText(pg);
		}
		return dialog;
	} 
	/**
	 * Collects a price and a skill description. Outside touch and the CustomDialog back option are
	 * both turned off, so the dialog normally closes only through ok after a successful send, or
	 * through cancel.
	 */
	public static Dialog QuotationDialog(Context context,final String uid,final CustomDialogClickListener customDialogClickListener){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.quotationdialog, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelOnBackClick(false);
		dialog.setCancelable(true);
		final EditText expecte=(EditText) dialogView.findViewById(R.id.expecte);
		expecte.addTextChangedListener(ViewUtils.decimalwatcher);
		final EditText etexperience=(EditText) dialogView.findViewById(R.id.etexperience);
		dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The price is checked before the description, so with both fields empty only the
				// price prompt shows and the dialog stays open.
				if (expecte.getText().toString().isEmpty()) {
					XiaoshiApplication.Otoast("请输入价格");
				}else if (etexperience.getText().toString().isEmpty()) {
					XiaoshiApplication.Otoast("请输入技能描述");
				}else {
					// Prefixing an empty string turns uid into text, so a null uid is sent as the
					// string "null".
					Xrequirement.introduce(""+uid, UserInfo.getUserinfo().uid, etexperience.getText().toString(), etexperience.getText().toString() , expecte.getText().toString(), new Callback() {

						@Override
						public void onResponse(Call call, Response response) {
							String data=HttpUtils.getString(response);
							// Only a non-null reply closes the dialog and fires onOkClicked. On a
							// null reply the dialog stays open with its input, so the user can
							// submit again.
							if (data != null) {
								dialog.dismiss();
								if (customDialogClickListener!=null) {
									customDialogClickListener.onOkClicked();
								}
							}
						}

						@Override
						public void onFailure(Call call, IOException e) {
							// A network failure only reports the problem; the dialog and its
							// entered values remain.
							XiaoshiApplication.netnotavailable();
						}
					});
				}
			}
		});

		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback runs, so a listener that opens
				// another dialog does so after this one is gone.
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onCancelClicked();
				}
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * A price-only version of QuotationDialog: both text arguments are sent as empty strings, and
	 * this dialog can also be closed by outside touch or back.
	 */
	public static Dialog QuoteDialog(Context context,final String uid,final CustomDialogClickListener customDialogClickListener){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.quote_dialog, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelOnBackClick(true);
		dialog.setCancelable(true);
		final EditText etprice=(EditText) dialogView.findViewById(R.id.etprice);
		etprice.addTextChangedListener(ViewUtils.decimalwatcher);
		dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etprice.getText().toString().isEmpty()) {
					XiaoshiApplication.Otoast("请输入价格");
				}else {
					Xrequirement.introduce(""+uid, UserInfo.getUserinfo().uid, "", "" , etprice.getText().toString(), new Callback() {
						
						@Override
						public void onResponse(Call call, Response response) {
							String data=HttpUtils.getString(response);
							if (data != null) {
								dialog.dismiss();
								if (customDialogClickListener!=null) {
									customDialogClickListener.onOkClicked();
								}
							}
						}
						
						@Override
						public void onFailure(Call call, IOException e) {
							XiaoshiApplication.netnotavailable();
						}
					});
				}
			}
		});

		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onCancelClicked();
				}
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * isCanncel drives outside-touch, back and general cancelability together. A null or empty
	 * title or content hides that view, so titel "" with content "Saved" shows only the body text.
	 * onlyok hides both the cancel button and its divider.
	 */
	public static Dialog customDialog(Context context,boolean isCanncel,String titel,String content,boolean onlyok,final CustomDialogClickListener customDialogClickListener){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(isCanncel);
		dialog.setCancelOnBackClick(isCanncel);
		dialog.setCancelable(isCanncel);
		TextView tvtitle = (TextView) dialogView.findViewById(R.id.titel);
		TextView tvcontent = (TextView) dialogView.findViewById(R.id.content);
		if (onlyok) {
			dialogView.findViewById(R.id.line).setVisibility(View.GONE);
			dialogView.findViewById(R.id.cancel).setVisibility(View.GONE);
		}
		if (titel!=null&&!titel.isEmpty()) {
			tvtitle.setText(titel);
		}else {
			dialogView.findViewById(R.id.titel).setVisibility(View.GONE);
		}
		if (content!=null&&!content.isEmpty()) {
			tvcontent.setText(content);
		}else {
			dialogView.findViewById(R.id.content).setVisibility(View.GONE);
		}
		dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onOkClicked();
				}
			}
		});

		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onCancelClicked();
				}
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * Can never be cancelled by touch or back; only tv1 or tv2 closes it. Labels are optional:
	 * with one vararg, for example "Later", only tv1 is relabelled and tv2 keeps its layout text.
	 */
	public static Dialog ConfirmDialog(Context context,String content,boolean onlyok,final CustomDialogClickListener customDialogClickListener,String ...bt_text){
		View dialogView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		final CustomDialog dialog = new CustomDialog(context, dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelOnBackClick(false);
		dialog.setCancelable(false);
		TextView tvcontent = (TextView) dialogView.findViewById(R.id.content);
		TextView tv1 = (TextView) dialogView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) dialogView.findViewById(R.id.tv2);
		if (bt_text.length>0) {
			tv1.setText(bt_text[0]);
		}
		if (bt_text.length>1) {
			tv2.setText(bt_text[1]);
		}
		// In onlyok mode tv1 and the divider disappear and iv is shown, so the only possible
		// report is onClicked(2).
		if (onlyok) {
			dialogView.findViewById(R.id.iv).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.line).setVisibility(View.GONE);
			dialogView.findViewById(R.id.tv1).setVisibility(View.GONE);
		}
		tvcontent.setText(content);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					// This dialog reports through onClicked with 1 for tv1 and 2 for tv2, never
					// through onOkClicked or onCancelClicked.
					customDialogClickListener.onClicked(1);
				}
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onClicked(2);
				}
			}
		});
		dialog.show();
		return dialog;
	}
	/**
	 * Every method defaults to doing nothing, so a subclass overrides only the events its dialog
	 * fires: ok and cancel for most builders, onClicked for ConfirmDialog, and cancel for
	 * videoplay.
	 */
	public abstract static class CustomDialogClickListener{
		public void onOkClicked(){}
		public void onCancelClicked(){}
		public void onClicked(int i){}
	}
	/**
	 * Opens a full-window dialog anchored at the bottom, starts playback at once and replays
	 * whenever the video area is tapped. The back view dismisses it and reports onCancelClicked.
	 */
	public static Dialog videoplay(Context context,final String path,final CustomDialogClickListener customDialogClickListener){
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_videoplay, null);
		final CustomDialog dialog = new CustomDialog(context, view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelOnBackClick(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation_alpha);
		window.getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// The view is stored in a static field so that playsmallvideo and play act on the most
		// recently opened video dialog.
		surface=(TextureView) view.findViewById(R.id.surface);
		int size=XiaoshiApplication.getInstance().getWindowWidth();
		// The value from getWindowWidth is used for both sides, so the video area is square; a
		// width of 1080 gives 1080 by 1080.
		RelativeLayout.LayoutParams layoutparams=new RelativeLayout.LayoutParams(size, size);
		surface.setLayoutParams(layoutparams);
		surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playsmallvideo(view, path);				
			}
		});
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (customDialogClickListener!=null) {
					customDialogClickListener.onCancelClicked();
				}
			}
		});
		// Called before show. If the texture is not yet available here, playback starts later from
		// onSurfaceTextureAvailable in the listener this call installs.
		playsmallvideo(view, path);
		dialog.show();
		return dialog;
	}
	/**
	 * Shows the progress indicator, plays right away when a usable texture is already known, and
	 * replaces the texture listener. That listener records each reported texture, starts playback
	 * when the texture becomes available, and frees the player when it is destroyed.
	 */
	static void playsmallvideo(final View view,final String path){
		view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		surface.setAlpha(1f);
		// Both checks are needed: the static surfacetexture may be left over from an earlier
		// dialog, while isAvailable tests the current view.
		if (surface.isAvailable()&&surfacetexture!=null) {
			play(view, surfacetexture, path);
		}
		try {
			surface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					surfacetexture=surface;		
				}
				
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
						int width, int height) {
					surfacetexture=surface;
				}
				
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					surfacetexture=surface;
					if (mediaPlayer!=null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer=null;
					}
					// Returning false tells TextureView not to release the texture itself, so the
					// static field can still refer to it afterwards.
					return false;
				}
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
						int height) {
					surfacetexture=surface;
					play(view, surface, path);					
				}
			});
		} catch (IllegalArgumentException e) {
			ExceptionUtils.getException(e);
		} catch (IllegalStateException e) {
			ExceptionUtils.getException(e);
		}
	}
	/**
	 * Builds a fresh player for every call on a new Surface wrapping the given texture, then
	 * prepares it asynchronously. onPrepared starts playback and hides the progress indicator.
	 * Failures are passed to ExceptionUtils and leave the indicator showing.
	 */
	static void play(final View view,SurfaceTexture surface,String path){		
		try {
			// The previous player is stopped and released before it is replaced.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			Surface s = new Surface(surface);
			mediaPlayer.setSurface(s);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A stopped player cannot start again without being prepared, so a later tap
					// replays through play, which creates a new player.
					mp.stop();
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					view.findViewById(R.id.progress).setVisibility(View.GONE);
				}
			});
		} catch (IOException e) {
			ExceptionUtils.getException(e);
		} catch (IllegalStateException e) {
			ExceptionUtils.getException(e);
		}
	}
}
