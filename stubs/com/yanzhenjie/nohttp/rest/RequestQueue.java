// Stand-in (replacement) for NoHttp's request queue (com.yanzhenjie.nohttp.rest.RequestQueue),
// written for this project; httpmodule.http.CallServer sends every request through it. A request
// is prepared (onPreExecute), sent with okhttp on one of three worker threads, parsed there
// (parseResponse), and the result goes to the listener on the Android main thread (onFailed when
// the request gets no answer or the answer does not parse).
// Server URLs: when the system property xiaoshi.server is set (e.g. http://127.0.0.1:34567), any
// absolute http(s) URL is sent to that base instead, keeping its path and query.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestQueue {

    private static final String SERVER_PROPERTY = "xiaoshi.server";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NoHttp-" + THREADS.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public <T> void add(final int what, final RestRequest<T> request, final SimpleResponseListener<T> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    try {
                        request.onPreExecute();
                    } catch (Exception e) {
                        Logger.e("onPreExecute: " + e);
                    }
                    Request okRequest = build(request);
                    OkHttpClient client = clientFor(request, okRequest.url());
                    okhttp3.Response response = client.newCall(okRequest).execute();
                    byte[] bytes;
                    try {
                        bytes = response.body() == null ? new byte[0] : response.body().bytes();
                    } finally {
                        response.close();
                    }
                    Headers headers = new Headers(response.code(), response.header("Content-Type"));
                    result = request.parseResponse(headers, bytes);
                } catch (Exception e) {
                    Logger.e("request failed: " + request.url + ": " + e);
                    // A failure reaches onFailed with a Response holding only null; NoHttp's
                    // failed Response also carries the exception, which is only logged here.
                    deliver(what, null, false, listener);
                    return;
                }
                deliver(what, result, true, listener);
            }
        });
    }

    private static <T> void deliver(final int what, final T result, final boolean succeeded,
                                    final SimpleResponseListener<T> listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (succeeded) {
                        listener.onSucceed(what, new Response<>(result));
                    } else {
                        listener.onFailed(what, new Response<T>(null));
                    }
                }
            });
        }
    }

    private static Request build(RestRequest<?> request) {
        HttpUrl url = HttpUrl.parse(serverUrl(request.url));
        if (url == null) {
            throw new IllegalArgumentException("bad URL: " + request.url);
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        RequestBody body;
        if (request.body != null) {
            // the body is the caller's own; the parameters travel in the query
            HttpUrl.Builder withQuery = url.newBuilder();
            for (Map.Entry<String, List<Object>> entry : request.params.entrySet()) {
                for (Object value : entry.getValue()) {
                    withQuery.addQueryParameter(entry.getKey(), value == null ? "" : value.toString());
                }
            }
            url = withQuery.build();
            String type = request.contentType == null ? "application/json" : request.contentType;
            if (!type.toLowerCase(java.util.Locale.ROOT).contains("charset")) {
                type += "; charset=utf-8";
            }
            body = RequestBody.create(MediaType.parse(type), request.body);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<Object>> entry : request.params.entrySet()) {
                for (Object value : entry.getValue()) {
                    form.add(entry.getKey(), value == null ? "" : value.toString());
                }
            }
            body = form.build();
        }
        return builder.url(url).method(request.method.name(), body).build();
    }

    /**
     * The URL as sent: an absolute http(s) URL moves to the base that xiaoshi.server names.
     */
    private static String serverUrl(String url) {
        // NoHttp sends the URL as given, but here a set xiaoshi.server takes over. The base's
        // scheme, host and port replace the target's, and the base path, minus a trailing slash,
        // prefixes the target path. So base path /api/ and target /a/b?c=1 give /api/a/b?c=1. A
        // relative or unparseable URL, or an unset or empty property, passes through unchanged.
        String base = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        HttpUrl server = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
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

    private static OkHttpClient clientFor(RestRequest<?> request, HttpUrl url) {
        if (url.isHttps() && request.sslSocketFactory != null) {
            try {
                return CLIENT.newBuilder().sslSocketFactory(request.sslSocketFactory).build();
            } catch (Exception e) {
                // okhttp could not read the factory's trust manager: keep the default
                Logger.e("SSL socket factory not used: " + e);
            }
        }
        return CLIENT;
    }
}
