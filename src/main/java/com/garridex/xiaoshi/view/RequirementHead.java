/*
 * Compact card header for one requirement: title, content, how long ago it was created, a price
 * and an optional thumbnail with a play icon. onFinishInflate inflates view_requirement_head and
 * initview finds the children; setview then fills them, so it must be called after inflation.
 * setview scans the media list to choose a thumbnail and, for a video-like entry, also records its
 * url to show the play icon.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.Utils;

public class RequirementHead extends RelativeLayout {
	private SimpleDraweeView img;
	private RelativeLayout top, left;
	private ImageView play, audio;
	private TextView title, content, time, status, codestatus, price;
	Context context;
	Requirement req;

	public RequirementHead(Context context) {
		super(context);
		this.context = context;
	}

	public RequirementHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RequirementHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.view_requirement_head,
				this);
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		img = (SimpleDraweeView) findViewById(R.id.img);
		play = (ImageView) findViewById(R.id.play);
		left = (RelativeLayout) findViewById(R.id.left);
		top = (RelativeLayout) findViewById(R.id.top);

		title = (TextView) findViewById(R.id.title);
		audio = (ImageView) findViewById(R.id.audio);
		content = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
	}

	/**
	 * Set by setview from the media list; an empty imgpath hides the image and an empty videopath
	 * hides the play icon.
	 */
	String imgpath, videopath;

	public void setview(int type, Requirement req) {
		this.req = req;
		// Image and play icon start hidden and are shown only if the media scan finds something.
		play.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		title.setText(req.title);
		content.setText(req.content);
		time.setText(Utils.DiffTime(req.createTime));
		// Type 4 prices the card from rewards; every other type uses dealPrice, both formatted
		// through the price string resource.
		if (type == 4) {
			price.setText(String.format(context.getString(R.string.price),
					req.rewards));
		} else {
			price.setText(String.format(context.getString(R.string.price),
					req.dealPrice));
		}
		try {
			if (req.media != null) {
				// Stops at the first media entry of type 3 or 1: type 3 supplies thumbnail and
				// url, type 1 only an image url. Other types are skipped.
				for (int i = 0; i < req.media.size(); i++) {
					if (req.media.get(i).type == 3) {
						imgpath = HttpManager
								.getthumurl(req.media.get(i).thumbnail);
						videopath = HttpManager
								.getthumurl(req.media.get(i).url);
						break;
					} else if (req.media.get(i).type == 1) {
						imgpath = HttpManager.getthumurl(req.media.get(i).url);
						break;
					}
				}
			}
		} catch (Exception e) {
			// A failing media scan is only logged, leaving the image and play icon hidden unless
			// earlier values remain.
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(imgpath)) {
			img.setVisibility(View.VISIBLE);
			img.setImageURI(imgpath);
		}
		if (!TextUtils.isEmpty(videopath)) {
			play.setVisibility(View.VISIBLE);
		}

	}

}
