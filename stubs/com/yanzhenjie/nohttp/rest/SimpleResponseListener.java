// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.SimpleResponseListener, written
// for this project from its callers. onSucceed is called on the Android main thread once the
// server has answered and the request has parsed the answer; onFailed is called there, with no
// result, when the request gets no answer or the answer does not parse.
package com.yanzhenjie.nohttp.rest;

/**
 * Lacks NoHttp's onStart and onFinish callbacks.
 */
public abstract class SimpleResponseListener<T> {

    public void onSucceed(int what, Response<T> response) {
    }

    public void onFailed(int what, Response<T> response) {
    }
}
