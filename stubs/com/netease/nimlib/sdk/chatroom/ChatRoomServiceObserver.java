// Stand-in (replacement) for NIM's chatroom.ChatRoomServiceObserver, written for this project (see
// NIMClient).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface ChatRoomServiceObserver {
    /** Adds (register true) or removes an observer of messages in the rooms entered. */
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);
}
