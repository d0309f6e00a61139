// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.StringRequest, written for this
// project from its callers, which only use parseResponseString: the body decoded with the charset
// of the Content-Type header, UTF-8 when it names none.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Only holds the static parser; NoHttp's StringRequest is itself a request whose result is a
 * String.
 */
public class StringRequest {

    public static String parseResponseString(Headers headers, byte[] body) {
        if (body == null || body.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String type = headers == null ? null : headers.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception ignored) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(body, charset);
    }
}
