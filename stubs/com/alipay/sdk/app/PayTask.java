// Stand-in for Alipay's PayTask (billing). The served Alipay SDK (com.alipay.sdk:alipaysdk-android)
// can't pay here: it pays through the Alipay app or Alipay's web page, which this machine lacks.
// payV2 answers unpaid: resultStatus "6001" (the user cancelled). Only a test's own call to
// setNextResultForTest may make the next payment answer another status, e.g. "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 call (one only) answers with this resultStatus. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeNextStatus() {
        String status = nextStatus;
        nextStatus = null;
        return status;
    }

    /**
     * orderInfo and showPayLoading are ignored here; the Alipay SDK pays the order that orderInfo
     * describes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = takeNextStatus();
        Map<String, String> result = new HashMap<>();
        if ("9000".equals(status)) {
            result.put("resultStatus", "9000");
            // A fixed reply holding only code and msg; Alipay's reply also carries the trade's
            // numbers and amount, and its result comes with a sign to verify.
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else if (status != null) {
            result.put("resultStatus", status);
            result.put("result", "");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
