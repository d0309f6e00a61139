/*
 * Sends account requests through HttpManager: login by SMS code, password or third party, password
 * reset and change, logout, profile reads and writes, wallet lookup and phone checks. Each static
 * method builds a body, joins a base address to one of the path constants, and posts it, handing
 * the response to the caller's OkHttp Callback; no state is kept between calls. Two request styles
 * coexist. Form-field requests go to HttpManager.host. JSON-string requests go to
 * HttpManager.xiaoshiApi, with HttpManager.apiversion appended to the URL.
 */
package com.garridex.xiaoshi.net;

import android.text.TextUtils;

import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户
 */

public class XAccount {

    /**
     * Paths are relative; each method prefixes host or xiaoshiApi, and the JSON-style methods also
     * append apiversion.
     */
    private final static String verificationLogin = "/userInfo/verificationLogin";
    private final static String verificatyCode = "/comm/verificatyCode";
    private final static String getMyInfo = "/getMyInfo";
    private final static String getMyWallet = "/wallet/getMyWallet";
    private final static String pwdLogin = "/userInfo/pwdLogin";
    private final static String modifyPwd = "/userInfo/modifyPwd";
    private final static String forgotPwd = "/userInfo/forgotPwd";
    private final static String logout = "/userInfo/logout";
    private final static String getUserInfo = "/userInfo/getUserInfo";
    private final static String saveUserInfo = "/userInfo/saveUserInfo";
    private final static String thirdLogin = "/thirdLogin";
    private final static String verifyPhone = "/verifyPhone";
    private final static String modifyPhone = "/userInfo/modifyPhone";


    /**
     * 通过手机验证码登录
     *
     * @param _phone            手机号
     * @param _verificationCode 验证码
     */
    public static void verificationLogin(String _phone, String _verificationCode, Callback callback) {

        // The phone number goes in the "account" field, the same name pwdLogin and forgotPwd use.
        FormBody body = new FormBody.Builder().add("account", _phone).add("verificationCode", _verificationCode).build();
        String url = HttpManager.host + verificationLogin;
        HttpManager.post(url, body, callback);
    }

    /**
     * 验证码验证
     *
     * @param _phone            手机号
     * @param _verificationCode 验证码
     */
    public static void verificatyCode(String _phone, String _verificationCode, Callback callback) {

        FormBody body = new FormBody.Builder().add("account", _phone).add("verificationCode", _verificationCode).build();
        String url = HttpManager.host + verificatyCode;
        HttpManager.post(url, body, callback);
    }

