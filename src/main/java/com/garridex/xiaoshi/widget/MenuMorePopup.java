/*
 * Shows a wrap-content, focusable popup menu built from a list of strings. Its items can be
 * replaced later through setmenu. Unlike MenuDialog, it reports positions starting at 1, and it
 * closes on a tap only when a listener is set.
 */
package com.garridex.xiaoshi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

public class MenuMorePopup extends PopupWindow {
    private IOnItemSelectListener mItemSelectListener;
    private Context mContext;
    LinearLayout content;
    String[] text;

    public MenuMorePopup(Context context) {
        // The single null fills the listener parameter, and the varargs become an empty array. The
        // popup therefore starts with no items until setmenu supplies them.
        this(context, null);
    }

    public MenuMorePopup(Context context, IOnItemSelectListener listener, String... text) {
        super(context);
        this.mContext = context;
        this.text = text;
        this.mItemSelectListener = listener;


        View mMenuView = LayoutInflater.from(context).inflate(R.layout.menumorepopup_layout, null);
        setContentView(mMenuView);
        content = mMenuView.findViewById(R.id.content);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        addtext();
    }
    /**
     * Replaces both the listener and the labels. Old rows are removed first, so items are not
     * added twice.
     */
    public void setmenu(IOnItemSelectListener mItemSelectListener,
                        String... text) {
        this.text=text;
        this.mItemSelectListener=mItemSelectListener;
        if( content!=null&&content.getChildCount()>0){
            content.removeAllViews();
        }
        addtext();
    }
    private void addtext() {
        for (int i = 0; i < text.length; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_menu_text, null);
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(text[i]);

            // Positions are one-based: for labels {"Copy", "Delete"}, tapping "Delete" reports 2.
            final int itemIndex = i + 1;
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With a null listener the tap does nothing, and the popup stays open.
                    if (mItemSelectListener != null) {
                        mItemSelectListener.onItemClick(itemIndex);
                        dismiss();
                    }
                }
            });
            content.addView(view);
        }
    }

    public interface IOnItemSelectListener {
        void onItemClick(int position);
    }
}
