// Stand-in (replacement) for NIM's chatroom.ChatRoomService, written for this project (see NIMClient).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

public interface ChatRoomService {
    /** Enters the room (any non-empty room id); retryCount is ignored. */
    InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount);

    /** The code of the last failed entry into the room, 0 if none failed. */
    int getEnterErrorCode(String roomId);
}
