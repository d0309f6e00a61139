/*
 * Holds the fields of one media attachment and builds Attachment objects or lists from JSON text
 * with Gson. The one-argument forms pass the text straight to Gson. The keyed forms first parse
 * the text with org.json, take the string stored under the key, and give that to Gson.
 */
package com.garridex.xiaoshi.chat.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements Serializable{

    public String url;
    public long size;
    public String name;
    public String ext;
    public int w;
    public int h;
    public String md5;
    public String path;
    public long dur;


    public static Attachment objectFromData(String str) {

        return new Gson().fromJson(str, Attachment.class);
    }


    public static Attachment objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // A missing key or unparsable text throws JSONException, which is printed, and the
            // method returns null.
            return new Gson().fromJson(jsonObject.getString(key), Attachment.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    public static List<Attachment> arrayAttachmentFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList<Attachment> type argument, so Gson
        // builds Attachment elements.
        Type listType = new TypeToken<ArrayList<Attachment>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }


    public static List<Attachment> arrayAttachmentFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Attachment>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On JSONException this overload returns an empty list, whereas the keyed single-object
        // overload returns null.
        return new ArrayList<Attachment>();
    }

}
