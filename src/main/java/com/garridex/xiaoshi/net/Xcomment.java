/*
 * Posts review requests as form fields to host. addAppraise submits ratings, text and media for
 * one order. getAppraiseList fetches a page of reviews about one user, with the page size chosen
 * by the caller.
 */
package com.garridex.xiaoshi.net;

import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONArray;

/**
 * 评论
 */

public class Xcomment {


    private final static String addAppraise = "/appraise/add";
    private final static String getAppraiseList = "/userInfo/getAppraiseList";

    /**
     * 新增评论
     */
    public static void addAppraise(String uid, String _ordercode, int _serviceQuality, int _serviceAttitude, String _content,
                                   JSONArray _task, JSONArray _labels, Callback callback) {
        // The ratings become strings, and the two arrays are serialised: _task goes in "medias"
        // and _labels in "flag". A null array throws before anything is sent.
        FormBody body = new FormBody.Builder().add("uid", uid).add("orderCode", _ordercode)
                .add("serviceQuality", "" + _serviceQuality).add("serviceAttitude", "" + _serviceAttitude).add("content", _content)
                .add("medias", _task.toString()).add("flag", _labels.toString()).build();
        String url = HttpManager.host + addAppraise;
        HttpManager.post(url, body, callback);
    }

    /**
     * 评论列表
     */
    public static void getAppraiseList(String uid, String beEvaluatorsId, String _status, int page, int pagesize, Callback callback) {

        // Paging is caller-controlled; for example, page 2 with pagesize 10 sends currentPage "2"
        // and pageSize "10".
        FormBody body = new FormBody.Builder().add("uid", uid).add("beEvaluatorsId", beEvaluatorsId).add("status", _status)
                .add("pageSize", "" + pagesize).add("currentPage", page + "").build();
        String url = HttpManager.host + getAppraiseList;
        HttpManager.post(url, body, callback);
    }
}
