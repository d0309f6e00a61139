// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: headlines and company notes and H5 pages ([O]).
// - Headlines (/information/*): categories and headlines come from the data file
//   /stubserver/information.json; a headline's time is the server's start less its "daysAgo".
// - Company notes (/enterpriseNote/*): each user's notes, kept in memory, newest first.
// - H5 pages (/app/html/...): the files below /stubserver/html, each {{name}} in them filled with
//   the request's parameter of that name (HTML-escaped); /app/img/share_logo.png is the share
//   thumbnail (net.Constants.imageUrl).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InfoRoutes {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long STARTED = System.currentTimeMillis();
    private static final Pattern FIELD = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private static Map<String, Object> information;
    private static final List<Map<String, Object>> NOTES = new ArrayList<>();
    private static int nextNoteId = 1;

    private InfoRoutes() {
    }

    static void install() {
        StubServer.route("/information/category/select", InfoRoutes::categories);
        StubServer.route("/information/hpInformationList", InfoRoutes::hpInformationList);
        StubServer.route("/information/forIndex", InfoRoutes::forIndex);
        StubServer.route("/enterpriseNote/select", InfoRoutes::noteSelect);
        StubServer.route("/enterpriseNote/insert", InfoRoutes::noteInsert);
        StubServer.route("/enterpriseNote/delete", InfoRoutes::noteDelete);
        StubServer.route("/app/html/", InfoRoutes::page);
        StubServer.route("/app/img/share_logo.png", InfoRoutes::shareLogo);
    }

    /** The headline categories: [{id, category}]. */
    private static Object categories(Req req) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object c : list("categories")) {
            Map<String, Object> category = Req.asMap(c);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", number(category.get("id")));
            item.put("category", category.get("category"));
            out.add(item);
        }
        return out;
    }

    /** currentPage, pageSize, categoryId (0 or below: all): {dataList: [{id, category, content, createTime}]}. */
    private static Object hpInformationList(Req req) throws IOException {
        int categoryId = req.integer("categoryId", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> headline : headlines()) {
            if (categoryId <= 0 || number(headline.get("categoryId")) == categoryId) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", headline.get("id"));
                item.put("category", categoryName(number(headline.get("categoryId"))));
                item.put("content", headline.get("title") + "：" + headline.get("content"));
                item.put("createTime", headline.get("createTime").toString());
                found.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", page(found, req));
        return data;
    }

    /** pageSize, currentPage: the newest headlines for the marquee, {eachPage, dataList: [Rows]}. */
    private static Object forIndex(Req req) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> headline : headlines()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", headline.get("id"));
            item.put("title", headline.get("title"));
            item.put("content", headline.get("content"));
            item.put("createDate", headline.get("createTime"));
            item.put("statusName", categoryName(number(headline.get("categoryId"))));
            found.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("eachPage", 2); // headlines per page of the marquee
        data.put("dataList", page(found, req));
        return data;
    }

    /** uid, currentPage, pageSize: the user's notes, newest first. */
    private static Object noteSelect(Req req) throws Refused {
        String uid = (String) noteUser(req).get("uid");
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = NOTES.size() - 1; i >= 0; i--) {
            Map<String, Object> note = NOTES.get(i);
            if (uid.equals(note.get("uid"))) {
                found.add(new LinkedHashMap<>(note));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", page(found, req));
        return data;
    }

    /** uid, content: publishes a note. */
    private static Object noteInsert(Req req) throws Refused {
        String uid = (String) noteUser(req).get("uid");
        String content = req.str("content");
        content = content == null ? "" : content.trim();
        if (content.isEmpty()) {
            throw new Refused("请输入笔记内容");
        }
        if (content.length() > 500) {
            throw new Refused("笔记内容不能超过500字");
        }
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("id", nextNoteId++);
        note.put("uid", uid);
        note.put("content", content);
        note.put("createTime", Long.toString(System.currentTimeMillis()));
        NOTES.add(note);
        return new LinkedHashMap<>(note);
    }

    /** uid, id: deletes one of the user's notes. */
    private static Object noteDelete(Req req) throws Refused {
        String uid = (String) noteUser(req).get("uid");
        int id = req.integer("id", -1);
        for (int i = 0; i < NOTES.size(); i++) {
            Map<String, Object> note = NOTES.get(i);
            if (uid.equals(note.get("uid")) && number(note.get("id")) == id) {
                NOTES.remove(i);
                return new LinkedHashMap<String, Object>();
            }
        }
        throw new Refused("笔记不存在或已删除");
    }

    private static Map<String, Object> noteUser(Req req) throws Refused {
        String uid = req.str("uid");
        if (uid == null || uid.trim().isEmpty()) {
            throw new Refused("请先登录");
        }
        return AccountRoutes.user(req);
    }

    /** An H5 page: the file below /stubserver/html with the request's parameters filled in. */
    private static Object page(Req req) throws IOException {
        String name = req.path.substring("/app/html".length());
        byte[] bytes = name.contains("..") ? null : read("/stubserver/html" + name);
        if (bytes == null) {
            String missing = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>页面不存在</title></head>"
                    + "<body><p>页面不存在</p></body></html>";
            return new Raw(404, "text/html; charset=utf-8", missing.getBytes(StandardCharsets.UTF_8));
        }
        Matcher m = FIELD.matcher(new String(bytes, StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = req.str(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(escape(value == null ? "" : value)));
        }
        m.appendTail(out);
        return new Raw("text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square in the app's colour. */
    private static Object shareLogo(Req req) {
        int[] rgb = new int[96 * 96];
        Arrays.fill(rgb, 0xFF9D03);
        return new Raw("image/png", Png.encode(96, 96, rgb));
    }

    /** The headlines of the data file, newest first, each with its id and createTime (ms). */
    private static List<Map<String, Object>> headlines() throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> all = list("headlines");
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> headline = new LinkedHashMap<>(Req.asMap(all.get(i)));
            headline.put("id", i + 1);
            headline.put("createTime", STARTED - number(headline.get("daysAgo")) * DAY - i * 60000L);
            out.add(headline);
        }
        out.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
        return out;
    }

    private static String categoryName(int id) throws IOException {
        for (Object c : list("categories")) {
            if (number(Req.asMap(c).get("id")) == id) {
                return (String) Req.asMap(c).get("category");
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(String key) throws IOException {
        if (information == null) {
            byte[] bytes = read("/stubserver/information.json");
            if (bytes == null) {
                throw new IOException("data file /stubserver/information.json is not on the class path");
            }
            information = Req.asMap(Json.parse(new String(bytes, StandardCharsets.UTF_8)));
        }
        Object list = information.get(key);
        return list instanceof List ? (List<Object>) list : new ArrayList<>();
    }

    /** One page (currentPage from 1, pageSize) of a list. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Req req) {
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = (Math.max(1, req.integer("currentPage", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
