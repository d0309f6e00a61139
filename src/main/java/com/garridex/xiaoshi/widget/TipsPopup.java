/*
 * Shows a borderless popup holding a single image, placed at fixed pixel offsets from an anchor
 * view. Callers set the image with settipsres, which returns the popup for chaining, then call
 * showAtUp or showAtDown.
 */
package com.garridex.xiaoshi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garridex.xiaoshi.R;

public class TipsPopup extends PopupWindow {
    private Context mContext;
    private ImageView iv;

    /**
     * A non-null transparent background, together with focusable, lets an outside touch or back
     * dismiss the popup.
     */
    public TipsPopup(Context context) {
        super(context);
        this.mContext = context;
        iv = new ImageView(context);
        this.setContentView(iv);
        setAnimationStyle(R.style.tipsanim);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    public TipsPopup settipsres(int tipsres){
        iv.setImageResource(tipsres);
        return this;
    }

    /**
     * 展示在View控件上方
     */
    public void showAtUp(View anchor) {
        // Offsets are in pixels from the anchor's top-left corner on screen: an anchor at (200,
        // 500) puts the popup at (140, 380).
        int[] location = new int[2]; // 获取在整个屏幕内的绝对坐标
        anchor.getLocationOnScreen(location);
        super.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] - 60, location[1] - 120);

    }

    /**
     * 展示在View控件下方
     */
    public void showAtDown(View anchor) {
        // Same as showAtUp with other offsets: an anchor at (200, 500) gives (150, 580).
        int[] location = new int[2]; // 获取在整个屏幕内的绝对坐标
        anchor.getLocationOnScreen(location);
        super.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] -50, location[1] +80);

    }


}
