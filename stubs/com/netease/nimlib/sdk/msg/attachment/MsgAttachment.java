// Stand-in (replacement) for NIM's msg.attachment.MsgAttachment, written for this project (see
// NIMClient): a message's attachment, which can write itself as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** The attachment as JSON text; with send true, local-only fields (the path) are left out. */
    String toJson(boolean send);
}
