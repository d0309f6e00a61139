// Stand-in (replacement) for NIM's msg.constant.AttachStatusEnum, written for this project (see
// NIMClient): where a message's file attachment stands.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
