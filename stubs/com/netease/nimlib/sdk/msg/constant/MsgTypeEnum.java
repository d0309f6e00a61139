// Stand-in (replacement) for NIM's msg.constant.MsgTypeEnum, written for this project (see NIMClient).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, video, custom
}
