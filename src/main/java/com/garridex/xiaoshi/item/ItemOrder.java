/*
 * Binds one requirement/order to a row inflated from XML: avatar, name, title, content, relative
 * time, optional status label, price, action label and a single preview image. No layout is
 * inflated here; onFinishInflate only looks up children that the enclosing XML already supplied.
 * setView stores the item and position and resets apitype to 5. setusergone or setSkillOrder then
 * switch apitype to 4 or 23 and hide the user block, so they must run after setView to take
 * effect. Tapping the row opens OrderDetailActivity for a result with the item, its index and the
 * current apitype.
 */
package com.garridex.xiaoshi.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camnter.easycountdowntextureview.EasyCountDownTextureView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.OrderDetailActivity;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;

public class ItemOrder extends RelativeLayout{
	Context context;

	private LinearLayout userinfo;
	private SimpleDraweeView head;
	private SimpleDraweeView img;
	private TextView name;
	private TextView title;
	private TextView content;
	private TextView createtime;
	private TextView price;
	private TextView status;
	private TextView btn;
	private TextView tv_right_status;
	private EasyCountDownTextureView ecdt_close_time;
    private Requirement req;
	private int position;

    public ItemOrder(Context context) {
		super(context);
		this.context=context;
	}

	public ItemOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public ItemOrder(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
	}

	@Override
	protected void onFinishInflate() {
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		userinfo = (LinearLayout) findViewById(R.id.userinfo);
		head = (SimpleDraweeView) findViewById(R.id.head);
		img = (SimpleDraweeView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.name);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		createtime = (TextView) findViewById(R.id.createtime);
		price = (TextView) findViewById(R.id.price);
		status = (TextView) findViewById(R.id.status);
		btn = (TextView) findViewById(R.id.btn);
		tv_right_status = (TextView) findViewById(R.id.tv_right_status);
		ecdt_close_time = (EasyCountDownTextureView) findViewById(R.id.ecdt_close_time);

		// context is cast to Activity, so this view must live in an Activity context or the click
		// throws ClassCastException. The result comes back to that Activity's onActivityResult
		// with request code 111.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, OrderDetailActivity.class);
				it.putExtra("data", req);
				it.putExtra("index", position);
				// apitype is read when the click fires, so whichever of setView, setusergone or
				// setSkillOrder ran last decides the value sent.
				it.putExtra("apitype", apitype);
				((Activity) context).startActivityForResult(it, 111);
			}
		});

	}

	int apitype;

    /**
     * The null check lets this run before the children are bound; apitype is still recorded.
     */
    public void setusergone() {
        apitype = 4;
		if (userinfo!=null){
			userinfo.setVisibility(GONE);
		}
    }

	public void setSkillOrder() {
		apitype = 23;
		if (userinfo!=null){
			userinfo.setVisibility(GONE);
		}

				}

	public void setView(int position,Requirement req) {

		this.req=req;
		this.position = position;
		// Each bind resets apitype to 5, undoing any earlier setusergone or setSkillOrder on this
		// reused row.
		this.apitype = 5;
		if (req.orderType==1){

		}else if (req.orderType==2){

		}
		try {
			head.setImageURI(HttpManager.getthumurl(req.headPortrait));
			name.setText(req.userName);
			title.setText(req.title);
			content.setText(req.content);
			createtime.setText(Utils.DiffTime(req.createTime));
			if (TextUtils.isEmpty(req.statusName)) {
				status.setVisibility(GONE);
			} else {
				status.setVisibility(VISIBLE);
				status.setText(req.statusName);
			}
			// apitype was just set to 5, so the first test always passes here. dealPrice is shown
			// whenever it is non-empty; otherwise rewards is shown. Both go through the price
			// format string and getspantext with argument 3.
			if (apitype != 4 && !TextUtils.isEmpty(req.dealPrice)) {
				price.setText(XiaoshiApplication.getspantext(
						String.format(context.getString(R.string.price),
								req.dealPrice), 3));
			} else {
				price.setText(XiaoshiApplication.getspantext(
						String.format(context.getString(R.string.price),
								req.rewards), 3));
			}
			btn.setText(ViewUtils.gettodoname(req));
			// The first video (type 3, its thumbnail) or image (type 1, its url) becomes the
			// preview and ends the scan. A type 2 entry hides img but the scan continues, so [2,
			// 1] ends with the image visible. If no entry matches, img keeps its previous
			// visibility.
			if (req.media != null && req.media.size() > 0) {
				for (int i = 0; i < req.media.size(); i++) {
					if (req.media.get(i) != null && req.media.get(i).type == 3) {
						img.setVisibility(VISIBLE);
						img.setImageURI(HttpManager.getthumurl(req.media.get(i).thumbnail));
						break;
					} else if (req.media.get(i) != null && req.media.get(i).type == 1) {
						img.setVisibility(VISIBLE);
						img.setImageURI(HttpManager.getthumurl(req.media.get(i).url));
						break;
					} else if (req.media.get(i) != null && req.media.get(i).type == 2) {
						img.setVisibility(GONE);
					}
				}
			} else {
				img.setVisibility(GONE);
			}
		} catch (Exception e) {
			// An exception is passed to ExceptionUtils, and fields already set before it keep
			// their new values.
			ExceptionUtils.getException(e);
		}
		
	}
}
