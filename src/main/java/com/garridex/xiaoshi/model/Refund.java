/*
 * Maps a refund record from JSON text onto public fields with Gson, either from the whole string
 * or from the value under one key of an outer object, which org.json extracts first.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Refund implements Serializable{

    public long createTime;
    public String orderCode;
    public String title;
    public int refundStatus;
    public int refundUid;
    public String statusName;
    public List<Media> media;
    public String name;
    public int status;
    public String refundCode;
    public double refundAmount;
    public int uid;
    public int refundDemandId;
    public String refundReason;
    public int id;
    public String requirementId;
    public String refundPrice;
    public String refundStatusName;
    public String isDeclarantFlag;
    public String content;

    /**
     * MediaDeserializer is registered here so each media element goes through it; Gson returns
     * null for null or empty input.
     */
    public static Refund objectFromData(String str) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .create();
        return gson.fromJson(str, Refund.class);
    }

    /**
     * A missing key or malformed outer text throws JSONException, which is printed and turned into
     * null; Gson syntax errors in the extracted text are not caught and propagate.
     */
    public static Refund objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Refund.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The anonymous TypeToken subclass keeps the element type ArrayList<Refund>, so Gson builds
     * Refund objects rather than maps.
     */
    public static List<Refund> arrayRefundFromData(String str) {

        Type listType = new TypeToken<ArrayList<Refund>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Refund> arrayRefundFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Refund>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure yields a new empty list rather than null, unlike the keyed single-object form.
        return new ArrayList<>();
    }
}
