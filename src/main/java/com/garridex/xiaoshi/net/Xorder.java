/*
 * Sends order, refund and feedback requests in two styles. getOrderInfo and getReundInfo post a
 * JSON string to HttpManager.xiaoshiApi plus path plus HttpManager.apiversion. The other methods
 * post form bodies to HttpManager.xiaoshiApiV2 plus path. Results reach the caller only through
 * the supplied OkHttp Callback, and media arrays travel as their JSON text inside a single form
 * field.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xorder {

    private static final String getOrderInfo = "/getOrderInfo";
    private static final String getRefunds = "/refundOrder/myRefund";
    private static final String refundMy = "/refundOrder/refundMy";
    private static final String modifyRefund = "/refundOrder/modifyRefund";
    private static final String applyRefund = "/refundOrder/add";
    private static final String getReundInfo = "/getReundInfo";
    private static final String Addfeedback = "/userInfo/Addfeedback";

    /**
     * When uid is null it is left out of the JSON rather than sent. A JSONException goes to
     * ExceptionUtils, and because the post sits after the try block, the request is still sent
     * with whatever fields were added before the failure.
     */
    public static void getOrderInfo(String _ordercode, String uid, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("orderCode", _ordercode);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getOrderInfo + HttpManager.apiversion, obj.toString(), callback);
    }
    /**
     * Sends uid and paging with a fixed page size of 15. refundMy below sends the identical fields
     * to a different path.
     */
    public static void getRefunds(String uid,int refund_type,int page, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("pageSize", "15")
                .add("currentPage", page + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + getRefunds, body, callback);
    }

    public static void refundMy(String uid,int refund_type,int page, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("pageSize", "15")
                .add("currentPage", page + "")
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + refundMy, body, callback);
    }

    /**
     * _refundMedia is serialized with toString into JSON text inside one form field. A null
     * _refundCode is replaced by an empty string so that the field is always present.
     */
    public static void modifyRefund(String uid,String _orderCode,String _refundCode,String _operate,String refusedReason, JSONArray _refundMedia, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("refuseMedias", _refundMedia.toString())
                .add("orderCode", _orderCode)
                .add("uid", uid)
                .add("operate", _operate)
                .add("refusedReason", refusedReason)
                .add("refundCode", _refundCode == null ? "" : _refundCode)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + modifyRefund, body, callback);
    }

    /**
     * The amount is passed through as text exactly as given, and the media array is flattened to
     * its JSON text in the same way as in modifyRefund.
     */
    public static void applyRefund(String uid,String reqid, String _refundReason,String _refundPrice,String _name,String _tel , JSONArray _refundMedia, String _orderCode, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("refundReason", _refundReason)
                .add("refundAmount", _refundPrice)
                .add("name", _name)
                .add("phone", _tel)
                .add("medias", _refundMedia.toString())
                .add("orderCode", _orderCode)
                .add("uid", uid)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + applyRefund, body, callback);
    }

    /**
     * Follows the getOrderInfo pattern: uid is added only when non-null, while the refund and
     * order codes are always put.
     */
    public static void getReundInfo(String uid, String _refundCode, String _orderCode, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("refundCode", _refundCode);
            obj.put("orderCode", _orderCode);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        HttpManager.post(HttpManager.xiaoshiApi + getReundInfo + HttpManager.apiversion, obj.toString(), callback);
    }
    /**
     * _category is sent under the field name type, and medias is sent as text that the caller has
     * already serialized.
     */
    public static void Addfeedback(String uid, String _content,  String _category, String medias,Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("uid", uid)
                .add("content", _content)
                .add("type", _category)
                .add("medias", medias)
                .build();
        HttpManager.post(HttpManager.xiaoshiApiV2 + Addfeedback, body, callback);
    }
}
