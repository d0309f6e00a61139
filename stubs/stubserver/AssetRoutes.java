// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the asset market ([M]).
// An asset is kept as its owner published it (/asset/add; with an id, the owner edits it) and
// answered with the keys of the app's Rows (lists) and Data (detail) models. Its status is worked
// out when it is read: 0 审核中 for REVIEW_MS (10 s) after it was published or edited (the
// stand-in's review passes every asset then), 1 已发布, 2 已下架 (cancelled by its owner), 3 已过期
// (its expiry has passed). Public lists and other users see only published assets; the owner sees
// all of his own (/asset/list with uid). Each asset has its own order number (the publish record
// that 资产发布详情 shows). The asset categories (/asset/icon, /asset/classification) are fixed.
// Test hooks: reviewForTest() passes every asset under review at once; cancelAllForTest() takes
// every asset off the market, as its owner would.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AssetRoutes {

    /** How long a published or edited asset stays under review. */
    static final long REVIEW_MS = 10000;

    private static final String[] STATUS_NAMES = {"审核中", "已发布", "已下架", "已过期"};

    /** {big category, {id, name}...} */
    private static final Object[][] CATEGORIES = {
            {"房产", 1, "住宅", 2, "商铺", 3, "厂房"},
            {"车辆", 4, "汽车", 5, "工程车辆"},
            {"设备", 6, "机械设备", 7, "办公设备"},
            {"其他", 8, "知识产权", 9, "其他资产"},
    };

    private static final Map<Integer, Map<String, Object>> ASSETS = new LinkedHashMap<>();
    private static int nextId = 1;

    private AssetRoutes() {
    }

    static void install() {
        StubServer.route("/asset/add", AssetRoutes::add);
        StubServer.route("/asset/icon", AssetRoutes::icon);
        StubServer.route("/asset/classification", AssetRoutes::classification);
        StubServer.route("/asset/list", AssetRoutes::list);
        StubServer.route("/asset/getAssetDetailById", AssetRoutes::detail);
        StubServer.route("/asset/cancelMyAssetById", AssetRoutes::cancel);
        StubServer.route("/asset/delete", AssetRoutes::delete);
    }

    // ---------------------------------------------------------------- publishing

    /**
     * uid, id (editing), title, content, bidding, city, type (1 企业, 2 个人), expired ("-1" or a
     * date), medias (JSON text), professionalFeatures (a category id). An edit keeps the city and
     * expiry it had when none is sent.
     */
    private static Object add(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String id = req.str("id");
        Map<String, Object> a;
        if (id != null && !id.trim().isEmpty()) {
            a = need(id);
            if (!a.get("uid").equals(uid)) {
                throw new Refused("只能修改自己发布的资产");
            }
        } else {
            a = new LinkedHashMap<>();
        }
        String title = req.need("title");
        String content = req.need("content");
        double bidding;
        try {
            bidding = Double.parseDouble(req.need("bidding"));
        } catch (NumberFormatException e) {
            bidding = -1;
        }
        if (!(bidding > 0)) {
            throw new Refused("请填写正确的起售价");
        }
        String city = text(req.str("city"));
        if (city.isEmpty()) {
            city = a.containsKey("city") ? (String) a.get("city") : "";
        }
        if (city.isEmpty()) {
            throw new Refused("请选择资产所在城市");
        }
        String expiredText = text(req.str("expired"));
        long expired;
        if (!expiredText.isEmpty()) {
            expired = expiry(expiredText);
        } else if (a.containsKey("expired")) {
            expired = (Long) a.get("expired");
        } else {
            throw new Refused("请选择有效期");
        }
        int category = req.integer("professionalFeatures", 0);
        if (categoryName(category) == null) {
            throw new Refused("请选择资产类别");
        }
        Object media = req.json("medias");
        a.put("title", title);
        a.put("content", content);
        a.put("bidding", String.format(Locale.ROOT, "%.2f", bidding));
        a.put("city", city);
        a.put("type", req.integer("type", 2) == 1 ? 1 : 2);
        a.put("expired", expired);
        a.put("media", media instanceof List ? media : new ArrayList<Object>());
        a.put("professionalFeatures", category);
        a.put("reviewedAt", System.currentTimeMillis() + REVIEW_MS);
        a.put("cancelled", false);
        if (!a.containsKey("id")) {
            int newId = nextId++;
            a.put("id", newId);
            a.put("uid", uid);
            a.put("createTime", System.currentTimeMillis());
            a.put("orderNumber", "ZC" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())
                    + String.format(Locale.ROOT, "%05d", newId));
            ASSETS.put(newId, a);
            StubServer.log("asset " + newId + " published by " + uid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", a.get("id"));
        return data;
    }

    /** "-1" (长期有效), a time in ms, or a date as the date picker gives it. */
    private static long expiry(String text) throws Refused {
        if (text.equals("-1") || text.equals("长期有效")) {
            return -1;
        }
        long time = -1;
        if (text.matches("\\d{10,}")) {
            time = Long.parseLong(text);
        } else {
            for (String pattern : new String[]{"yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                    format.setLenient(false);
                    time = format.parse(text).getTime();
                    break;
                } catch (ParseException e) {
                    // the next form
                }
            }
        }
        if (time == -1) {
            throw new Refused("有效期格式错误");
        }
        if (time < System.currentTimeMillis()) {
            throw new Refused("有效期已过，请重新选择");
        }
        return time;
    }

    // ---------------------------------------------------------------- categories

    /** The asset categories: [{id, name}] */
    private static Object icon(Req req) {
        List<Object> out = new ArrayList<>();
        for (Object[] big : CATEGORIES) {
            out.addAll(small(big));
        }
        return out;
    }

    /** [{id, bigName, smallList: [{id, name}]}] */
    private static Object classification(Req req) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", 100 + i);
            c.put("bigName", CATEGORIES[i][0]);
            c.put("smallList", small(CATEGORIES[i]));
            out.add(c);
        }
        return out;
    }

    private static List<Object> small(Object[] big) {
        List<Object> out = new ArrayList<>();
        for (int j = 1; j + 1 < big.length; j += 2) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", big[j]);
            c.put("name", big[j + 1]);
            out.add(c);
        }
        return out;
    }

    private static String categoryName(int id) {
        for (Object[] big : CATEGORIES) {
            for (int j = 1; j + 1 < big.length; j += 2) {
                if (big[j].equals(id)) {
                    return (String) big[j + 1];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- lists and detail

    /**
     * pageSize, currentPage, status ("-1" or none: all), title (a keyword), professionalFeatures (a
     * category, 0: all), uid (the caller's own assets; without it only published ones).
     */
    private static Object list(Req req) throws Refused {
        String owner = text(req.str("uid"));
        if (!owner.isEmpty()) {
            owner = (String) AccountRoutes.user(req).get("uid");
        }
        int status = req.integer("status", -1);
        if (owner.isEmpty()) {
            status = 1;
        }
        String keyword = text(req.str("title"));
        int category = req.integer("professionalFeatures", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : ASSETS.values()) {
            if ((owner.isEmpty() || a.get("uid").equals(owner))
                    && (status == -1 || status(a) == status)
                    && ((String) a.get("title")).contains(keyword)
                    && (category == 0 || (Integer) a.get("professionalFeatures") == category)) {
                all.add(0, a);
            }
        }
        int size = Math.max(1, req.integer("pageSize", 10));
        int page = Math.max(1, req.integer("currentPage", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            rows.add(row(all.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", rows);
        data.put("currentPage", page);
        data.put("pageSize", size);
        data.put("total", all.size());
        return data;
    }

    /** uid (the viewer, may be absent), id: an asset as Data; others see only published ones. */
    private static Object detail(Req req) throws Refused {
        Map<String, Object> a = need(req.str("id"));
        String viewer = text(req.str("uid"));
        boolean mine = a.get("uid").equals(viewer);
        int status = status(a);
        if (!mine && status != 1) {
            throw new Refused(status == 0 ? "该资产正在审核中" : "该资产" + STATUS_NAMES[status]);
        }
        Map<String, Object> owner = AccountRoutes.find((String) a.get("uid"));
        Map<String, Object> d = row(a);
        d.put("uid", a.get("uid"));
        d.put("userId", a.get("uid"));
        d.put("userName", owner == null ? "" : owner.get("userName"));
        d.put("iconUrl", owner == null ? "" : owner.get("headPortrait"));
        // the avatar opens the owner's page of his type (0 an expert's, others a skilled person's)
        d.put("skillerType", SkillRoutes.typeOf(viewer, (String) a.get("uid")));
        // 0 hides the follow and quote buttons (one's own asset), 2 followed, 1 not followed
        d.put("isfollow", mine ? 0 : isFollowing(viewer, (String) a.get("uid")) ? 2 : 1);
        d.put("expired", a.get("expired"));
        d.put("orderNumber", a.get("orderNumber"));
        d.put("createTime", String.valueOf(a.get("createTime")));
        return d;
    }

    /** Whether uid follows target (DemandRoutes keeps follows). */
    private static boolean isFollowing(String uid, String target) {
        return DemandRoutes.followedBy(uid).contains(target);
    }

    /** The keys of the app's Rows. */
    private static Map<String, Object> row(Map<String, Object> a) {
        int status = status(a);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.get("id"));
        r.put("title", a.get("title"));
        r.put("content", a.get("content"));
        r.put("media", a.get("media"));
        r.put("bidding", a.get("bidding"));
        r.put("city", a.get("city"));
        r.put("type", a.get("type"));
        r.put("category", a.get("professionalFeatures"));
        r.put("professionalFeatures", a.get("professionalFeatures"));
        r.put("professionalFeaturesName", categoryName((Integer) a.get("professionalFeatures")));
        r.put("status", status);
        r.put("statusName", STATUS_NAMES[status]);
        r.put("createDate", a.get("createTime"));
        return r;
    }

    private static int status(Map<String, Object> a) {
        long now = System.currentTimeMillis();
        long expired = (Long) a.get("expired");
        if ((Boolean) a.get("cancelled")) {
            return 2;
        }
        if (now < (Long) a.get("reviewedAt")) {
            return 0;
        }
        return expired != -1 && expired < now ? 3 : 1;
    }

    /** For tests: the review passes every asset under review now. */
    public static void reviewForTest() {
        synchronized (StubServer.LOCK) {
            for (Map<String, Object> a : ASSETS.values()) {
                a.put("reviewedAt", Math.min((Long) a.get("reviewedAt"), System.currentTimeMillis()));
            }
        }
    }

    /** For tests: every asset is taken off the market, as its owner would (已下架). */
    public static void cancelAllForTest() {
        synchronized (StubServer.LOCK) {
            for (Map<String, Object> a : ASSETS.values()) {
                a.put("cancelled", true);
            }
        }
    }

    // ---------------------------------------------------------------- the owner's changes

    /** uid, id: the owner takes a published asset off the market. */
    private static Object cancel(Req req) throws Refused {
        Map<String, Object> a = mine(req);
        if ((Boolean) a.get("cancelled")) {
            throw new Refused("该资产已下架");
        }
        a.put("cancelled", true);
        return null;
    }

    /** uid, id: the owner deletes an asset. */
    private static Object delete(Req req) throws Refused {
        Map<String, Object> a = mine(req);
        ASSETS.remove(a.get("id"));
        StubServer.log("asset " + a.get("id") + " deleted");
        return null;
    }

    private static Map<String, Object> mine(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> a = need(req.str("id"));
        if (!a.get("uid").equals(uid)) {
            throw new Refused("只能操作自己发布的资产");
        }
        return a;
    }

    private static Map<String, Object> need(String id) throws Refused {
        Map<String, Object> a = null;
        if (id != null && id.trim().matches("\\d+")) {
            a = ASSETS.get(Integer.parseInt(id.trim()));
        }
        if (a == null) {
            throw new Refused("资产不存在或已删除");
        }
        return a;
    }

    private static String text(String s) {
        return s == null || s.trim().equals("null") ? "" : s.trim();
    }
}
