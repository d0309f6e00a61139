/*
 * Maps one conversation-list entry from JSON with Gson and offers static parsers for one object or
 * a list. Each comes in two forms: one reads the whole string, the other reads the value under a
 * key of a wrapping object. The keyed forms parse the wrapper with `org.json` first. On a
 * `JSONException` they print the trace and return null for one object, or an empty list for many.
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
 * 消息列表Bean
 */

public class Chat implements Serializable{

    /**
     * id : ko0rl3-585aa83eabb1b77510a150e9
     * uid : 5928e8f617c8be18e02aee7a
     * createTimestap : 1492866638687
     * status : 100
     * requirementId :
     * lastBody : 我想要一个桌子
     * to : 1492415350287
     * fromAccount : 58c4f6c184a51a400d1f7085
     * lastTime : 1492837838260
     * headPortrait :
     * unReaderCount : 1
     * userNick :
     * orderCode : 65412555
     * statusName : 需求被领取了
     * orderStatus : 5
     * sysUnReadFlag: 1(0:无系统消息 1:有系统消息),
     serviceUnReadFlag: 服务消息 1(0:无服务消息 1:有服务消息);
     *  demandId：需求id(没有需求的时候都会是-1)
     *isRequirementUserFlag：是否是订单的对方的消息 1:是 0:否
     */

    public String id;
    public String uid;
    public long createTimestap;
    public int status;
    public String requirementId;
    public String lastBody;
    public String to;
    public String fromAccount;
    public long lastTime;
    public String headPortrait;
    public int unReaderCount;
    public String userNick;
    public String orderCode;
    public long lastDate;
    public String statusName;
    public String orderStatus;
    public int jumpType;
    public int sysUnReadFlag;
    public int serviceUnReadFlag;
   /**
    *  demandId：需求id(没有需求的时候都会是-1)
    * */
   public String demandId=-1 + "";
   public int isRequirementUserFlag;
    public String title;

    public static Chat objectFromData(String str) {

        // Malformed JSON makes Gson throw its own exception to the caller, since only the keyed
        // forms catch `JSONException`.
        return new Gson().fromJson(str, Chat.class);
    }

    public static Chat objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // `getString` also returns a nested object as its JSON text, which Gson then parses. A
            // missing key raises `JSONException` and leads to null.
            return new Gson().fromJson(jsonObject.getString(key), Chat.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Chat> arrayChatFromData(String str) {

        // The anonymous `TypeToken` subclass keeps `ArrayList<Chat>` at runtime, so Gson builds
        // `Chat` elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<Chat>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Chat> arrayChatFromData(String str, String key) {
        // Starts empty, so a `JSONException` from a bad wrapper or a missing key yields an empty
        // list instead of null.
        List<Chat> chats = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Chat>>() {
            }.getType();
            chats = new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chats;
    }


}
