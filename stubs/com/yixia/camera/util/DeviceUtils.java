// Stand-in for VCamera's DeviceUtils: screen sizes and the API-level check its callers use.
package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static int dipToPX(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