    /**
     * 获取我的个人信息
     */
    public static void getMyInfo(String uid, Callback callback) {

        // Built before the uid check, but discarded if the method returns early.
        JSONObject obj = new JSONObject();
        try {
            // An empty or null uid returns before posting, so the callback is never invoked and
            // the caller gets no response at all.
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            obj.put("uid", uid);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        // For example, the URL becomes xiaoshiApi + "/getMyInfo" + apiversion.
        String url = HttpManager.xiaoshiApi + getMyInfo + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 获取我的钱包信息
     */
    public static void getMyWallet(String uid, Callback callback) {
        FormBody body = new FormBody.Builder().add("uid", uid).build();
        String url = HttpManager.host + getMyWallet;
        HttpManager.post(url, body, callback);
    }


    /**
     * 登录
     *
     * @param _phone    手机号
     * @param _pwd      密码
     */
    public static void pwdLogin(String _phone, String _pwd, Callback callback) {

        // The password is sent in the form exactly as given; nothing here hashes or trims it.
        FormBody body = new FormBody.Builder().add("account", _phone).add("pwd", _pwd).build();
        String url = HttpManager.host + pwdLogin;
        HttpManager.post(url, body, callback);

    }

    /**
     * 第三方登录
     *
     * @param _phone        账号
     * @param _headPortrait 头像
     * @param way           登录方式
     */
    public static void thirdLogin(String _phone, String _userName, String _headPortrait, String way, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            // account is written only for a non-null _phone. The other three keys are always put,
            // but org.json drops a key whose value is null, so null arguments are left out of the
            // body as well.
            if (_phone != null) {
                obj.put("account", _phone);
            }
            obj.put("userName", _userName);
            obj.put("headPortrait", _headPortrait);
            obj.put("way", way);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + thirdLogin + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }

    /**
     * 忘记密码
     *
     * @param _phone            手机号
     * @param _verificationCode 验证码
     * @param _psw              密码
     */
    public static void forgotPwd(String _phone, String _verificationCode, String _psw, Callback callback) {

        // The new password goes in "pwd", the same field name pwdLogin uses for the login
        // password.
        FormBody body = new FormBody.Builder().add("account", _phone).add("verificationCode", _verificationCode).add("pwd", _psw).build();
        String url = HttpManager.host + forgotPwd;
        HttpManager.post(url, body, callback);

    }


    /**
     * 修改密码
     *
     * @param uid               id
     * @param _oldPwd           旧密码
     * @param _psw              新密码
     */
    public static void modifyPwd(String uid, String _oldPwd, String _psw, Callback callback) {

        // The new password is sent as "pwd" and the old one as "oldPwd", so swapping the arguments
        // swaps the fields.
        FormBody body = new FormBody.Builder().add("uid", uid).add("pwd", _psw).add("oldPwd", _oldPwd).build();
        String url = HttpManager.host + modifyPwd;
        HttpManager.post(url, body, callback);

    }

    /**
     * 退出登录
     */
    public static void logout(String uid, Callback callback) {

        FormBody body = new FormBody.Builder().add("uid", uid).build();
        String url = HttpManager.host + logout;
        HttpManager.post(url, body, callback);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(String uid, Callback callback) {
        // Like getMyInfo, an empty uid sends nothing and leaves the callback uncalled.
        if (!TextUtils.isEmpty(uid)) {
            FormBody body = new FormBody.Builder().add("uid", uid).build();
            String url = HttpManager.host + getUserInfo;
            HttpManager.post(url, body, callback);
        }

    }


    /**
     * 验证手机号码是否已注册
     *
     * @param _phone   手机号
     */
    public static void verifyPhone(String uid, String _phone, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            // uid is optional here, so the check can run without a logged-in user id in the body.
            if (uid != null) {
                obj.put("uid", uid);
            }
            obj.put("phone", _phone);

        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + verifyPhone + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 修改手机号码
     */
    public static void modifyPhone(String uid, String _newphone, String _verificationCode, Callback callback) {

        FormBody body = new FormBody.Builder().add("uid", uid).add("phone", _newphone).add("verificationCode", _verificationCode).build();
        String url = HttpManager.host + saveUserInfo;
        HttpManager.post(url, body, callback);
    }


    /**
     * 信息保存
     */
    public static void saveUserInfo(String uid, String _phone, String _userName, String _headportrait,
                                    String _sex, String _birthday, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            // Each optional field is added only when non-empty, so one method serves partial
            // updates. For example, saveUserInfo(uid, "", "abc", "", "", "", cb) posts {"uid":...,
            // "userName":"abc"} and leaves the other fields untouched.
            if (uid != null) {
                obj.put("uid", uid);
            }
            if (!TextUtils.isEmpty(_phone)) {
                obj.put("phone", _phone);
            }
            if (!TextUtils.isEmpty(_userName)) {
                obj.put("userName", _userName);
            }
            if (!TextUtils.isEmpty(_headportrait)) {
                obj.put("headPortrait", _headportrait);
            }
            if (!TextUtils.isEmpty(_sex)) {
                obj.put("sex", _sex);
            }
            if (!TextUtils.isEmpty(_birthday)) {
                obj.put("birthday", _birthday);
            }

        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        // This overload posts JSON to xiaoshiApi with apiversion. The key/value overload below
        // posts a form to host under the same path name.
        String url = HttpManager.xiaoshiApi + saveUserInfo + HttpManager.apiversion;
        HttpManager.post(url, obj.toString(), callback);
    }

    /**
     * 修改用户信息
     */
    public static void saveUserInfo(String key, String value, Callback callback) {

        // uid is read from UserInfo.getUserinfo() at call time, so stored user info must exist
        // first. The caller picks which single field to change, for example key "sex" with value
        // "1".
        FormBody body = new FormBody.Builder().add(key, value).add("uid", UserInfo.getUserinfo().uid).build();
        String url = HttpManager.host + saveUserInfo;
        HttpManager.post(url, body, callback);
    }

}
