/*
 * Tints the activity's status bar with a colour resource. Below Lollipop, where the call doesn't
 * exist, nothing happens.
 */
package com.garridex.xiaoshi.utils;

import android.app.Activity;
import android.os.Build;

/**
 * 状态栏颜色
 */
public class StatusBarUtils {
    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // colorRes is a resource id that is looked up here, not a colour value.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
