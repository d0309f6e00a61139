// Stand-in for Baidu map's SDKInitializer: initialize(Context) keeps the application Context
// that BMapManager.getContext() returns. Call it from Application.onCreate.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // Keeps the Context only; Baidu's initialize also checks the app's API key for the map
        // service.
        BMapManager.setContext(context);
    }
}
