/*
 * An AppCompatActivity base that gives its screens the edge swipe to close. It creates a
 * SwipeBackLayout in onCreate, wraps the window's content with it in onPostCreate, and forwards
 * the SwipeBackActivityBase calls to that layout.
 */
package com.garridex.xiaoshi.widget.swipeback.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garridex.xiaoshi.widget.swipeback.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after a subclass's onCreate, so any setContentView there has already
        // happened when the content is wrapped.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
