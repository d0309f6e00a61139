/*
 * Callbacks for a request identified by what: success with its Result, failure, and completion.
 */
package com.yanzhenjie.httpmodule.http;

/**
 * http 请求回调
 */

public interface HttpListener<T> {
    void onSucceed(int what, Result<T> response);

    void onFailed(int what);

    void onFinish(int what);
}
