/*
 * Base for activities without swipe-back. It keeps the application object in mContext and reports
 * page start and end, plus session resume and pause, to MobclickAgent. The page is named by
 * getPagename().
 */
package com.garridex.xiaoshi.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.XiaoshiApplication;

/**
 * 不带侧滑返回的基类，页面统计同 BaseActivity，子类用 getPagename() 命名页面。
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected Context mContext;
    protected Intent intent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = XiaoshiApplication.getInstance();
    }

    protected void onResume() {
        super.onResume();
        // The page start is reported before the session resume here, and onPause reports the page
        // end before the session pause, in the mirror order.
        MobclickAgent.onPageStart(getPagename());
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPagename());
        MobclickAgent.onPause(this);
    }

    /**
     * Must return the same string every time, because onResume and onPause pass it separately and
     * the two calls only pair up when the names match.
     */
    public abstract String getPagename();
}
