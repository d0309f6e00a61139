/*
 * Turns the message returned after a payment into a typed object with Gson, in the shape of the
 * sample in the field comment. Every field is a `String`, including the amount and the payment
 * time. Static parsers read one record or a list, from the whole string or from the value under a
 * key of a wrapping object. Keyed forms use `org.json` to get that value; a `JSONException` there
 * is printed and yields null or an empty list.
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
 * 支付完有回调，再把回调的message转换成实体类
 *
 *
 */
public class PayMessage implements Serializable {

    /**
     * title : 紧急办申请
     * payee :
     * payType : 全款
     * payPrice : 1256600
     * orderCode : 342526266
     * payTime : 2017-04-17 10:56:56
     * tradCode : ee
     * payId : 11111
     * payWay : 支付宝
     */

    public String title;
    public String payee;
    public String payType;
    /**
     * Text rather than a number: the sample 1256600 arrives as "1256600" and must be parsed before
     * arithmetic.
     */
    public String payPrice;
    public String orderCode;
    /**
     * Kept as the formatted text the server sends, not parsed into a time type.
     */
    public String payTime;
    public String tradCode;
    public String payId;
    public String payWay;

    public static PayMessage objectFromData(String str) {

        // A malformed string makes Gson throw to the caller.
        return new Gson().fromJson(str, PayMessage.class);
    }

    public static PayMessage objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing key throws `JSONException`, caught here so the method returns null.
            return new Gson().fromJson(jsonObject.getString(key), PayMessage.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<PayMessage> arrayPayMessageFromData(String str) {

        // `TypeToken` keeps the `PayMessage` element type for Gson at runtime.
        Type listType = new TypeToken<ArrayList<PayMessage>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<PayMessage> arrayPayMessageFromData(String str, String key) {
        // Empty by default, so a failed keyed lookup still returns a list.
        List<PayMessage> pays = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<PayMessage>>() {
            }.getType();

            pays = new Gson().fromJson(jsonObject.getString(key), listType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pays;
    }

}
