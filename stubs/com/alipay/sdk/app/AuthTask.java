// Stand-in for Alipay's AuthTask (account authorisation). The served Alipay SDK can't work here: it
// authorises through the Alipay app or Alipay's web page. authV2 answers "6001" (the user
// cancelled) unless a test's own call to setNextResultForTest sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static String nextStatus;
    private static String nextResult;

    public AuthTask(Activity activity) {
    }

    /**
     * For tests only: the next authV2 call (one only) answers with this resultStatus and result
     * text, e.g. ("9000", "success=true&result_code=200&auth_code=...&user_id=...").
     */
    public static synchronized void setNextResultForTest(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    /**
     * authInfo and isShowLoading are ignored here; the Alipay SDK sends authInfo to Alipay to
     * authorise and shows a loading view while isShowLoading is true.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String status;
        String text;
        synchronized (AuthTask.class) {
            status = nextStatus;
            text = nextResult;
            nextStatus = null;
            nextResult = null;
        }
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        } else {
            result.put("resultStatus", status);
            result.put("result", text == null ? "" : text);
            result.put("memo", "");
        }
        return result;
    }
}
