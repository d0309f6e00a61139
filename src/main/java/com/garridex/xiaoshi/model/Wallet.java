/*
 * Maps a wallet summary from JSON with a default Gson, including nested Ali and WeChat objects,
 * through whole-string and keyed parsers for one wallet or a list. Ali has its own parsers, while
 * WeChat is only filled as part of a Wallet.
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

public class Wallet implements Serializable{
    /**
     * Gson builds Wallet through its implicit no-argument constructor, so these initializers run
     * and a key absent from the JSON leaves the field as ""; webchatBindFlag and realNameFlag have
     * no initializer and stay null instead.
     */
    public String aliBindFlag="";
    public Ali ali;
    public int withdrawCount;
    public String lossFlage = "";
    public String pwdFlag = "";
    public String balance = "";
    public String aliIcon = "";
    public String aliNickName = "";
    public String weChatIcon = "";
    public String weChatNickName = "";
    public WeChat weChat;
    public String webchatBindFlag;
    public String realNameFlag;

    public static Wallet objectFromData(String str) {

        return new Gson().fromJson(str, Wallet.class);
    }

    /**
     * A missing key or malformed outer text is printed and gives null; in the keyed list form the
     * same failure gives a new empty list.
     */
    public static Wallet objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Wallet.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input makes Gson return null rather than an empty list.
     */
    public static List<Wallet> arrayWalletFromData(String str) {

        Type listType = new TypeToken<ArrayList<Wallet>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Wallet> arrayWalletFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Wallet>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Has no parser of its own; Gson fills it only from the weChat object nested in a Wallet.
     */
    public static class WeChat implements Serializable {
        public String icon;
        public String nickName;
    }

    /**
     * Parses the ali object on its own with the same four entry points as Wallet, printing keyed
     * failures.
     */
    public static class Ali implements Serializable {
        public String icon;
        public String nickName;

        public static Ali objectFromData(String str) {

            return new Gson().fromJson(str, Ali.class);
        }

        public static Ali objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), Ali.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        public static List<Ali> arrayAliFromData(String str) {

            Type listType = new TypeToken<ArrayList<Ali>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<Ali> arrayAliFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<Ali>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }
    }
}
