/*
 * Maps a user message record from JSON with a default Gson, either from the whole string or from
 * the text that org.json extracts under one key; every field is a String.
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

public class UserMessage implements Serializable {
    public String lastContent;
    public String uid;
    /**
     * Gson accepts either a JSON string or a number for this String field, and the value is kept
     * as text, not parsed as a time.
     */
    public String lastTime;
    public String userName;
    public String statusName;
    public String count;
    public String headPortrait;
    public String title;
    public String status;
    public String account;

    public static UserMessage objectFromData(String str) {

        return new Gson().fromJson(str, UserMessage.class);
    }

    /**
     * A missing key or malformed outer text is printed and gives null.
     */
    public static UserMessage objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), UserMessage.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input gives null; the TypeToken subclass keeps the UserMessage element type.
     */
    public static List<UserMessage> arrayUserMessageFromData(String str) {

        Type listType = new TypeToken<ArrayList<UserMessage>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    /**
     * Failure returns a new empty list; Gson syntax errors in the extracted text propagate
     * uncaught.
     */
    public static List<UserMessage> arrayUserMessageFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<UserMessage>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
