// Stand-in (replacement) for NIM's msg.MsgService, written for this project (see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {
    /** Sends from the logged-in account to the message's sessionId (resend is ignored). */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Fetches a file attachment's url into a local file and sets its path. */
    InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb);
}
