/*
 * Base for swipe-back activities: it lays content under a transparent status bar on API 21 and
 * later, turns swipe-back off on API 19 and lower, and reports each resume and pause to
 * MobclickAgent under the name from getPagename. Subclasses inherit an application-wide context
 * and a ready Intent field.
 */
package com.garridex.xiaoshi.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.fragment.QuickControlsFragment;
import com.garridex.xiaoshi.receiver.NetChangeReceiver;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.widget.swipeback.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {
    protected Context mContext;
    protected Intent intent = new Intent();
    protected QuickControlsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // After LOLLIPOP not translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend under the status bar,
            // which the transparent colour then shows through, so subclass layouts must leave room
            // at the top themselves.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        // Swipe-back stays on only from API 20 up; on these older versions the window setup above
        // is skipped as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setSwipeBackEnable(false);
        }
        // This is the application instance, not the activity, so it outlives the activity but
        // carries no activity theme.
        mContext = XiaoshiApplication
                .getInstance();

    }

    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so getPagename should return the same value on both
        // calls.
        MobclickAgent.onPageStart(getPagename()); //统计页面
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPagename());
        MobclickAgent.onPause(this);
    }

    //网络监听（此处不注册）
    public void addNetChangeListener(NetChangeReceiver.NetChangeListener key) {
    }

    public void deleteNetChangeListener(NetChangeReceiver.NetChangeListener key) {
        NetChangeReceiver.deleteNetChangeListener(key);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        L.i("onNewIntent: " + getClass().getSimpleName());
        // Makes later getIntent calls see the newest extras when an existing instance is brought
        // forward.
        setIntent(intent);
    }


    public abstract String getPagename();

}
