/*
 * Fragment-activity counterpart of BaseActivity with the same status-bar and swipe-back setup and
 * MobclickAgent page tracking, but its network-listener methods register with NetChangeReceiver
 * using this activity. It also passes start, stop and new-intent events, tagged with the class's
 * simple name, to L.i.
 */
package com.garridex.xiaoshi.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.receiver.NetChangeReceiver;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.widget.swipeback.app.SwipeBackFragmentActivity;

public abstract class BaseFragmentActivity extends SwipeBackFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // After LOLLIPOP not translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Content is drawn under the status bar, so layouts must pad their top edge
            // themselves.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        // Called after super.onCreate; from API 20 up swipe-back stays enabled.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setSwipeBackEnable(false);
        }

    }

    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart(getPagename()); //统计页面
        MobclickAgent.onResume(this);
    }
    //网络监听

    public void addNetChangeListener(NetChangeReceiver.NetChangeListener key) {
        // Registration is tied to this activity; remove it with deleteNetChangeListener using the
        // same key.
        NetChangeReceiver.addNetChangeListener(this, key);
    }

    public void deleteNetChangeListener(NetChangeReceiver.NetChangeListener key) {
        NetChangeReceiver.deleteNetChangeListener(key);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPagename());
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i("onStart: " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        L.i("onStop: " + getClass().getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        L.i("onNewIntent: " + getClass().getSimpleName());
        // getIntent returns this newest Intent from now on.
        setIntent(intent);
    }

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    public abstract String getPagename();
}
