/*
 * Reads resultStatus and result from the map the auth call returns, then scans result's
 * &-separated pairs for result_code.
 */
package com.garridex.xiaoshi.alipay;

import java.util.Map;

/**
 * 支付宝 AuthTask.authV2 的返回结果。result 形如 "success=true&result_code=200&auth_code=...&user_id=..."，
 * resultStatus 为 "9000" 且 result_code 为 "200" 表示授权成功。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;

    /**
     * @param removeBrackets 去掉 result 各项值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map or a missing result leaves the remaining fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Splitting success=true&result_code="200" gives the pair result_code="200", whose value
        // is 200 once removeBrackets strips the quotes; if the key repeats, the last pair wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replace("\"", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }
}
