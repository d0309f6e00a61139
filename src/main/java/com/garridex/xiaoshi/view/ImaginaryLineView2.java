/*
 * Dashed line subclass that only passes the main colour resource to the parent's protected
 * constructor; drawing is unchanged.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garridex.xiaoshi.R;

/**
 * 虚线: the same dashed line as ImaginaryLineView, in the main colour.
 */
public class ImaginaryLineView2 extends ImaginaryLineView {

    public ImaginaryLineView2(Context context) {
        this(context, null);
    }

    public ImaginaryLineView2(Context context, AttributeSet attrs) {
        super(context, attrs, R.color.mastercolor);
    }
}
