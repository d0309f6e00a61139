// Stand-in (replacement) for NIM's com.netease.nimlib.sdk.RequestCallback, written for this project
// (see NIMClient): the outcome of a request, called on the main looper.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
