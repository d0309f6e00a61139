// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.Response, written for this
// project from its callers: holds the result that the request parsed from the server's answer.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
