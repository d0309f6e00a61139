// Stand-in (replacement) for NIM's com.netease.nimlib.sdk.Observer, written for this project (see
// NIMClient): receives what NIM pushes (messages), on the main looper.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
