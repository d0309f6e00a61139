/*
 * Maps a user profile from JSON with a default Gson, including a nested SkillerInfo, through
 * whole-string and keyed parsers for one user or a list. Two static fields sit beside the parsed
 * data and are shared by every instance.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    public String sex;
    public String category;
    public String myRelease;
    public int pendingOrderCon;
    public int id;
    public String account;
    public String headPortrait;
    public String balance;
    public String uid;
    public int requirementCon;
    public String content;
    public String userName;
    public int orderCon;
    public String myOrder;
    public String count;
    public String birthday;
    public SkillerInfo skillerInfo;
    public String token;
    public int isExistPwd;

    /**
     * Gson skips static fields by default, so isSendNeed and diglogTitle are never read from or
     * written to JSON; both can be reassigned by any caller.
     */
    public static int isSendNeed;
    public static String diglogTitle = "您没有需求，请发布后，再来投递";

    public static User objectFromData(String str) {

        return new Gson().fromJson(str, User.class);
    }

    /**
     * A missing key or malformed outer text goes to ExceptionUtils.getException and yields null.
     */
    public static User objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), User.class);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        return null;
    }


    public static List<User> arrayUserFromData(String str) {

        Type listType = new TypeToken<ArrayList<User>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * On JSONException this returns a new empty list rather than null.
     */
    public static List<User> arrayUserFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<User>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        return new ArrayList<>();
    }
}
