// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.Headers, written for this project from
// its callers: the status code and content type of a response, made by the request queue of the
// replacement (com.yanzhenjie.nohttp.rest.RequestQueue).
package com.yanzhenjie.nohttp;

/**
 * Keeps only status and Content-Type; NoHttp's Headers maps every response header.
 */
public class Headers {

    private final int responseCode;
    private final String contentType;

    public Headers(int responseCode, String contentType) {
        this.responseCode = responseCode;
        this.contentType = contentType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The Content-Type header of the response, or null.
     */
    public String getContentType() {
        return contentType;
    }
}
