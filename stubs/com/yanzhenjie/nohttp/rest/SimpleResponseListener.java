// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.SimpleResponseListener, written
// for this project from its callers. onSucceed is called on the Android main thread once the
// server has answered and the request has parsed the answer; a request that gets no answer is
// only logged (callers override nothing else).
package com.yanzhenjie.nohttp.rest;

public abstract class SimpleResponseListener<T> {

    public void onSucceed(int what, Response<T> response) {
    }
}
