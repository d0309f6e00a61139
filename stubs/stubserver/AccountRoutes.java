// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: accounts. An account is made the first time a phone logs in with an SMS code the
// server sent; it then answers its user object (the keys the app's User model reads) to the login
// and /userInfo/getUserInfo paths. Passwords are kept as salted SHA-256 hashes.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountRoutes {

    private static final Map<String, Map<String, Object>> BY_ACCOUNT = new HashMap<>();
    private static final Map<String, Map<String, Object>> BY_UID = new HashMap<>();
    /** uid -> {salt, hash} */
    private static final Map<String, String[]> PASSWORDS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 10001;

    private AccountRoutes() {
    }

    static void install() {
        StubServer.route("/userInfo/verificationLogin", AccountRoutes::verificationLogin);
        StubServer.route("/userInfo/pwdLogin", AccountRoutes::pwdLogin);
        StubServer.route("/userInfo/forgotPwd", AccountRoutes::forgotPwd);
        StubServer.route("/userInfo/getUserInfo", AccountRoutes::getUserInfo);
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
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        String saltHex = hex(salt);
        PASSWORDS.put(uid, new String[]{saltHex, hash(saltHex, pwd)});
        BY_UID.get(uid).put("isExistPwd", 1);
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
