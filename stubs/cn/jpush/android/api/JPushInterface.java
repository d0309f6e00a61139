// Stand-in for JPush's JPushInterface: there is no push service here; stopPush only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    /**
     * JPush's own stopPush halts the push service; this one halts nothing.
     */
    public static void stopPush(Context context) {
        Log.i("JPushStandIn", "push stopped");
    }
}
