/*
 * Wraps an Activity's content and lets a rightward drag that starts near the left edge slide that
 * content with the finger, finishing the Activity if it is released past a third of the width.
 * attachToActivity sets activity and content, and the touch methods return false while content is
 * null. onInterceptTouchEvent decides when to take a gesture away from the children, and
 * onTouchEvent then moves the content and decides on release.
 */
package com.garridex.xiaoshi.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 从屏幕左边缘向右滑动关闭 Activity：内容随手指移动，超过三分之一宽度松手即关闭。
 */
public class SwipeBackLayout extends FrameLayout {
    private Activity activity;
    private View content;
    private boolean enable = true;
    private boolean dragging;
    private float downX;
    /**
     * Width of the starting strip, 20dp in pixels; a drag must begin at or left of this x.
     */
    private final int edge;
    private final int touchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        edge = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 把 Activity 的内容放进本布局 */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Moves the decor's first child under this layout and puts this layout into the decor in
        // its place, so every touch on that content passes through this layout first.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void scrollToFinishActivity() {
        // Pushes the content a full width to the right and finishes with no transition animation,
        // so the screen does not jump back before closing.
        if (content != null) content.setTranslationX(getWidth());
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only when the gesture began in the edge strip and the finger has
                // moved right by more than the touch slop; leftward or purely vertical moves never
                // start a drag.
                if (downX <= edge && ev.getX() - downX > touchSlop) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || content == null) return false;
        // Leftward movement is clamped to 0, so the content never slides left of its place.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child took the DOWN, claiming it only inside the edge strip keeps the
                // rest of that gesture here, so MOVE and UP arrive without another intercept
                // check.
                return downX <= edge;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // On a layout 1080px wide the finger must lift more than 360px right of where it
                // went down; a cancel always snaps the content back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else {
                    content.setTranslationX(0);
                }
                return true;
        }
        return true;
    }
}
