/*
 * Copies resultStatus and result out of the map the pay call returns, without parsing either; a
 * null map leaves both null.
 */
package com.garridex.xiaoshi.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的返回结果：resultStatus 为 "9000" 表示支付成功
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
