// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: skilled people, experts, companies and skills ([J]).
// - An entry (专家 type 0, 企业 type 1) is one per user, saved step by step by /skiller/addSkiller
//   and read back by /skiller/getSkillerIfoById. Its status: 0 being filled in, 1 under review,
//   2 passed, 3 failed. /skiller/toExamine submits it (1); the one-page form of AceEnterActivity
//   (it sends idcardimg) is its own submission. The stand-in's review passes a submitted entry
//   AssetRoutes.REVIEW_MS (10 s) later, as it does assets; reviewForTest(uid, pass, reason) decides
//   before that (a failed review). Only passed entries are listed.
// - Work and education entries per user; times come as "yyyy-MM" and go back as millisecond text.
// - Skills: /createSkills, /editSkills, /getSkills, /getSkillInfo, /modifySkillStatus.
// - Invitations of a skilled person to one of the caller's open requirements
//   (/skiller/getDeliverRequirementByUid, /skiller/deliveRequirement); others read them through
//   invitations(deliverId). An open requirement has no order yet: its id stands as its orderCode.
// - The classification that 分类搜索 shows (/skiller/classification) is category.json's; the
//   companies and experts lists find by it (professionalFeatures) and by keyword (name).
// Follows of skilled people are DemandRoutes' (/concern/modifyFocusStatus keeps both kinds); the
// count of appraisals (appraiseCon) is of the comments on the person's orders (OrderRoutes).
package stubserver;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SkillRoutes {

    static final int DRAFT = 0, REVIEW = 1, PASSED = 2, FAILED = 3;

    /** entry id -> entry */
    private static final Map<Integer, Map<String, Object>> ENTRIES = new LinkedHashMap<>();
    /** uid -> entry id */
    private static final Map<String, Integer> ENTRY_OF = new HashMap<>();
    /** skillId -> skill */
    private static final Map<String, Map<String, Object>> SKILLS = new LinkedHashMap<>();
    /** uid -> work / education entries */
    private static final Map<String, List<Map<String, Object>>> WORK = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> EDUCATION = new HashMap<>();
    /** {uid (publisher), deliverId (skilled person), requirementId, orderCode, createTime} */
    private static final List<Map<String, Object>> INVITATIONS = new ArrayList<>();
    private static final List<String> LEVELS = Arrays.asList("博士", "硕士", "本科", "大专", "高中", "中专", "初中及以下");
    /** The fields addSkiller takes as text, as the app's forms send them. */
    private static final List<String> TEXT_FIELDS = Arrays.asList("name", "content", "img", "businessLicense",
            "enterpriseAbbreviation", "enterpriseLegalPerson", "industryName", "workingLife", "corporateName",
            "position", "sex", "city", "contact", "phone", "mailbox");
    private static Map<Integer, String> categoryNames;
    /** category.json as read */
    private static Object categoryTree = new ArrayList<Object>();
    private static int nextEntry = 501;
    private static int nextSkill = 7001;
    private static int nextItem = 1;
    /** The stand-in's reviewer, which passes submitted entries */
    private static final ScheduledExecutorService REVIEWER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-review");
        t.setDaemon(true);
        return t;
    });

    private SkillRoutes() {
    }

    static void install() {
        StubServer.route("/skiller/isregisterSkiller", SkillRoutes::isregisterSkiller);
        StubServer.route("/skiller/addSkiller", SkillRoutes::addSkiller);
        StubServer.route("/skiller/getSkillerIfoById", SkillRoutes::getSkillerIfoById);
        StubServer.route("/skiller/toExamine", SkillRoutes::toExamine);
        StubServer.route("/skiller/getSkillerList", SkillRoutes::getSkillerList);
        StubServer.route("/getSearchSkillerList", SkillRoutes::getSearchSkillerList);
        StubServer.route("/skiller/classification", SkillRoutes::classification);
        StubServer.route("/userInfo/getSkillerIndex", SkillRoutes::getSkillerIndex);
        StubServer.route("/skiller/work/list", req -> list(WORK, req));
        StubServer.route("/skiller/work/delete", req -> delete(WORK, req));
        StubServer.route("/skiller/work/addAndUpdate", SkillRoutes::workSave);
        StubServer.route("/skiller/education/list", req -> list(EDUCATION, req));
        StubServer.route("/skiller/education/delete", req -> delete(EDUCATION, req));
        StubServer.route("/skiller/education/addAndUpdate", SkillRoutes::educationSave);
        StubServer.route("/skiller/education/select", SkillRoutes::educationSelect);
        StubServer.route("/createSkills", req -> saveSkill(req, false));
        StubServer.route("/editSkills", req -> saveSkill(req, true));
        StubServer.route("/getSkills", SkillRoutes::getSkills);
        StubServer.route("/getSkillInfo", SkillRoutes::getSkillInfo);
        StubServer.route("/modifySkillStatus", SkillRoutes::modifySkillStatus);
        StubServer.route("/skiller/getDeliverRequirementByUid", SkillRoutes::getDeliverRequirementByUid);
        StubServer.route("/skiller/deliveRequirement", SkillRoutes::deliveRequirement);
    }

    // ---- entries ----

    /** uid: the caller's entry state; without an entry, status 0, id 0 and no type. */
    private static Object isregisterSkiller(Req req) throws Refused {
        Map<String, Object> user = AccountRoutes.user(req);
        String uid = (String) user.get("uid");
        Map<String, Object> entry = entryOf(uid);
        Map<String, Object> data = new LinkedHashMap<>();
        if (entry == null) {
            data.put("id", 0);
            data.put("status", DRAFT);
            data.put("flag", DRAFT);
            data.put("submitTime", 0);
            data.put("name", user.get("userName"));
            data.put("img", user.get("headPortrait"));
            data.put("tags", new ArrayList<Object>());
            return data;
        }
        data.put("id", entry.get("id"));
        data.put("type", entry.get("type"));
        data.put("status", entry.get("status"));
        data.put("flag", entry.get("status"));
        data.put("submitTime", entry.get("submitTime"));
        data.put("reason", entry.get("reason"));
        data.put("name", entry.get("name"));
        data.put("img", entry.get("img"));
        data.put("tags", entry.get("tags"));
        data.put("content", entry.get("content"));
        data.put("concernCon", followerCount(uid));
        data.put("appraiseCon", OrderRoutes.appraisals(uid));
        data.put("invitedAmount", invitationsOf(uid));
        return data;
    }

    /**
     * uid, id (absent for a new entry), type, and any of the form's fields; tag, idcardimg and
     * medias are JSON array text. Answers {id}.
     */
    private static Object addSkiller(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        int id = req.integer("id", 0);
        Map<String, Object> entry;
        if (id != 0) {
            entry = ENTRIES.get(id);
            if (entry == null || !uid.equals(entry.get("uid"))) {
                throw new Refused("入驻资料不存在");
            }
        } else {
            entry = entryOf(uid);
        }
        String type = req.str("type");
        if (entry != null && type != null && req.integer("type", -1) != (Integer) entry.get("type")) {
            throw new Refused((Integer) entry.get("type") == 1 ? "你已注册过企业" : "你已注册过专家");
        }
        if (entry != null && (Integer) entry.get("status") == REVIEW) {
            throw new Refused("资料审核中，暂不能修改");
        }
        if (entry == null) {
            int t = req.integer("type", -1);
            if (t != 0 && t != 1) {
                throw new Refused("请选择入驻类型");
            }
            if (blank(req.str("name"))) {
                throw new Refused(t == 1 ? "企业名称不能为空" : "姓名不能为空");
            }
            entry = new LinkedHashMap<>();
            entry.put("id", nextEntry++);
            entry.put("uid", uid);
            entry.put("type", t);
            entry.put("status", DRAFT);
            entry.put("submitTime", 0L);
            entry.put("createTime", System.currentTimeMillis());
            entry.put("tags", new ArrayList<Object>());
            entry.put("idcardimgs", new ArrayList<Object>());
            entry.put("media", new ArrayList<Object>());
            entry.put("catagory", 0);
            for (String field : TEXT_FIELDS) {
                entry.put(field, "");
            }
            ENTRIES.put((Integer) entry.get("id"), entry);
            ENTRY_OF.put(uid, (Integer) entry.get("id"));
        }
        for (String field : TEXT_FIELDS) {
            String v = req.str(field);
            if (v != null && !"null".equals(v)) {
                entry.put(field, v.trim());
            }
        }
        if (req.str("tag") != null) {
            entry.put("tags", textList(req.json("tag")));
        }
        if (req.str("idcardimg") != null) {
            entry.put("idcardimgs", textList(req.json("idcardimg")));
        }
        if (req.str("medias") != null) {
            entry.put("media", mapList(req.json("medias")));
        }
        if (req.str("catagory") != null) {
            entry.put("catagory", req.integer("catagory", 0));
        }
        if ((Integer) entry.get("status") == FAILED) {
            entry.put("status", DRAFT);
        }
        // the one-page form (AceEnterActivity) is submitted with its own save
        if (req.str("idcardimg") != null) {
            submit(entry);
        }
        syncUser(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", entry.get("id"));
        return data;
    }

    /** uid, id: the caller's own entry, every field. */
    private static Object getSkillerIfoById(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> entry = ENTRIES.get(req.integer("id", 0));
        if (entry == null || !uid.equals(entry.get("uid"))) {
            throw new Refused("入驻资料不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>(entry);
        data.put("uid", Integer.parseInt(uid));
        return data;
    }

    /** uid: submits the caller's entry for review once what its type needs is filled in. */
    private static Object toExamine(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> entry = entryOf(uid);
        if (entry == null) {
            throw new Refused("请先填写入驻资料");
        }
        List<String> needed = (Integer) entry.get("type") == 1
                ? Arrays.asList("name", "img", "businessLicense", "contact", "phone", "mailbox")
                : Arrays.asList("name", "img", "industryName", "content");
        for (String field : needed) {
            if (blank((String) entry.get(field))) {
                throw new Refused("入驻资料不完整，请先完善");
            }
        }
        if ((Integer) entry.get("status") != REVIEW) {
            submit(entry);
        }
        syncUser(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", entry.get("id"));
        data.put("status", entry.get("status"));
        data.put("submitTime", entry.get("submitTime"));
        return data;
    }

    /** For tests: the reviewer passes or fails uid's submitted entry. */
    public static void reviewForTest(String uid, boolean pass, String reason) {
        synchronized (StubServer.LOCK) {
            Map<String, Object> entry = entryOf(uid);
            if (entry == null || (Integer) entry.get("status") != REVIEW) {
                throw new IllegalStateException("no entry under review for " + uid);
            }
            entry.put("status", pass ? PASSED : FAILED);
            entry.put("reason", pass ? "" : reason);
            syncUser(entry);
        }
    }

    /** Submits the entry for review; REVIEW_MS later the review passes it unless it was decided. */
    private static void submit(Map<String, Object> entry) {
        Long now = System.currentTimeMillis();
        entry.put("status", REVIEW);
        entry.put("submitTime", now);
        entry.put("reason", "");
        REVIEWER.schedule(() -> {
            synchronized (StubServer.LOCK) {
                if ((Integer) entry.get("status") == REVIEW && now.equals(entry.get("submitTime"))) {
                    entry.put("status", PASSED);
                    syncUser(entry);
                }
            }
        }, AssetRoutes.REVIEW_MS, TimeUnit.MILLISECONDS);
    }

    /** Keeps the user's skillerInfo {id, flag, submitTime} as /userInfo/getUserInfo shows it. */
    private static void syncUser(Map<String, Object> entry) {
        Map<String, Object> user = AccountRoutes.find((String) entry.get("uid"));
        if (user != null) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", entry.get("id"));
            info.put("flag", entry.get("status"));
            info.put("submitTime", entry.get("submitTime"));
            user.put("skillerInfo", info);
        }
    }

    private static Map<String, Object> entryOf(String uid) {
        Integer id = uid == null ? null : ENTRY_OF.get(uid);
        return id == null ? null : ENTRIES.get(id);
    }

    // ---- lists and the skilled person's page ----

    /**
     * uid?, currentPage, pageSize, type (0 专家, 1 企业, 2 those uid follows), name, professionalFeatures
     * (a category id of /skiller/classification: the entry's or one of its skills'): {dataList}.
     */
    private static Object getSkillerList(Req req) {
        String viewer = req.str("uid");
        int type = req.integer("type", 0);
        String name = req.str("name");
        int feature = req.integer("professionalFeatures", 0);
        List<Object> rows = new ArrayList<>();
        if (type == 2) {
            for (String uid : followed(viewer)) {
                Map<String, Object> ace = ace(viewer, uid);
                if (ace != null && matches(ace, name)) {
                    rows.add(ace);
                }
            }
        } else {
            for (Map<String, Object> entry : passedEntries()) {
                String uid = (String) entry.get("uid");
                if ((Integer) entry.get("type") == type && (feature == 0
                        || (Integer) entry.get("catagory") == feature || hasSkillIn(uid, feature))) {
                    Map<String, Object> ace = ace(viewer, uid);
                    if (matches(ace, name)) {
                        rows.add(ace);
                    }
                }
            }
        }
        for (Object row : rows) {
            // the lists of this path (ResourceAdapter, ResourceAdapter2) read isfllow 1 as 加关注, 2 as 已关注
            String uid = String.valueOf(Req.asMap(row).get("uid"));
            Req.asMap(row).put("isfllow", uid.equals(viewer) ? 0 : isFollowing(viewer, uid) ? 2 : 1);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", page(rows, req));
        return data;
    }

    /**
     * uid?, currentPage, pageSize, type (a category id; 推荐 (1) or none: all), keywords: the passed
     * entries of that category, or with a skill in it, as an array.
     */
    private static Object getSearchSkillerList(Req req) {
        String viewer = req.str("uid");
        int category = req.integer("type", -1);
        String keywords = req.str("keywords");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> entry : passedEntries()) {
            String uid = (String) entry.get("uid");
            if (category > 1 && (Integer) entry.get("catagory") != category && !hasSkillIn(uid, category)) {
                continue;
            }
            Map<String, Object> ace = ace(viewer, uid);
            if (matches(ace, keywords)) {
                rows.add(ace);
            }
        }
        return page(rows, req);
    }

    /**
     * The categories of category.json that have sub-categories: [{id, bigName, smallList: [{id,
     * name}]}], each list led by the category itself (全部), in which entries and skills are kept.
     */
    private static Object classification(Req req) {
        categoryName(0);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) categoryTree) {
            Map<String, Object> c = Req.asMap(o);
            if (c.get("childs") instanceof List) {
                List<Object> small = new ArrayList<>();
                small.add(smallItem(c.get("parentId"), "全部"));
                for (Object child : (List<?>) c.get("childs")) {
                    small.add(smallItem(Req.asMap(child).get("parentId"), Req.asMap(child).get("parentName")));
                }
                Map<String, Object> big = new LinkedHashMap<>();
                big.put("id", c.get("parentId"));
                big.put("bigName", c.get("parentName"));
                big.put("smallList", small);
                out.add(big);
            }
        }
        return out;
    }

    private static Map<String, Object> smallItem(Object id, Object name) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        return item;
    }

    /** uid (the viewer), skillerId: {user, professionalFeatures, work, education}. */
    private static Object getSkillerIndex(Req req) throws Refused {
        String viewer = req.str("uid");
        String skillerId = req.need("skillerId");
        Map<String, Object> user = AccountRoutes.find(skillerId);
        if (user == null) {
            throw new Refused("用户不存在");
        }
        Map<String, Object> entry = shownEntry(viewer, skillerId);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", Integer.parseInt(skillerId));
        u.put("userName", entry != null ? entry.get("name") : user.get("userName"));
        u.put("imgurl", entry != null && !blank((String) entry.get("img")) ? entry.get("img") : user.get("headPortrait"));
        u.put("headPortrait", user.get("headPortrait"));
        u.put("content", entry != null ? entry.get("content") : user.get("content"));
        u.put("type", typeOf(viewer, skillerId));
        u.put("isfollow", isFollowing(viewer, skillerId) ? 2 : 0);
        u.put("concernCon", followerCount(skillerId));
        u.put("isBlocked", viewer != null && AccountRoutes.isBlocked(viewer, skillerId) ? 1 : 0);
        for (String field : Arrays.asList("industryName", "workingLife", "corporateName", "city", "position",
                "sex", "enterpriseAbbreviation")) {
            u.put(field, entry != null ? entry.get(field) : "");
        }
        u.put("tags", entry != null ? entry.get("tags") : new ArrayList<Object>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", u);
        List<Object> features = new ArrayList<>();
        for (String name : features(skillerId, entry)) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", features.size() + 1);
            f.put("name", name);
            features.add(f);
        }
        data.put("professionalFeatures", features);
        data.put("work", items(WORK, skillerId));
        data.put("education", items(EDUCATION, skillerId));
        return data;
    }

    /** uid's type as viewer sees it: its shown entry's (0 专家, 1 企业), else 3 with skills on sale, else 2. */
    static int typeOf(String viewer, String uid) {
        Map<String, Object> entry = shownEntry(viewer, uid);
        return entry != null ? (Integer) entry.get("type") : skillsOf(uid, true).isEmpty() ? 2 : 3;
    }

    /** The entry shown of uid to viewer: a passed one, or the owner's own. */
    private static Map<String, Object> shownEntry(String viewer, String uid) {
        Map<String, Object> entry = entryOf(uid);
        if (entry == null || ((Integer) entry.get("status") != PASSED && !uid.equals(viewer))) {
            return null;
        }
        return entry;
    }

    /** A row of the lists (the app's Ace), or null for an unknown user. */
    private static Map<String, Object> ace(String viewer, String uid) {
        Map<String, Object> user = AccountRoutes.find(uid);
        if (user == null) {
            return null;
        }
        Map<String, Object> entry = shownEntry(viewer, uid);
        Map<String, Object> ace = new LinkedHashMap<>();
        ace.put("uid", Integer.parseInt(uid));
        ace.put("id", entry != null ? entry.get("id") : 0);
        ace.put("name", entry != null ? entry.get("name") : user.get("userName"));
        ace.put("img", entry != null && !blank((String) entry.get("img")) ? entry.get("img") : user.get("headPortrait"));
        ace.put("imgurl", ace.get("img"));
        ace.put("content", entry != null ? entry.get("content") : user.get("content"));
        ace.put("tags", entry != null ? entry.get("tags") : new ArrayList<Object>());
        ace.put("type", entry != null ? entry.get("type") : 2);
        ace.put("category", entry != null ? categoryName((Integer) entry.get("catagory")) : "");
        ace.put("concernCon", followerCount(uid));
        ace.put("appraiseCon", OrderRoutes.appraisals(uid));
        ace.put("isfllow", isFollowing(viewer, uid) ? 1 : 0);
        ace.put("isDeliveredFlag", openRequirements(viewer).isEmpty() ? 0 : 1);
        ace.put("hint", "你还没有可邀请的需求，是否马上发布一个？");
        ace.put("professionalFeaturesName", features(uid, entry));
        ace.put("createTime", entry != null ? entry.get("createTime") : 0);
        return ace;
    }

    /** The entry's tags and the names of uid's skills on sale, each once. */
    private static List<String> features(String uid, Map<String, Object> entry) {
        Set<String> names = new LinkedHashSet<>();
        if (entry != null) {
            for (Object tag : (List<?>) entry.get("tags")) {
                names.add(String.valueOf(tag));
            }
        }
        for (Map<String, Object> skill : skillsOf(uid, true)) {
            for (Object s : (List<?>) skill.get("skills")) {
                names.add(String.valueOf(s));
            }
        }
        return new ArrayList<>(names);
    }

    private static List<Map<String, Object>> passedEntries() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> entry : ENTRIES.values()) {
            if ((Integer) entry.get("status") == PASSED) {
                out.add(entry);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static boolean matches(Map<String, Object> ace, String keyword) {
        if (blank(keyword)) {
            return true;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        String text = (ace.get("name") + " " + ace.get("content") + " " + ace.get("tags") + " "
                + ace.get("professionalFeaturesName")).toLowerCase(Locale.ROOT);
        return text.contains(k);
    }

    // ---- work and education ----

    private static Object list(Map<String, List<Map<String, Object>>> store, Req req) throws Refused {
        String uid = req.need("uid");
        if (AccountRoutes.find(uid) == null) {
            throw new Refused("用户不存在");
        }
        return items(store, uid);
    }

    private static List<Object> items(Map<String, List<Map<String, Object>>> store, String uid) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> items = store.get(uid);
        if (items != null) {
            for (Map<String, Object> item : items) {
                out.add(new LinkedHashMap<>(item));
            }
        }
        return out;
    }

    /** uid, id: deletes one of the caller's own entries. */
    private static Object delete(Map<String, List<Map<String, Object>>> store, Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> item = item(store, uid, req.integer("id", 0));
        store.get(uid).remove(item);
        return new LinkedHashMap<String, Object>();
    }

    /** uid, id?, corporateName, position, jobDetails, startTime, endTime ("yyyy-MM"). */
    private static Object workSave(Req req) throws Refused {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("corporateName", need(req, "corporateName", "公司名称不能为空"));
        fields.put("position", need(req, "position", "职位不能为空"));
        fields.put("jobDetails", req.str("jobDetails") == null ? "" : req.str("jobDetails").trim());
        return save(WORK, req, fields);
    }

    /** uid, id?, school, major, education, startTime, endTime ("yyyy-MM"). */
    private static Object educationSave(Req req) throws Refused {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("school", need(req, "school", "学校名称不能为空"));
        fields.put("major", need(req, "major", "专业名称不能为空"));
        String level = need(req, "education", "学历不能为空");
        if (!LEVELS.contains(level)) {
            throw new Refused("请选择学历");
        }
        fields.put("education", level);
        return save(EDUCATION, req, fields);
    }

    private static Object save(Map<String, List<Map<String, Object>>> store, Req req, Map<String, Object> fields)
            throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        long start = month(need(req, "startTime", "开始时间不能为空"));
        long end = month(need(req, "endTime", "结束时间不能为空"));
        if (start > end) {
            throw new Refused("开始时间不能晚于结束时间");
        }
        fields.put("startTime", Long.toString(start));
        fields.put("endTime", Long.toString(end));
        int id = req.integer("id", 0);
        Map<String, Object> item;
        if (id != 0) {
            item = item(store, uid, id);
        } else {
            item = new LinkedHashMap<>();
            item.put("id", nextItem++);
            List<Map<String, Object>> items = store.get(uid);
            if (items == null) {
                items = new ArrayList<>();
                store.put(uid, items);
            }
            items.add(item);
        }
        item.putAll(fields);
        return new LinkedHashMap<>(item);
    }

    private static Map<String, Object> item(Map<String, List<Map<String, Object>>> store, String uid, int id)
            throws Refused {
        List<Map<String, Object>> items = store.get(uid);
        if (items != null) {
            for (Map<String, Object> item : items) {
                if ((Integer) item.get("id") == id) {
                    return item;
                }
            }
        }
        throw new Refused("记录不存在");
    }

    /** The degrees to pick from, as the education list's rows (with empty times). */
    private static Object educationSelect(Req req) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < LEVELS.size(); i++) {
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("id", i + 1);
            level.put("name", LEVELS.get(i));
            level.put("startTime", "0");
            level.put("endTime", "0");
            out.add(level);
        }
        return out;
    }

    /** "yyyy-MM" as the milliseconds of that month's 15th, noon (any zone keeps the month). */
    private static long month(String text) throws Refused {
        String[] parts = text.trim().split("-");
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            return LocalDateTime.of(year, month, 15, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Refused("时间格式错误");
        }
    }

    // ---- skills ----

    /** uid, skills[], content, category, media[] (and skillId to edit). */
    private static Object saveSkill(Req req, boolean edit) throws Refused {
        Map<String, Object> user = AccountRoutes.user(req);
        String uid = (String) user.get("uid");
        Map<String, Object> skill;
        if (edit) {
            skill = ownSkill(req, uid);
        } else {
            skill = new LinkedHashMap<>();
        }
        List<String> names = textList(req.json("skills"));
        if (names.isEmpty()) {
            throw new Refused("请至少添加一个技能标签");
        }
        String content = need(req, "content", "请填写技能介绍");
        int category = req.integer("category", 0);
        if (categoryName(category).isEmpty()) {
            throw new Refused("请选择技能分类");
        }
        if (!edit) {
            skill.put("skillId", Integer.toString(nextSkill++));
            skill.put("uid", uid);
            skill.put("createTime", System.currentTimeMillis());
            skill.put("status", "1");
            skill.put("statusName", "正常");
            skill.put("onSale", "1");
            SKILLS.put((String) skill.get("skillId"), skill);
        }
        skill.put("skills", names);
        skill.put("content", content);
        skill.put("category", category);
        skill.put("categoryName", categoryName(category));
        skill.put("media", mapList(req.json("media")));
        return skillView(skill);
    }

    /** uid, status ("-1" all), pageSize, currentPage: uid's skills, newest first, as an array. */
    private static Object getSkills(Req req) throws Refused {
        String uid = req.need("uid");
        String status = req.str("status");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> skill : skillsOf(uid, false)) {
            if (status == null || "-1".equals(status) || status.equals(skill.get("status"))) {
                rows.add(skillView(skill));
            }
        }
        return page(rows, req);
    }

    /** skillId (uid?): one skill; someone else's only while on sale. */
    private static Object getSkillInfo(Req req) throws Refused {
        Map<String, Object> skill = SKILLS.get(req.need("skillId"));
        if (skill == null || (!"1".equals(skill.get("onSale")) && !skill.get("uid").equals(req.str("uid")))) {
            throw new Refused("技能不存在或已下架");
        }
        return skillView(skill);
    }

    /** uid, skillId, status: "1" puts the caller's skill on sale, "2" takes it off. */
    private static Object modifySkillStatus(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> skill = ownSkill(req, uid);
        String status = req.need("status");
        if (!"1".equals(status) && !"2".equals(status)) {
            throw new Refused("状态错误");
        }
        skill.put("onSale", status);
        return skillView(skill);
    }

    private static Map<String, Object> ownSkill(Req req, String uid) throws Refused {
        Map<String, Object> skill = SKILLS.get(req.need("skillId"));
        if (skill == null || !uid.equals(skill.get("uid"))) {
            throw new Refused("技能不存在");
        }
        return skill;
    }

    /** The skill with its owner's current name and picture. */
    private static Map<String, Object> skillView(Map<String, Object> skill) {
        Map<String, Object> view = new LinkedHashMap<>(skill);
        Map<String, Object> user = AccountRoutes.find((String) skill.get("uid"));
        view.put("userName", user == null ? "" : user.get("userName"));
        view.put("headPortrait", user == null ? "" : user.get("headPortrait"));
        return view;
    }

    private static List<Map<String, Object>> skillsOf(String uid, boolean onSaleOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> skill : SKILLS.values()) {
            if (skill.get("uid").equals(uid) && (!onSaleOnly || "1".equals(skill.get("onSale")))) {
                out.add(skill);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static boolean hasSkillIn(String uid, int category) {
        for (Map<String, Object> skill : skillsOf(uid, true)) {
            if ((Integer) skill.get("category") == category) {
                return true;
            }
        }
        return false;
    }

    private static String categoryName(int id) {
        if (categoryNames == null) {
            categoryNames = new HashMap<>();
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/category.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while (in != null && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                categoryTree = Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
                addCategories(categoryTree);
            } catch (Exception e) {
                StubServer.log("category.json: " + e);
            }
        }
        String name = categoryNames.get(id);
        return name == null ? "" : name;
    }

    private static void addCategories(Object list) {
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                Map<String, Object> c = Req.asMap(o);
                categoryNames.put(((Number) c.get("parentId")).intValue(), (String) c.get("parentName"));
                addCategories(c.get("childs"));
            }
        }
    }

    // ---- follows (kept by DemandRoutes) ----

    /** Whether uid follows target. */
    private static boolean isFollowing(String uid, String target) {
        return DemandRoutes.followedBy(uid).contains(target);
    }

    /** The uids uid follows, the newest first. */
    private static List<String> followed(String uid) {
        List<String> out = DemandRoutes.followedBy(uid);
        Collections.reverse(out);
        return out;
    }

    /** How many users follow uid: the count DemandRoutes writes into the account. */
    private static int followerCount(String uid) {
        Map<String, Object> user = AccountRoutes.find(uid);
        Object count = user == null ? null : user.get("count");
        try {
            return count == null ? 0 : Integer.parseInt(String.valueOf(count).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- invitations ----

    /** uid, deliverId, currentPage, pageSize: the caller's requirements open for invitation. */
    private static Object getDeliverRequirementByUid(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", page(new ArrayList<Object>(openRequirements(uid)), req));
        return data;
    }

    /** uid, deliverId, orderCode: invites a skilled person to one of the caller's requirements. */
    private static Object deliveRequirement(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String deliverId = req.need("deliverId");
        if (AccountRoutes.find(deliverId) == null) {
            throw new Refused("用户不存在");
        }
        if (deliverId.equals(uid)) {
            throw new Refused("不能邀请自己");
        }
        String orderCode = req.str("orderCode");
        if (blank(orderCode) || "null".equals(orderCode)) {
            throw new Refused("请选择需求");
        }
        Map<String, Object> requirement = null;
        for (Map<String, Object> r : openRequirements(uid)) {
            if (orderCode.equals(String.valueOf(r.get("orderCode")))) {
                requirement = r;
            }
        }
        if (requirement == null) {
            throw new Refused("需求不存在或已结束报名");
        }
        for (Map<String, Object> inv : INVITATIONS) {
            if (orderCode.equals(inv.get("orderCode")) && deliverId.equals(inv.get("deliverId"))) {
                throw new Refused("已邀请过该用户");
            }
        }
        Map<String, Object> inv = new LinkedHashMap<>();
        inv.put("uid", uid);
        inv.put("deliverId", deliverId);
        inv.put("requirementId", String.valueOf(requirement.get("id")));
        inv.put("orderCode", orderCode);
        inv.put("createTime", System.currentTimeMillis());
        INVITATIONS.add(inv);
        return new LinkedHashMap<>(inv);
    }

    /** The invitations of deliverId (each {uid, deliverId, orderCode, createTime}), oldest first. */
    public static List<Map<String, Object>> invitations(String deliverId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> inv : INVITATIONS) {
            if (inv.get("deliverId").equals(deliverId)) {
                out.add(new LinkedHashMap<>(inv));
            }
        }
        return out;
    }

    private static int invitationsOf(String uid) {
        return invitations(uid).size();
    }

    /** uid's requirements still taking quotes, newest first, as the requirement area shows them. */
    private static List<Map<String, Object>> openRequirements(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (uid == null) {
            return out;
        }
        for (String id : DemandRoutes.idsOf(uid)) {
            Map<String, Object> r = DemandRoutes.find(id);
            if (r != null && Integer.valueOf(DemandRoutes.OPEN).equals(r.get("status"))) {
                Map<String, Object> v = DemandRoutes.view(id, uid);
                if (v.get("orderCode") == null) {
                    v.put("orderCode", id);
                }
                out.add(v);
            }
        }
        return out;
    }

    // ---- helpers ----

    private static List<Object> page(List<Object> rows, Req req) {
        int pageSize = Math.max(1, req.integer("pageSize", 10));
        int from = Math.max(0, (req.integer("currentPage", 1) - 1) * pageSize);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    private static String need(Req req, String name, String message) throws Refused {
        String v = req.str(name);
        if (blank(v) || "null".equals(v.trim())) {
            throw new Refused(message);
        }
        return v.trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A JSON array (or its text) of texts, blanks dropped. */
    private static List<String> textList(Object json) {
        List<String> out = new ArrayList<>();
        if (json instanceof List) {
            for (Object o : (List<?>) json) {
                if (o != null && !String.valueOf(o).trim().isEmpty()) {
                    out.add(String.valueOf(o).trim());
                }
            }
        }
        return out;
    }

    /** A JSON array (or its text) of objects. */
    private static List<Object> mapList(Object json) {
        List<Object> out = new ArrayList<>();
        if (json instanceof List) {
            for (Object o : (List<?>) json) {
                if (o instanceof Map) {
                    out.add(new LinkedHashMap<>(Req.asMap(o)));
                }
            }
        }
        return out;
    }
}
