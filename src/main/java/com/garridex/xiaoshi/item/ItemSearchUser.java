/*
 * Search-result row for a user, showing avatar, name, a count and an attention button. setview
 * takes the User from ItemType.obj and keeps the item, its index and an update listener. The row
 * and button clicks read those fields when tapped. Tapping the row opens SkillerDetailActivity
 * with the user's uid. Tapping the button calls Xattention.modifyFocusStatus and, on a non-null
 * response body, reports the unfollow to the listener; a null body shows a failure toast, and a
 * network failure calls netnotavailable.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @Description: 搜索的用户
 */
public class ItemSearchUser extends RelativeLayout {
	private SimpleDraweeView head;
	private TextView name;
	private TextView count;
	private TextView attention;

	Context context;
	User user;
	int p;
	ItemType itemType;
	MainRecyclerAdapter.UpdateListener listener;

	public ItemSearchUser(Context context) {
		super(context);
		this.context = context;
		// Code-created instances get no framework onFinishInflate call, so it is made here to
		// inflate and bind the children.
		onFinishInflate();
	}

	public ItemSearchUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ItemSearchUser(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		LayoutInflater.from(context).inflate(R.layout.item_search_user, this);
		initview();
		super.onFinishInflate();
	}

	private void initview() {
		head = (SimpleDraweeView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		count = (TextView) findViewById(R.id.count);
		attention = (TextView) findViewById(R.id.attention);
		// Both click handlers read user when tapped, so setview must have run first or they throw
		// NullPointerException.
		attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, user.uid, "2", false, new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						XiaoshiApplication.netnotavailable();
					}

					@Override
					public void onResponse(Call call, Response response) {
						String s = HttpUtils.getString(response);
						// HttpUtils.getString returning non-null is treated as success. The
						// listener then receives the stored itemType and index p, so the adapter
						// can update that entry.
						if (s != null) {
							if (listener != null) {
								listener.unattention(itemType, p);
							}
						} else {
							XiaoshiApplication.Otoast("取消关注失败");
						}
					}
				});
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, SkillerDetailActivity.class);
				it.putExtra("id", user.uid);
				context.startActivity(it);
			}
		});
	}

	public void setview(ItemType itemType, int p, MainRecyclerAdapter.UpdateListener listener) {
		// The cast assumes itemType.obj holds a User; any other object throws ClassCastException
		// before any field is stored.
		user = (User) itemType.obj;
		this.itemType = itemType;
		this.p = p;
		this.listener = listener;
		head.setImageURI(HttpManager.getthumurl(user.headPortrait));
		name.setText(user.userName);
		count.setText(user.count);
	}
}
