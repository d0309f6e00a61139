// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: orders, refunds and appraisals ([I]).
// An order is made when a requirement's owner deals with a skilled person who quoted
// (/clinchADeal); its price is that quote. Its status is one of the app's Const statuses and only
// the requests of the screens move it:
//   11 待付款 -(pay, WalletRoutes seller "order")-> 13 待接单 -(skiller 15)-> 15 进行中
//   -(skiller confirms)-> 16 待确认 -(publisher confirms: the held money reaches the skiller)-> 17
//   -(publisher appraises)-> 19; cancelled: 6 (unpaid) or 14 (paid: the money goes back).
// A refund (/refundOrder/add) is asked by the publisher of a paid order: 22 asked, 23 refused by
// the skilled person (with evidence), 21 appealed (asked again after a refusal), 24 refunded
// (agreed: the amount goes back to the publisher, the rest to the skilled person, order 14).
// The order screens of the second version (/demand/list, /demand/detail, /demand/*Confirm) know an
// order by its requirement's id and show an "orderStatus" (see v2Status). /demand/detail is
// DemandRoutes' answer with the order's fields added, so it is routed again here.
// Each step of an order (each status it moves to, and a refund asked, refused or appealed) is a
// system notice (MessageRoutes.notice) to both sides.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class OrderRoutes {

    static final int UNPAID = 11, PAID = 13, DOING = 15, SKILLER_DONE = 16, CONFIRMED = 17,
            APPRAISED = 19, CANCELLED = 6, REFUNDED = 14;
    static final int REFUND_APPEALED = 21, REFUND_ASKED = 22, REFUND_REFUSED = 23, REFUND_DONE = 24;
    /** How long a paid order may be cancelled, and a done order waits for the publisher (V2 countdowns). */
    static final long CANCEL_WINDOW = 30 * 60 * 1000L, CONFIRM_WINDOW = 3 * 24 * 3600 * 1000L;

    /** orderCode -> order */
    private static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();
    private static int nextCode = 1;
    private static int nextRefund = 1;

    private OrderRoutes() {
    }

    static void install() {
        StubServer.route("/clinchADeal", OrderRoutes::clinchADeal);
        StubServer.route("/getOrderList", OrderRoutes::getOrderList);
        StubServer.route("/getOrderInfo", OrderRoutes::getOrderInfo);
        StubServer.route("/modifyOrderStatus", OrderRoutes::modifyOrderStatus);
        StubServer.route("/cancelRequirement", OrderRoutes::cancelRequirement);
        StubServer.route("/demand/delete", OrderRoutes::delete);
        StubServer.route("/demand/list", OrderRoutes::demandList);
        StubServer.route("/demand/detail", OrderRoutes::demandDetail);
        StubServer.route("/demand/myRealease/category/list", req -> tabs(true));
        StubServer.route("/demand/myTaking/category/list", req -> tabs(false));
        StubServer.route("/demand/releaserConfirm", OrderRoutes::releaserConfirm);
        StubServer.route("/demand/skillerConfirm", OrderRoutes::skillerConfirm);
        StubServer.route("/refundOrder/add", OrderRoutes::refundAdd);
        StubServer.route("/refundOrder/modifyRefund", OrderRoutes::modifyRefund);
        StubServer.route("/refundOrder/myRefund", req -> refunds(req, true));
        StubServer.route("/refundOrder/refundMy", req -> refunds(req, false));
        StubServer.route("/getReundInfo", OrderRoutes::refundInfo);
        StubServer.route("/appraise/add", OrderRoutes::appraiseAdd);
        StubServer.route("/appraise/getAppraiseInfoByOrderCode", OrderRoutes::appraiseOfOrder);
        StubServer.route("/userInfo/getAppraiseList", OrderRoutes::appraiseList);
        WalletRoutes.sell("order", new WalletRoutes.Seller() {
            @Override
            public Map<String, Object> find(String uid, String id) throws Refused {
                Map<String, Object> o = ORDERS.get(id);
                if (o == null) {
                    return null;
                }
                if (!uid.equals(o.get("releaser"))) {
                    throw new Refused("只有需求方可以支付该订单");
                }
                if (status(o) != UNPAID) {
                    throw new Refused("订单当前不能支付");
                }
                Map<String, Object> goods = new LinkedHashMap<>();
                goods.put("price", o.get("price"));
                goods.put("tradeUid", o.get("skiller"));
                goods.put("detail", view(o, uid));
                return goods;
            }

            @Override
            public void paid(String uid, String id) {
                Map<String, Object> o = ORDERS.get(id);
                o.put("payTime", System.currentTimeMillis());
                move(o, PAID);
            }
        });
    }

    // ---------------------------------------------------------------- for other areas

    /** The order of a code, or null (keys: code, requirementId, releaser, skiller, price, status). */
    public static Map<String, Object> order(String orderCode) {
        return orderCode == null ? null : ORDERS.get(orderCode.trim());
    }

    /** How many appraisals (comments) the orders of uid as the skilled person have. */
    public static int appraisals(String uid) {
        int n = 0;
        for (Map<String, Object> o : ORDERS.values()) {
            n += o.get("skiller").equals(uid) && o.get("appraisal") != null ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- making and moving orders

    /** uid (the publisher), requirementId, provider (the skilled person who quoted) */
    private static Object clinchADeal(Req req) throws Refused {
        String uid = uid(req);
        String id = req.need("requirementId");
        if (DemandRoutes.find(id) == null) {
            throw new Refused("需求不存在");
        }
        if (!uid.equals(DemandRoutes.owner(id))) {
            throw new Refused("只能选择自己需求的报价");
        }
        String skiller = req.need("provider");
        Map<String, Object> quote = DemandRoutes.quoteOf(id, skiller);
        if (quote == null) {
            throw new Refused("对方尚未报价");
        }
        if (DemandRoutes.chosenSkiller(id) != null) {
            throw new Refused("该需求已成交");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        String code = String.format(Locale.ROOT, "XS%08d", nextCode++);
        o.put("code", code);
        o.put("requirementId", id);
        o.put("releaser", uid);
        o.put("skiller", skiller);
        o.put("price", Double.parseDouble(String.valueOf(quote.get("expectedPrice"))));
        o.put("createTime", System.currentTimeMillis());
        o.put("hiddenFor", new HashSet<String>());
        ORDERS.put(code, o);
        DemandRoutes.choose(id, skiller, code);
        move(o, UNPAID);
        StubServer.log("order " + code + " for requirement " + id + " with " + skiller);
        return view(o, uid);
    }

    /**
     * {uid, orderCode, status}: 15 the skiller takes it; 17 the caller's side confirms it done (the
     * skiller also with 16, as the chat's card sends it).
     */
    private static Object modifyOrderStatus(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        int to = req.integer("status", -1);
        boolean skiller = uid.equals(o.get("skiller"));
        boolean releaser = uid.equals(o.get("releaser"));
        if (to == DOING && skiller && status(o) == PAID) {
            move(o, DOING);
        } else if ((to == CONFIRMED || to == SKILLER_DONE) && skiller && (status(o) == DOING || status(o) == PAID)) {
            skillerDone(o);
        } else if (to == CONFIRMED && releaser && status(o) == SKILLER_DONE) {
            release(o);
        } else {
            throw new Refused("订单当前状态不能进行该操作");
        }
        return view(o, uid);
    }

    /** {uid, orderCode, requirementId}: cancels an order (a paid one is refunded) or an open requirement. */
    private static Object cancelRequirement(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = order(req.str("orderCode"));
        if (o == null) {
            String id = req.need("requirementId");
            if (!uid.equals(DemandRoutes.owner(id))) {
                throw new Refused("需求不存在");
            }
            if (DemandRoutes.chosenSkiller(id) != null) {
                throw new Refused("需求已成交，请取消订单");
            }
            DemandRoutes.setStatus(id, CANCELLED, "已取消");
            return DemandRoutes.view(id, uid);
        }
        if (!uid.equals(o.get("releaser")) && !uid.equals(o.get("skiller"))) {
            throw new Refused("订单不存在");
        }
        cancel(o);
        return view(o, uid);
    }

    /** uid, id: a requirement id (or an order code): cancels or deletes it from the caller's lists. */
    private static Object delete(Req req) throws Refused {
        String uid = uid(req);
        String id = req.need("id");
        Map<String, Object> o = order(id);
        if (o == null) {
            o = orderOfRequirement(id);
        }
        if (o == null) {
            if (!uid.equals(DemandRoutes.owner(id))) {
                throw new Refused("需求不存在");
            }
            DemandRoutes.remove(id);
            return "ok";
        }
        if (!uid.equals(o.get("releaser")) && !uid.equals(o.get("skiller"))) {
            throw new Refused("订单不存在");
        }
        int s = status(o);
        if (uid.equals(o.get("releaser")) && (s == UNPAID || s == PAID)) {
            cancel(o); // 取消订单 of the list: within the window, the money goes back; it stays listed (已失效)
            return "ok";
        } else if (s != CANCELLED && s != REFUNDED && s != CONFIRMED && s != APPRAISED) {
            throw new Refused("订单进行中，不能删除");
        }
        hidden(o).add(uid);
        return "ok";
    }

    /** id, uid: the publisher confirms the work done; the held money reaches the skilled person. */
    private static Object releaserConfirm(Req req) throws Refused {
        Map<String, Object> o = byRequirement(req.need("id"));
        if (!req.need("uid").equals(o.get("releaser"))) {
            throw new Refused("只有需求方可以确认");
        }
        if (status(o) != SKILLER_DONE) {
            throw new Refused("技能者尚未确认完成");
        }
        release(o);
        return "ok";
    }

    /** id, skillerId: the skilled person confirms the work done. */
    private static Object skillerConfirm(Req req) throws Refused {
        Map<String, Object> o = byRequirement(req.need("id"));
        if (!req.need("skillerId").equals(o.get("skiller"))) {
            throw new Refused("只有技能者可以确认");
        }
        if (status(o) != PAID && status(o) != DOING) {
            throw new Refused("订单当前状态不能确认完成");
        }
        skillerDone(o);
        return "ok";
    }

    private static void skillerDone(Map<String, Object> o) throws Refused {
        if (refundOpen(o)) {
            throw new Refused("退款处理中，不能确认");
        }
        o.put("doneTime", System.currentTimeMillis());
        move(o, SKILLER_DONE);
    }

    private static void release(Map<String, Object> o) throws Refused {
        if (refundOpen(o)) {
            throw new Refused("退款处理中，不能确认");
        }
        WalletRoutes.transfer((String) o.get("skiller"), price(o), (String) o.get("releaser"),
                (String) o.get("code"), view(o, (String) o.get("skiller")));
        o.put("confirmTime", System.currentTimeMillis());
        move(o, CONFIRMED);
    }

    private static void cancel(Map<String, Object> o) throws Refused {
        int s = status(o);
        if (s == UNPAID) {
            move(o, CANCELLED);
        } else if (s == PAID) {
            WalletRoutes.transfer((String) o.get("releaser"), price(o), (String) o.get("skiller"),
                    (String) o.get("code"), view(o, (String) o.get("releaser")));
            o.put("refundTime", System.currentTimeMillis());
            o.put("refunded", price(o));
            move(o, REFUNDED);
        } else {
            throw new Refused("订单已开始服务，不能取消");
        }
    }

    private static void move(Map<String, Object> o, int status) {
        o.put("status", status);
        DemandRoutes.setStatus((String) o.get("requirementId"), status, statusName(status));
        notice(o, stepName(status), statusName(status));
    }

    /** The system notice of an order's step to both sides: the requirement, the price and the status. */
    private static void notice(Map<String, Object> o, String title, String statusName) {
        Map<String, Object> r = DemandRoutes.find((String) o.get("requirementId"));
        for (String uid : new String[]{(String) o.get("releaser"), (String) o.get("skiller")}) {
            MessageRoutes.notice(uid, MessageRoutes.NOTICE_SYSTEM, title, r == null ? "" : "需求：" + r.get("title"),
                    money(price(o)), (String) o.get("code"), statusName);
        }
    }

    private static String stepName(int status) {
        switch (status) {
            case UNPAID:
                return "需求已成交，等待付款";
            case PAID:
                return "订单已支付";
            case DOING:
                return "技能者已接单";
            case SKILLER_DONE:
                return "技能者已确认完成";
            case CONFIRMED:
                return "需求方已确认完成";
            case APPRAISED:
                return "需求方已评价";
            case CANCELLED:
                return "订单已取消";
            case REFUNDED:
                return "订单已退款";
            default:
                return "订单状态已更新";
        }
    }

    // ---------------------------------------------------------------- lists and detail

    /** {uid, orderType (1 published, 2 taken), status ("" / -1 all), pageSize, currentPage} */
    private static Object getOrderList(Req req) throws Refused {
        String uid = uid(req);
        String side = "2".equals(req.str("orderType")) ? "skiller" : "releaser";
        String status = req.str("status");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : newestFirst()) {
            if (uid.equals(o.get(side)) && !hidden(o).contains(uid) && (empty(status) || "-1".equals(status)
                    || status.equals(String.valueOf(o.get("status"))))) {
                out.add(view(o, uid));
            }
        }
        return list(page(out, req, 15));
    }

    /** {uid, orderCode} */
    private static Object getOrderInfo(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        if (!uid.equals(o.get("releaser")) && !uid.equals(o.get("skiller"))) {
            throw new Refused("订单不存在");
        }
        return view(o, uid);
    }

    /** uid (published) or skillerId (taken), status (a tab's value), currentPage, pageSize */
    private static Object demandList(Req req) throws Refused {
        String skiller = req.str("skillerId");
        String uid = empty(skiller) ? req.need("uid") : skiller.trim();
        int tab = req.integer("status", -1);
        List<Object> out = new ArrayList<>();
        if (empty(skiller)) {
            for (String id : DemandRoutes.idsOf(uid)) {
                Map<String, Object> o = orderOfRequirement(id);
                if ((o == null || !hidden(o).contains(uid)) && inTab(v2Status(id, o), tab)) {
                    out.add(v2View(id, uid));
                }
            }
        } else {
            for (Map<String, Object> o : newestFirst()) {
                String id = (String) o.get("requirementId");
                if (uid.equals(o.get("skiller")) && !hidden(o).contains(uid) && DemandRoutes.find(id) != null
                        && inTab(v2Status(id, o), tab)) {
                    out.add(v2View(id, uid));
                }
            }
        }
        return list(page(out, req, 10));
    }

    /** id, uid: DemandRoutes' detail with the order's fields. */
    private static Object demandDetail(Req req) throws Refused {
        String id = req.str("id");
        if (DemandRoutes.find(id) == null) {
            throw new Refused("需求不存在");
        }
        return v2View(id.trim(), req.str("uid"));
    }

    /** The tabs of the two lists: {statusName, statusValue}; a value stands for a group (inTab). */
    private static Object tabs(boolean published) {
        String[][] tabs = published
                ? new String[][]{{"待支付", "5"}, {"审核中", "1"}, {"待服务", "2"}, {"进行中", "6"},
                        {"待评价", "8"}, {"已完成", "10"}, {"已失效", "23"}}
                : new String[][]{{"补差价", "5"}, {"待确认", "6"}, {"待评价", "8"}, {"已完成", "10"}, {"已失效", "23"}};
        List<Object> out = new ArrayList<>();
        for (String[] t : tabs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("statusName", t[0]);
            m.put("statusValue", Integer.parseInt(t[1]));
            out.add(m);
        }
        return out;
    }

    private static boolean inTab(int orderStatus, int tab) {
        switch (tab) {
            case 6:
                return orderStatus == 6 || orderStatus == 7;
            case 8:
                return orderStatus == 8 || orderStatus == 9;
            case 23:
                return orderStatus == 3 || orderStatus == 4 || orderStatus >= 20;
            default:
                return tab < 0 || orderStatus == tab;
        }
    }

    /** The second version's orderStatus of a requirement and its order (null: none yet). */
    private static int v2Status(String requirementId, Map<String, Object> o) {
        if (o == null) {
            Map<String, Object> r = DemandRoutes.find(requirementId);
            return r != null && ((Integer) r.get("status")) == CANCELLED ? 23 : 2;
        }
        switch (status(o)) {
            case UNPAID:
                return 5;
            case PAID:
            case DOING:
                return 6;
            case SKILLER_DONE:
                return 7;
            case CONFIRMED:
                return 8;
            case APPRAISED:
                return 10;
            default:
                return 23;
        }
    }

    /** The requirement with the keys of the app's DataList (V2 order screens). */
    private static Map<String, Object> v2View(String id, String viewer) {
        Map<String, Object> v = DemandRoutes.view(id, viewer);
        Map<String, Object> o = orderOfRequirement(id);
        long now = System.currentTimeMillis();
        v.put("demandId", id);
        v.put("orderStatus", v2Status(id, o));
        v.put("currentTime", now);
        // published requirements pass review at once
        v.put("isReleaser", viewer != null && viewer.trim().equals(v.get("uid")) ? 1 : 0);
        v.put("releaseUserInfo", person((String) v.get("uid")));
        v.put("auditTime", String.valueOf(v.get("createTime"))); // no review here: passed when published
        if (o != null) {
            v.put("orderCode", o.get("code"));
            v.put("price", o.get("price"));
            v.put("skillerUserInfo", person((String) o.get("skiller")));
            v.put("payType", 0);
            if (o.get("payTime") != null) {
                v.put("payTime", String.valueOf(o.get("payTime")));
            }
            if (o.get("confirmTime") != null) {
                v.put("userConfirmTime", String.valueOf(o.get("confirmTime")));
            }
            if (o.get("refundTime") != null) {
                v.put("refundTime", String.valueOf(o.get("refundTime")));
            }
            long countDown = 0;
            if (status(o) == PAID || status(o) == DOING) {
                countDown = (Long) o.get("payTime") + CANCEL_WINDOW;
            } else if (status(o) == SKILLER_DONE) {
                countDown = (Long) o.get("doneTime") + CONFIRM_WINDOW;
            }
            v.put("countDownTime", countDown);
        } else {
            v.put("orderCode", id);
        }
        return v;
    }

    private static Map<String, Object> person(String uid) {
        Map<String, Object> user = AccountRoutes.find(uid);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", Integer.parseInt(uid));
        p.put("userName", user == null ? "" : user.get("userName"));
        p.put("imgUrl", user == null ? "" : user.get("headPortrait"));
        return p;
    }

    /** The order as viewer sees it, with the keys of the app's Requirement (order detail, lists). */
    private static Map<String, Object> view(Map<String, Object> o, String viewer) {
        String id = (String) o.get("requirementId");
        Map<String, Object> r = DemandRoutes.view(id, viewer);
        Map<String, Object> v = r == null ? new LinkedHashMap<String, Object>() : r;
        boolean releaser = viewer != null && viewer.equals(o.get("releaser"));
        String other = (String) o.get(releaser ? "skiller" : "releaser");
        Map<String, Object> otherUser = AccountRoutes.find(other);
        int status = status(o);
        String price = money(price(o));
        v.put("orderCode", o.get("code"));
        v.put("requirementId", id);
        v.put("orderType", releaser ? 1 : 2);
        v.put("status", status);
        v.put("statusName", statusName(status));
        v.put("orderStatus", String.valueOf(status));
        v.put("createTime", o.get("createTime"));
        v.put("dealPrice", price);
        v.put("realPrice", price);
        v.put("payedPrice", o.get("payTime") == null ? "0.00" : price);
        v.put("refundValue", price);
        v.put("luckyMoney", "0");
        v.put("isDeposit", 0);
        v.put("payWay", "0");
        v.put("balance", viewer == null ? "0.00" : money(AccountRoutes.balance(viewer)));
        v.put("billDate", o.get("payTime") == null ? 0L : o.get("payTime"));
        v.put("jobDoneDate", o.get("confirmTime") == null ? 0L : o.get("confirmTime"));
        v.put("refundTime", o.get("refundTime") == null ? 0L : o.get("refundTime"));
        v.put("headPortrait", otherUser == null ? "" : otherUser.get("headPortrait"));
        v.put("userName", otherUser == null ? "" : otherUser.get("userName"));
        // the other side's chat account (its uid) and the conversation of the two about the requirement
        v.put("androidChatId", other);
        v.put("chatListId", viewer == null ? "" : MessageRoutes.chatId(viewer, other, id));
        Map<String, Object> trader = new LinkedHashMap<>();
        trader.put("headPortrait", v.get("headPortrait"));
        trader.put("name", v.get("userName"));
        trader.put("status", String.valueOf(status));
        trader.put("statusName", statusName(status));
        trader.put("dealTime", 0L);
        v.put("trader", trader);
        Map<String, Object> refund = refundOf(o);
        List<Object> process = new ArrayList<>();
        List<Object> reasons = new ArrayList<>();
        if (refund != null) {
            process.addAll(listOf(refund.get("process")));
            reasons.add(refund.get("reason"));
            v.put("refund", refundName((Integer) refund.get("status")));
            v.put("refundCause", refund.get("reason"));
        }
        v.put("refundProcess", process);
        v.put("reason", reasons);
        return v;
    }

    // ---------------------------------------------------------------- refunds

    /** refundReason, refundAmount, name, phone, medias (JSON text), orderCode, uid */
    private static Object refundAdd(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        if (!uid.equals(o.get("releaser"))) {
            throw new Refused("只有需求方可以申请退款");
        }
        int s = status(o);
        if (s != PAID && s != DOING && s != SKILLER_DONE) {
            throw new Refused("订单当前不能申请退款");
        }
        String reason = req.str("refundReason") == null ? "" : req.str("refundReason").trim();
        if (reason.isEmpty()) {
            throw new Refused("请填写申诉原因");
        }
        double amount;
        try {
            amount = Double.parseDouble(req.need("refundAmount").replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (!(amount > 0) || amount > price(o) + 0.001) {
            throw new Refused("请填写正确的退款金额");
        }
        Map<String, Object> refund = refundOf(o);
        int next;
        if (refund == null) {
            refund = new LinkedHashMap<>();
            refund.put("refundCode", String.format(Locale.ROOT, "TK%06d", nextRefund++));
            refund.put("process", new ArrayList<Object>());
            o.put("refund", refund);
            next = REFUND_ASKED;
        } else if ((Integer) refund.get("status") == REFUND_REFUSED) {
            next = REFUND_APPEALED;
        } else {
            throw new Refused("退款申请处理中");
        }
        refund.put("status", next);
        refund.put("reason", reason);
        refund.put("amount", amount);
        refund.put("name", text(req.str("name")));
        refund.put("phone", text(req.str("phone")));
        Object media = req.json("medias");
        refund.put("media", media instanceof List ? media : new ArrayList<Object>());
        refund.put("createTime", System.currentTimeMillis());
        String title = next == REFUND_ASKED ? "需求方申请退款" : "需求方提出申诉";
        step(refund, title);
        notice(o, title, refundName(next));
        return refundView(o, uid);
    }

    /** refuseMedias, orderCode, uid, operate ("refused" or "agree"), refusedReason, refundCode */
    private static Object modifyRefund(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        Map<String, Object> refund = refundOf(o);
        if (!uid.equals(o.get("skiller")) || refund == null) {
            throw new Refused("退款申请不存在");
        }
        String code = req.str("refundCode");
        if (!empty(code) && !code.trim().equals(refund.get("refundCode"))) {
            throw new Refused("退款申请不存在");
        }
        int s = (Integer) refund.get("status");
        if (s != REFUND_ASKED && s != REFUND_APPEALED) {
            throw new Refused("退款申请已处理");
        }
        String operate = req.need("operate");
        if ("refused".equals(operate)) {
            String reason = text(req.str("refusedReason"));
            if (reason.isEmpty()) {
                throw new Refused("请填写拒绝理由");
            }
            Object media = req.json("refuseMedias");
            refund.put("refusedReason", reason);
            refund.put("refuseMedia", media instanceof List ? media : new ArrayList<Object>());
            refund.put("status", REFUND_REFUSED);
            step(refund, "技能者拒绝退款");
            notice(o, "技能者拒绝退款", refundName(REFUND_REFUSED));
        } else if ("agree".equals(operate)) {
            double amount = (Double) refund.get("amount");
            String releaser = (String) o.get("releaser");
            String skiller = (String) o.get("skiller");
            WalletRoutes.transfer(releaser, amount, skiller, (String) o.get("code"), view(o, releaser));
            if (price(o) - amount > 0.001) {
                WalletRoutes.transfer(skiller, Math.round((price(o) - amount) * 100) / 100.0, releaser,
                        (String) o.get("code"), view(o, skiller));
            }
            refund.put("status", REFUND_DONE);
            step(refund, "技能者同意退款，已退款");
            o.put("refundTime", System.currentTimeMillis());
            o.put("refunded", amount);
            move(o, REFUNDED);
        } else {
            throw new Refused("不支持的操作");
        }
        return refundView(o, uid);
    }

    /** uid, pageSize, currentPage: refunds the caller asked (mine) or that were asked of the caller. */
    private static Object refunds(Req req, boolean mine) throws Refused {
        String uid = uid(req);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : newestFirst()) {
            if (refundOf(o) != null && uid.equals(o.get(mine ? "releaser" : "skiller"))) {
                out.add(refundView(o, uid));
            }
        }
        return list(page(out, req, 15));
    }

    /** {uid, refundCode, orderCode} */
    private static Object refundInfo(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        if (refundOf(o) == null || (!uid.equals(o.get("releaser")) && !uid.equals(o.get("skiller")))) {
            throw new Refused("退款申请不存在");
        }
        return refundView(o, uid);
    }

    /** The refund with the keys of the app's Refund. */
    private static Map<String, Object> refundView(Map<String, Object> o, String viewer) {
        Map<String, Object> refund = refundOf(o);
        Map<String, Object> r = DemandRoutes.find((String) o.get("requirementId"));
        int status = (Integer) refund.get("status");
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", Integer.parseInt(((String) refund.get("refundCode")).substring(2)));
        v.put("refundCode", refund.get("refundCode"));
        v.put("orderCode", o.get("code"));
        v.put("requirementId", o.get("requirementId"));
        v.put("refundDemandId", Integer.parseInt((String) o.get("requirementId")));
        v.put("title", r == null ? "" : r.get("title"));
        v.put("content", r == null ? "" : r.get("content"));
        v.put("uid", Integer.parseInt((String) o.get("releaser")));
        v.put("refundUid", Integer.parseInt((String) o.get("skiller")));
        v.put("name", refund.get("name"));
        v.put("refundReason", refund.get("reason"));
        v.put("refundAmount", refund.get("amount"));
        v.put("refundPrice", money((Double) refund.get("amount")));
        v.put("media", refund.get("media"));
        v.put("status", status);
        v.put("statusName", refundName(status));
        v.put("refundStatus", status);
        v.put("refundStatusName", refundName(status));
        v.put("isDeclarantFlag", viewer.equals(o.get("releaser")) ? "1" : "0");
        v.put("refusedReason", refund.get("refusedReason"));
        v.put("refuseMedias", refund.get("refuseMedia"));
        v.put("createTime", refund.get("createTime"));
        return v;
    }

    private static void step(Map<String, Object> refund, String what) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("status", what);
        s.put("statusName", what);
        s.put("time", System.currentTimeMillis());
        s.put("createTime", System.currentTimeMillis());
        @SuppressWarnings("unchecked")
        List<Object> process = (List<Object>) refund.get("process");
        process.add(s);
    }

    private static boolean refundOpen(Map<String, Object> o) {
        Map<String, Object> refund = refundOf(o);
        return refund != null && (Integer) refund.get("status") != REFUND_DONE;
    }

    private static String refundName(int status) {
        switch (status) {
            case REFUND_APPEALED:
                return "申诉正在处理中";
            case REFUND_ASKED:
                return "退款正在处理中";
            case REFUND_REFUSED:
                return "申诉被拒绝";
            case REFUND_DONE:
                return "已退款，请注意查收";
            default:
                return "正在处理中";
        }
    }

    // ---------------------------------------------------------------- appraisals

    /** uid, orderCode, serviceQuality, serviceAttitude (1-5), content, medias, flag (labels JSON text) */
    private static Object appraiseAdd(Req req) throws Refused {
        String uid = uid(req);
        Map<String, Object> o = need(req.str("orderCode"));
        if (!uid.equals(o.get("releaser"))) {
            throw new Refused("只有需求方可以评价");
        }
        if (status(o) != CONFIRMED) {
            throw new Refused(status(o) == APPRAISED ? "已评价过该订单" : "订单完成后才能评价");
        }
        int quality = req.integer("serviceQuality", 0);
        int attitude = req.integer("serviceAttitude", 0);
        if (quality < 1 || quality > 5 || attitude < 1 || attitude > 5) {
            throw new Refused("请为服务评分");
        }
        String content = text(req.str("content"));
        if (content.isEmpty()) {
            throw new Refused("请填写评价内容");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("content", content);
        a.put("serviceQuality", quality);
        a.put("serviceAttitude", attitude);
        Object media = req.json("medias");
        a.put("media", media instanceof List ? media : new ArrayList<Object>());
        Object flag = req.json("flag");
        a.put("flag", flag instanceof List ? flag : new ArrayList<Object>());
        a.put("createTime", System.currentTimeMillis());
        o.put("appraisal", a);
        move(o, APPRAISED);
        return comment(a);
    }

    /** uid, orderCode: the order's appraisal as an array (empty when none). */
    private static Object appraiseOfOrder(Req req) throws Refused {
        Map<String, Object> o = need(req.str("orderCode"));
        List<Object> out = new ArrayList<>();
        if (o.get("appraisal") != null) {
            out.add(comment(asMap(o.get("appraisal"))));
        }
        return out;
    }

    /** uid, beEvaluatorsId (the skilled person), status, pageSize, currentPage: appraisals received. */
    private static Object appraiseList(Req req) throws Refused {
        String who = req.need("beEvaluatorsId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : newestFirst()) {
            if (who.equals(o.get("skiller")) && o.get("appraisal") != null) {
                out.add(comment(asMap(o.get("appraisal"))));
            }
        }
        return list(page(out, req, 10));
    }

    /** An appraisal with the keys of the app's Comment. */
    private static Map<String, Object> comment(Map<String, Object> a) {
        Map<String, Object> user = AccountRoutes.find((String) a.get("uid"));
        Map<String, Object> c = new LinkedHashMap<>(a);
        c.put("userName", user == null ? "" : user.get("userName"));
        c.put("headPortrait", user == null ? "" : user.get("headPortrait"));
        return c;
    }

    // ---------------------------------------------------------------- helpers

    private static String uid(Req req) throws Refused {
        return (String) AccountRoutes.user(req).get("uid");
    }

    private static Map<String, Object> need(String code) throws Refused {
        Map<String, Object> o = order(code);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    private static Map<String, Object> orderOfRequirement(String requirementId) {
        for (Map<String, Object> o : ORDERS.values()) {
            if (o.get("requirementId").equals(requirementId == null ? null : requirementId.trim())) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> byRequirement(String id) throws Refused {
        Map<String, Object> o = orderOfRequirement(id);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    private static int status(Map<String, Object> o) {
        return (Integer) o.get("status");
    }

    private static double price(Map<String, Object> o) {
        return (Double) o.get("price");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> hidden(Map<String, Object> o) {
        return (Set<String>) o.get("hiddenFor");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> refundOf(Map<String, Object> o) {
        return (Map<String, Object>) o.get("refund");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String statusName(int status) {
        switch (status) {
            case UNPAID:
                return "待付款";
            case PAID:
                return "待接单";
            case DOING:
                return "进行中";
            case SKILLER_DONE:
                return "待确认";
            case CONFIRMED:
                return "已完成";
            case APPRAISED:
                return "已评价";
            case CANCELLED:
                return "已取消";
            case REFUNDED:
                return "已退款";
            default:
                return "";
        }
    }

    private static List<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> out = new ArrayList<>(ORDERS.values());
        Collections.reverse(out);
        return out;
    }

    private static List<Object> page(List<Object> all, Req req, int defSize) {
        int size = Math.max(1, req.integer("pageSize", defSize));
        int page = Math.max(1, req.integer("currentPage", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> list(List<Object> items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", items);
        return data;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
