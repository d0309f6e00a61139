/*
 * Converts between Map and JSON text. mapToJson writes with Gson. toMap parses with org.json and
 * walks the tree through toValue, which turns nested objects into maps, arrays into lists and JSON
 * null into Java null.
 */
package com.garridex.xiaoshi.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map and JSON text, for the IM message extensions kept in the local tables.
 */
public class GsonUtils {

    /**
     * A null map gives null.
     */
    public static String mapToJson(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return new Gson().toJson(map);
    }

    /**
     * Numbers keep their integer form (2 stays 2, not 2.0), so values read back compare as they
     * were sent. Bad text gives an empty map.
     */
    public static Map<String, Object> toMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        } catch (NullPointerException e) {
            // Parse errors and null pointer failures both fall through to an empty map, so toMap
            // never returns null.
            ExceptionUtils.getException(e);
        }
        return new HashMap<>();
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are read in the JSONObject's iteration order, but the HashMap keeps no order.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
