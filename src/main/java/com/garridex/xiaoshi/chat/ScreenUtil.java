/*
 * Reads the system display metrics once, when the class is first loaded, into static fields.
 * screenMin takes the shorter side so it holds in either orientation, and the values are not
 * refreshed later.
 */
package com.garridex.xiaoshi.chat;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for sizing chat bubbles and thumbnails.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenMin;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenMin = Math.min(dm.widthPixels, dm.heightPixels);
    }
}
