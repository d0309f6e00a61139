// Stand-in (replacement) for NIM's chatroom.model.EnterChatRoomResultData, written for this project
// (see NIMClient): the room that was entered.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

public class EnterChatRoomResultData implements Serializable {
    private final String roomId;

    public EnterChatRoomResultData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
