/*
 * Maps one system notice from JSON, including a `media` field typed as an `org.json` `JSONArray`.
 * Every parser here builds its Gson through `gson()`, which registers an adapter for that type.
 * Static parsers read one notice or a list, from the whole string or from the value under a key.
 * Keyed forms extract that value with `org.json` and, on a `JSONException`, print it and return
 * null or an empty list.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息列表Bean
 */

public class Notice implements Serializable {

   public String title;
   public String uid;
   public int type;
   public String price;
   public long expireTime;
   public String headPortrait;
   public String userName;
   public String orderCode;
   public String content;
   public String statusName;
   public long createTime;
   public String statName;
   /**
    * media is an org.json JSONArray, which Gson does not map natively, so it is read through
    * a registered deserializer.
    */
   public JSONArray media;

   /**
    * Builds a new Gson with the `JSONArray` adapter on each call. Using a plain `new Gson()`
    * instead would leave `media` without a mapping.
    */
   private static Gson gson() {
      return new GsonBuilder().registerTypeAdapter(JSONArray.class, new JsonDeserializer<JSONArray>() {
         @Override
         public JSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
               // Reparses the element's JSON text with `org.json`. For example, `[1,2]` becomes a
               // `JSONArray` of two numbers.
               return new JSONArray(json.toString());
            } catch (JSONException e) {
               // Rethrowing as `JsonParseException` lets the failure surface through Gson's
               // `fromJson` like its own parse errors.
               throw new JsonParseException(e);
            }
         }
      }).create();
   }

   public static Notice objectFromData(String str) {

      return gson().fromJson(str, Notice.class);
   }

   public static Notice objectFromData(String str, String key) {

      try {
         JSONObject jsonObject = new JSONObject(str);
         // A missing key or invalid wrapper throws `JSONException`, which is printed here and
         // leads to the null return.
         return gson().fromJson(jsonObject.getString(key), Notice.class);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return null;
   }

   public static List<Notice> arrayNoticeFromData(String str) {

      Type listType = new TypeToken<ArrayList<Notice>>() {
      }.getType();

      // Each element goes through the same adapter, so every `Notice` in the list gets its `media`
      // array.
      return gson().fromJson(str, listType);
   }

   public static List<Notice> arrayNoticeFromData(String str, String key) {
      // Stays empty when a `JSONException` is caught, so callers get a list they can iterate.
      List<Notice> notices = new ArrayList<>();
      try {
         JSONObject jsonObject = new JSONObject(str);
         Type listType = new TypeToken<ArrayList<Notice>>() {
         }.getType();
         notices = gson().fromJson(jsonObject.getString(key), listType);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return notices;
   }
}
