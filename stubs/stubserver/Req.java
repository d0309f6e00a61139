// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: one request, with its parameters gathered from the query string, a form body, a
// JSON object body and the text fields of a multipart body (later ones win), and the files of a
// multipart body.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Req {

    /** One file of a multipart body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();

    Req(HttpExchange exchange, String path) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = path;
        addEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length == 0) {
            return;
        }
        if (lower.startsWith("multipart/")) {
            multipart(body, boundary(type));
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            addEncoded(new String(body, StandardCharsets.UTF_8));
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    Object json = Json.parse(text);
                    params.putAll(asMap(json));
                } catch (IllegalArgumentException e) {
                    StubServer.log("not JSON: " + text);
                }
            }
        }
    }

    /** The parameter as text (objects and arrays as JSON), or null when absent. */
    public String str(String name) {
        Object v = params.get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Map || v instanceof List) {
            return Json.write(v);
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !Double.isInfinite((Double) v)) {
            return Long.toString(((Double) v).longValue());
        }
        return v.toString();
    }

    /** The parameter as trimmed text; refuses the request when it is absent or empty. */
    public String need(String name) throws Refused {
        String v = str(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Refused("缺少参数：" + name);
        }
        return v.trim();
    }

    /** The parameter as an int, or def when absent or not a number. */
    public int integer(String name, int def) {
        String v = str(name);
        if (v == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The parameter as a parsed JSON value: an object or array sent as JSON, or sent as JSON text
     * inside a string (as the app does with request.add("media", array.toString())).
     */
    public Object json(String name) {
        Object v = params.get(name);
        if (v instanceof String) {
            String text = ((String) v).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return Json.parse(text);
                } catch (IllegalArgumentException e) {
                    return v;
                }
            }
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object json) {
        return json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<String, Object>();
    }

    private void addEncoded(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                return part.substring(9).replace("\"", "");
            }
        }
        return null;
    }

    private void multipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[end - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                part(headers, content);
            }
            pos = next;
        }
    }

    private void part(String headers, byte[] content) {
        String name = null;
        String filename = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (filename != null) {
            files.add(new Part(name, filename, type, content));
        } else if (name != null) {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String key) {
        for (String item : line.split(";")) {
            item = item.trim();
            if (item.startsWith(key + "=")) {
                String v = item.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v.replace("%22", "\"");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
