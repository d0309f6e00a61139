/*
 * Static helpers for an Android client cover four jobs: a shared TextWatcher that tidies decimal
 * input, a check for whether an EditText can scroll vertically, builders for square preview
 * thumbnails, and text and styling driven by a numeric status code. The three status helpers read
 * the same code in different ways. gettodoname compares the Requirement's uid with the current
 * user's uid, while getbtnname and sethinttext take a flag from the caller. getbtnname and
 * sethinttext write directly into TextViews the caller owns, and the view builders return new
 * views for the caller to add to a parent.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.Const;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.view.CardImageView;

public class ViewUtils {
	//浮点判断
	public static TextWatcher decimalwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once more than one character is present, a leading dot becomes "0.", so ".5" becomes
			// "0.5". A lone "." is left alone. Each replace edits the Editable, so
			// afterTextChanged runs again on the new text.
			if (s.length() > 1 && s.toString().startsWith(".")) {
				s.replace(0, 1, "0.");
			}
			// A leading zero is dropped while the text has no dot, so "05" becomes "5". Because
			// replace re-enters this method, "007" passes through "07" and ends as "7". A lone "0"
			// and "0.5" are kept.
			if (s.length() > 1 && s.toString().startsWith("0")
					&& !s.toString().contains(".")) {
				s.replace(0, 1, "");
			}
		}
	};

	//判断editview是否存在垂直滑动
	public static boolean canVerticalScroll(EditText editText) {
		//滚动的距离
		int scrollY = editText.getScrollY();
		//控件内容的总高度
		int scrollRange = editText.getLayout().getHeight();
		//控件实际显示的高度
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
		//控件内容总高度与实际显示高度的差值
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		// With a difference of 1 and scrollY 0, both tests fail and the result is false. With a
		// difference of 100 and scrollY 0, the result is true because 0 < 99.
		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}
	/**
	 * 添加视频预览图
	 *
	 * */
	public static RelativeLayout addVideo(Context context, String path) {
		// The cell side is a quarter of the window width after taking off 30 pixels. For example,
		// a width of 1080 gives 1050 / 4, which integer division truncates to 262.
		int width = (XiaoshiApplication.getInstance().getWindowWidth() - 30) / 4;

		RelativeLayout slayout = new RelativeLayout(context);
		// The params are LinearLayout params, so the returned layout is meant to go into a
		// LinearLayout parent.
		slayout.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		slayout.setPadding(5, 5, 5, 5);//预览图片显示间隔

		SimpleDraweeView view = new SimpleDraweeView(context);//预览图片显示
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder //圆角
				.newInstance(context.getResources())
				.setRoundingParams(
						RoundingParams.fromCornersRadii(2, 2, 2, 2))
				.build();
		view.setHierarchy(hierarchy);
		view.setController(Const.getController(path));
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		ImageView sview = new ImageView(context);// 叠加的播放按钮
		sview.setImageResource(R.mipmap.icon_play);
		// The play icon is one third of the cell, so a 262-pixel cell gets an 87-pixel icon. The
		// CENTER_IN_PARENT rule keeps it centred over the preview.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width / 3, width / 3);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中
		sview.setLayoutParams(lp);
		// The preview is added before the icon, so the icon is drawn on top of it.
		slayout.addView(view);
		slayout.addView(sview);
		return slayout;
	}

	/**
	 * 添加图片预览视图
	 * */
	public static SimpleDraweeView addPics(Context context, String item) {
		// This uses the same side length as addVideo, so picture and video cells line up in one
		// row of four. Here the padding is set on the image view itself, not on a wrapper.
		int width = (XiaoshiApplication.getInstance().getWindowWidth() - 30) / 4;
		SimpleDraweeView view = new SimpleDraweeView(context);
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
				.newInstance(context.getResources())
				.setRoundingParams(
						RoundingParams.fromCornersRadii(2, 2, 2, 2))
				.build();
		view.setHierarchy(hierarchy);
		view.setController(Const.getController(item));
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		return view;
	}
	/**
	 * 横向滚动显示视图
	 * */
	public static LinearLayout addScrollPics(Context context, String item){
		// The CardImageView can be returned as a LinearLayout because it extends that class.
		CardImageView pathviews =new CardImageView(context);
		pathviews.setimg(item);
		return pathviews;
	}
	/**
	 * The method returns the label for the current user's next action, or null when none applies.
	 * For statuses 1, 2, 11 and 12 the label appears only when the current uid equals the
	 * requirement's uid. Status 15 needs the uids to differ, and status 16 needs them to match.
	 * Statuses 3, 4 and 13 return a label for anyone.
	 */
	public static String gettodoname(Requirement info) {
		switch (info.status) {
			case 1:
			case 2:
			case 11:
			case 12:
				if (UserInfo.getUserinfo().uid.equals(info.uid))
					return "立即支付";
				break;

			case 3:
				return "立即撤回";

			case 4:
				return "重新编辑";

			case 13:
				return "立即接单";

			case 15:
				if (!UserInfo.getUserinfo().uid.equals(info.uid))
					return "确认完成";
				break;

			case 16:
				if (UserInfo.getUserinfo().uid.equals(info.uid))
					return "确认完成";
				break;

			default:
				break;
		}
		return null;
	}
	/**
	 * The button is first reset to enabled orange styling, so a reused button does not keep gray
	 * styling from an earlier status. For example, status 9 with isMineSkillInfo false ends
	 * disabled and gray with "等待报价". Unlisted statuses such as 3 return null and leave the button
	 * enabled.
	 */
	public static String getbtnname(int status, boolean isMineSkillInfo,TextView todo_btn) {
		String status_text = null;
		todo_btn.setEnabled(true);
		todo_btn.setTextColor(0xFFFF9B0E);
		todo_btn.setBackgroundResource(R.drawable.bg_round_master_strok);
		switch (status) {
			case 1:
			case 2:
			case 11:
			case 12:
				if (isMineSkillInfo) {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "等待支付";
				} else
					status_text = "立即支付";
				break;

			case 6:
				// 订单过期
				todo_btn.setEnabled(false);
				todo_btn.setTextColor(0xFFDEDEC6);
				todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
				status_text = "已过期";
				break;

			case 9:
				if (isMineSkillInfo)
					status_text = "确认报价";
				else {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "等待报价";
				}
				break;

			case 10:
				if (isMineSkillInfo) {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "已报价";
				} else
					status_text = "成交";
				break;

			case 13:
				if (isMineSkillInfo)
					status_text = "确认开始";
				else {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "等待开始";
				}
				break;

			// Status 14 disables the button for both sides, and only the label depends on
			// isMineSkillInfo.
			case 14:
				todo_btn.setEnabled(false);
				todo_btn.setTextColor(0xFFDEDEC6);
				todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
				if (isMineSkillInfo)
					status_text = "对方已撤单";
				else
					status_text = "已撤单";
				break;

			case 15:
				if (isMineSkillInfo)
					status_text = "确认完成";
				else {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "处理中";
				}
				break;

			case 16:
				if (isMineSkillInfo) {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "已完成";
				} else
					status_text = "确认完成";
				break;

			case 17:
				if (isMineSkillInfo) {
					todo_btn.setEnabled(false);
					todo_btn.setTextColor(0xFFDEDEC6);
					todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
					status_text = "等待评价";
				} else
					status_text = "去评价";
				break;

			// Statuses 19 and 30 share one disabled, closed state.
			case 19:
			case 30:
				todo_btn.setEnabled(false);
				todo_btn.setTextColor(0xFFDEDEC6);
				todo_btn.setBackgroundResource(R.drawable.bg_round_gray_strok);
				status_text = "已结束";
				break;

			default:
				break;
		}
		return status_text;
	}
	public static void sethinttext(int status, boolean isMineSkillInfo, String expectPrice, TextView todo_hint) {
		switch (status) {
			case 1:
			case 2:
			case 11:
			case 12:
				if (isMineSkillInfo)
					todo_hint.setText("您已出价，等待对方确认付款");
				else
					todo_hint.setText("对方已出价，请及时付款");
				break;

			case 6:
				// 订单过期
				todo_hint.setText("您的需求已过期");
				break;

			case 9:
				if (isMineSkillInfo)
					todo_hint.setText("您的期望价格" + expectPrice+"，服务前请确认价格");
				else
					todo_hint.setText("对方期望价格" + expectPrice + "，服务前需要对方确认价格，先聊一聊");
				break;

			case 10:
				if (isMineSkillInfo)
					todo_hint.setText("您已出价，等待对方确认付款");
				else
					todo_hint.setText("对方已出价，请及时成交");
				break;

			case 13:
				if (isMineSkillInfo)
					todo_hint.setText("订单已支付，请您及时确认开始");
				else
					todo_hint.setText("您已支付，等待对方确认开始服务");
				break;

			case 14:
				if (isMineSkillInfo)
					todo_hint.setText("对方已撤单");
				else
					todo_hint.setText("您已撤单");
				break;

			case 15:
				if (isMineSkillInfo)
					todo_hint.setText("您已开始服务，服务完成后请及时确认");
				else
					todo_hint.setText("对方已确认开始，正在为您服务...");
				break;

			case 16:
				if (isMineSkillInfo)
					todo_hint.setText("您已确认完成了订单，等待对方确认");
				else
					todo_hint.setText("对方已确认完成，请您及时核实并确认");
				break;

			case 17:
				if (isMineSkillInfo)
					todo_hint.setText("对方已确认，服务结束，等待对方评价");
				else
					todo_hint.setText("服务已结束，对方邀请您对本次服务评价，谢谢！");
				break;

			case 19:
				if (isMineSkillInfo)
					todo_hint.setText("服务结束，对方已评价");
				else
					todo_hint.setText("服务已结束，您已评价，谢谢！");
				break;

			case 30:
				if (isMineSkillInfo)
					todo_hint.setText("其他高手抢了此订单，寻找其他机会吧。");
				else
					todo_hint.setText("你已拒绝了此高手的服务。");
				break;

			default:
				break;
		}
	}
}
