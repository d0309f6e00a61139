/*
 * Hooks custom chat messages into the NIM SDK's attachment parsing. It also packs outgoing
 * payloads by stamping an integer type into a JSON object and serializing it.
 */
package com.garridex.xiaoshi.chat.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {


    /**
     * 收到自定义消息后解析json内容；目前没有创建任何附件对象，始终返回 null。
     */
    @Override
    public MsgAttachment parse(String content) {
        MyAttachment attachment = null;
        try {
            // Malformed content makes this constructor throw; the catch swallows the error.
            JSONObject object = new JSONObject(content);
            if (attachment != null) {
                attachment.fromJson(object);
            }
        } catch (Exception e) {

        }

        return attachment;
    }

    /**
     * Mutates the caller's object, then returns its text, so type 4 with {"orderprice":"9"} yields
     * both keys. A null data throws, because only JSONException is caught.
     */
    public static String packData(int type, JSONObject data) {
        try {
            data.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

}
