// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.RestRequest, written for this
// project from its callers. A request holds its URL, parameters, headers and an optional body of
// its own; RequestQueue sends it through okhttp. toString() gives the added parameters as JSON
// text, which the callers send as the body.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public abstract class RestRequest<T> {

    final String url;
    final RequestMethod method;
    final MultiValueMap<String, Object> params = new MultiValueMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    String body;
    String contentType;
    SSLSocketFactory sslSocketFactory;
    CacheMode cacheMode = CacheMode.ONLY_REQUEST_NETWORK;

    public RestRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Called on the worker thread just before the request is sent.
     */
    public void onPreExecute() {
    }

    /**
     * Called on the worker thread with the server's answer; the result goes to the listener.
     */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    /**
     * Replaces any earlier value for the key, where NoHttp's addHeader keeps both and setHeader
     * replaces.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void add(String key, String value) {
        params.add(key, value);
    }

    public void add(String key, int value) {
        params.add(key, Integer.toString(value));
    }

    public void add(String key, long value) {
        params.add(key, Long.toString(value));
    }

    public void add(String key, double value) {
        params.add(key, Double.toString(value));
    }

    /**
     * Sends body as the request body; the added parameters then go in the URL's query.
     */
    public void setDefineRequestBody(String body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public void setDefineRequestBodyForJson(String json) {
        setDefineRequestBody(json, "application/json");
    }

    /**
     * Used for https URLs only; null keeps the platform's default.
     */
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    public void setCacheMode(CacheMode mode) {
        // Stored but never read: every request goes to the network whatever mode is set, unlike
        // NoHttp, which honours its cache modes.
        this.cacheMode = mode;
    }

    /**
     * The added parameters as a JSON object: one value as a string, several as an array.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
                List<Object> values = entry.getValue();
                if (values.size() == 1) {
                    json.put(entry.getKey(), values.get(0) == null ? JSONObject.NULL : values.get(0));
                } else {
                    JSONArray array = new JSONArray();
                    for (Object value : values) {
                        array.put(value == null ? JSONObject.NULL : value);
                    }
                    json.put(entry.getKey(), array);
                }
            }
        } catch (Exception e) {
            // org.json only refuses non-finite numbers, and the values here are strings
        }
        return json.toString();
    }
}
