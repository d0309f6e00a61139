/*
 * A list adapter built on CommonAdapter that shows withdrawal records (Withdraw items). getView
 * reuses convertView with a tagged ViewHolder and shows the payment name, formatted creation time,
 * amount and the payment icon, loaded from a URL built by HttpManager.geturl.
 */
package com.garridex.xiaoshi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Withdraw;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.TimeUtil;

public class WithdrawRecordAdapter extends CommonAdapter {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_withdraw_record_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Items come from CommonAdapter's getItem and must be Withdraw objects.
		Withdraw withdraw = (Withdraw) getItem(position);
		if (withdraw != null) {
			viewHolder.tv_title.setText(withdraw.getPayName());
			// createTime is parsed with Long.valueOf, so a null or non-numeric value throws
			// NumberFormatException before the row is drawn.
			viewHolder.tv_date.setText(TimeUtil.convertAllTime(Long.valueOf(withdraw.getCreateTime())));
			viewHolder.tv_money.setText(withdraw.getAmount());
			// The icon URL comes from geturl, unlike the list adapters above, which use
			// getthumurl.
			viewHolder.head.setImageURI(HttpManager.geturl(withdraw.getPayIcon()));

		}
		return convertView;
	}

	/**
	 * 自定义类
	 * 
	 */
	public static class ViewHolder {
		public View rootView;
		public SimpleDraweeView head;
		public TextView tv_title,tv_money,tv_date;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
				this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
				this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
				this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
				this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
		}
	}
}
