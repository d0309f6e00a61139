/*
 * Wallet requests: Alipay binding, recharge and withdrawal, real-name checks, account loss
 * reporting and its cancellation, payment password changes, and bill and payment listings. Form
 * calls go to host. The JSON calls go to xiaoshiApi with apiversion appended: recharge,
 * cashWithDrawal, modifyPayPwd and paymentDetails. alipayBinding sends the result returned by
 * Alipay under "aliResult". Every response goes to the caller's Callback.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 */

public class Xbalance {


    private final static String getAlipayBingdingStr = "/userInfo/getAlipayBingdingStr";
    /**
     * This path ends with a slash, so the URL is host + "/userInfo/alipayBinding/".
     */
    private final static String alipayBinding = "/userInfo/alipayBinding/";
    private final static String recharge = "/recharge";
    private final static String cashWithDrawal = "/cashWithDrawal";
    private final static String authorRealName = "/wallet/authorRealName";
    private final static String payAccountLoss = "/wallet/payAccountLoss";
    private final static String payAccountCancelLoss = "/wallet/payAccountCancelLoss";
    private final static String getTradUser = "/wallet/getTradUser";
    private final static String modifyPayPwd = "/modifyPayPwd";
    private final static String billStatement = "/bill/list";
    private final static String billDetailsById = "/bill/detail";
    private final static String paymentDetailsById = "/paymentDetailsById";
    private final static String paymentDetails = "/paymentDetails";


    /**
     * 获取支付宝绑定字符串
     *
     * @param _type    类型
     */
    public static void getAlipayBingdingStr(String _type, Callback callback) {
        FormBody body = new FormBody.Builder().add("type", _type).build();
        String url = HttpManager.host + getAlipayBingdingStr;
        HttpManager.post(url, body, callback);
    }

    /**
     * 支付宝绑定
     *
     * @param result   支付宝返回结果
     * @param type     true为绑定(1)，false为解绑(2)
     */
    public static void alipayBinding(String uid, String result, boolean type, Callback callback) {
        // type true sends "1" (bind) and false sends "2" (unbind).
        FormBody body = new FormBody.Builder().add("uid", uid).add("aliResult", result).add("type", type ? "1" : "2").build();
        String url = HttpManager.host + alipayBinding;
        HttpManager.post(url, body, callback);
    }

    /**
     * 充值
     *
     * @param _type    类型
     * @param price    金额
     */
    public static void recharge(String uid, String _type, String price, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            // The amount is put as a String, so the JSON carries "amount":"10.00" and not a
            // number; its format is whatever the caller passes.
            obj.put("amount", price);
            obj.put("type", _type);

        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + recharge + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);

    }

    /**
     * 提现
     *
     * @param _type    类型
     * @param price    提现金额
     */
    public static void cashWithDrawal(String uid, String _type, String price, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            // Same body shape as recharge; only the endpoint differs.
            obj.put("amount", price);
            obj.put("type", _type);

        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + cashWithDrawal + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);

    }

    /**
     * 支付实名认证
     */
    public static void authorRealName(String uid, String id, String _name, Callback callback) {

        // The id number goes in "idnumber" and the real name in "name".
        FormBody body = new FormBody.Builder().add("uid", uid).add("idnumber", id).add("name", _name).build();
        String url = HttpManager.host + authorRealName;
        HttpManager.post(url, body, callback);
    }

    /**
     * 账户挂失
     */
    public static void payAccountLoss(String uid, Callback callback) {

        FormBody body = new FormBody.Builder().add("uid", uid).build();
        String url = HttpManager.host + payAccountLoss;
        HttpManager.post(url, body, callback);
    }

    /**
     * 取消账户挂失
     */
    public static void payAccountCancelLoss(String uid, String _id, String _name, JSONArray _medias, JSONArray mytel,
                                            String mytelname, String conttel, Callback callback) {

        // Both JSONArray arguments are serialised with toString, so a null array throws
        // NullPointerException before any request is made. mytelname goes in "contactor" and mytel
        // in "transactionContact".
        FormBody body = new FormBody.Builder().add("uid", uid).add("idnumber", _id).add("name", _name).add("medias", _medias.toString())
                .add("contactor", mytelname).add("contactorTel", conttel).add("transactionContact", mytel.toString()).build();
        String url = HttpManager.host + payAccountCancelLoss;
        HttpManager.post(url, body, callback);
    }

    /**
     * 获取交易账户信息
     */
    public static void getTradUser(String uid, Callback callback) {

        FormBody body = new FormBody.Builder().add("uid", uid).build();
        String url = HttpManager.host + getTradUser;
        HttpManager.post(url, body, callback);
    }


    /**
     * 修改支付密码
     *
     * @param _newpsw           新密码
     * @param _verificationCode 验证码
     */
    public static void modifyPayPwd(String uid, String _newpsw, String _verificationCode, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            // oldPwd is always an empty string; the change is carried by newPwd together with
            // verificationCode.
            obj.put("oldPwd", "");
            obj.put("newPwd", _newpsw);
            obj.put("verificationCode", _verificationCode);

        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + modifyPayPwd + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }

    /**
     * 获取账单/流水列表
     *
     * @param enddate  结束日期
     * @param type     状态
     * @param page     页码
     */
    public static void billStatement(String uid, String enddate, int type, int page, String lastTime, Callback callback) {

        // The string concatenation turns a null enddate into the text "null". The ints become
        // strings, for example page 3 gives currentPage "3". Each page holds 10 items.
        FormBody body = new FormBody.Builder().add("uid", uid).add("endDate", enddate + "").add("currentPage", page + "")
                .add("pageSize", "10").add("type", type + "").build();
        String url = HttpManager.host + billStatement;
        HttpManager.post(url, body, callback);
    }

    /**
     * 账单详细
     */
    public static void billDetailsById(String uid, String _id, Callback callback) {

        // The bill is identified by its id together with the uid.
        FormBody body = new FormBody.Builder().add("uid", uid).add("id", _id).build();
        String url = HttpManager.host + billDetailsById;
        HttpManager.post(url, body, callback);
    }


    /**
     * 账单详细
     */
    public static void paymentDetailsById(String uid, String _id, Callback callback) {
        FormBody body = new FormBody.Builder().add("uid", uid).add("id", _id).build();
        String url = HttpManager.host + billDetailsById;
        HttpManager.post(url, body, callback);
    }


    /**
     * 获取支出/收支详细列表
     *
     * @param _type 类型
     * @param page 页码
     */
    public static void paymentDetails(String uid, String _type, int page, Callback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("type", _type);
            obj.put("currentPage", page);
            // Fifteen items per page, sent as the string "15".
            obj.put("pageSize", "15");
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        // The URL becomes xiaoshiApi + "/paymentDetails" + apiversion.
        String url = HttpManager.xiaoshiApi + paymentDetails+HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }
}
