// Stand-in for Baidu map's BMapManager: only getContext(), which returns the application Context
// given to SDKInitializer.initialize (or, failing that, to the first LocationClient).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /** Used by the location stand-in when SDKInitializer.initialize was never called. */
    public static void setContextIfAbsent(Context c) {
        if (context == null && c != null) {
            setContext(c);
        }
    }
}
