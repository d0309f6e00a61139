// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: wallet, bills, payments and red packets ([F]). The balance lives in the user
// (AccountRoutes.balance/addBalance), the pay password too (AccountRoutes.payPasswordMatches).
// Every movement of money is a record here: a recharge, a withdrawal, a payment, an income. A
// payment from the balance needs the right pay password and an unfrozen wallet and is done at
// once; a recharge or a payment through Alipay or WeChat stays unpaid (there is no payment
// provider to report it paid), unless a test calls notifyPaidForTest.
// What is paid for belongs to other areas: each registers a Seller with sell(kind, seller) for the
// kinds "order" (/payList, /pay by orderCode) and "demand" (/demand/payList, /demand/pay by id);
// the course paths live in CourseRoutes, which can pay through payFromBalance.
// A payment or a recharge recorded as paid is a payment notice to its payer (MessageRoutes.notice).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WalletRoutes {

    /** What another area sells; registered with sell(kind, seller). */
    public interface Seller {
        /**
         * The thing id that uid may pay for now, or null when this seller doesn't know it. Keys:
         * "price" (Number, yuan), "tradeUid" (the other side shown on the bill, or null), "detail"
         * (a Requirement-like map the bill shows: title, content, userName, headPortrait, ...).
         * Refuses when it can't be paid (already paid, not uid's to pay).
         */
        Map<String, Object> find(String uid, String id) throws Refused;

        /** uid's payment for id went through. */
        void paid(String uid, String id) throws Refused;
    }

    static final int WITHDRAWS_PER_DAY = 3;
    static final double MIN_RECHARGE = 10;
    static final long DAY = 24 * 3600 * 1000L;

    private static final Map<String, List<Seller>> SELLERS = new HashMap<>();
    private static final Map<String, Purse> PURSES = new HashMap<>();
    private static final List<Rec> RECORDS = new ArrayList<>();
    /** uid + "/" + orderCode -> the red packet chosen on /payList for that order */
    private static final Map<String, String> CHOSEN = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY = Long.toHexString(RANDOM.nextLong());
    private static int nextId = 1;

    /** A user's wallet state besides the balance. */
    private static final class Purse {
        boolean lost;
        Map<String, Object> ali;
        Map<String, Object> weChat;
        String realName;
        String withdrawDay = "";
        int withdraws;
        final List<Map<String, Object>> packets = new ArrayList<>();
    }

    /** One movement of money. */
    private static final class Rec {
        String id;
        String uid;
        String kind; // recharge, withdraw, pay, income
        double amount;
        double balance; // after it
        String payWay; // 0 balance, 1 Alipay, 2 WeChat
        long time;
        String tradeNo;
        String orderCode;
        String tradeUid;
        Map<String, Object> detail;
        boolean paid;
        Seller seller;
        String sellerId;
        String packet;
    }

    private WalletRoutes() {
    }

    static void install() {
        StubServer.route("/wallet/getMyWallet", WalletRoutes::getMyWallet);
        StubServer.route("/recharge", WalletRoutes::recharge);
        StubServer.route("/userInfo/recharge", WalletRoutes::recharge);
        StubServer.route("/cashWithDrawal", WalletRoutes::cashWithDrawal);
        StubServer.route("/userInfo/cashWithDraw", WalletRoutes::cashWithDraw);
        StubServer.route("/wallet/payAccountLoss", WalletRoutes::payAccountLoss);
        StubServer.route("/wallet/payAccountCancelLoss", WalletRoutes::payAccountCancelLoss);
        StubServer.route("/wallet/getTradUser", WalletRoutes::getTradUser);
        StubServer.route("/userInfo/getAlipayBingdingStr", WalletRoutes::getAlipayBingdingStr);
        StubServer.route("/userInfo/alipayBinding", WalletRoutes::alipayBinding);
        StubServer.route("/userInfo/webChatBinding", WalletRoutes::webChatBinding);
        StubServer.route("/bill/list", WalletRoutes::billList);
        StubServer.route("/bill/detail", WalletRoutes::billDetail);
        StubServer.route("/paymentDetails", WalletRoutes::paymentDetails);
        StubServer.route("/wallet/paymentDetails", WalletRoutes::walletPaymentDetails);
        StubServer.route("/wallet/paymentDetailsById", WalletRoutes::paymentDetailsById);
        StubServer.route("/wallet/redPackageList", WalletRoutes::redPackageList);
        StubServer.route("/payList", WalletRoutes::payList);
        StubServer.route("/pay", WalletRoutes::pay);
        StubServer.route("/demand/payList", WalletRoutes::demandPayList);
        StubServer.route("/demand/pay", WalletRoutes::demandPay);
    }

    // ---- for other areas and tests

    /** Registers what another area sells under kind ("order" or "demand"). */
    public static void sell(String kind, Seller seller) {
        synchronized (StubServer.LOCK) {
            SELLERS.computeIfAbsent(kind, k -> new ArrayList<>()).add(seller);
        }
    }

    /**
     * Money in (amount > 0) or out (amount < 0) of uid's balance for an order, written as an income
     * or a payment bill with the other side tradeUid (e.g. an order's money reaching the skilled
     * person, a refund). Refuses a charge over the balance.
     */
    public static void transfer(String uid, double amount, String tradeUid, String orderCode,
                                Map<String, Object> detail) throws Refused {
        synchronized (StubServer.LOCK) {
            AccountRoutes.addBalance(uid, amount);
            Rec rec = record(uid, amount >= 0 ? "income" : "pay", Math.abs(amount), "0");
            rec.tradeUid = tradeUid;
            rec.orderCode = orderCode;
            rec.detail = detail;
            rec.paid = true;
        }
    }

    /**
     * uid pays amount from the balance for something of another area: checks the pay password, an
     * unfrozen wallet and the balance, and writes a payment bill (other side tradeUid, detail a
     * Requirement-like map, both may be null). Returns the trade number.
     */
    public static String payFromBalance(String uid, double amount, String pwd, String tradeUid,
                                        Map<String, Object> detail) throws Refused {
        synchronized (StubServer.LOCK) {
            return charge(uid, round(amount), pwd, tradeUid, detail).tradeNo;
        }
    }

    /** Whether uid has set a pay password (kept by AccountRoutes). */
    public static boolean hasPayPwd(String uid) {
        return AccountRoutes.hasPayPassword(uid);
    }

    /** Whether pwd is uid's pay password. */
    public static boolean payPwdMatches(String uid, String pwd) {
        return AccountRoutes.payPasswordMatches(uid, pwd);
    }

    /** Whether uid's wallet is reported lost (frozen): no payments or withdrawals until unfrozen. */
    public static boolean frozen(String uid) {
        synchronized (StubServer.LOCK) {
            Purse purse = PURSES.get(uid);
            return purse != null && purse.lost;
        }
    }

    /**
     * For tests only: the payment provider reports every unpaid Alipay or WeChat recharge and
     * payment of uid paid, as its notice to the server would.
     */
    public static void notifyPaidForTest(String uid) throws Refused {
        synchronized (StubServer.LOCK) {
            for (Rec rec : new ArrayList<>(RECORDS)) {
                if (!rec.paid && rec.uid.equals(uid)) {
                    rec.paid = true;
                    if ("recharge".equals(rec.kind)) {
                        AccountRoutes.addBalance(uid, rec.amount);
                    } else {
                        usePacket(uid, rec.packet);
                        rec.seller.paid(uid, rec.sellerId);
                    }
                    rec.balance = AccountRoutes.balance(uid);
                    rec.time = System.currentTimeMillis();
                    notice(rec);
                }
            }
        }
    }

    // ---- wallet

    /** uid: the wallet, with the flags under both spellings the app reads. */
    private static Object getMyWallet(Req req) throws Refused {
        String uid = uid(req);
        Purse purse = purse(uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", money(AccountRoutes.balance(uid)));
        int pwd = AccountRoutes.hasPayPassword(uid) ? 1 : 0;
        data.put("setPwdFlag", pwd);
        data.put("pwdFlag", pwd);
        data.put("lossflag", purse.lost ? 1 : 0);
        data.put("lossFlage", purse.lost ? 1 : 0);
        data.put("withdrawCount", withdrawsLeft(purse));
        data.put("realNameFlag", purse.realName == null ? 0 : 1);
        data.put("aliBindFlag", purse.ali == null ? 0 : 1);
        data.put("webchatBindFlag", purse.weChat == null ? 0 : 1);
        Map<String, Object> ali = purse.ali == null ? account("", "") : purse.ali;
        Map<String, Object> weChat = purse.weChat == null ? account("", "") : purse.weChat;
        data.put("aliIcon", ali.get("icon"));
        data.put("aliNickName", ali.get("nickName"));
        data.put("weChatIcon", weChat.get("icon"));
        data.put("weChatNickName", weChat.get("nickName"));
        data.put("ali", ali);
        data.put("weChat", weChat);
        return data;
    }

    /** uid, amount, type ("1" Alipay, "2" WeChat): an unpaid recharge and what the SDK pays. */
    private static Object recharge(Req req) throws Refused {
        String uid = uid(req);
        double amount = amount(req, "amount");
        if (amount < MIN_RECHARGE) {
            throw new Refused("最低充值金额为10.00元");
        }
        Rec rec = record(uid, "recharge", amount, payWay(req.str("type")));
        return payId(rec, "小事钱包充值");
    }

    /** uid, amount, type "1": the old withdrawal to Alipay (this path takes no pay password). */
    private static Object cashWithDrawal(Req req) throws Refused {
        return withdraw(uid(req), amount(req, "amount"), "1");
    }

    /** uid, amount, payWay ("1" Alipay, "2" WeChat), pwd */
    private static Object cashWithDraw(Req req) throws Refused {
        String uid = uid(req);
        checkPayPassword(uid, req.str("pwd"));
        String payWay = payWay(req.str("payWay"));
        double amount = amount(req, "amount");
        if (amount < ("1".equals(payWay) ? 0.1 : 1)) {
            throw new Refused("1".equals(payWay) ? "支付宝提现不能小于0.1元" : "微信提现不能小于1元");
        }
        return withdraw(uid, amount, payWay);
    }

    private static Object withdraw(String uid, double amount, String payWay) throws Refused {
        Purse purse = purse(uid);
        checkNotLost(purse);
        if (("1".equals(payWay) ? purse.ali : purse.weChat) == null) {
            throw new Refused("1".equals(payWay) ? "请先绑定支付宝" : "请先绑定微信");
        }
        if (withdrawsLeft(purse) <= 0) {
            throw new Refused("今日提现次数已达上限");
        }
        AccountRoutes.addBalance(uid, -amount);
        purse.withdraws++;
        Rec rec = record(uid, "withdraw", amount, payWay);
        rec.paid = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", rec.id);
        data.put("balance", money(rec.balance));
        return data;
    }

    /** uid: reports the wallet lost; payments and withdrawals are refused until it is unfrozen. */
    private static Object payAccountLoss(Req req) throws Refused {
        Purse purse = purse(uid(req));
        if (purse.lost) {
            throw new Refused("账户已挂失");
        }
        purse.lost = true;
        return new LinkedHashMap<String, Object>();
    }

    /**
     * uid, idnumber, name, medias (JSON array text), contactor, contactorTel, transactionContact
     * (JSON array text of the uids of people uid traded with): unfreezes the wallet.
     */
    private static Object payAccountCancelLoss(Req req) throws Refused {
        String uid = uid(req);
        Purse purse = purse(uid);
        if (!purse.lost) {
            throw new Refused("账户未挂失");
        }
        if (!req.need("idnumber").matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new Refused("身份证号格式不正确");
        }
        String name = req.need("name");
        Object contacts = req.json("transactionContact");
        if (contacts instanceof List) {
            List<String> traders = traders(uid);
            for (Object contact : (List<?>) contacts) {
                if (!traders.contains(String.valueOf(contact))) {
                    throw new Refused("验证人不是您的交易对象");
                }
            }
        }
        purse.realName = name;
        purse.lost = false;
        return new LinkedHashMap<String, Object>();
    }

    /** uid: the people uid paid or was paid by. */
    private static Object getTradUser(Req req) throws Refused {
        List<Object> users = new ArrayList<>();
        for (String other : traders(uid(req))) {
            Map<String, Object> user = AccountRoutes.find(other);
            if (user != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", other);
                item.put("userName", user.get("userName"));
                item.put("headPortrait", user.get("headPortrait"));
                users.add(item);
            }
        }
        return users;
    }

    /** type "1": the text the Alipay SDK's authorisation takes. */
    private static Object getAlipayBingdingStr(Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        String target = Long.toHexString(RANDOM.nextLong());
        String auth = "apiname=com.alipay.account.auth&app_id=2021000000000000&biz_type=openservice"
                + "&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie"
                + "&target_id=" + target + "&sign_type=RSA2";
        data.put("authStr", auth + "&sign=" + sign(auth));
        return data;
    }

    /** uid, aliResult (the SDK's result text), type ("1" bind, "2" unbind) */
    private static Object alipayBinding(Req req) throws Refused {
        Purse purse = purse(uid(req));
        if ("2".equals(req.str("type"))) {
            purse.ali = null;
            return new LinkedHashMap<String, Object>();
        }
        Map<String, String> result = new HashMap<>();
        for (String pair : req.need("aliResult").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
            }
        }
        String user = result.get("user_id");
        if (!"true".equals(result.get("success")) || empty(result.get("auth_code")) || empty(user)) {
            throw new Refused("支付宝授权失败");
        }
        purse.ali = account("", "支付宝用户" + user.substring(Math.max(0, user.length() - 4)));
        return purse.ali;
    }

    /** uid, accessToken, openid, userName, imgurl, gender, type */
    private static Object webChatBinding(Req req) throws Refused {
        Purse purse = purse(uid(req));
        req.need("accessToken");
        req.need("openid");
        purse.weChat = account(req.str("imgurl") == null ? "" : req.str("imgurl"), req.need("userName"));
        return purse.weChat;
    }

    // ---- bills and records

    /** uid, endDate ("yyyy-MM"), currentPage, pageSize, type (-1 all, 1 payments, 2 incomes) */
    private static Object billList(Req req) throws Refused {
        String uid = uid(req);
        String month = req.str("endDate");
        int type = req.integer("type", -1);
        List<Object> rows = new ArrayList<>();
        double income = 0;
        double payment = 0;
        for (Rec rec : newestFirst(uid)) {
            boolean trade = rec.paid && ("pay".equals(rec.kind) || "income".equals(rec.kind));
            if (!trade || month != null && !month.equals(format(rec.time, "yyyy-MM"))) {
                continue;
            }
            boolean in = "income".equals(rec.kind);
            if (in) {
                income += rec.amount;
            } else {
                payment += rec.amount;
            }
            if (type == -1 || type == (in ? 2 : 1)) {
                rows.add(bill(rec));
            }
        }
        Map<String, Object> data = page(rows, req);
        data.put("totalIncome", round(income));
        data.put("totalPayment", round(payment));
        return data;
    }

    /** uid, id: one record with the order it was for. */
    private static Object billDetail(Req req) throws Refused {
        Rec rec = own(req);
        Map<String, Object> data = bill(rec);
        data.put("tips", tips(rec));
        data.put("orderDetail", rec.detail != null ? rec.detail : plainDetail(rec));
        return data;
    }

    /** uid, type (1 recharges, 2 withdrawals, else all), currentPage, pageSize: Payment rows. */
    private static Object paymentDetails(Req req) throws Refused {
        List<Object> rows = new ArrayList<>();
        for (Rec rec : records(req)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", rec.id);
            row.put("accountBalance", money(rec.balance));
            row.put("amount", signed(rec));
            row.put("payIcon", "");
            row.put("payName", way(rec.payWay));
            row.put("typeName", kindName(rec.kind));
            row.put("date", format(rec.time, "yyyy-MM-dd HH:mm"));
            row.put("transactionNum", rec.tradeNo);
            rows.add(row);
        }
        return page(rows, req);
    }

    /** uid, currentPage, pageSize, type (1 recharges, 2 withdrawals): Withdraw rows. */
    private static Object walletPaymentDetails(Req req) throws Refused {
        List<Object> rows = new ArrayList<>();
        for (Rec rec : records(req)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", rec.id);
            row.put("amount", signed(rec));
            row.put("createTime", Long.toString(rec.time));
            row.put("payIcon", "");
            row.put("payName", kindName(rec.kind) + "-" + way(rec.payWay));
            rows.add(row);
        }
        return page(rows, req);
    }

    /** uid, id, type */
    private static Object paymentDetailsById(Req req) throws Refused {
        Rec rec = own(req);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("amount", money(rec.amount));
        data.put("createTime", rec.time);
        data.put("orderCode", rec.tradeNo);
        data.put("balance", money(rec.balance));
        data.put("payWay", rec.payWay);
        return data;
    }

    // ---- red packets

    /** uid: the red packets uid can use now. */
    private static Object redPackageList(Req req) throws Refused {
        String uid = uid(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> packet : usablePackets(uid)) {
            Map<String, Object> item = new LinkedHashMap<>(packet);
            item.remove("used");
            item.remove("expires");
            item.put("checked", CHOSEN.containsValue(packet.get("id")));
            list.add(item);
        }
        return list;
    }

    // ---- payments

    /** uid, type, orderCode, requirementId, luckyMoneyId, useRedPacketFlag: how the order can be paid. */
    private static Object payList(Req req) throws Refused {
        String uid = uid(req);
        String orderCode = req.need("orderCode");
        Map<String, Object> goods = goods("order", uid, orderCode);
        String luckyMoneyId = req.str("luckyMoneyId");
        String key = uid + "/" + orderCode;
        if (req.integer("useRedPacketFlag", 0) == 1 && !empty(luckyMoneyId)) {
            packet(uid, luckyMoneyId);
            CHOSEN.put(key, luckyMoneyId);
        } else if (req.integer("useRedPacketFlag", 0) == 0) {
            CHOSEN.remove(key);
        }
        double price = price(goods);
        double off = CHOSEN.containsKey(key) ? value(packet(uid, CHOSEN.get(key))) : 0;
        double due = Math.max(0, round(price - off));
        double balance = AccountRoutes.balance(uid);
        int nextAction = balance + 0.001 < due ? 2 : 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pwdFlag", AccountRoutes.hasPayPassword(uid) ? 1 : 0);
        data.put("RedcardNumber", usablePackets(uid).size());
        data.put("redPacketAmount", (int) off);
        data.put("balance", money(balance));
        data.put("nextAction", nextAction);
        List<Object> walletHints = new ArrayList<>();
        walletHints.add(hint("订单金额 " + money(price) + "元", money(price)));
        if (off > 0) {
            walletHints.add(hint("红包抵扣 " + money(off) + "元", money(off)));
        }
        walletHints.add(nextAction == 2
                ? hint("当前余额 " + money(balance) + "元，余额不足，请先充值", "余额不足")
                : hint("将从余额中扣除 " + money(due) + "元", money(due)));
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("payBtnWords", nextAction == 2 ? "去充值" : "余额支付 ¥" + money(due));
        wallet.put("hint", walletHints);
        wallet.put("nextAction", nextAction);
        data.put("wallet", wallet);
        Map<String, Object> others = new LinkedHashMap<>();
        others.put("payBtnWords", "确认支付 ¥" + money(due));
        others.put("hint", new ArrayList<Object>(Arrays.asList(hint("需支付 " + money(due) + "元", money(due)))));
        data.put("others", others);
        return data;
    }

    /** uid, orderCode, payWay ("0" balance, "1" Alipay, "2" WeChat), type, pwd */
    private static Object pay(Req req) throws Refused {
        String uid = uid(req);
        String orderCode = req.need("orderCode");
        String packet = CHOSEN.get(uid + "/" + orderCode);
        Object answer = payFor(uid, "order", orderCode, req.str("payWay"), req.str("pwd"), packet);
        if ("0".equals(req.str("payWay"))) {
            CHOSEN.remove(uid + "/" + orderCode);
        }
        return answer;
    }

    /** uid, demandId: the demand's price and uid's balance. */
    private static Object demandPayList(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> demand = new LinkedHashMap<>();
        demand.put("price", price(goods("demand", uid, req.need("demandId"))));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("balance", AccountRoutes.balance(uid));
        user.put("isPayPwd", AccountRoutes.hasPayPassword(uid) ? 1 : 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("demand", demand);
        data.put("user", user);
        return data;
    }

    /** uid, id, price, payWay (0 balance, 1 Alipay, 2 WeChat), paypwd, skillerId */
    private static Object demandPay(Req req) throws Refused {
        return payFor(uid(req), "demand", req.need("id"), req.str("payWay"), req.str("paypwd"), null);
    }

    private static Object payFor(String uid, String kind, String id, String way, String pwd, String packet)
            throws Refused {
        Map<String, Object> goods = goods(kind, uid, id);
        double off = packet == null ? 0 : value(packet(uid, packet));
        double due = Math.max(0, round(price(goods) - off));
        String payWay = "0".equals(way) || empty(way) ? "0" : payWay(way);
        @SuppressWarnings("unchecked")
        Map<String, Object> detail = (Map<String, Object>) goods.get("detail");
        Rec rec;
        if ("0".equals(payWay)) {
            rec = charge(uid, due, pwd, (String) goods.get("tradeUid"), detail);
            usePacket(uid, packet);
            ((Seller) goods.get("seller")).paid(uid, id);
        } else {
            rec = record(uid, "pay", due, payWay);
            rec.tradeUid = (String) goods.get("tradeUid");
            rec.detail = detail;
        }
        rec.orderCode = "order".equals(kind) ? id : null;
        rec.seller = (Seller) goods.get("seller");
        rec.sellerId = id;
        rec.packet = packet;
        return payId(rec, detail != null && detail.get("title") != null ? "" + detail.get("title") : "小事订单");
    }

    // ---- helpers

    private static String uid(Req req) throws Refused {
        return (String) AccountRoutes.user(req).get("uid");
    }

    private static Purse purse(String uid) {
        Purse purse = PURSES.get(uid);
        if (purse == null) {
            purse = new Purse();
            long now = System.currentTimeMillis();
            Map<String, Object> user = AccountRoutes.find(uid);
            Map<String, Object> packet = new LinkedHashMap<>();
            packet.put("id", "RP" + uid + "-1");
            packet.put("title", "新人红包");
            packet.put("value", 5);
            packet.put("phone", "限" + user.get("account") + "使用");
            packet.put("createDay", format(now, "yyyy-MM-dd"));
            packet.put("expiredDay", format(now + 30 * DAY, "yyyy-MM-dd") + "到期");
            packet.put("expires", now + 30 * DAY);
            packet.put("used", false);
            purse.packets.add(packet);
            PURSES.put(uid, purse);
        }
        return purse;
    }

    private static List<Map<String, Object>> usablePackets(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> packet : purse(uid).packets) {
            if (!(Boolean) packet.get("used") && (Long) packet.get("expires") > System.currentTimeMillis()) {
                list.add(packet);
            }
        }
        return list;
    }

    private static Map<String, Object> packet(String uid, String id) throws Refused {
        for (Map<String, Object> packet : usablePackets(uid)) {
            if (packet.get("id").equals(id)) {
                return packet;
            }
        }
        throw new Refused("红包不可用");
    }

    private static void usePacket(String uid, String id) throws Refused {
        if (id != null) {
            packet(uid, id).put("used", true);
        }
    }

    private static double value(Map<String, Object> packet) {
        return ((Number) packet.get("value")).doubleValue();
    }

    /** What the seller that knows id answered, with that seller under "seller"; refused when none does. */
    private static Map<String, Object> goods(String kind, String uid, String id) throws Refused {
        for (Seller seller : SELLERS.getOrDefault(kind, new ArrayList<Seller>())) {
            Map<String, Object> found = seller.find(uid, id);
            if (found != null) {
                Map<String, Object> goods = new HashMap<>(found);
                goods.put("seller", seller);
                return goods;
            }
        }
        throw new Refused("course".equals(kind) ? "课程不存在" : "订单不存在");
    }

    private static double price(Map<String, Object> goods) {
        return round(((Number) goods.get("price")).doubleValue());
    }

    private static void checkPayPassword(String uid, String pwd) throws Refused {
        if (!AccountRoutes.hasPayPassword(uid)) {
            throw new Refused("请先设置支付密码");
        }
        if (!AccountRoutes.payPasswordMatches(uid, pwd)) {
            throw new Refused("支付密码错误");
        }
    }

    private static void checkNotLost(Purse purse) throws Refused {
        if (purse.lost) {
            throw new Refused("账户已挂失，请先解除挂失");
        }
    }

    private static int withdrawsLeft(Purse purse) {
        if (!purse.withdrawDay.equals(format(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            purse.withdrawDay = format(System.currentTimeMillis(), "yyyy-MM-dd");
            purse.withdraws = 0;
        }
        return WITHDRAWS_PER_DAY - purse.withdraws;
    }

    private static Rec charge(String uid, double due, String pwd, String tradeUid, Map<String, Object> detail)
            throws Refused {
        checkPayPassword(uid, pwd);
        checkNotLost(purse(uid));
        if (AccountRoutes.balance(uid) + 0.001 < due) {
            throw new Refused("余额不足，请先充值");
        }
        AccountRoutes.addBalance(uid, -due);
        Rec rec = record(uid, "pay", due, "0");
        rec.paid = true;
        rec.tradeUid = tradeUid;
        rec.detail = detail;
        notice(rec);
        return rec;
    }

    /** The payment notice of a payment or a recharge now paid, as 支付通知 lists it. */
    private static void notice(Rec rec) {
        String what = way(rec.payWay) + kindName(rec.kind);
        MessageRoutes.notice(rec.uid, MessageRoutes.NOTICE_PAYMENT, kindName(rec.kind) + "成功",
                rec.detail != null && rec.detail.get("title") != null ? what + "：" + rec.detail.get("title") : what,
                money(rec.amount), rec.orderCode, kindName(rec.kind) + "成功");
    }

    private static Rec record(String uid, String kind, double amount, String payWay) {
        Rec rec = new Rec();
        rec.id = Integer.toString(nextId++);
        rec.uid = uid;
        rec.kind = kind;
        rec.amount = round(amount);
        rec.payWay = payWay;
        rec.time = System.currentTimeMillis();
        rec.tradeNo = format(rec.time, "yyyyMMddHHmmss") + String.format("%06d", Integer.parseInt(rec.id));
        rec.balance = AccountRoutes.balance(uid);
        RECORDS.add(rec);
        return rec;
    }

    /** The payId: an Alipay order string, a WeChat request as JSON text, or the trade number. */
    private static Map<String, Object> payId(Rec rec, String subject) {
        String payId = rec.tradeNo;
        if ("1".equals(rec.payWay)) {
            String order = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + rec.tradeNo + "\",\"total_amount\":\"" + money(rec.amount)
                    + "\",\"subject\":\"" + subject + "\"}&sign_type=RSA2";
            payId = order + "&sign=" + sign(order);
        } else if ("2".equals(rec.payWay)) {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "YOUR_WX_APP_ID");
            wx.put("partnerid", "1900000109");
            wx.put("prepayid", "wx" + rec.tradeNo);
            wx.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            wx.put("timestamp", Long.toString(rec.time / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", sign(wx.toString()));
            payId = Json.write(wx);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payId", payId);
        data.put("orderCode", rec.tradeNo);
        return data;
    }

    private static List<Rec> newestFirst(String uid) {
        List<Rec> list = new ArrayList<>();
        for (int i = RECORDS.size() - 1; i >= 0; i--) {
            if (RECORDS.get(i).uid.equals(uid)) {
                list.add(RECORDS.get(i));
            }
        }
        return list;
    }

    /** uid's done records of the type parameter: 1 recharges, 2 withdrawals, else all. */
    private static List<Rec> records(Req req) throws Refused {
        String type = req.str("type");
        List<Rec> list = new ArrayList<>();
        for (Rec rec : newestFirst(uid(req))) {
            if (rec.paid && ("1".equals(type) ? "recharge".equals(rec.kind)
                    : !"2".equals(type) || "withdraw".equals(rec.kind))) {
                list.add(rec);
            }
        }
        return list;
    }

    /** The record the id parameter names, refused unless it is the calling user's. */
    private static Rec own(Req req) throws Refused {
        String uid = uid(req);
        String id = req.need("id");
        for (Rec rec : RECORDS) {
            if (rec.id.equals(id) && rec.uid.equals(uid)) {
                return rec;
            }
        }
        throw new Refused("记录不存在");
    }

    private static List<String> traders(String uid) {
        List<String> list = new ArrayList<>();
        for (Rec rec : newestFirst(uid)) {
            if (rec.paid && rec.tradeUid != null && !list.contains(rec.tradeUid)) {
                list.add(rec.tradeUid);
            }
        }
        return list;
    }

    private static Map<String, Object> bill(Rec rec) {
        Map<String, Object> other = rec.tradeUid == null ? null : AccountRoutes.find(rec.tradeUid);
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("id", rec.id);
        bill.put("userName", other != null ? other.get("userName") : kindName(rec.kind));
        bill.put("price", signed(rec));
        bill.put("dt", format(rec.time, "yyyy-MM-dd HH:mm"));
        bill.put("imgUrl", other != null ? other.get("headPortrait") : "");
        bill.put("tradeUid", rec.tradeUid);
        bill.put("operate", "income".equals(rec.kind) || "recharge".equals(rec.kind) ? 2 : 1);
        bill.put("orderCode", rec.orderCode != null ? rec.orderCode : rec.tradeNo);
        bill.put("createTime", rec.time);
        return bill;
    }

    private static String tips(Rec rec) {
        return kindName(rec.kind) + " " + money(rec.amount) + "元（" + way(rec.payWay) + "），交易后余额 "
                + money(rec.balance) + "元";
    }

    /** The order detail of a recharge or withdrawal: the user's own record. */
    private static Map<String, Object> plainDetail(Rec rec) {
        Map<String, Object> user = AccountRoutes.find(rec.uid);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("title", kindName(rec.kind));
        detail.put("content", way(rec.payWay) + kindName(rec.kind) + " " + money(rec.amount) + "元");
        detail.put("userName", user.get("userName"));
        detail.put("headPortrait", user.get("headPortrait"));
        detail.put("createTime", rec.time);
        detail.put("price", money(rec.amount));
        detail.put("orderCode", rec.tradeNo);
        return detail;
    }

    private static Map<String, Object> page(List<Object> rows, Req req) {
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = Math.max(0, (req.integer("currentPage", 1) - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
        return data;
    }

    private static Map<String, Object> hint(String words, String highlight) {
        Map<String, Object> hint = new LinkedHashMap<>();
        hint.put("words", words);
        hint.put("highlightWord", highlight);
        return hint;
    }

    private static Map<String, Object> account(String icon, String nickName) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("icon", icon);
        account.put("nickName", nickName);
        return account;
    }

    private static double amount(Req req, String name) throws Refused {
        String text = req.str(name);
        if (empty(text)) {
            throw new Refused("请输入金额");
        }
        try {
            double amount = Double.parseDouble(text.trim());
            if (amount > 0 && amount < 1e9) {
                return round(amount);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused("金额不正确");
    }

    private static String payWay(String way) throws Refused {
        if (!"1".equals(way) && !"2".equals(way)) {
            throw new Refused("请选择支付方式");
        }
        return way;
    }

    private static String way(String payWay) {
        return "1".equals(payWay) ? "支付宝" : "2".equals(payWay) ? "微信" : "余额";
    }

    private static String kindName(String kind) {
        switch (kind) {
            case "recharge":
                return "充值";
            case "withdraw":
                return "提现";
            case "income":
                return "收入";
            default:
                return "支付";
        }
    }

    private static String signed(Rec rec) {
        boolean in = "income".equals(rec.kind) || "recharge".equals(rec.kind);
        return (in ? "+" : "-") + money(rec.amount);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Gives the lowercase hex SHA-256 digest of KEY followed by text, and KEY is a new random
     * value each run. The Alipay strings signed with it still say sign_type=RSA2, which in
     * Alipay's own API means a Base64 RSA signature made with SHA-256, not a plain digest like
     * this.
     */
    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((KEY + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
