/*
 * A list adapter built on CommonAdapter that shows asset listings (Rows). getView reuses
 * convertView and keeps its ViewHolder as the view tag, then binds title, content, city, a
 * ¥-prefixed bid, the features name, and a thumbnail from the first media entry whose type is 1.
 * The item list comes from CommonAdapter's getList, so it must hold Rows objects.
 */
package com.garridex.xiaoshi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.net.HttpManager;

import java.util.List;

public class TransactionAdapter extends CommonAdapter {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up views only when there is no recycled view; later calls take the
		// holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_zichanjiaoyi_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast throws ClassCastException if the list holds anything other than Rows.
		Rows rows = (Rows) getList().get(position);
		if (rows != null) {
		viewHolder.tv_title.setText(rows.getTitle());
		viewHolder.tv_content.setText(rows.getContent());
		viewHolder.tv_city.setText(rows.getCity());
		viewHolder.tv_price.setText("¥"+rows.getBidding());
		viewHolder.tv_type.setText(rows.getProfessionalFeaturesName());
		final List<Media> media = rows.getMedia();
		// For media types [2, 1, 1], the first pass clears the image, the second loads the second
		// entry's thumbnail and breaks, and the third is never reached; with no type-1 entry the
		// image stays cleared.
		if (media != null&&media.size()>0) {
            // The first image entry is shown; entries before it clear the image.
            for (int i = 0; i < media.size(); i++) {
               if (media.get(i).type==1){
				    viewHolder.head.setImageURI(HttpManager.getthumurl(media.get(i).url));
				    break;
				   }else {
					   viewHolder.head.setImageURI("");
				   }
            }
		} else {
			viewHolder.head.setImageURI("");
		}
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
		public TextView tv_title,tv_content,tv_city,
				tv_type,tv_price_text,tv_price;
		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.head = (SimpleDraweeView) rootView.findViewById(R.id.head);
			// The title field is bound to R.id.tv_title2, not tv_title.
			this.tv_title = (TextView) rootView.findViewById(R.id.tv_title2);
			this.tv_content = (TextView) rootView.findViewById(R.id.tv_content);
			this.tv_city = (TextView) rootView.findViewById(R.id.tv_city);
			this.tv_type = (TextView) rootView.findViewById(R.id.tv_type);
			this.tv_price_text = (TextView) rootView.findViewById(R.id.tv_price_text);
			this.tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		}
	}
}
