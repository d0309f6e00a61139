/*
 * Sends shared utility requests: category and keyword lists, SMS and image verification codes,
 * status lists, file uploads and update checks. Most methods pair a path constant with a base
 * address from HttpManager and forward the caller's Callback. The two upload methods call
 * HttpManager.upload against HttpManager.uploadUrl instead. The JSON requests here go to
 * xiaoshiApi without appending apiversion.
 */
package com.garridex.xiaoshi.net;

import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.File;

import okhttp3.Callback;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */

public class XTools {

    private final static String getCategory = "/comm/getCategory";
    private final static String getKeywords = "/getKeywords";
    private final static String getVerificationCode = "/comm/getVerificationCode";
    private final static String getImgVerificationCode = "/getImgVerificationCode";
    private final static String checkImgVerificationCode = "/checkImgVerificationCode";
    private final static String getStatusList = "/getStatusList";
    private final static String update = "/comm/update";


    /**
     * 获取需求领域
     */
    public static void getCategory(Callback callback) {
        // An empty form still makes this a POST with a body, which HttpManager.post requires.
        FormBody body = new FormBody.Builder().build();
        String url = HttpManager.host + getCategory;
        HttpManager.post(url, body, callback);

    }

    /**
     * 获取关键字提示词
     */
    public static void getKeywords(Callback callback) {
        FormBody body = new FormBody.Builder().build();
        // Sends an empty form to xiaoshiApi with no apiversion suffix, unlike the host-based
        // getCategory.
        String url = HttpManager.xiaoshiApi + getKeywords;
        HttpManager.post(url, body, callback);
    }

    /**
     * 获取短信验证码
     *
     * @param _phone   手机号
     */
    public static void getVerificationCode(String _phone, Callback callback) {

        // The phone number goes in "account", matching the field the XAccount login calls use with
        // the code.
        FormBody body = new FormBody.Builder().add("account", _phone).build();
        String url = HttpManager.host + getVerificationCode;
        HttpManager.post(url, body, callback);
    }


    /**
     * 图形验证码
     */
    public static void setGetImgVerificationCode(Callback callback) {

        // The only GET in this class; the image code comes back in the response, with no
        // parameters sent.
        HttpManager.get(HttpManager.xiaoshiApi + getImgVerificationCode, callback);
    }


    /**
     * 图形验证码验证
     *
     * @param _verificationCode 验证码
     */
    public static void checkImgVerificationCode(String _verificationCode, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            // The code is sent as typed; comparing it is left to the server, whose answer reaches
            // the callback.
            obj.put("verificationCode", _verificationCode);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + checkImgVerificationCode;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 图片上传
     *
     * @param noWatermark 为true时上传不加水印
     */
    public static void uploadimg(boolean noWatermark, File file, Callback callback) {

        // Without a watermark the URL becomes uploadUrl + "?noWatermark=1"; "1" is passed for images,
        // and uploadvideo passes "3" for media.
        HttpManager.upload(file, noWatermark ? HttpManager.uploadUrl + "?noWatermark=1" : HttpManager.uploadUrl, "1", HttpManager.MEDIA_TYPE_PNG, callback);

    }


    /**
     * 视频上传
     */
    public static void uploadvideo(File file, Callback callback) {

        // Adds "?type=media" to the URL and passes "3" with MEDIA_TYPE_MP4. The URL suffix, type
        // flag and media type travel together, so change them as a set.
        HttpManager.upload(file, HttpManager.uploadUrl + "?type=media", "3", HttpManager.MEDIA_TYPE_MP4, callback);

    }


    /**
     * 获取状态列表
     *
     * @param _type 类型
     */
    public static void getStatusList(int _type, Callback callback) {

        JSONObject obj = new JSONObject();
        try {
            // type is put as an int, so the JSON carries a number such as "type":2 and not a
            // string.
            obj.put("type", _type);
        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }
        String url = HttpManager.xiaoshiApi + getStatusList;
        HttpManager.post(url, obj.toString(), callback);
    }


    /**
     * 检查更新
     */
    public static void checkUpdate(Callback callback) {

        // Sends the installed version name so the response can be about newer releases; the
        // decision is not made here.
        FormBody body = new FormBody.Builder().add("version", Utils.getAppVersionName()).build();
        String url = HttpManager.host + update;
        HttpManager.post(url, body, callback);
    }
}
