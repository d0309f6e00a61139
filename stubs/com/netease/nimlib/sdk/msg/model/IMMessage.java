// Stand-in (replacement) for NIM's msg.model.IMMessage, written for this project (see NIMClient):
// the members the app reads and sets. Messages are made by MessageBuilder.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The other party: the receiver on the sending side, the sender on the receiving side. */
    String getSessionId();

    MsgTypeEnum getMsgType();

    String getContent();

    String getFromAccount();

    /** 1 (Android) for every message here. */
    int getFromClientType();

    MsgStatusEnum getStatus();

    /** Milliseconds since the epoch. */
    long getTime();

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    AttachStatusEnum getAttachStatus();

    /** Null when none was set. */
    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);
}
