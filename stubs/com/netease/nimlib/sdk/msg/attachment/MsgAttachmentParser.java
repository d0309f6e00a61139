// Stand-in (replacement) for NIM's msg.attachment.MsgAttachmentParser, written for this project (see
// NIMClient). The stand-in hands custom attachments between accounts as objects in the same
// process, so it never needs a parser; the interface is here for the app's CustomAttachParser.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
