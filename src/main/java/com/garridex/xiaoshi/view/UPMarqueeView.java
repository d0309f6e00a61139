/*
 * ViewFlipper with only the two standard constructors; flipping and animation come entirely from
 * ViewFlipper and its callers.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 向上翻动的滚动条（发现页只留有字段）。
 */
public class UPMarqueeView extends ViewFlipper {
    public UPMarqueeView(Context context) {
        super(context);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
