// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: the common paths. SMS codes (/comm/getVerificationCode) and image captchas
// (/getImgVerificationCode) are made here at random and reported on the server's log; only a
// code the server made is accepted. Categories come from the data file /stubserver/category.json.
// /comm/update offers the version of the data file /stubserver/update.json, with its notes, when
// it is newer than the app's; the update file that it names is served under /app/download/ (a
// stand-in package: a zip with the version, not an installable app).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CommRoutes {

    /** How long an SMS code stays valid. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> SMS = new HashMap<>(); // phone -> {code, expiry}
    private static String imageCode;

    private CommRoutes() {
    }

    static void install() {
        StubServer.route("/comm/getVerificationCode", CommRoutes::getVerificationCode);
        StubServer.route("/comm/verificatyCode", CommRoutes::verificatyCode);
        StubServer.route("/comm/getCategory", CommRoutes::getCategory);
        StubServer.route("/comm/update", CommRoutes::update);
        StubServer.route("/app/download/", CommRoutes::download);
        StubServer.route("/getImgVerificationCode", CommRoutes::getImgVerificationCode);
        StubServer.route("/checkImgVerificationCode", CommRoutes::checkImgVerificationCode);
    }

    /** account: a mobile number. Makes a new code for it. */
    private static Object getVerificationCode(Req req) throws Refused {
        String phone = phone(req);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(phone, new String[]{code, Long.toString(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        StubServer.log("SMS code for " + phone + ": " + code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", phone);
        return data;
    }

    /** account, verificationCode: checks the code without using it up. */
    private static Object verificatyCode(Req req) throws Refused {
        String phone = phone(req);
        requireSmsCode(phone, req.need("verificationCode"), false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", phone);
        return data;
    }

    private static Object getCategory(Req req) throws IOException {
        return data("/stubserver/category.json");
    }

    /** A data file of the stand-in, parsed. */
    private static Object data(String resource) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("data file " + resource + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    /** version: the app's version name; the latest version, its notes and file: update.json. */
    private static Object update(Req req) throws IOException {
        Map<String, Object> latest = Req.asMap(data("/stubserver/update.json"));
        String latestVersion = (String) latest.get("version");
        boolean newer = compareVersions(latestVersion, req.str("version")) > 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", newer ? 1 : 0);
        data.put("isUpdate", 0);
        data.put("version", latestVersion);
        data.put("title", newer ? latest.get("title") : "已是最新版本");
        data.put("updateDesc", newer ? latest.get("updateDesc") : Arrays.asList());
        String base = StubServer.base();
        data.put("updateUrl", base + "/app/download/" + latest.get("file"));
        data.put("upGradeUrl", base + "/app/html/upgrade.html");
        return data;
    }

    /** The update file that update.json names, also as "latest". */
    private static Object download(Req req) throws IOException {
        Map<String, Object> latest = Req.asMap(data("/stubserver/update.json"));
        String name = req.path.substring("/app/download/".length());
        String version = (String) latest.get("version");
        if (!name.equals("latest") && !name.equals(latest.get("file"))) {
            return new Raw(404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("xiaoshi " + version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // filler, so that a download takes a while and shows its progress
        byte[] filler = new byte[256 * 1024];
        new Random(version.hashCode()).nextBytes(filler);
        zip.putNextEntry(new ZipEntry("assets/filler.bin"));
        zip.write(filler);
        zip.closeEntry();
        zip.close();
        return new Raw("application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static Object getImgVerificationCode(Req req) {
        imageCode = String.format("%04d", RANDOM.nextInt(10000));
        StubServer.log("image code: " + imageCode);
        return new Raw("image/png", Png.captcha(imageCode, RANDOM));
    }

    /** verificationCode: the last image code; a right answer uses it up. */
    private static Object checkImgVerificationCode(Req req) throws Refused {
        String code = req.need("verificationCode");
        if (imageCode == null || !imageCode.equalsIgnoreCase(code)) {
            throw new Refused("图形验证码错误");
        }
        imageCode = null;
        return new LinkedHashMap<String, Object>();
    }

    /** The account parameter, refused unless it is an 11-digit mobile number. */
    static String phone(Req req) throws Refused {
        String phone = req.need("account");
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("请输入正确的手机号");
        }
        return phone;
    }

    /**
     * Refuses unless code is the valid SMS code the server made for phone; consume uses it up.
     * Other areas (password, phone change, pay password) check their codes here too.
     */
    static void requireSmsCode(String phone, String code, boolean consume) throws Refused {
        synchronized (SMS) {
            String[] entry = SMS.get(phone);
            if (entry == null || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
                SMS.remove(phone);
                throw new Refused("验证码已失效，请重新获取");
            }
            if (!entry[0].equals(code == null ? null : code.trim())) {
                throw new Refused("验证码错误");
            }
            if (consume) {
                SMS.remove(phone);
            }
        }
    }

    static String lastSmsCode(String phone) {
        synchronized (SMS) {
            String[] entry = SMS.get(phone);
            return entry == null || Long.parseLong(entry[1]) < System.currentTimeMillis() ? null : entry[0];
        }
    }

    static String lastImageCode() {
        synchronized (StubServer.LOCK) {
            return imageCode;
        }
    }

    /** Compares dotted version names numerically ("1.10" > "1.9"); a missing one is oldest. */
    static int compareVersions(String a, String b) {
        if (b == null || b.trim().isEmpty()) {
            return 1;
        }
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
