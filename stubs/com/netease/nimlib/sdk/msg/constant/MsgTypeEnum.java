// Stand-in (replacement) for NIM's msg.constant.MsgTypeEnum, written for this project (see NIMClient):
// a message's type and its numeric value (the chat list's view types are built from it).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * NIM's own enum also has location, file, notification and tip types.
     */
    text(0), image(1), audio(2), video(3), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
