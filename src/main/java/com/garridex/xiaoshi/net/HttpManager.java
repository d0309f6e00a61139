package com.garridex.xiaoshi.net;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求（okhttp）。回调在 okhttp 的线程里执行。
 * <p>
 * 服务器地址来自系统属性 xiaoshi.server（如 http://127.0.0.1:34567）；设了它，发往任何绝对地址的请求
 * 都改发到这个地址，只保留路径和参数。没设时用占位地址。
 */
public class HttpManager {

    private static final String SERVER_PROPERTY = "xiaoshi.server";
    private static final String DEFAULT_SERVER = "https://api.example";

    /** 表单接口 */
    public static String host = server();
    /** JSON 接口，路径后接 apiversion */
    public static String xiaoshiApi = server();
    /** 表单接口（v2） */
    public static String xiaoshiApiV2 = server();
    /** 接口版本，接在 xiaoshiApi 的路径之后；服务器只按路径分派，所以为空 */
    public static String apiversion = "";
    /** 文件上传，调用处可能再接 "?noWatermark=1" 或 "?type=media" */
    public static String uploadUrl = server() + "/upload";

    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    /** 当前的服务器地址，末尾不带 "/" */
    private static String server() {
        String base = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SERVER;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** 设了 xiaoshi.server 时，把绝对地址改到它上面（保留路径和参数） */
    public static String route(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        HttpUrl server = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        if (target == null || server == null) {
            return url;
        }
        String prefix = server.encodedPath();
        if (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return server.newBuilder()
                .encodedPath(prefix + target.encodedPath())
                .encodedQuery(target.encodedQuery())
                .build()
                .toString();
    }

    private static void send(Request.Builder builder, String url, Callback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(route(url));
        if (httpUrl == null) {
            // 地址不对：和网络失败一样交给 onFailure
            Call call = client.newCall(new Request.Builder().url(DEFAULT_SERVER).build());
            call.cancel();
            callback.onFailure(call, new IOException("bad url: " + url));
            return;
        }
        client.newCall(builder.url(httpUrl).build()).enqueue(callback);
    }

    /**
     * POST 表单或其它请求体
     */
    public static void post(String url, RequestBody body, Callback callback) {
        send(new Request.Builder().post(body), url, callback);
    }

    /**
     * POST JSON 文本
     */
    public static void post(String url, String json, Callback callback) {
        send(new Request.Builder().post(RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json)), url, callback);
    }

    public static void get(String url, Callback callback) {
        send(new Request.Builder().get(), url, callback);
    }

    /**
     * 上传一个文件
     *
     * @param type      "1" 图片，"3" 音视频
     * @param mediaType 文件的类型
     */
    public static void upload(File file, String url, String type, MediaType mediaType, Callback callback) {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        post(url, body, callback);
    }

    /**
     * 上传多张图片，每一部分以它在列表里的序号命名（"0.jpg"、"1.png"…），服务器按这个名字返回 fname
     */
    public static void uploadImgs(List<String> paths, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", "1");
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            String ext = extension(path);
            builder.addFormDataPart("file", i + "." + ext, RequestBody.create(imageType(ext), file));
        }
        post(uploadUrl, builder.build(), callback);
    }

    /**
     * 同上，数组里为 null 的位置跳过，其余仍按原序号命名
     */
    public static void uploadImgs(String[] paths, Callback callback) {
        uploadImgs(Arrays.asList(paths), callback);
    }

    private static String extension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "jpg";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static MediaType imageType(String ext) {
        if (ext.equals("png")) {
            return MEDIA_TYPE_PNG;
        }
        if (ext.equals("gif") || ext.equals("webp") || ext.equals("bmp")) {
            return MediaType.parse("image/" + ext);
        }
        return MediaType.parse("image/jpeg");
    }

    /**
     * 服务器保存的相对路径转成完整地址；已是完整地址（或本地 uri）的原样返回，null 返回 ""
     */
    public static String geturl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        return server() + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * 缩略图地址；服务器直接返回原图
     */
    public static String getthumurl(String path) {
        return geturl(path);
    }
}
