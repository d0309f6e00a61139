// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: courses and listening ([N]). The courses and their chapters come from the data file
// /stubserver/courses.json; their pictures (solid PNGs in each course's colour) and each chapter's
// audio (a silent MP3 as long as the chapter's "seconds") are made here and served under
// /course/files/, with a small page per course for sharing (courseUrl). A chapter is open to a
// user when it is free (audition 1) or its course is bought; a locked chapter is listed without its
// audio url and refused by the chapter paths. A course is bought from the balance through
// /course/pay (WalletRoutes checks the pay password and writes the bill); /course/myCourseList
// lists the courses a user bought.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CourseRoutes {

    private static final String FILES = "/course/files/";
    // MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples (as Mp3Recorder)
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC4};
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    /** courseId -> course of the data file (its "chapters" inside) */
    private static final Map<Long, Map<String, Object>> COURSES = new LinkedHashMap<>();
    /** uid -> ids of the courses bought */
    private static final Map<String, Set<Long>> BOUGHT = new HashMap<>();
    /** chapterId -> uids that opened it */
    private static final Map<Long, Set<String>> STUDIED = new HashMap<>();
    private static int nextPayId = 1;

    private CourseRoutes() {
    }

    static void install() {
        load();
        StubServer.route("/course/hpCourseList", CourseRoutes::hpCourseList);
        StubServer.route("/course/myCourseList", CourseRoutes::myCourseList);
        StubServer.route("/course/details", CourseRoutes::details);
        StubServer.route("/course/auditionList", CourseRoutes::auditionList);
        StubServer.route("/course/purchaseList", CourseRoutes::purchaseList);
        StubServer.route("/chapter/details", CourseRoutes::chapterDetails);
        StubServer.route("/chapter/previous", req -> neighbour(req, -1));
        StubServer.route("/chapter/next", req -> neighbour(req, 1));
        StubServer.route("/course/payList", CourseRoutes::payList);
        StubServer.route("/course/pay", CourseRoutes::pay);
        StubServer.route(FILES, CourseRoutes::file);
    }

    /** Whether uid bought the course (for other areas). */
    public static boolean bought(String uid, long courseId) {
        Set<Long> ids = uid == null ? null : BOUGHT.get(uid);
        return ids != null && ids.contains(courseId);
    }

    /** pageSize, currentPage, completeTitle (a part of the title; empty for all), uid? */
    private static Object hpCourseList(Req req) {
        String title = req.str("completeTitle");
        String uid = req.str("uid");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> course : COURSES.values()) {
            if (title == null || title.trim().isEmpty() || ((String) course.get("completeTitle")).contains(title.trim())) {
                items.add(item(course, uid));
            }
        }
        return page(items, req);
    }

    /** uid, pageSize, currentPage: the courses the user bought. */
    private static Object myCourseList(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> course : COURSES.values()) {
            if (bought(uid, id(course))) {
                items.add(item(course, uid));
            }
        }
        return page(items, req);
    }

    /** uid?, courseId, pageSize, currentPage: {course, chapter: [rows], isPay} */
    private static Object details(Req req) throws Refused {
        Map<String, Object> course = course(req);
        String uid = req.str("uid");
        course.put("readCount", ((Number) course.get("readCount")).intValue() + 1);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> chapter : chapters(course)) {
            rows.add(row(course, chapter, uid));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("course", courseInfo(course));
        data.put("chapter", page(rows, req).get("dataList"));
        data.put("isPay", bought(uid, id(course)) ? 1 : 0);
        return data;
    }

    /** uid?, courseId, currentPage, pageSize: the free chapters, {chapter: {dataList}} */
    private static Object auditionList(Req req) throws Refused {
        Map<String, Object> course = course(req);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> chapter : chapters(course)) {
            if (free(chapter)) {
                rows.add(row(course, chapter, req.str("uid")));
            }
        }
        return chapterPage(rows, req);
    }

    /** uid, courseId, currentPage, pageSize: every chapter of a bought course. */
    private static Object purchaseList(Req req) throws Refused {
        Map<String, Object> course = course(req);
        String uid = req.str("uid");
        if (!bought(uid, id(course))) {
            throw new Refused("请先购买该课程");
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> chapter : chapters(course)) {
            rows.add(row(course, chapter, uid));
        }
        return chapterPage(rows, req);
    }

    /** uid?, courseId, chapterId: {chapter, course, isPay}; a locked chapter is refused. */
    private static Object chapterDetails(Req req) throws Refused {
        Map<String, Object> course = course(req);
        String uid = req.str("uid");
        Map<String, Object> chapter = chapter(course, req);
        requireOpen(course, chapter, uid);
        if (uid != null && AccountRoutes.find(uid) != null) {
            studied(chapter).add(uid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chapter", chapterInfo(course, chapter, uid));
        data.put("course", courseInfo(course));
        data.put("isPay", bought(uid, id(course)) ? 1 : 0);
        return data;
    }

    /** uid?, courseId, chapterId: the chapter before (step -1) or after (1), if open to the user. */
    private static Object neighbour(Req req, int step) throws Refused {
        Map<String, Object> course = course(req);
        String uid = req.str("uid");
        List<Map<String, Object>> chapters = chapters(course);
        int at = chapters.indexOf(chapter(course, req)) + step;
        if (at < 0) {
            throw new Refused("已经是第一章了");
        }
        if (at >= chapters.size()) {
            throw new Refused("已经是最后一章了");
        }
        Map<String, Object> chapter = chapters.get(at);
        requireOpen(course, chapter, uid);
        return chapterInfo(course, chapter, uid);
    }

    /** uid, courseId: the price and what the user can pay with. */
    private static Object payList(Req req) throws Refused {
        Map<String, Object> user = AccountRoutes.user(req);
        Map<String, Object> course = course(req);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id(course));
        info.put("completeTitle", course.get("completeTitle"));
        info.put("courseMoney", course.get("courseMoney"));
        Map<String, Object> payer = new LinkedHashMap<>();
        payer.put("balance", AccountRoutes.balance((String) user.get("uid")));
        payer.put("isPayPwd", WalletRoutes.hasPayPwd((String) user.get("uid")) ? 1 : 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("course", info);
        data.put("user", payer);
        return data;
    }

    /**
     * uid, courseId, amount, type (0 balance, 1 Alipay, 2 WeChat), paypwd. From the balance the
     * course is bought at once (WalletRoutes.payFromBalance checks the pay password and writes the
     * bill); Alipay and WeChat get an order (payId) that nothing here ever reports paid.
     */
    private static Object pay(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> course = course(req);
        double price = ((Number) course.get("courseMoney")).doubleValue();
        if (bought(uid, id(course))) {
            throw new Refused("您已购买过该课程");
        }
        String amount = req.need("amount");
        try {
            if (Math.abs(Double.parseDouble(amount) - price) > 0.001) {
                throw new Refused("支付金额与课程价格不符");
            }
        } catch (NumberFormatException e) {
            throw new Refused("支付金额不正确");
        }
        int type = req.integer("type", -1);
        String payId = "C" + System.currentTimeMillis() + (nextPayId++);
        Map<String, Object> data = new LinkedHashMap<>();
        if (type == 0) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("title", course.get("completeTitle"));
            detail.put("content", course.get("brieflyTitle"));
            detail.put("userName", course.get("author"));
            detail.put("headPortrait", "");
            detail.put("createTime", System.currentTimeMillis());
            detail.put("price", price);
            data.put("payId", WalletRoutes.payFromBalance(uid, price, req.str("paypwd"), null, detail));
            BOUGHT.computeIfAbsent(uid, k -> new HashSet<>()).add(id(course));
            StubServer.log("uid " + uid + " bought course " + id(course) + " for " + price);
        } else if (type == 1) {
            // This order string has no sign and a bare order id as biz_content. An Alipay app
            // payment order string, by contrast, carries the merchant server's signature, and its
            // biz_content is JSON.
            data.put("payId", "app_id=stand-in&biz_content=" + payId + "&total_amount=" + amount);
        } else if (type == 2) {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "stand-in");
            wx.put("partnerid", "stand-in");
            wx.put("prepayid", payId);
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            // The sign here, like appid and partnerid, is a fixed text. A WeChat Pay app payment
            // request instead carries a signature that the merchant server computes over these
            // fields with its key.
            wx.put("sign", "stand-in");
            data.put("payId", Json.write(wx));
        } else {
            throw new Refused("请选择支付方式");
        }
        return data;
    }

    /** Pictures, audio and the share page: cover|img|outline<courseId>.png, chapter<chapterId>.png|.mp3, course<courseId>.html */
    private static Object file(Req req) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([a-z]+)(\\d+)\\.(png|mp3|html)")
                .matcher(req.path.substring(FILES.length()));
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            Map<String, Object> course = COURSES.get(id);
            Map<String, Object> chapter = null;
            for (Map<String, Object> c : COURSES.values()) {
                for (Map<String, Object> ch : chapters(c)) {
                    if (id(ch) == id) {
                        chapter = ch;
                        course = m.group(1).equals("chapter") ? c : course;
                    }
                }
            }
            int color = course == null ? 0 : Integer.parseInt((String) course.get("color"), 16);
            switch (course == null ? "" : m.group(1) + "." + m.group(3)) {
                case "cover.png": return png(160, 120, color);
                case "img.png": return png(320, 180, color);
                case "outline.png": return png(200, 400, color);
                case "chapter.png":
                    if (chapter != null) {
                        return png(120, 120, color | 0x808080);
                    }
                    break;
                case "chapter.mp3":
                    if (chapter != null) {
                        return new Raw("audio/mpeg", silence(((Number) chapter.get("seconds")).intValue()));
                    }
                    break;
                case "course.html":
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + course.get("completeTitle")
                            + "</title></head><body><h3>" + course.get("completeTitle") + "</h3><p>"
                            + course.get("courseIntroduce") + "</p></body></html>";
                    return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                default:
                    break;
            }
        }
        return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- data

    @SuppressWarnings("unchecked")
    private static void load() {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/courses.json");
        if (in == null) {
            throw new IllegalStateException("data file /stubserver/courses.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            for (Object o : (List<Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8))) {
                Map<String, Object> course = (Map<String, Object>) o;
                course.put("readCount", 0);
                COURSES.put(id(course), course);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long id(Map<String, Object> map) {
        return ((Number) map.get("id")).longValue();
    }

    private static boolean free(Map<String, Object> chapter) {
        return ((Number) chapter.get("audition")).intValue() == 1;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> chapters(Map<String, Object> course) {
        return (List<Map<String, Object>>) course.get("chapters");
    }

    private static Set<String> studied(Map<String, Object> chapter) {
        return STUDIED.computeIfAbsent(id(chapter), k -> new HashSet<>());
    }

    private static Map<String, Object> course(Req req) throws Refused {
        String courseId = req.need("courseId");
        Map<String, Object> course = null;
        try {
            course = COURSES.get(Long.parseLong(courseId));
        } catch (NumberFormatException e) {
            // refused below
        }
        if (course == null) {
            throw new Refused("课程不存在");
        }
        return course;
    }

    private static Map<String, Object> chapter(Map<String, Object> course, Req req) throws Refused {
        String chapterId = req.need("chapterId");
        for (Map<String, Object> chapter : chapters(course)) {
            if (Long.toString(id(chapter)).equals(chapterId)) {
                return chapter;
            }
        }
        throw new Refused("章节不存在");
    }

    private static void requireOpen(Map<String, Object> course, Map<String, Object> chapter, String uid) throws Refused {
        if (!free(chapter) && !bought(uid, id(course))) {
            throw new Refused("请购买后再收听");
        }
    }

    private static int buyers(Map<String, Object> course) {
        int n = 0;
        for (Set<Long> ids : BOUGHT.values()) {
            if (ids.contains(id(course))) {
                n++;
            }
        }
        return n;
    }

    // ---- answers

    /** A course as the lists show it (read as Ace). */
    private static Map<String, Object> item(Map<String, Object> course, String uid) {
        List<Map<String, Object>> chapters = chapters(course);
        Map<String, Object> last = chapters.get(chapters.size() - 1);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id(course));
        item.put("completeTitle", course.get("completeTitle"));
        item.put("brieflyTitle", course.get("brieflyTitle"));
        item.put("author", course.get("author"));
        item.put("courseCount", Integer.toString(chapters.size()));
        item.put("courseMoney", course.get("courseMoney"));
        item.put("coverImg", image("cover" + id(course) + ".png"));
        item.put("purchaseCount", buyers(course));
        item.put("isPay", bought(uid, id(course)) ? 1 : 0);
        item.put("isUpdate", 0);
        item.put("chapter", "第" + chapters.size() + "讲");
        // the row shows chapter and chapterTitle side by side; the title already starts with 第N讲
        item.put("chapterTitle", String.valueOf(last.get("title")).replaceFirst("^第\\d+讲 ", ""));
        item.put("createTime", course.get("createTime"));
        return item;
    }

    /** The whole course (read as Course). */
    private static Map<String, Object> courseInfo(Map<String, Object> course) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : Arrays.asList("id", "author", "authorBrief", "biography", "completeTitle", "brieflyTitle",
                "courseMoney", "crowd", "courseIntroduce", "createTime", "subscription", "readCount")) {
            info.put(key, course.get(key));
        }
        info.put("nickName", course.get("author"));
        info.put("courseCount", Integer.toString(chapters(course).size()));
        info.put("coverImg", image("cover" + id(course) + ".png"));
        info.put("courseImg", image("img" + id(course) + ".png"));
        info.put("courseOutline", image("outline" + id(course) + ".png"));
        info.put("purchaseCount", buyers(course));
        info.put("status", 1);
        info.put("courseUrl", StubServer.base() + FILES + "course" + id(course) + ".html");
        return info;
    }

    /** A chapter as the chapter lists show it (read as DataList and Ace). */
    private static Map<String, Object> row(Map<String, Object> course, Map<String, Object> chapter, String uid) {
        Map<String, Object> row = chapterInfo(course, chapter, uid);
        row.remove("chapterImg");
        row.put("biography", chapter.get("biography"));
        row.put("audition", chapter.get("audition"));
        row.put("studyNumber", studied(chapter).size());
        row.put("createTime", ((Number) course.get("createTime")).longValue()
                + chapters(course).indexOf(chapter) * WalletRoutes.DAY);
        return row;
    }

    /** One chapter (read as Chapter); its audio url only when it is open to the user. */
    private static Map<String, Object> chapterInfo(Map<String, Object> course, Map<String, Object> chapter, String uid) {
        int seconds = ((Number) chapter.get("seconds")).intValue();
        Map<String, Object> mp3 = new LinkedHashMap<>();
        mp3.put("type", 2);
        mp3.put("url", free(chapter) || bought(uid, id(course)) ? FILES.substring(1) + "chapter" + id(chapter) + ".mp3" : "");
        mp3.put("thumbnail", "");
        mp3.put("duration", String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id(chapter));
        info.put("courseId", id(course));
        info.put("title", chapter.get("title"));
        info.put("chapterMp3", new ArrayList<Object>(Arrays.asList(mp3)));
        info.put("chapterCoverImg", image("chapter" + id(chapter) + ".png"));
        info.put("chapterImg", chapter.get("html"));
        return info;
    }

    private static List<Object> image(String name) {
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("type", 1);
        media.put("url", FILES.substring(1) + name);
        media.put("thumbnail", FILES.substring(1) + name);
        media.put("duration", "");
        return new ArrayList<Object>(Arrays.asList(media));
    }

    private static Map<String, Object> page(List<Object> items, Req req) {
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = Math.max(0, (req.integer("currentPage", 1) - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("dataList", new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))));
        page.put("total", items.size());
        return page;
    }

    private static Map<String, Object> chapterPage(List<Object> rows, Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chapter", page(rows, req));
        return data;
    }

    private static Raw png(int w, int h, int color) {
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, color);
        return new Raw("image/png", Png.encode(w, h, rgb));
    }

    private static byte[] silence(int seconds) {
        int frames = (int) Math.ceil(seconds * 1000 / FRAME_MILLIS);
        byte[] out = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(FRAME_HEADER, 0, out, i * FRAME_BYTES, FRAME_HEADER.length);
        }
        return out;
    }
}
