// Stand-in (replacement) for NIM's com.netease.nimlib.sdk.InvocationFuture, written for this
// project (see NIMClient): a request's pending outcome; the callback runs on the main looper, also
// when it is set after the outcome is known.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
