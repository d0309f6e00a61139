// Stand-in (replacement) for NIM's msg.constant.SessionTypeEnum, written for this project (see
// NIMClient): only one-to-one sessions are used.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
