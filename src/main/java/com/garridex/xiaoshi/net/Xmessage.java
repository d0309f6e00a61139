/*
 * Builds form-encoded POST requests for chat and notice endpoints and passes each one to
 * HttpManager.post along with the caller's OkHttp Callback, so results arrive only through that
 * callback. Each method maps its arguments onto fixed form field names, turning ints into text by
 * concatenation. It posts to HttpManager.xiaoshiApiV2 plus one of the path constants below. The
 * only shared state read here is the current user's uid from UserInfo, which the two shorter
 * getMsgInfo overloads use.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.model.UserInfo;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class Xmessage {

    private static final String getChatList = "/message/getChatList";
    private static final String getMsgInfo = "/message/getMsgInfo";
    private static final String getMsgRequirementInfo = "/message/getMsgRequirementInfo";
    private static final String getUnReaderCount = "/message/getUnReaderCount";
    private static final String getNoticeDetailsByUid = "/message/getNoticeDetailsByUid";
    private static final String updateNotice = "/message/updateNotice";
    private static final String getSingleChatList = "/message/getSingleChatList";
    private static final String deleteMsg = "/message/deleteMsg";
    private static final String changeReaded = "/message/changeReaded";


    /**
     * Page sizes are fixed at 15. page becomes text by concatenation, so page 3 is sent as
     * currentPage "3".
     */
    public static void getChatList(String _uid, int page, String _lastTime, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("currentPage", page + "")
                .add("pageSize", "15")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getChatList, body, callback);
    }

    /**
     * Fetches one conversation between two users for a demand, and _reqid travels under the field
     * name demandId.
     */
    public static void getSingleChatList(String _from, String _to ,String _reqid, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("from", _from)
                .add("to", _to)
                .add("demandId", _reqid)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getSingleChatList, body, callback);
    }

    /**
     * All four identifiers go as strings unchanged, and _msgidClient is sent alongside id rather
     * than instead of it.
     */
    public static void deleteMsg(String _uid, String _id, String _msgidClient, String _type, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("id", _id)
                .add("type", _type)
                .add("msgidClient", _msgidClient)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + deleteMsg, body, callback);
    }

    /**
     * Uses the same from, to and demandId fields as getSingleChatList, plus the uid of the reader.
     */
    public static void changeReaded(String _uid, String _from, String _to, String _reqid, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("from", _from)
                .add("to", _to)
                .add("demandId", _reqid)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + changeReaded, body, callback);
    }

    /**
     * Looks up messages by chat list id. uid comes from UserInfo.getUserinfo(), and from, to and
     * demandId are sent as empty strings, so UserInfo must already hold a user when this runs.
     */
    public static void getMsgInfo(String _chatListId, String _lastTime,int page, Callback callback) {
        getMsgInfo(UserInfo.getUserinfo().uid, _chatListId,"","","", _lastTime, page, callback);
    }
    /**
     * Looks up messages by the from/to/demand triple instead. chatListId is sent empty, and uid
     * again comes from UserInfo.
     */
    public static void getMsgInfo(String _from,String _to ,String _reqid, String _lastTime, int page, Callback callback) {
        getMsgInfo(UserInfo.getUserinfo().uid, "",_from, _to, _reqid,_lastTime, page, callback);
    }
    /**
     * Both overloads above delegate here. Every field is always present in the body, empty strings
     * mark the lookup key not in use, and pageSize is fixed at 15.
     */
    public static void getMsgInfo(String _uid, String _chatListId,String _from,String _to ,String _reqid, String _lastTime, int page, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("chatListId", _chatListId)
                .add("from", _from)
                .add("to", _to)
                .add("demandId", _reqid)
                .add("pageSize", "15")
                .add("currentPage", page + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getMsgInfo, body, callback);
    }

    public static void getMsgRequirementInfo(String pid, String uid,String _requirementid, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("pid", pid)
                .add("uid", uid)
                .add("demandId", _requirementid)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getMsgRequirementInfo, body, callback);
    }

    /**
     * Both numeric filters become decimal text, so _type 1 and _noticetyp 2 are sent as "1" and
     * "2".
     */
    public static void getUnReaderCount(String _uid,int _type,int _noticetyp, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("type", _type+"")
                .add("noticeType", _noticetyp+"")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getUnReaderCount, body, callback);
    }

    /**
     * Uses pageSize 10, unlike the 15 used by the chat and message lists. _type is already a
     * String, so the + "" only changes a null into the text "null".
     */
    public static void getNoticeDetailsByUid(String _uid, String _type, int page, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("type", _type + "")
                .add("currentPage", page + "")
                .add("pageSize", "10")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getNoticeDetailsByUid, body, callback);
    }

    public static void updateNotice(String _uid, int _type,Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", _uid)
                .add("type", _type + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + updateNotice, body, callback);
    }

}
