/*
 * Maps one chat message from JSON with Gson, in the shape of the sample in the field comment.
 * Static parsers read one message or a list, either from the whole string or from the value under
 * a key of a wrapping object. The keyed forms use `org.json` to pick out that value first. A
 * `JSONException` there is printed, and the result is then null for one message or an empty list
 * for many.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体类
 */
public class Message implements Serializable {

    /**
     * attach :
     * chatListId : 563-57dae741988b7a497090d2cb:3
     * convType : C2C
     * customApnsText :
     * customSafeFlag :
     * eventType :
     * fromAccount : 57dae741988b7a497090d2cb
     * fromClientType : IPHONE
     * fromDeviceId : A77BEF99-2B63-4AE9-AA60-09A95CD874BE
     * id : 9UpDoW-58c42e9bab910d2216d179fb
     * body : Vier
     * msgDate : 1489113756706
     * msgTimestamp : 1489113755
     * msgType : TEXT
     * msgidClient : 2fc77900-a3a4-4db4-bfe3-cd7f5a775912
     * msgidServer : <129f3c49-0136-4f9b-9a65-9a13648b23fb>
     * resendFlag : 0
     * tMembers :
     * to : 563-57dae741988b7a497090d2cb:3
     * ext :   扩展字段（用于会话列表的处理）type 区分消息模块 price 金额
     */

    public String antispam;
    public String attach;
    public String chatListId;
    public String convType;
    public String customApnsText;
    public String customSafeFlag;
    public String eventType;
    public String fromAccount;
    public String fromClientType;
    public String fromDeviceId;
    public String id;
    public String body;
    /**
     * Both are `long`. In the sample, `msgDate` has 13 digits and `msgTimestamp` 10, so they
     * differ in scale by about a factor of 1000 and should not be compared directly.
     */
    public long msgDate;
    public long msgTimestamp;
    public String msgType;
    public String msgidClient;
    public String msgidServer;
    /**
     * Kept as text, so the sample's 0 arrives as the `String` "0", not a number.
     */
    public String resendFlag;
    public String tMembers;
    public String to;
    /**
     * Holds the extension as raw JSON text. `MessageEXT.objectFromData` can turn it into `type`,
     * `price` and the other fields.
     */
    public String ext;
    public String requirementId;

    public static Message objectFromData(String str) {

        // Malformed input makes Gson throw to the caller; no catch applies here.
        return new Gson().fromJson(str, Message.class);
    }

    public static Message objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing key throws `JSONException`, which is printed and leads to the null return
            // below.
            return new Gson().fromJson(jsonObject.getString(key), Message.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Message> arrayMessageFromData(String str) {

        // The `TypeToken` subclass carries the element type, so the list holds `Message` objects,
        // not maps.
        Type listType = new TypeToken<ArrayList<Message>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Message> arrayMessageFromData(String str, String key) {
        // Starts empty so that a `JSONException` returns an empty list instead of null.
        List<Message> msgs = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<Message>>() {
            }.getType();
            msgs = new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgs;
    }
}
