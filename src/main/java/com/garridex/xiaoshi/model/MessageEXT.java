/*
 * Parses the extension text carried in a message's `ext` field into typed values with Gson. The
 * outer class holds the message type, price and ids, and two nested objects, `demanders` and
 * `providers`, each with a `title` and `content`. Each of the three classes offers the same four
 * static parsers. They read one object or a list, from the whole string or from the value under a
 * key, with `org.json` used first for the keyed forms. A `JSONException` in a keyed form is
 * printed, then null comes back for one object and an empty list for many.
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
 * 对应的ext扩展字段
 *
 */
public class MessageEXT implements Serializable {
    /**
     * type: 表示是什么类型的消息
     */
    public String type;
    /**
     * Gson fills these nested objects from JSON objects of the same name. Each stays null when its
     * key is absent, so callers check before reading `title` or `content`.
     */
    public Demanders demanders;
    public Providers providers;
    public String lastBody;
    /**
     * Kept as text, like `payPrice` in `PayMessage`, so a caller parses it before doing
     * arithmetic.
     */
    public String price;
    public String demanderId;
    public String requirementId;

    public static MessageEXT objectFromData(String str) {

        // Malformed JSON makes Gson throw to the caller, since this form has no catch.
        return new Gson().fromJson(str, MessageEXT.class);
    }

    public static MessageEXT objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // `getString` returns a nested object under the key as its JSON text for Gson to read.
            // A missing key raises `JSONException` and ends in the null below.
            return new Gson().fromJson(jsonObject.getString(key), MessageEXT.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<MessageEXT> arrayMessageEXTFromData(String str) {

        // The anonymous `TypeToken` keeps `ArrayList<MessageEXT>` at runtime, so Gson builds typed
        // elements.
        Type listType = new TypeToken<ArrayList<MessageEXT>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<MessageEXT> arrayMessageEXTFromData(String str, String key) {
        // Begins as an empty list, so a missing key or a bad wrapper yields an empty result rather
        // than null.
        List<MessageEXT> msgs = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MessageEXT>>() {
            }.getType();
            msgs = new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgs;
    }

    /**
     * Static, so Gson can create it without an outer `MessageEXT` instance.
     */
    public static class Demanders {
        public String title;
        public String content;

        public static Demanders objectFromData(String str) {

            return new Gson().fromJson(str, Demanders.class);
        }

        public static Demanders objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                // Same keyed lookup as the outer class: a missing key or an invalid wrapper prints
                // the trace and returns null.
                return new Gson().fromJson(jsonObject.getString(key), Demanders.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static List<Demanders> arrayDemandersFromData(String str) {

            Type listType = new TypeToken<ArrayList<Demanders>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<Demanders> arrayDemandersFromData(String str, String key) {
            // Returned unchanged when `JSONException` is thrown, giving callers an empty list to
            // iterate.
            List<Demanders> lsDemanders = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<Demanders>>() {
                }.getType();
                lsDemanders = new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return lsDemanders;
        }
    }

    /**
     * Same shape and parsers as `Demanders`, kept as a separate type so each side of a message
     * maps to its own class.
     */
    public static class Providers {
        public String title;
        public String content;

        public static Providers objectFromData(String str) {

            return new Gson().fromJson(str, Providers.class);
        }

        public static Providers objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                // A missing key throws `JSONException`, which is caught here and turned into the
                // null return.
                return new Gson().fromJson(jsonObject.getString(key), Providers.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static List<Providers> arrayProvidersFromData(String str) {

            Type listType = new TypeToken<ArrayList<Providers>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<Providers> arrayProvidersFromData(String str, String key) {
            // Empty by default, so a failure in the keyed lookup returns an empty list rather than
            // null.
            List<Providers> lsProviders = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<Providers>>() {
                }.getType();
                lsProviders = new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return lsProviders;
        }
    }
}
