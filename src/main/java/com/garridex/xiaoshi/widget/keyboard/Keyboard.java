/*
 * Builds a grid of key views from a string array, three per row in array order, and passes each
 * key's tap to one listener as its array index and text. setKeyboardKeys rebuilds the whole grid
 * on every call. setOnClickKeyboardListener may be called before or after it, because a key reads
 * the listener field only when it is tapped.
 */
package com.garridex.xiaoshi.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * 支付密码的数字键盘：按 setKeyboardKeys 给的顺序每行三个键排开，点一个键回调其序号和文字。
 */
public class Keyboard extends LinearLayout {

    /**
     * Receives the index the key had in the array given to setKeyboardKeys, and that element's
     * text.
     */
    public interface OnClickKeyboardListener {
        void onKeyClick(int position, String value);
    }

    private OnClickKeyboardListener listener;

    public Keyboard(Context context) {
        this(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.common_e2e2e2);
    }

    public void setKeyboardKeys(String[] keys) {
        // Drops the grid from an earlier call so keys are not doubled.
        removeAllViews();
        // Every row is 52dp tall, converted to pixels for this screen's density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Indices 0, 3, 6 and so on start a new row, so ten keys give rows of 3, 3, 3 and 1;
            // an empty array adds no rows at all.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            final int position = i;
            final String value = keys[i];
            TextView key = new TextView(getContext());
            key.setText(value);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(20);
            key.setTextColor(getResources().getColor(R.color.common_333333));
            key.setBackgroundResource(R.color.white);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKeyClick(position, value);
                    }
                }
            });
            // Zero width with weight 1 shares the row equally among its keys, and the 1px margins
            // leave the layout's background visible between the keys.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(1, 1, 1, 1);
            row.addView(key, params);
        }
    }

    public void setOnClickKeyboardListener(OnClickKeyboardListener listener) {
        this.listener = listener;
    }
}
