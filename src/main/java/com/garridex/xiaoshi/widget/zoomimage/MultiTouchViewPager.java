/*
 * Wraps ViewPager's touch handling so that a pinch on a page stays with the page and pointer
 * errors from the pager do not escape. With two or more fingers down it never intercepts. An
 * IllegalArgumentException from ViewPager's own handling is caught and reported as not handled.
 */
package com.garridex.xiaoshi.widget.zoomimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable pages: a second finger (pinching a page) doesn't break its paging.
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Leaving multi-finger events uncaptured lets the page's own view receive the whole pinch.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // the pointer index of a lifted finger
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
