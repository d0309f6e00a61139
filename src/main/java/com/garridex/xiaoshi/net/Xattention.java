/*
 * Requests for followed requirements and skills: paged lists, keyword searches and switching
 * follow status on or off. The list and search methods post JSON to xiaoshiApi with apiversion,
 * each carrying an optional uid, the page number and a fixed pageSize. modifyFocusStatus posts a
 * form to host. Page numbers pass through unchanged, so the caller tracks which page to fetch
 * next.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求关注，技能关注
 */

public class Xattention {

    private final static String getFocusRequiremenet = "/getFocusRequiremenet";
    private final static String getFocusedRequirementList = "/getFocusedRequirementList";
    private final static String getUnfocusedSkills = "/getUnfocusedSkills";
    private final static String getFocusedSkills = "/getFocusedSkills";
    private final static String modifyFocusStatus = "/concern/modifyFocusStatus";
    private final static String getSearchFocusRequirementList = "/getSearchFocusRequirementList";
    private final static String getSearchSkillers = "/getSearchSkillers";

    /**
     * 获取关注需求列表
     */
    public static void getFocusRequiremenet(String uid, String _categoryId, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            // The JSON carries no uid when it is null, and the rest of the request is sent either
            // way.
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("categoryId", _categoryId);
            obj.put("currentPage", page);
            // pageSize is the string "5", five items per page; the other list methods in this
            // class send "15".
            obj.put("pageSize", "5");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getFocusRequiremenet + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 获取用户关注的需求列表
     */
    public static void getFocusedRequirementList(String uid, String _categoryId, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("categoryId", _categoryId);
            obj.put("currentPage", page);
            // A string "15" here, while the search methods put the number 15.
            obj.put("pageSize", "15");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getFocusedRequirementList + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 获取未关注的技能列表
     */
    public static void getUnfocusedSkills(String uid, int page, int _model, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("currentPage", page);
            // model is sent as a number alongside the page, with pageSize fixed at "15".
            obj.put("model", _model);
            obj.put("pageSize", "15");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getUnfocusedSkills + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }

    /**
     * 获取已关注的技能列表
     */
    public static void getFocusedSkills(String uid, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("currentPage", page);
            // Only uid and paging are sent; no category or model filter applies to this list.
            obj.put("pageSize", "15");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getFocusedSkills + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }

    /**
     * 关注
     */
    public static void modifyFocusStatus(String uid, String id, String _type, boolean isFocus, Callback callback) {


        // One call both follows and unfollows: isFocus true sends operate "focus", false sends
        // "unfocus". The uid, id and type fields are passed as given.
        FormBody body = new FormBody.Builder().add("uid", uid).add("id", id).add("type", _type).add("operate", isFocus ? "focus" : "unfocus").build();
        String url = HttpManager.host + modifyFocusStatus;
        HttpManager.post(url, body, callback);
    }

    /**
     * 需求搜索
     */
    public static void getSearchFocusRequirementList(String uid, String _keywards, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("keywards", _keywards);
            // pageSize here is the int 15, not the string "15" the list methods use.
            obj.put("pageSize", 15);
            obj.put("currentPage", page);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getSearchFocusRequirementList + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 服务商搜索
     */
    public static void getSearchSkillers(String uid, String _keywards, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("keywards", _keywards);
            // Same body shape as getSearchFocusRequirementList; only the endpoint differs.
            obj.put("pageSize", 15);
            obj.put("currentPage", page);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getSearchSkillers + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


}
