/*
 * Holds the typed characters in a buffer and mirrors them onto six cells, each cell showing a dot
 * while its position is filled. add, remove and clear are the only writers of the buffer. Each
 * calls show afterwards, so the cells never lag behind what getText returns.
 */
package com.garridex.xiaoshi.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * 6 位支付密码的输入框：6 个格子，已输入的位显示圆点；内容只由 Keyboard 的按键经 add/remove 改变。
 */
public class PayEditText extends LinearLayout {

    private static final int LENGTH = 6;

    private final StringBuilder text = new StringBuilder();
    private final TextView[] cells = new TextView[LENGTH];

    public PayEditText(Context context) {
        this(context, null);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.common_bdbdbd);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(22);
            cell.setTextColor(getResources().getColor(R.color.common_333333));
            cell.setBackgroundResource(R.color.white);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Only the first cell gets a left margin, so every gap between cells is one pixel wide
            // rather than two.
            params.setMargins(i == 0 ? 1 : 0, 1, 1, 1);
            addView(cell, params);
            cells[i] = cell;
        }
    }

    /** 再加一位（满 6 位后不再接收） */
    public void add(String value) {
        // Once six characters are held, further adds are dropped and the buffer and cells stay as
        // they were.
        if (text.length() < LENGTH) {
            text.append(value);
            show();
        }
    }

    /** 删去最后一位 */
    public void remove() {
        // Removing from an empty buffer does nothing, so repeated deletes are harmless.
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            show();
        }
    }

    public void clear() {
        text.setLength(0);
        show();
    }

    public String getText() {
        return text.toString();
    }

    private void show() {
        for (int i = 0; i < LENGTH; i++) {
            // Cell i shows a dot exactly when i is below the length: with 4 characters typed,
            // cells 0 to 3 show dots and 4 and 5 are blank.
            cells[i].setText(i < text.length() ? "●" : "");
        }
    }
}
