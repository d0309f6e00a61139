// Stand-in (replacement) for NIM's chatroom.model.ChatRoomMessage, written for this project (see
// NIMClient): a message in a chat room; its sessionId is the room id.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatRoomMessage extends IMMessage {
}
