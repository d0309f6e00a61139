// Stand-in (replacement) for the NetEase IM SDK (NIM, com.netease.nimlib.sdk), written for this
// project from its callers. The served com.netease.nimlib:basesdk can't work here: it needs its
// native libraries, an app key and NetEase's servers. This replacement does the same work in
// memory in this process (see NimStandIn): log in and out, send messages between accounts (a
// message reaches its target account's observers when that account is, or next becomes, the
// logged-in one), fetch attachments, enter a chat room and receive its messages. No init call is
// needed. Callbacks and observers run on the main looper.
package com.netease.nimlib.sdk;

public class NIMClient {

    /** AuthService, MsgService, MsgServiceObserve, ChatRoomService or ChatRoomServiceObserver. */
    public static <T> T getService(Class<T> clazz) {
        return NimStandIn.service(clazz);
    }
}
