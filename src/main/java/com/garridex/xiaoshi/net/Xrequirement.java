/*
 * Wraps the demand lifecycle calls (listing, searching, creating, editing, deleting, dealing,
 * paying and banners) as requests whose responses go to the caller's OkHttp Callback. Older
 * endpoints receive a JSON string built with org.json and posted to HttpManager.xiaoshiApi plus
 * path plus HttpManager.apiversion. Newer ones receive a form body posted to
 * HttpManager.xiaoshiApiV2 plus path. In the JSON builders, uid is added only when non-null, and a
 * JSONException is passed to ExceptionUtils without stopping the post.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xrequirement {

    /**
     * These are bare paths. Each method, not the constant, decides whether the path goes to the
     * JSON base with apiversion or to the V2 form base.
     */
    private static final String getMessage = "/getMessage";
    private static final String getRequirementInfo = "/demand/detail";
    private static final String getRequirementList = "/demand/index/list";
    private static final String getSearchRequirementList = "/demand/list";
    private static final String getMyRequirementList = "/getMyRequirementList";
    private static final String createRequirements = "/demand/add";
    private static final String editRequirements = "/demand/edit";
    private static final String deleteRequirementAndOrders = "/demand/delete";
    private static final String modifyOrderStatus = "/modifyOrderStatus";
    private static final String clinchADeal = "/clinchADeal";
    private static final String introduce = "/introduce";
    private static final String pay = "/pay";
    private static final String cancelRequirement = "/cancelRequirement";
    private static final String getBanner = "/banner/getBanner";
    /**
     * The post comes after the try block, so the request still goes out if building the JSON
     * failed part way.
     */
    public static void getMessage(String uid, String msgId, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("msgId", msgId);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getMessage + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * Sends both orderCode and requirementId, with uid optional as in getMessage.
     */
    public static void cancelRequirement(String _orderCode, String uid, String _requirementId, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("orderCode", _orderCode);
            obj.put("requirementId", _requirementId);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + cancelRequirement + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * The order code argument travels under the form field id, together with uid.
     */
    public static void deleteRequirementAndOrders(String _orderCode, String uid,String _type, String _ordertype,Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("id", _orderCode)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + deleteRequirementAndOrders, body, callback);
    }

    /**
     * status is put with put(String, int) and keeps its numeric type, so 2 is serialized as 2, not
     * "2".
     */
    public static void modifyOrderStatus(String _orderCode, String uid,int status, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("orderCode", _orderCode);
            obj.put("status", status);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + modifyOrderStatus + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * The JSON field uid is filled from _account, and the field provider is filled from the uid
     * argument, so callers must pass the two accounts in that order. uid is skipped when _account
     * is null.
     */
    public static void clinchADeal(String _requirementId, String _account, String uid, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (_account != null) {
                obj.put("uid", _account);
            }
            obj.put("requirementId", _requirementId);
            obj.put("provider", uid);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + clinchADeal + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * The three descriptive strings, including _expectedPrice, are put as JSON strings without
     * conversion.
     */
    public static void introduce(String _requirementId, String uid, String _skillDescribe, String _advantageDescribe, String _expectedPrice, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("requirementId", _requirementId);
            obj.put("skillDescribe", _skillDescribe);
            obj.put("advantageDescribe", _advantageDescribe);
            obj.put("expectedPrice", _expectedPrice);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + introduce + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * Puts the order code, payment way, type and pwd in one JSON object, and pwd is put as given
     * with no transformation here.
     */
    public static void pay(String _orderCode, String _payway, String uid, String type, String pwd, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("orderCode", _orderCode);
            obj.put("payWay", _payway);
            obj.put("type", type);
            obj.put("pwd", pwd);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + pay + HttpManager.apiversion, obj.toString(), callback);
    }


    /**
     * The demand id is sent as the form field id, together with uid.
     */
    public static void getRequirementInfo(String _requirementid, String _displaylocation, String uid, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("id", _requirementid)
                .add("uid", uid)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getRequirementInfo, body, callback);
    }

    /**
     * Paging ints become text, so currentPage 1 and pageSize 20 give "1" and "20". categoryId + ""
     * turns a null categoryId into the text "null".
     */
    public static void getRequirementList(String uid,int currentPage,int pageSize,String title,String categoryId, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("currentPage", currentPage + "")
                .add("pageSize", pageSize + "")
                .add("title", title)
                .add("categoryId", categoryId + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getRequirementList, body, callback);
    }

    /**
     * Posts to the same /demand/index/list path as getRequirementList, with the keyword as title
     * and pageSize fixed at 15. The "" + prefix sends a null keyword as the text "null".
     */
    public static void getSearchRequirementList(String uid,String _keywards,int _currentPage,Callback callback ) {
        RequestBody body = new FormBody.Builder()
                .add("currentPage", _currentPage + "")
                .add("pageSize", "15")
                .add("title", "" + _keywards)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getRequirementList, body, callback);
    }
    /**
     * pageSize and currentPage are put as strings, so page 2 appears as "2" in the JSON, unlike
     * the numeric paging in Xskill's JSON lists.
     */
    public static void getMyRequirementList(String uid,String _status,int _currentPage, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("pageSize", "15");
            obj.put("status", _status);
            obj.put("currentPage", _currentPage + "");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getMyRequirementList + HttpManager.apiversion, obj.toString(), callback);
    }
    /**
     * location and medias are turned into JSON text with toString and sent as the single fields
     * addresses and medias. If either is null, a NullPointerException is thrown before anything is
     * posted.
     */
    public static void createRequirements(String uid, String _category, String _expiretime, String _title,String _rewards, String _content, JSONObject location,JSONArray medias, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("content", _content)
                .add("title", _title)
                .add("price", _rewards)
                .add("addresses", location.toString())
                .add("expireTime", _expiretime)
                .add("categoryId", _category)
                .add("medias", medias.toString())
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + createRequirements, body, callback);
    }
    /**
     * Sends the same fields as createRequirements plus id and editWay, with the int editWay
     * becoming text such as "1". location and medias are flattened the same way.
     */
    public static void editRequirements(String _requirementId,String uid, String _category, String _expiretime, String _title,String _rewards, String _content, JSONObject location,JSONArray medias,int _editWay , Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("content", _content)
                .add("title", _title)
                .add("price", _rewards)
                .add("addresses", location.toString())
                .add("expireTime", _expiretime)
                .add("categoryId", _category)
                .add("medias", medias.toString())
                .add("id", _requirementId)
                .add("editWay", _editWay +"")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + editRequirements, body, callback);
    }
    /**
     * Posts an empty form body, so the banner request carries no fields at all.
     */
    public static void getBanner(Callback callback,String category) {
        RequestBody body = new FormBody.Builder()
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getBanner, body, callback);
    }

}
