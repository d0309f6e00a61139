/*
 * Sends skill, order and demand-list requests by mixing two styles. JSON bodies go to
 * HttpManager.xiaoshiApi plus path plus HttpManager.apiversion, and form bodies go to
 * HttpManager.xiaoshiApiV2 plus path. Responses arrive only through the caller's OkHttp Callback.
 * The JSON builders add uid only when it is non-null and hand a JSONException to ExceptionUtils
 * while still posting. demandlist and getSkillerIndex read the signed-in user's uid from
 * UserInfo.getUserinfo(), so UserInfo must hold a user before either is called.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xskill {

    private static final String getSkills = "/getSkills";
    private static final String createSkills = "/createSkills";
    private static final String editSkills = "/editSkills";
    private static final String getSkillInfo = "/getSkillInfo";
    private static final String getOrderList = "/getOrderList";
    private static final String modifySkillStatus = "/modifySkillStatus";
    private static final String getSkillerIndex = "/userInfo/getSkillerIndex";
    private static final String demandlist = "/demand/list";

    /**
     * pageSize and currentPage are put as JSON numbers, so page 2 is serialized as 2. This differs
     * from the string values used by Xrequirement.getMyRequirementList.
     */
    public static void getOrderList(String uid, String orderType, String status, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }

            obj.put("orderType", orderType);
            obj.put("status", status);
            obj.put("pageSize", 15);
            obj.put("currentPage", page);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getOrderList + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * The uid form field is read from UserInfo.getUserinfo() at call time. status is sent as
     * given, and the paging ints become text, so 1 and 15 go as "1" and "15".
     */
    public static void demandlist(String uid, String status, int currentPage, int pageSize, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", UserInfo.getUserinfo().uid)
                .add("status", status)
                .add("currentPage", currentPage + "")
                .add("pageSize", pageSize + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + demandlist, body, callback);
    }

    /**
     * skills and media are nested as real JSON arrays inside the object rather than flattened to
     * text as in the form-based calls. media is left out entirely when it is null.
     */
    public static void createSkills(String uid, JSONArray skills, String content, String category, JSONArray media, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("skills", skills);
            obj.put("content", content);
            obj.put("category", category);
            if (media != null) {
                obj.put("media", media);
            }
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + createSkills + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * Builds the same body as createSkills with skillId added, and media is again optional.
     */
    public static void editSkills(String skillId, String uid, JSONArray skills, String content, String category, JSONArray media,Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("skillId", skillId);
            obj.put("skills", skills);
            obj.put("content", content);
            obj.put("category", category);
            if (media != null) {
                obj.put("media", media);
            }
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + editSkills + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * Sends only skillId and, when non-null, uid.
     */
    public static void getSkillInfo(String skillId, String uid, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("skillId", skillId);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getSkillInfo + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * Sends the viewer's uid, read from UserInfo at call time, together with the requested
     * skillerId.
     */
    public static void getSkillerIndex(String skillerId, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", UserInfo.getUserinfo().uid)
                .add("skillerId", skillerId)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getSkillerIndex, body, callback);
    }

    /**
     * Paging matches getOrderList, with pageSize fixed at 15 and currentPage put as a number,
     * while status stays a string.
     */
    public static void getSkills(String uid, String status, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("status", status);
            obj.put("pageSize", 15);
            obj.put("currentPage", page);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getSkills + HttpManager.apiversion, obj.toString(), callback);
    }

    /**
     * status is put here as a string, whereas Xrequirement.modifyOrderStatus sends its status as a
     * JSON number.
     */
    public static void modifySkillStatus(String skillid, String uid, String status, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("skillId", skillid);
            obj.put("status", status);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + modifySkillStatus + HttpManager.apiversion, obj.toString(), callback);
    }

}
