// Stand-in (replacement) for NIM's msg.constant.MsgStatusEnum, written for this project (see
// NIMClient): a message's status and its numeric value.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /**
     * NIM's own enum also has draft and read.
     */
    sending(0), success(1), fail(2), unread(4);

    private final int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
