/*
 * Maps a skill record from JSON with a default Gson, either from the whole string or from the text
 * that org.json extracts under one key; media and skills are bound reflectively.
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

public class Skill implements Serializable{
    public String content;
    public List<String> skills;
    public long createTime;
    public String uid;
    public String userName;
    public String statusName;
    public String status;
    public String headPortrait;
    public int category;
    public String onSale;
    public List<Media> media;
    public String categoryName;
    public String skillId;

    public static Skill objectFromData(String str) {

        return new Gson().fromJson(str, Skill.class);
    }

    /**
     * A missing key or malformed outer text is passed to ExceptionUtils.getException and gives
     * null; Gson syntax errors in the extracted text still propagate.
     */
    public static Skill objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Skill.class);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        return null;
    }


    /**
     * Gson returns null, not an empty list, for null or empty input; the TypeToken subclass keeps
     * the Skill element type.
     */
    public static List<Skill> arraySkillFromData(String str) {

        Type listType = new TypeToken<ArrayList<Skill>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<Skill> arraySkillFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Skill>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        // Failure returns a new empty list, unlike the keyed single-object parser.
        return new ArrayList<>();
    }
}
