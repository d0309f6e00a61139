/*
 * Keeps one shared RequestQueue for the app. getInstance creates the single instance on first call
 * and is synchronized so concurrent first calls still make only one, and request hands each
 * request with its listener to that queue.
 */
package com.yanzhenjie.httpmodule.http;

import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

/**
 * 请求队列：所有 NoHttp 请求从这里发出，结果在主线程回调
 */
public class CallServer {

    private static CallServer instance;

    private final RequestQueue queue = new RequestQueue();

    private CallServer() {
    }

    public static synchronized CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    /**
     * @param what     回调时原样带回
     * @param request  请求
     * @param listener 服务器应答后在主线程回调
     */
    public void request(int what, StringRequest request, SimpleResponseListener<Result<String>> listener) {
        queue.add(what, request, listener);
    }
}
