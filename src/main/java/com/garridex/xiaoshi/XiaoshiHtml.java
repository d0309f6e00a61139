/*
 * Builds the query string that is appended to H5 page addresses from a map, URL-encoding each key
 * and value as UTF-8. The pairs follow the map's iteration order.
 */
package com.garridex.xiaoshi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Parameters for the H5 pages.
 */
public class XiaoshiHtml {

    /**
     * "?k1=v1&k2=v2", keys and values URL-encoded; an empty or null map gives "".
     */
    public static String getParamsString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first character appended is '?', so the buffer is empty only before the first
            // pair. For example, {"a":"x y","b":"1"} in that order gives "?a=x+y&b=1".
            sb.append(sb.length() == 0 ? '?' : '&');
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
