/*
 * Subclasses move only their own fields in and out of a JSONObject. This class hands the result,
 * with the type code, to CustomAttachParser to form the message content.
 */
package com.garridex.xiaoshi.chat.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件的基类：子类只管读写自己的字段（parseData / packData），
 * 这里负责和消息内容 JSON 的互转（type 与字段平铺在同一个对象里，见 CustomAttachParser.packData）。
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    /** 从收到的消息内容读出字段 */
    public void fromJson(JSONObject data) {
        // A null object leaves the subclass fields at their defaults.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        // The send flag is ignored, so stored and sent content are the same JSON.
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
