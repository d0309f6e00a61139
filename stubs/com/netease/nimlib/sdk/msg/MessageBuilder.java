// Stand-in (replacement) for NIM's msg.MessageBuilder, written for this project (see NIMClient):
// makes outgoing messages from the logged-in account; an image's pixel size is read from its file.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Every builder here ignores sessionType, and the image and video builders ignore displayName;
 * NIM's builder keeps the session type on the message and the display name on the attachment.
 */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return NimStandIn.newMessage(sessionId, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        return createImageMessage(sessionId, sessionType, file, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        ImageAttachment a = new ImageAttachment();
        a.setPath(file.getPath());
        if (file.isFile()) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            a.setWidth(Math.max(o.outWidth, 0));
            a.setHeight(Math.max(o.outHeight, 0));
        }
        return NimStandIn.newMessage(sessionId, MsgTypeEnum.image, null, a);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment a = new AudioAttachment();
        a.setPath(file.getPath());
        a.setDuration(duration);
        return NimStandIn.newMessage(sessionId, MsgTypeEnum.audio, null, a);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment a = new VideoAttachment();
        a.setPath(file.getPath());
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return NimStandIn.newMessage(sessionId, MsgTypeEnum.video, null, a);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return NimStandIn.newMessage(sessionId, MsgTypeEnum.custom, null, attachment);
    }
}
