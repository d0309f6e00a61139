/*
 * Models a requirement parsed from JSON text, with nested Address, Skillers, Trader and StatusList
 * types that parse themselves the same way. Every parser builds its own Gson and reads either the
 * whole string or the text under one key of an outer object pulled out by org.json. Only the
 * unkeyed Requirement parsers and objectFromDatas register MediaDeserializer for media, while the
 * keyed Requirement parsers bind media reflectively. Beyond the parsed fields, the one piece of
 * state is a selection flag kept through getChecked and setChecked.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Requirement implements Serializable {
    public int id;
    public String payWay;
    public String luckyMoney;
    public String title;
    public Address address;
    public String userName;
    public int orderType;
    public String content;
    public String statusName;
    public long billDate;
    public String account;
    public long refundTime;
    public List<Skillers> skillers;
    public String orderCode;
    public String uid;
    public String balance;
    public int category;
    public String requirementId;
    public String demandId;
    public long expireTime;
    public List<String> reason;
    public String dealPrice;
    public Trader trader;
    public double payPrice;
    public String refundCause;
    public String payedPrice;
    public long jobDoneDate;
    public double price;
    public String orderStatus;
    public List<Media> media;
    public String payPriceValue;
    public double discountPrice;
    public String refundValue;
    public long createTime;
    public String refund;
    /**
     * statusList and refundProcess share the StatusList element type, so both arrays are bound
     * with the same fields.
     */
    public List<StatusList> statusList;
    public List<StatusList> refundProcess;
    public int status;
    public String headPortrait;
    public String chatListId;
    public String rewards;
    public String rewardsValue;
    public int isFollow;
    public String expectedPrice;
    public String realPrice;
    public int isQuoteFlag;
    public int skillerType;
    public int focuseStatus;
    public int isDeposit;
    public int isBlocked;
    public int isNeedID;
    public String admissFree;
    public String androidChatId;
    public String imgUrl;
    public String blockerUid;
    public String blockBody;
    public String blockedBody;

    /**
     * Private but not transient, so Gson binds it under the key isChecked and Java serialization
     * keeps it; it starts false because Gson constructs through the implicit no-argument
     * constructor, which runs this initializer.
     */
    private Boolean isChecked = false;

    public Boolean getChecked() {
        return isChecked;
    }

    /**
     * Accepts null, so getChecked can then return null, and unboxing that result would throw
     * NullPointerException.
     */
    public void setChecked(Boolean checked) {
        isChecked = checked;
    }


    /**
     * Registers MediaDeserializer so media elements go through it; null or empty input gives null.
     */
    public static Requirement objectFromData(String str) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .create();
        return gson.fromJson(str, Requirement.class);
    }


    /**
     * Same Gson setup as objectFromData, but the target is Data, so the JSON is bound to the
     * fields of Data instead of Requirement.
     */
    public static Data objectFromDatas(String str) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .create();
        return gson.fromJson(str, Data.class);
    }

    /**
     * Extracts the text under key with org.json, whose getString turns a nested object into its
     * JSON text for Gson to re-read. A missing key or malformed outer text goes to
     * ExceptionUtils.getException and yields null. This Gson has no MediaDeserializer.
     */
    public static Requirement objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), Requirement.class);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        return null;
    }


    /**
     * The TypeToken subclass keeps the ArrayList<Requirement> element type past erasure, so Gson
     * builds Requirement objects, and MediaDeserializer applies inside each element.
     */
    public static List<Requirement> arrayRequirementFromData(String str) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .create();
        Type listType = new TypeToken<ArrayList<Requirement>>() {
        }.getType();

        return gson.fromJson(str, listType);
    }

    /**
     * Failure returns a new empty list rather than null; Gson syntax errors inside the extracted
     * text propagate uncaught.
     */
    public static List<Requirement> arrayRequirementFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<Requirement>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        return new ArrayList<>();
    }


    /**
     * Every field is a String, and Gson accepts JSON numbers for String fields, so numeric lng or
     * lat values arrive as text.
     */
    public static class Address implements Serializable {
        public String lng;
        public String lat;
        public String info;
        public String city;
        public String name;

        public static Address objectFromData(String str) {

            return new Gson().fromJson(str, Address.class);
        }

        /**
         * Returns null when the key is missing or the outer text is not a JSON object, after
         * passing the JSONException to ExceptionUtils.getException.
         */
        public static Address objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), Address.class);
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
            return null;
        }


        public static List<Address> arrayAddressFromData(String str) {
            Type listType = new TypeToken<ArrayList<Address>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * A missing key gives a new empty list, which a caller cannot tell apart from a key that
         * holds an empty array.
         */
        public static List<Address> arrayAddressFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<Address>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }

            return new ArrayList<>();
        }
    }


    /**
     * Element type of Requirement.skillers; its keyed parsers print failures with printStackTrace
     * instead of using ExceptionUtils.
     */
    public static class Skillers implements Serializable {
        public String headPortrait;
        public String userName;
        public int uid;

        public static Skillers objectFromData(String str) {

            return new Gson().fromJson(str, Skillers.class);
        }

        public static Skillers objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), Skillers.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        public static List<Skillers> arraySkillersFromData(String str) {

            Type listType = new TypeToken<ArrayList<Skillers>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<Skillers> arraySkillersFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<Skillers>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }
    }

    /**
     * Has only a whole-string parser; inside a Requirement, Gson fills it from the nested trader
     * object.
     */
    public static class Trader implements Serializable {
        public String headPortrait;
        public String statusName;
        public String name;
        public String status;
        public long dealTime;

        public static Trader objectFromData(String str) {

            return new Gson().fromJson(str, Trader.class);
        }
    }

    /**
     * Element type of both statusList and refundProcess; keyed failures are printed and give null
     * for one entry or an empty list for an array.
     */
    public static class StatusList implements Serializable {
        public long createTime;
        public String statusName;
        public String status;
        public long time;

        public static StatusList objectFromData(String str) {

            return new Gson().fromJson(str, StatusList.class);
        }

        public static StatusList objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), StatusList.class);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        public static List<StatusList> arrayStatusListFromData(String str) {

            Type listType = new TypeToken<ArrayList<StatusList>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * The TypeToken subclass keeps the ArrayList<StatusList> element type; a missing key
         * returns a new empty list.
         */
        public static List<StatusList> arrayStatusListFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<StatusList>>() {
                }.getType();
                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

    }

}
