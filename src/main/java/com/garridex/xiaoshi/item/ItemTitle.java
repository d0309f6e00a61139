/*
 * Header row: item_title is inflated into this layout, and setTitle writes text into its single
 * TextView.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

public class ItemTitle extends RelativeLayout {
    TextView tv;
    Context context;

    /**
     * No XML inflation happens on this path, so onFinishInflate is called directly.
     */
    public ItemTitle(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    public ItemTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_title, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        tv = (TextView) findViewById(R.id.tv);
    }

    /**
     * Only valid after onFinishInflate has assigned tv.
     */
    public void setTitle(String title) {
        tv.setText(title);
    }
}
