package com.garridex.xiaoshi.net;

import android.text.TextUtils;

import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Response;

/**
 * 解析服务器应答 {"code":200,"msg":..,"errorCode":1,"message":..,"data":..}：
 * 成功时返回 data，失败时提示服务器给的信息并返回 null。不抛异常；应答体只读一次。
 */
public class HttpUtils {

    /** 失败的标记，区别于成功但 data 为 null */
    private static final Object FAILED = new Object();

    /**
     * @return data 的文本（成功但没有 data 时为 ""），失败为 null
     */
    public static String getString(Response response) {
        Object data = data(response);
        if (data == FAILED) {
            return null;
        }
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }

    /**
     * @return data 对象，失败或 data 不是对象时为 null
     */
    public static JSONObject getObj(Response response) {
        Object data = data(response);
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    /**
     * @return data 数组，失败或 data 不是数组时为 null
     */
    public static JSONArray getArray(Response response) {
        Object data = data(response);
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    /**
     * NoHttp 应答文本转 fastjson 对象：解析不了时记下并返回 null，调用方据此忽略这次应答
     */
    public static com.alibaba.fastjson.JSONObject parseObject(String result) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(result);
        } catch (com.alibaba.fastjson.JSONException e) {
            L.e(e);
            return null;
        }
    }

    private static Object data(Response response) {
        if (response == null) {
            return FAILED;
        }
        String text;
        try {
            text = response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            L.e(e);
            XiaoshiApplication.Otoast("网络请求失败，请稍后重试");
            return FAILED;
        } finally {
            response.close();
        }
        JSONObject obj;
        try {
            obj = new JSONObject(text);
        } catch (Exception e) {
            L.e("bad answer from " + response.request().url() + " (" + response.code() + "): " + text);
            XiaoshiApplication.Otoast(response.isSuccessful() ? "服务器返回数据格式错误，请稍后重试" : "服务器发生错误，请稍后重试");
            return FAILED;
        }
        if (obj.optInt("code") == 200 || obj.optInt("errorCode") == 1) {
            return obj.opt("data");
        }
        String msg = obj.optString("msg", "");
        if (TextUtils.isEmpty(msg)) {
            msg = obj.optString("message", "");
        }
        L.e("refused by " + response.request().url() + ": " + text);
        XiaoshiApplication.Otoast(TextUtils.isEmpty(msg) ? "请求失败，请稍后重试" : msg);
        return FAILED;
    }
}
