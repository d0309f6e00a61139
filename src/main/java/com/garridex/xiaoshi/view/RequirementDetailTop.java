/*
 * Header view for a requirement's detail screen: poster avatar, name, age of the post, address,
 * title, collapsible content, price and an optional voice recording. onFinishInflate inflates the
 * layout and initview wires the expand arrow and the audio player; setview then fills everything
 * from a Requirement. The VoiceManager created in initview is shared by the play click, the stop
 * callback and onDetachedFromWindow, and audiopath/audiolength come from setview, so clicks before
 * setview do nothing.
 */
package com.garridex.xiaoshi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.audio.VoiceCallBack;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.Utils;

public class RequirementDetailTop extends LinearLayout {

	private SimpleDraweeView head, img;
	private TextView name, title, content, city, time, price, tv_duration;
	private ImageView arrow;
	private LinearLayout audiolayout;
	Context context;
	Requirement req;
	String audiopath, audiolength;
	VoiceManager vm;

	public RequirementDetailTop(Context context) {
		super(context);
		this.context = context;
		// Built from code rather than XML, nothing would call onFinishInflate, so it runs here to
		// inflate the children.
		onFinishInflate();
	}

	public RequirementDetailTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RequirementDetailTop(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.requirement_detail_top,
				this);
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		audiolayout = (LinearLayout) findViewById(R.id.audiolayout);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		head = (SimpleDraweeView) findViewById(R.id.head);
		img = (SimpleDraweeView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		city = (TextView) findViewById(R.id.city);
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
		arrow = (ImageView) findViewById(R.id.arrow);
		arrow.setOnClickListener(new OnClickListener() {
			// getMaxLines needs API 16, hence the annotation.
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				// A limit above 4 means the text is expanded (setMaxLines(Integer.MAX_VALUE)), so
				// this collapses it back to 4 lines; otherwise it expands.
				if (content.getMaxLines() > 4) {
					content.setMaxLines(4);
					arrow.setImageResource(R.mipmap.arrow_down);
				} else {
					content.setMaxLines(Integer.MAX_VALUE);
					arrow.setImageResource(R.mipmap.arrow_up);
				}
			}
		});

		vm = new VoiceManager(context, tv_duration, null,
				null);
		vm.setCountdown(true);
		vm.setVoiceListener(new VoiceCallBack() {
			@Override
			public void stopplay() {
				// After playback stops, tv_duration goes back to the recording's full length.
				super.stopplay();
				tv_duration.setText(audiolength);
			}
		});
		audiolayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps until setview has found a voice recording.
				if (audiopath == null || vm == null) {
					return;
				}
				if (vm.isplaying()) {
					vm.stopplay();
				} else {
					vm.sessionPlay(
							true,
							audiopath);
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any playback when the view leaves the window, so audio does not continue after the
		// screen is gone.
		if (vm != null) {
			if (vm.isplaying()) {
				vm.stopplay();
			}
		}

	}

	public void setview(final Requirement req) {
		img.setVisibility(View.GONE);
		this.req = req;
		head.setImageURI(HttpManager.geturl(req.headPortrait));
		name.setText(req.userName);
		time.setText(Utils.DiffTime(req.createTime));
		city.setText(req.address == null ? "" : req.address.info);
		title.setText(req.title);
		content.setText(req.content);
		// Line count is only known after layout, so the check is posted; text over 4 lines is cut
		// to 4 and the arrow is shown for expanding.
		content.post(new Runnable() {
			@Override
			public void run() {
				if (content.getLineCount() > 4) {
					content.setMaxLines(4);
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.GONE);
				}
			}
		});

		if (!TextUtils.isEmpty(req.rewardsValue)) {
			String text = req.rewardsValue;
			price.setText(text);
		} else {
			// With no reward value, a fixed zero price is shown.
			price.setText("\u00a50");
		}
		// Only the first voice entry is used; return stops the loop there. With none, the audio
		// layout keeps its visibility from the layout file.
		if (req.media != null && req.media.size() > 0) {
			for (int i = 0; i < req.media.size(); i++) {
				// media type 2 is a voice recording
				if (req.media.get(i).type == 2) {
					audiolayout.setVisibility(View.VISIBLE);
					audiopath = HttpManager.geturl(req.media.get(i).url);
					audiolength = req.media.get(i).duration;
					tv_duration.setText(audiolength);
					return;
				}
			}

		}

	}

}
