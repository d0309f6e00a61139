/*
 * Static helpers that read and write string and boolean values in one private preferences file
 * named "xiaoshi", opened through the application instance on every call. Writes use apply, so
 * they return before the value reaches disk, though later reads in the same process already see
 * it.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garridex.xiaoshi.XiaoshiApplication;

/**
 * 键值存储（SharedPreferences）。
 */
public class ValueStorage {
    private static SharedPreferences sp() {
        return XiaoshiApplication.getInstance().getSharedPreferences("xiaoshi", Context.MODE_PRIVATE);
    }

    /** 不存在时返回 null */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
