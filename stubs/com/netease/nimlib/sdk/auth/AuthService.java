// Stand-in (replacement) for NIM's auth.AuthService, written for this project (see NIMClient).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Makes the account the one logged in in this process (any non-empty account). */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
