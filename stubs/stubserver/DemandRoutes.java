// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: requirements (demand): publishing, lists, detail, follows and quotes ([G], [H]),
// and the banners above the lists.
// A requirement is kept as it was published (/demand/add, /demand/edit) and answered per viewer
// (isFollow, isQuoteFlag) with the keys the app's Requirement model reads. Follows are kept per
// user: requirements (type 1) and users (type 2); a user's follower count is written into the
// account's "count". Quotes (/introduce) are kept per requirement, one per skilled person; the
// people who quoted are the requirement's "skillers".
// Other areas (orders, skilled people, assets) use the public static methods at the end: find,
// owner, quotes, quoteOf, choose, chosenSkiller, setStatus, view, idsOf, remove, followedBy.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DemandRoutes {

    /** Status of a requirement that takes quotes (Const.REQUIREMENT_STATUS_TOCLINCH). */
    public static final int OPEN = 0;

    private static final Map<Integer, Map<String, Object>> REQUIREMENTS = new LinkedHashMap<>();
    /** requirement id -> quotes in the order they came, one per skilled person */
    private static final Map<Integer, List<Map<String, Object>>> QUOTES = new HashMap<>();
    /** uid -> followed requirement ids, in the order followed */
    private static final Map<String, Set<Integer>> FOLLOWED_REQUIREMENTS = new HashMap<>();
    /** uid -> followed uids, in the order followed */
    private static final Map<String, Set<String>> FOLLOWED_USERS = new HashMap<>();
    /** category id -> its parent's id (a parent maps to itself), from category.json */
    private static Map<Integer, Integer> categories;
    private static int nextId = 1;

    private DemandRoutes() {
    }

    static void install() {
        StubServer.route("/demand/add", DemandRoutes::add);
        StubServer.route("/demand/edit", DemandRoutes::edit);
        StubServer.route("/demand/index/list", DemandRoutes::indexList);
        StubServer.route("/demand/detail", DemandRoutes::detail);
        StubServer.route("/getMyRequirementList", DemandRoutes::myList);
        StubServer.route("/introduce", DemandRoutes::introduce);
        StubServer.route("/concern/modifyFocusStatus", DemandRoutes::modifyFocusStatus);
        StubServer.route("/modifyFocusStatus", DemandRoutes::modifyFocusStatus);
        StubServer.route("/getFocusRequiremenet", DemandRoutes::followedRequirements);
        StubServer.route("/getFocusedRequirementList", DemandRoutes::categoryList);
        StubServer.route("/getSearchFocusRequirementList", DemandRoutes::searchFollowedRequirements);
        StubServer.route("/getUnfocusedSkills", DemandRoutes::unfollowedUsers);
        StubServer.route("/getFocusedSkills", DemandRoutes::followedUsers);
        StubServer.route("/getSearchSkillers", DemandRoutes::searchFollowedUsers);
        StubServer.route("/banner/getBanner", DemandRoutes::banners);
        StubServer.route("/banner/img/", DemandRoutes::bannerImage);
    }

    // ---------------------------------------------------------------- publishing

    /** uid, title, content, price, categoryId, expireTime, addresses (JSON text), medias (JSON text) */
    private static Object add(Req req) throws Refused {
        Map<String, Object> user = AccountRoutes.user(req);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", nextId);
        r.put("uid", user.get("uid"));
        r.put("createTime", System.currentTimeMillis());
        fill(r, req);
        REQUIREMENTS.put(nextId, r);
        QUOTES.put(nextId, new ArrayList<Map<String, Object>>());
        StubServer.log("requirement " + nextId + " published by " + user.get("uid"));
        nextId++;
        return view(r, (String) user.get("uid"));
    }

    /** The fields of add, plus id and editWay; the owner edits, and the requirement opens again. */
    private static Object edit(Req req) throws Refused {
        Map<String, Object> user = AccountRoutes.user(req);
        Map<String, Object> r = need(req.str("id"));
        if (!r.get("uid").equals(user.get("uid"))) {
            throw new Refused("只能修改自己发布的需求");
        }
        int status = (Integer) r.get("status");
        if (status != OPEN && status != 4 && status != 6 && status != 7) {
            throw new Refused("需求已成交，不能修改");
        }
        fill(r, req);
        return view(r, (String) user.get("uid"));
    }

    private static void fill(Map<String, Object> r, Req req) throws Refused {
        String title = req.need("title");
        String content = req.str("content") == null ? "" : req.str("content").trim();
        if (content.isEmpty()) {
            throw new Refused("请填写内容描述");
        }
        double price;
        try {
            price = Double.parseDouble(req.need("price"));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (!(price > 0)) {
            throw new Refused("请填写正确的价格");
        }
        int category = req.integer("categoryId", -1);
        if (!categories().containsKey(category)) {
            throw new Refused("请选择需求分类");
        }
        long expire = expireTime(req.need("expireTime"));
        Object media = req.json("medias");
        Object address = req.json("addresses");
        r.put("title", title);
        r.put("content", content);
        r.put("price", price);
        r.put("categoryId", category);
        r.put("expireTime", expire);
        r.put("address", address(address));
        r.put("media", media instanceof List ? media : new ArrayList<Object>());
        r.put("status", OPEN);
        r.put("statusName", "报名中");
    }

    /** "-1" (长期有效), a time in ms, or a date as the date picker and the edit form show it. */
    static long expireTime(String text) throws Refused {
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
                    if (!pattern.contains("HH")) {
                        time += 24L * 3600 * 1000 - 1; // the whole day
                    }
                    break;
                } catch (ParseException e) {
                    // try the next form
                }
            }
            if (time == -1) {
                throw new Refused("截止时间格式错误");
            }
        }
        if (time < System.currentTimeMillis()) {
            throw new Refused("截止时间已过，请重新选择");
        }
        return time;
    }

    /** {lat, lng, info, city, name}: the city stands for the place text when none was given, and back. */
    private static Map<String, Object> address(Object sent) {
        Map<String, Object> a = new LinkedHashMap<>();
        Map<String, Object> in = Req.asMap(sent);
        for (String key : new String[]{"lat", "lng", "info", "city", "name"}) {
            Object v = in.get(key);
            a.put(key, v == null ? "" : v.toString());
        }
        if (a.get("info").toString().isEmpty()) {
            a.put("info", a.get("city"));
        }
        if (a.get("city").toString().isEmpty()) {
            a.put("city", a.get("info"));
        }
        return a;
    }

    // ---------------------------------------------------------------- lists and detail

    /** currentPage, pageSize, title (keyword), categoryId ("", "null", "1" or "-1": all) */
    private static Object indexList(Req req) {
        return page(filter(open(), req.str("categoryId"), req.str("title")), req, 10, req.str("uid"));
    }

    /** id, uid (the viewer, may be absent) */
    private static Object detail(Req req) throws Refused {
        return view(need(req.str("id")), req.str("uid"));
    }

    /** uid, status ("", "-1": all), currentPage, pageSize: the viewer's own requirements */
    private static Object myList(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String status = req.str("status");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : newestFirst(REQUIREMENTS.values())) {
            if (r.get("uid").equals(uid) && (status == null || status.isEmpty() || status.equals("-1")
                    || status.equals(String.valueOf(r.get("status"))))) {
                out.add(r);
            }
        }
        return page(out, req, 15, uid);
    }

    /** uid, categoryId, currentPage, pageSize: the open requirements of a category (接单 tab). */
    private static Object categoryList(Req req) {
        return page(filter(open(), req.str("categoryId"), null), req, 15, req.str("uid"));
    }

    /** uid, categoryId, currentPage, pageSize ("5"): the viewer's followed requirements, a bare array. */
    private static Object followedRequirements(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        return views(filter(followed(uid), req.str("categoryId"), null), req, 5, uid);
    }

    /** uid, keywards, pageSize, currentPage: followed requirements with the keyword */
    private static Object searchFollowedRequirements(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        return page(filter(followed(uid), null, req.str("keywards")), req, 15, uid);
    }

    private static List<Map<String, Object>> open() {
        List<Map<String, Object>> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> r : newestFirst(REQUIREMENTS.values())) {
            long expire = (Long) r.get("expireTime");
            if ((Integer) r.get("status") == OPEN && (expire == -1 || expire > now)) {
                out.add(r);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> followed(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Integer id : set(FOLLOWED_REQUIREMENTS, uid)) {
            if (REQUIREMENTS.containsKey(id)) {
                out.add(0, REQUIREMENTS.get(id));
            }
        }
        return out;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> in, String category, String keyword) {
        int cat = -1;
        if (category != null && category.trim().matches("\\d+")) {
            cat = Integer.parseInt(category.trim());
        }
        if (cat == 1) { // 推荐: every category
            cat = -1;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : in) {
            int own = (Integer) r.get("categoryId");
            if (cat != -1 && own != cat && !Integer.valueOf(cat).equals(categories().get(own))) {
                continue;
            }
            if (keyword != null && !keyword.trim().isEmpty() && !keyword.equals("null")
                    && !(r.get("title") + " " + r.get("content")).contains(keyword.trim())) {
                continue;
            }
            out.add(r);
        }
        return out;
    }

    /** One page of requirements as the viewer sees them: {dataList, currentPage, pageSize, total}. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Req req, int size, String viewer) {
        Map<String, Object> data = wrap(views(all, req, size, viewer));
        data.put("currentPage", Math.max(1, req.integer("currentPage", 1)));
        data.put("pageSize", Math.max(1, req.integer("pageSize", size)));
        data.put("total", all.size());
        return data;
    }

    private static List<Object> views(List<Map<String, Object>> all, Req req, int size, String viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : slice(all, req, size)) {
            out.add(view(r, viewer));
        }
        return out;
    }

    private static Map<String, Object> wrap(Object list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", list);
        return data;
    }

    // ---------------------------------------------------------------- quotes

    /** uid, requirementId, skillDescribe, advantageDescribe, expectedPrice; a second quote replaces the first. */
    private static Object introduce(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> r = need(req.str("requirementId"));
        String price = req.str("expectedPrice") == null ? "" : req.str("expectedPrice").trim();
        double value;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (!(value > 0)) {
            throw new Refused("请输入价格");
        }
        if (r.get("uid").equals(uid)) {
            throw new Refused("不能给自己发布的需求报价");
        }
        long expire = (Long) r.get("expireTime");
        if ((Integer) r.get("status") != OPEN || (expire != -1 && expire < System.currentTimeMillis())) {
            throw new Refused("该需求已停止报价");
        }
        List<Map<String, Object>> quotes = QUOTES.get((Integer) r.get("id"));
        Map<String, Object> quote = quoteOf(String.valueOf(r.get("id")), uid);
        if (quote == null) {
            quote = new LinkedHashMap<>();
            quotes.add(quote);
        }
        quote.put("uid", uid);
        quote.put("requirementId", String.valueOf(r.get("id")));
        quote.put("skillDescribe", text(req.str("skillDescribe")));
        quote.put("advantageDescribe", text(req.str("advantageDescribe")));
        quote.put("expectedPrice", money(value));
        quote.put("createTime", System.currentTimeMillis());
        StubServer.log("quote " + money(value) + " by " + uid + " for requirement " + r.get("id"));
        MessageRoutes.quoted(uid, String.valueOf(r.get("id")), money(value));
        return new LinkedHashMap<>(quote);
    }

    // ---------------------------------------------------------------- follows

    /** uid, id (or Id), type ("1" requirement, "2" user), operate (focus | unfocus) */
    private static Object modifyFocusStatus(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String id = req.str("id") != null ? req.str("id") : req.str("Id");
        if (id == null || id.trim().isEmpty()) {
            throw new Refused("缺少参数：id");
        }
        id = id.trim();
        String operate = req.need("operate");
        if (!operate.equals("focus") && !operate.equals("unfocus")) {
            throw new Refused("未知操作：" + operate);
        }
        boolean focus = operate.equals("focus");
        Map<String, Object> data = new LinkedHashMap<>();
        if ("1".equals(req.str("type"))) {
            Map<String, Object> r = need(id);
            Integer key = (Integer) r.get("id");
            if (focus) {
                set(FOLLOWED_REQUIREMENTS, uid).add(key);
            } else {
                set(FOLLOWED_REQUIREMENTS, uid).remove(key);
            }
            data.put("isfollow", focus ? 1 : 0);
            return data;
        }
        Map<String, Object> other = AccountRoutes.find(id);
        if (other == null) {
            throw new Refused("用户不存在");
        }
        if (id.equals(uid)) {
            throw new Refused("不能关注自己");
        }
        if (focus) {
            set(FOLLOWED_USERS, uid).add(id);
        } else {
            set(FOLLOWED_USERS, uid).remove(id);
        }
        other.put("count", String.valueOf(followers(id)));
        data.put("isfollow", focus ? 1 : 0);
        data.put("count", other.get("count"));
        return data;
    }

    /**
     * uid, currentPage, model, pageSize: accounts the viewer doesn't follow, a bare array. Model 1
     * (技能精英) are the people who have quoted for a requirement, model 2 (生活达人) the others;
     * the most followed first, then the newest.
     */
    private static Object unfollowedUsers(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        boolean quoters = req.integer("model", 1) == 1;
        Set<String> quoted = new LinkedHashSet<>();
        for (List<Map<String, Object>> quotes : QUOTES.values()) {
            for (Map<String, Object> q : quotes) {
                quoted.add((String) q.get("uid"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> uids = allUids();
        Collections.reverse(uids); // the newest people first among the equally followed
        for (String other : uids) {
            if (!other.equals(uid) && !set(FOLLOWED_USERS, uid).contains(other) && quoted.contains(other) == quoters) {
                out.add(person(other, uid));
            }
        }
        Collections.sort(out, (a, b) -> Integer.parseInt((String) b.get("count")) - Integer.parseInt((String) a.get("count")));
        return slice(out, req, 15);
    }

    /** uid, currentPage, pageSize: the people the viewer follows, latest first */
    private static Object followedUsers(Req req) throws Refused {
        return wrap(slice(following(req, null), req, 15));
    }

    /** uid, keywards, pageSize, currentPage: followed people whose name or account has the keyword */
    private static Object searchFollowedUsers(Req req) throws Refused {
        String keyword = req.str("keywards") == null ? "" : req.str("keywards").trim();
        return wrap(slice(following(req, keyword), req, 15));
    }

    private static List<Map<String, Object>> following(Req req, String keyword) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (String other : set(FOLLOWED_USERS, uid)) {
            Map<String, Object> p = person(other, uid);
            if (keyword == null || (p.get("userName") + " " + p.get("account")).contains(keyword)) {
                out.add(0, p);
            }
        }
        return out;
    }

    /** A user as the follow lists show one (User and Talent models). */
    private static Map<String, Object> person(String uid, String viewer) {
        Map<String, Object> user = AccountRoutes.find(uid);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", user.get("id"));
        p.put("uid", uid);
        p.put("userName", user.get("userName"));
        p.put("headPortrait", user.get("headPortrait"));
        p.put("account", user.get("account"));
        p.put("content", user.get("content"));
        p.put("count", String.valueOf(followers(uid)));
        p.put("isfollow", viewer != null && set(FOLLOWED_USERS, viewer).contains(uid) ? 1 : 0);
        return p;
    }

    /** Every account's uid: AccountRoutes numbers them one by one from 10001 and never removes one. */
    private static List<String> allUids() {
        List<String> out = new ArrayList<>();
        for (int id = 10001; AccountRoutes.find(String.valueOf(id)) != null; id++) {
            out.add(String.valueOf(id));
        }
        return out;
    }

    private static int followers(String uid) {
        int n = 0;
        for (Set<String> followed : FOLLOWED_USERS.values()) {
            if (followed.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    private static List<Map<String, Object>> slice(List<Map<String, Object>> all, Req req, int size) {
        int pageSize = Math.max(1, req.integer("pageSize", size));
        int current = Math.max(1, req.integer("currentPage", 1));
        return new ArrayList<>(all.subList(Math.min(all.size(), (current - 1) * pageSize), Math.min(all.size(), current * pageSize)));
    }

    private static <T> Set<T> set(Map<String, Set<T>> map, String uid) {
        Set<T> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(uid, set);
        }
        return set;
    }

    // ---------------------------------------------------------------- banners

    private static final String[][] BANNERS = {
            {"1", "发布需求，找到身边的能人", "/app/html/help/help.html"},
            {"2", "接单赚钱，报价即可参与", "/app/html/help/helpDetail.html?title=deal&listNum=8"},
    };

    /** A bare array of {imgurl, hrefurl}; the pictures are served below /banner/img/. */
    private static Object banners(Req req) {
        List<Object> out = new ArrayList<>();
        for (String[] b : BANNERS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("imgurl", "banner/img/" + b[0] + ".png");
            m.put("hrefurl", StubServer.base() + b[2]);
            m.put("title", b[1]);
            out.add(m);
        }
        return out;
    }

    private static Object bannerImage(Req req) {
        String name = req.path.substring("/banner/img/".length());
        int[] colors = {0xFF7A45, 0x2F9BFF};
        if (!name.matches("[12]\\.png")) {
            return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        int w = 75;
        int h = 30;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, colors[name.charAt(0) - '1']);
        return new Raw("image/png", Png.encode(w, h, rgb));
    }

    // ---------------------------------------------------------------- the answer object

    /** The requirement as viewer sees it, with the keys of the app's Requirement model. */
    private static Map<String, Object> view(Map<String, Object> r, String viewer) {
        viewer = viewer == null || viewer.trim().isEmpty() ? null : viewer.trim();
        int id = (Integer) r.get("id");
        Map<String, Object> owner = AccountRoutes.find((String) r.get("uid"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("requirementId", String.valueOf(id));
        v.put("demandId", String.valueOf(id));
        v.put("uid", r.get("uid"));
        v.put("userName", owner == null ? "" : owner.get("userName"));
        v.put("headPortrait", owner == null ? "" : owner.get("headPortrait"));
        v.put("skillerType", 1);
        v.put("title", r.get("title"));
        v.put("content", r.get("content"));
        v.put("price", r.get("price"));
        v.put("rewards", money((Double) r.get("price")));
        v.put("rewardsValue", money((Double) r.get("price")));
        v.put("category", r.get("categoryId"));
        v.put("address", new LinkedHashMap<>(Req.asMap(r.get("address"))));
        v.put("expireTime", r.get("expireTime"));
        v.put("createTime", r.get("createTime"));
        v.put("media", r.get("media"));
        v.put("status", r.get("status"));
        v.put("statusName", r.get("statusName"));
        boolean follows = viewer != null && set(FOLLOWED_REQUIREMENTS, viewer).contains(id);
        v.put("isFollow", follows ? 1 : 0);
        v.put("focuseStatus", follows ? 1 : 0);
        Map<String, Object> mine = viewer == null ? null : quoteOf(String.valueOf(id), viewer);
        v.put("isQuoteFlag", mine == null ? 0 : 1);
        v.put("expectedPrice", mine == null ? "" : mine.get("expectedPrice"));
        List<Object> skillers = new ArrayList<>();
        for (Map<String, Object> q : QUOTES.get(id)) {
            Map<String, Object> who = AccountRoutes.find((String) q.get("uid"));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("uid", Integer.parseInt((String) q.get("uid")));
            s.put("userName", who.get("userName"));
            s.put("headPortrait", who.get("headPortrait"));
            s.put("expectedPrice", q.get("expectedPrice"));
            skillers.add(s);
        }
        v.put("skillers", skillers);
        if (r.get("skiller") != null) {
            Map<String, Object> chosen = quoteOf(String.valueOf(id), (String) r.get("skiller"));
            v.put("dealPrice", chosen == null ? v.get("rewards") : chosen.get("expectedPrice"));
        }
        if (r.get("orderCode") != null) {
            v.put("orderCode", r.get("orderCode"));
        }
        return v;
    }

    private static List<Map<String, Object>> newestFirst(java.util.Collection<Map<String, Object>> all) {
        List<Map<String, Object>> out = new ArrayList<>(all);
        Collections.reverse(out);
        return out;
    }

    private static Map<String, Object> need(String id) throws Refused {
        Map<String, Object> r = find(id);
        if (r == null) {
            throw new Refused("需求不存在");
        }
        return r;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    /** category.json's ids: each child maps to its parent, a parent to itself. */
    private static Map<Integer, Integer> categories() {
        if (categories == null) {
            Map<Integer, Integer> map = new HashMap<>();
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/category.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                for (Object o : (List<?>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8))) {
                    Map<String, Object> parent = Req.asMap(o);
                    int pid = ((Number) parent.get("parentId")).intValue();
                    map.put(pid, pid);
                    if (parent.get("childs") instanceof List) {
                        for (Object c : (List<?>) parent.get("childs")) {
                            map.put(((Number) Req.asMap(c).get("parentId")).intValue(), pid);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("data file /stubserver/category.json is not readable", e);
            }
            categories = map;
        }
        return categories;
    }

    // ---------------------------------------------------------------- for other areas (orders)

    /** The stored requirement (live: other areas may change its fields), or null. */
    public static Map<String, Object> find(String id) {
        if (id == null || !id.trim().matches("\\d+")) {
            return null;
        }
        return REQUIREMENTS.get(Integer.parseInt(id.trim()));
    }

    /** The publisher's uid, or null. */
    public static String owner(String id) {
        Map<String, Object> r = find(id);
        return r == null ? null : (String) r.get("uid");
    }

    /** The quotes, oldest first: {uid, requirementId, skillDescribe, advantageDescribe, expectedPrice, createTime}. */
    public static List<Map<String, Object>> quotes(String id) {
        Map<String, Object> r = find(id);
        return r == null ? new ArrayList<Map<String, Object>>() : QUOTES.get((Integer) r.get("id"));
    }

    /** The quote of one skilled person, or null. */
    public static Map<String, Object> quoteOf(String id, String skillerUid) {
        for (Map<String, Object> q : quotes(id)) {
            if (q.get("uid").equals(skillerUid)) {
                return q;
            }
        }
        return null;
    }

    /** Records the skilled person chosen for the requirement and the order made for it. */
    public static void choose(String id, String skillerUid, String orderCode) {
        Map<String, Object> r = find(id);
        if (r != null) {
            r.put("skiller", skillerUid);
            r.put("orderCode", orderCode);
        }
    }

    /** The chosen skilled person's uid, or null. */
    public static String chosenSkiller(String id) {
        Map<String, Object> r = find(id);
        return r == null ? null : (String) r.get("skiller");
    }

    /** Moves the requirement to a status of Const (REQUIREMENT_STATUS_*) with its name. */
    public static void setStatus(String id, int status, String statusName) {
        Map<String, Object> r = find(id);
        if (r != null) {
            r.put("status", status);
            r.put("statusName", statusName);
        }
    }

    /** The requirement as a viewer (may be null) sees it, as /demand/detail answers, or null. */
    public static Map<String, Object> view(String id, String viewerUid) {
        Map<String, Object> r = find(id);
        return r == null ? null : view(r, viewerUid);
    }

    /** The ids of the requirements a user published, newest first. */
    public static List<String> idsOf(String ownerUid) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : newestFirst(REQUIREMENTS.values())) {
            if (r.get("uid").equals(ownerUid)) {
                out.add(String.valueOf(r.get("id")));
            }
        }
        return out;
    }

    /** The uids uid (may be null) follows, in the order followed. */
    public static List<String> followedBy(String uid) {
        Set<String> followed = uid == null ? null : FOLLOWED_USERS.get(uid);
        return followed == null ? new ArrayList<String>() : new ArrayList<>(followed);
    }

    /** Deletes a requirement with its quotes and follows; false when there was none. */
    public static boolean remove(String id) {
        Map<String, Object> r = find(id);
        if (r == null) {
            return false;
        }
        Integer key = (Integer) r.get("id");
        REQUIREMENTS.remove(key);
        QUOTES.remove(key);
        for (Set<Integer> followed : FOLLOWED_REQUIREMENTS.values()) {
            followed.remove(key);
        }
        return true;
    }
}
