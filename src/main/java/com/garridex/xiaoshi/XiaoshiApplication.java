/*
 * Starts the app-wide libraries and services when the process starts, and offers static helpers
 * the screens share: toasts posted to the main thread, a cache, the screen width, and spans for
 * coloured or resized text. onCreate stores the instance before anything else because every static
 * helper reads it, so the helpers work only after onCreate has run.
 */
package com.garridex.xiaoshi;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.receiver.NetChangeReceiver;
import com.garridex.xiaoshi.service.MusicService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garridex.xiaoshi.utils.ACache;
import com.garridex.xiaoshi.utils.L;

/**
 * 应用入口：初始化图片加载与网络请求，提供全局 Toast 与缓存。
 */
public class XiaoshiApplication extends Application {
    private static XiaoshiApplication instance;
    /**
     * Bound to the main looper when the class loads, so a post from any thread runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private ACache aCache;

    public static XiaoshiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that the static helpers, and the code called below, can
        // reach the application.
        instance = this;
        SDKInitializer.initialize(this);
        // 不加载本地库，Robolectric 下也能运行
        Fresco.initialize(this, null, null, false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered while the application starts, before any activity is created, so AppManager
        // sees every activity.
        registerActivityLifecycleCallbacks(AppManager.getAppManager());
        aCache = ACache.get(this);
        // Loads the saved login state so that screens opened later find UserInfo already filled
        // in.
        UserInfo.loadLoginUser();
        // 网络变化：网络恢复时列表重新加载
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 课程音频的播放服务
        startService(new Intent(this, MusicService.class));
    }

    public ACache getaCache() {
        return aCache;
    }

    public int getWindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Returned in physical pixels of the default display, not in dp.
        return dm.widthPixels;
    }

    /** 任何线程都可调用，在主线程弹出 */
    public static void Otoast(final String msg) {
        L.i("toast: " + msg);
        // A Toast must be shown on a thread with a looper. Posting to the main handler lets
        // background network callbacks call this directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void OtoastSucceed(String msg) {
        Otoast(msg);
    }

    public static void netnotavailable() {
        Otoast(instance.getString(R.string.net_not_available));
    }

    /** 登录后设置推送别名 */
    public static void setJpush() {
        L.i("jpush alias: " + UserInfo.getUserinfo().uid);
    }

    /** 价格文字：style 1 时 "¥" 变小，style 3 时整体为主色 */
    public static CharSequence getspantext(String text, int style) {
        SpannableString span = new SpannableString(text);
        // Only the first character is resized, to 12, where the true flag means dip units. For
        // "¥99" only the "¥" shrinks and "99" keeps the view's size. Any other style, or style 1
        // without a leading ¥, returns the text unstyled.
        if (style == 1 && text.startsWith("¥")) {
            span.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (style == 3) {
            span.setSpan(new ForegroundColorSpan(instance.getResources().getColor(R.color.mastercolor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** 数字部分（手机号、关键字）用 colorRes 着色 */
    public static CharSequence getSpannable(String text, int colorRes) {
        SpannableString span = new SpannableString(text);
        // Matches runs of three or more digits or asterisks, and text inside Chinese or ASCII
        // double quotes. The quote patterns are lazy, so each quoted pair is its own match. In "订单
        // 123 已付" only "123" is coloured; a run such as "12" alone would not be.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9*]{3,}|“.*?”|\".*?\"").matcher(text);
        while (m.find()) {
            span.setSpan(new ForegroundColorSpan(instance.getResources().getColor(colorRes)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
