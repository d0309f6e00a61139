// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.Logger, written for this project from
// its callers: an error-level line in the Android log under the tag "NoHttp".
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static final String TAG = "NoHttp";

    /**
     * Always logs, unlike NoHttp's switchable Logger.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
