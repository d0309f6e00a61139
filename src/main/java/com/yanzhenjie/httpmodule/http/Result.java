/*
 * Holds one request's outcome: the success flag, the response headers and the error text. All of
 * them are fixed at construction, and only the result value has a getter.
 */
package com.yanzhenjie.httpmodule.http;

import com.yanzhenjie.nohttp.Headers;

/**
 * 请求结果：成功时为服务器应答的内容，失败时为 null
 */
public class Result<T> {

    private final boolean succeed;
    private final T result;
    private final Headers headers;
    private final String error;

    public Result(boolean succeed, T result, Headers headers, String error) {
        this.succeed = succeed;
        this.result = result;
        this.headers = headers;
        this.error = error;
    }

    public T getResult() {
        return result;
    }
}
