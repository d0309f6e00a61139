/*
 * Maps a skiller profile from JSON onto public fields with a default Gson, reading either the
 * whole string or the text that org.json extracts under one key. Keyed failures are printed and
 * become null for one object or a new empty list for an array.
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

public class Skiller  implements Serializable{
    public String sex;
    public int isBlocked;
    public String corporateName;
    public String phone;
    public List<String> tags;
    public String businessLicense;
    public String headPortrait;
    public String userName;
    /**
     * Primitive int fields stay 0 when their key is absent, so a 0 here cannot be told apart from
     * a missing value.
     */
    public int goodPraise;
    public int orderCon;
    public String workingLife;
    public long createTime;
    public int uid;
    public List<String> idcardimgs;
    public int centerPraise;
    public int focus;
    public int onSale;
    public int serviceAttitude;
    public String img;
    public String contact;
    public int badPraise;
    public List<String> skills;
    public String industryName;
    public String content;
    public String position;
    public String name;
    public String categoryName;
    public int status;
    public int concernCon;
    /**
     * Gson binds by exact field name, so catagory and category are filled from two distinct JSON
     * keys and neither copies the other.
     */
    public int catagory;
    public String city;
    public int appraisedCon;
    public int type;
    public String mailbox;
    public int isfollow;
    public int skillId;
    public int level;
    public String enterpriseLegalPerson;
    public String imgurl;
    /**
     * No MediaDeserializer is registered in this class, so media elements go through Gson's
     * reflective binding.
     */
    public List<Media> media;
    public String enterpriseAbbreviation;
    public int serviceQuality;
    public int category;

    public static Skiller objectFromData(String str) {

        return new Gson().fromJson(str, Skiller.class);
    }

    public static Skiller objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Skiller.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input gives null rather than an empty list.
     */
    public static List<Skiller> arraySkillerFromData(String str) {

        Type listType = new TypeToken<ArrayList<Skiller>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public static List<Skiller> arraySkillerFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Skiller>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
