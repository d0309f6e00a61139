/*
 * Thin wrappers over android.util.Log, mostly under the fixed tag "xiaoshi".
 */
package com.garridex.xiaoshi.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "xiaoshi";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        // Passing the throwable as well logs its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
