// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: accounts. An account is made the first time a phone logs in with an SMS code the
// server sent; it then answers its user object (the keys the app's User model reads) to the login
// and /userInfo/getUserInfo paths. Passwords and pay passwords are kept as salted SHA-256 hashes.
// Also here: profile changes, a phone change (with a code sent to the new phone), third-party
// sign-in bound to a phone, the pay password, feedback and each user's blacklist.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountRoutes {

    private static final Map<String, Map<String, Object>> BY_ACCOUNT = new HashMap<>();
    private static final Map<String, Map<String, Object>> BY_UID = new HashMap<>();
    /** uid -> {salt, hash} */
    private static final Map<String, String[]> PASSWORDS = new HashMap<>();
    /** uid -> {salt, hash} of the pay password */
    private static final Map<String, String[]> PAY_PASSWORDS = new HashMap<>();
    /** third-party openid -> uid */
    private static final Map<String, String> THIRD = new HashMap<>();
    /** operator uid -> blocked uids, in the order they were blocked */
    private static final Map<String, List<String>> BLOCKS = new HashMap<>();
    private static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();
    /** Profile fields that /userInfo/saveUserInfo changes. */
    private static final String[] PROFILE = {"userName", "headPortrait", "sex", "birthday", "content"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 10001;

    private AccountRoutes() {
    }

    static void install() {
        StubServer.route("/userInfo/verificationLogin", AccountRoutes::verificationLogin);
        StubServer.route("/userInfo/pwdLogin", AccountRoutes::pwdLogin);
        StubServer.route("/userInfo/forgotPwd", AccountRoutes::forgotPwd);
        StubServer.route("/userInfo/getUserInfo", AccountRoutes::getUserInfo);
        StubServer.route("/userInfo/saveUserInfo", AccountRoutes::saveUserInfo);
        StubServer.route("/userInfo/modifyPwd", AccountRoutes::modifyPwd);
        StubServer.route("/userInfo/logout", AccountRoutes::logout);
        StubServer.route("/userInfo/thirdLogin", AccountRoutes::thirdLogin);
        StubServer.route("/userInfo/bindMobile", AccountRoutes::bindMobile);
        StubServer.route("/modifyPayPwd", AccountRoutes::modifyPayPwd);
        StubServer.route("/wallet/modifyPayPwd", AccountRoutes::modifyPayPwd);
        StubServer.route("/userInfo/Addfeedback", AccountRoutes::addFeedback);
        StubServer.route("/blackUser/list", AccountRoutes::blackList);
        StubServer.route("/blackUser/add", AccountRoutes::blackAdd);
        StubServer.route("/blackUser/delete", AccountRoutes::blackDelete);
    }

    /** account, verificationCode: logs in, making the account on its first login. */
    private static Object verificationLogin(Req req) throws Refused {
        String phone = CommRoutes.phone(req);
        CommRoutes.requireSmsCode(phone, req.need("verificationCode"), true);
        Map<String, Object> user = BY_ACCOUNT.get(phone);
        if (user == null) {
            user = create(phone);
        }
        user.put("loginType", "sms");
        return login(user);
    }

    /** account, pwd */
    private static Object pwdLogin(Req req) throws Refused {
        String account = req.need("account");
        String pwd = req.need("pwd");
        Map<String, Object> user = BY_ACCOUNT.get(account);
        if (user == null || !passwordMatches((String) user.get("uid"), pwd)) {
            throw new Refused("账号或密码错误");
        }
        user.put("loginType", "psw");
        return login(user);
    }

    /** account, verificationCode, pwd: sets a new password for an existing account. */
    private static Object forgotPwd(Req req) throws Refused {
        String phone = CommRoutes.phone(req);
        String code = req.need("verificationCode");
        String pwd = req.need("pwd");
        Map<String, Object> user = BY_ACCOUNT.get(phone);
        if (user == null) {
            throw new Refused("该手机号未注册");
        }
        CommRoutes.requireSmsCode(phone, code, true);
        setPassword((String) user.get("uid"), pwd);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", phone);
        return data;
    }

    /** uid */
    private static Object getUserInfo(Req req) throws Refused {
        return copy(user(req));
    }

    /**
     * uid and either profile fields (userName, headPortrait, sex, birthday, content) or
     * phone with a verificationCode sent to that new phone.
     */
    private static Object saveUserInfo(Req req) throws Refused {
        Map<String, Object> user = user(req);
        String phone = req.str("phone");
        if (phone != null) {
            phone = phone.trim();
            if (!phone.matches("1\\d{10}")) {
                throw new Refused("请输入正确的手机号");
            }
            Map<String, Object> other = BY_ACCOUNT.get(phone);
            if (other != null && other != user) {
                throw new Refused("该手机号已被注册");
            }
            CommRoutes.requireSmsCode(phone, req.need("verificationCode"), true);
            BY_ACCOUNT.remove((String) user.get("account"));
            user.put("account", phone);
            BY_ACCOUNT.put(phone, user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("phone", phone);
            return data;
        }
        boolean changed = false;
        for (String key : PROFILE) {
            String value = req.str(key);
            if (value != null) {
                if (key.equals("userName") && value.trim().isEmpty()) {
                    throw new Refused("昵称不能为空");
                }
                user.put(key, value.trim());
                changed = true;
            }
        }
        if (!changed) {
            throw new Refused("没有要修改的信息");
        }
        return copy(user);
    }

    /** uid, pwd, oldPwd (may be empty while the account has no password yet) */
    private static Object modifyPwd(Req req) throws Refused {
        Map<String, Object> user = user(req);
        String uid = (String) user.get("uid");
        String pwd = req.need("pwd");
        if (PASSWORDS.containsKey(uid) && !passwordMatches(uid, req.str("oldPwd"))) {
            throw new Refused("原密码错误");
        }
        if (pwd.length() < 6) {
            throw new Refused("密码长度必须大于6个字符");
        }
        setPassword(uid, pwd);
        return new LinkedHashMap<String, Object>();
    }

    /** uid: ends the session (the token stops being valid). */
    private static Object logout(Req req) throws Refused {
        user(req).put("token", "");
        return new LinkedHashMap<String, Object>();
    }

    /** openid, name, iconurl, gender, way: isBind "1" with the user when a phone is bound, else "0". */
    private static Object thirdLogin(Req req) throws Refused {
        String uid = THIRD.get(req.need("openid"));
        if (uid == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isBind", "0");
            return data;
        }
        Map<String, Object> user = BY_UID.get(uid);
        user.put("loginType", "third");
        Map<String, Object> data = login(user);
        data.put("isBind", "1");
        return data;
    }

    /** phone, verifyCode, openid, name, headPortrait, gender, way: binds the openid to the phone's account. */
    private static Object bindMobile(Req req) throws Refused {
        String phone = req.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("请输入正确的手机号");
        }
        String openid = req.need("openid");
        CommRoutes.requireSmsCode(phone, req.need("verifyCode"), true);
        Map<String, Object> user = BY_ACCOUNT.get(phone);
        if (user == null) {
            user = create(phone);
            String name = req.str("name");
            if (name != null && !name.trim().isEmpty()) {
                user.put("userName", name.trim());
            }
            String head = req.str("headPortrait");
            user.put("headPortrait", head == null ? "" : head);
            String gender = req.str("gender");
            user.put("sex", gender == null ? "" : gender);
        }
        THIRD.put(openid, (String) user.get("uid"));
        user.put("loginType", "third");
        Map<String, Object> data = login(user);
        data.put("isBind", "1");
        return data;
    }

    /** uid, oldPwd, newPwd (6 digits), verificationCode sent to the account's phone. */
    private static Object modifyPayPwd(Req req) throws Refused {
        Map<String, Object> user = user(req);
        String uid = (String) user.get("uid");
        String newPwd = req.need("newPwd");
        if (!newPwd.matches("\\d{6}")) {
            throw new Refused("支付密码须为6位数字");
        }
        String oldPwd = req.str("oldPwd");
        if (oldPwd != null && !oldPwd.isEmpty() && PAY_PASSWORDS.containsKey(uid) && !payPasswordMatches(uid, oldPwd)) {
            throw new Refused("原支付密码错误");
        }
        CommRoutes.requireSmsCode((String) user.get("account"), req.need("verificationCode"), true);
        PAY_PASSWORDS.put(uid, salted(newPwd));
        return new LinkedHashMap<String, Object>();
    }

    /** uid, content, type (category text), medias (JSON array text of uploaded media objects) */
    private static Object addFeedback(Req req) throws Refused {
        Map<String, Object> user = user(req);
        String content = req.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refused("请输入反馈内容");
        }
        Object medias = req.json("medias");
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("id", FEEDBACK.size() + 1);
        feedback.put("uid", user.get("uid"));
        feedback.put("content", content.trim());
        feedback.put("type", req.str("type") == null ? "" : req.str("type"));
        feedback.put("medias", medias instanceof List ? medias : new ArrayList<Object>());
        feedback.put("createTime", System.currentTimeMillis());
        FEEDBACK.add(feedback);
        return new LinkedHashMap<>(feedback);
    }

    /**
     * operatoruid, currentPage, pageSize: {dataList: [...]}. The JSON caller that sends uid only
     * (TransactionActivity) gets the bare array.
     */
    private static Object blackList(Req req) throws Refused {
        String operator = req.str("operatoruid");
        boolean bare = operator == null;
        if (bare) {
            operator = req.need("uid");
        }
        List<String> blocked = BLOCKS.get(operator.trim());
        int pageSize = Math.max(1, req.integer("pageSize", 10));
        int from = (Math.max(1, req.integer("currentPage", 1)) - 1) * pageSize;
        List<Object> rows = new ArrayList<>();
        for (int i = from; blocked != null && i < blocked.size() && i < from + pageSize; i++) {
            Map<String, Object> other = BY_UID.get(blocked.get(i));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", Integer.parseInt(operator.trim()));
            row.put("blockeduid", other.get("id"));
            row.put("userName", other.get("userName"));
            row.put("headPortrait", other.get("headPortrait"));
            row.put("isBlocked", "1");
            row.put("isArbitrated", 0);
            rows.add(row);
        }
        if (bare) {
            return rows;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", rows);
        return data;
    }

    /** operatoruid, blockeduid */
    private static Object blackAdd(Req req) throws Refused {
        String[] pair = blockPair(req);
        List<String> blocked = BLOCKS.get(pair[0]);
        if (blocked == null) {
            blocked = new ArrayList<>();
            BLOCKS.put(pair[0], blocked);
        }
        if (!blocked.contains(pair[1])) {
            blocked.add(pair[1]);
        }
        return blockState(pair, 1);
    }

    /** operatoruid, blockeduid */
    private static Object blackDelete(Req req) throws Refused {
        String[] pair = blockPair(req);
        List<String> blocked = BLOCKS.get(pair[0]);
        if (blocked == null || !blocked.remove(pair[1])) {
            throw new Refused("该用户不在黑名单中");
        }
        return blockState(pair, 0);
    }

    private static String[] blockPair(Req req) throws Refused {
        String operator = req.need("operatoruid");
        String other = req.need("blockeduid");
        if (find(operator) == null || find(other) == null) {
            throw new Refused("用户不存在");
        }
        if (operator.equals(other)) {
            throw new Refused("不能把自己加入黑名单");
        }
        return new String[]{operator, other};
    }

    private static Map<String, Object> blockState(String[] pair, int isBlocked) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("operatoruid", pair[0]);
        data.put("blockeduid", pair[1]);
        data.put("isBlocked", isBlocked);
        return data;
    }

    /** Whether operator has blocked other (for the areas that show a profile or a chat). */
    public static boolean isBlocked(String operator, String other) {
        List<String> blocked = operator == null ? null : BLOCKS.get(operator.trim());
        return blocked != null && other != null && blocked.contains(other.trim());
    }

    /** Whether uid has set a pay password. */
    public static boolean hasPayPassword(String uid) {
        return uid != null && PAY_PASSWORDS.containsKey(uid.trim());
    }

    /** Whether pwd is uid's pay password (false while none is set). */
    public static boolean payPasswordMatches(String uid, String pwd) {
        String[] entry = uid == null ? null : PAY_PASSWORDS.get(uid.trim());
        return entry != null && pwd != null && entry[1].equals(hash(entry[0], pwd));
    }

    /** For tests: the feedback uid has sent, oldest first (each a copy). */
    public static List<Map<String, Object>> feedback(String uid) {
        synchronized (StubServer.LOCK) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : FEEDBACK) {
                if (f.get("uid").equals(uid)) {
                    out.add(new LinkedHashMap<>(f));
                }
            }
            return out;
        }
    }

    /** The user that the uid parameter names; refuses the request when there is none. */
    public static Map<String, Object> user(Req req) throws Refused {
        Map<String, Object> user = BY_UID.get(req.need("uid"));
        if (user == null) {
            throw new Refused("用户不存在");
        }
        return user;
    }

    /** The stored user object of uid, or null; other areas change its fields in place. */
    public static Map<String, Object> find(String uid) {
        return uid == null ? null : BY_UID.get(uid.trim());
    }

    /** Sets uid's password (and isExistPwd=1). */
    public static void setPassword(String uid, String pwd) {
        PASSWORDS.put(uid, salted(pwd));
        BY_UID.get(uid).put("isExistPwd", 1);
    }

    private static String[] salted(String pwd) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        String saltHex = hex(salt);
        return new String[]{saltHex, hash(saltHex, pwd)};
    }

    /** The user's wallet balance in yuan (kept in the user as text, as the app reads it). */
    public static double balance(String uid) {
        return Double.parseDouble((String) BY_UID.get(uid).get("balance"));
    }

    /** Adds to (or, with a negative amount, takes from) a balance; refuses to go below zero. */
    public static void addBalance(String uid, double amount) throws Refused {
        double left = balance(uid) + amount;
        if (left < -0.001) {
            throw new Refused(400, "余额不足");
        }
        BY_UID.get(uid).put("balance", String.format(java.util.Locale.ROOT, "%.2f", left));
    }

    public static boolean passwordMatches(String uid, String pwd) {
        String[] entry = PASSWORDS.get(uid);
        return entry != null && pwd != null && entry[1].equals(hash(entry[0], pwd));
    }

    private static Map<String, Object> create(String phone) {
        int id = nextId++;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("uid", Integer.toString(id));
        user.put("account", phone);
        user.put("userName", "小事用户" + phone.substring(phone.length() - 4));
        user.put("headPortrait", "");
        user.put("token", "");
        user.put("sex", "");
        user.put("birthday", "");
        user.put("location", "");
        user.put("loginType", "");
        user.put("isExistPwd", 0);
        user.put("balance", "0.00");
        user.put("content", "");
        user.put("category", "");
        user.put("count", "0");
        user.put("myRelease", "");
        user.put("myOrder", "");
        user.put("requirementCon", 0);
        user.put("orderCon", 0);
        user.put("pendingOrderCon", 0);
        BY_ACCOUNT.put(phone, user);
        BY_UID.put(Integer.toString(id), user);
        StubServer.log("new account " + phone + " uid " + id);
        return user;
    }

    private static Map<String, Object> login(Map<String, Object> user) {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return copy(user);
    }

    private static Map<String, Object> copy(Map<String, Object> user) {
        return new LinkedHashMap<>(user);
    }

    private static String hash(String salt, String pwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
