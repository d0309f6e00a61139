// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: messages and notices ([K]). Conversations are built from the copy of every chat
// message that the NIM stand-in hands over (NimStandIn.setServerCopy, as NIM copies messages to an
// app's server): one conversation per pair of accounts and requirement ("demandId" of the
// message's extension, "-1" for none), with its last message, each side's unread count and every
// message (the fields of the app's model.Message), served by /message/getMsgInfo.
// Notices (type 1 system, type 2 payment) are added by the areas that cause them through
// notice(...); reading a type's list marks it read; /message/updateNotice with type 9 (as the
// payment row sends it) or 2 marks the payment notices read, other types the system notices.
package stubserver;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageRoutes {

    public static final int NOTICE_SYSTEM = 1;
    public static final int NOTICE_PAYMENT = 2;

    private static final List<Conv> CONVS = new ArrayList<>();
    private static final List<Map<String, Object>> NOTICES = new ArrayList<>();
    private static int nextId = 1;

    private static final class Conv {
        String id;
        String a;
        String b;
        String demandId;
        String lastBody = "";
        long lastTime;
        long createTime = System.currentTimeMillis();
        final Map<String, Integer> unread = new HashMap<>();
        final Set<String> hidden = new HashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        boolean has(String uid) {
            return a.equals(uid) || b.equals(uid);
        }

        String other(String uid) {
            return a.equals(uid) ? b : a;
        }
    }

    private MessageRoutes() {
    }

    static void install() {
        StubServer.route("/message/getChatList", MessageRoutes::getChatList);
        StubServer.route("/message/getSingleChatList", MessageRoutes::getSingleChatList);
        StubServer.route("/message/deleteMsg", MessageRoutes::deleteMsg);
        StubServer.route("/message/changeReaded", MessageRoutes::changeReaded);
        StubServer.route("/message/getUnReaderCount", MessageRoutes::getUnReaderCount);
        StubServer.route("/message/getNoticeDetailsByUid", MessageRoutes::getNoticeDetailsByUid);
        StubServer.route("/message/updateNotice", MessageRoutes::updateNotice);
        StubServer.route("/message/getMsgInfo", MessageRoutes::getMsgInfo);
        StubServer.route("/message/getMsgRequirementInfo", MessageRoutes::getMsgRequirementInfo);
        NimStandIn.setServerCopy(MessageRoutes::copy);
    }

    // ---------------------------------------------------------------- chat

    /** A chat message sent through NIM: its conversation gets the message and the receiver an unread one. */
    private static void copy(IMMessage m) {
        Map<String, Object> ext = m.getRemoteExtension();
        String demandId = ext == null || ext.get("demandId") == null ? "-1" : String.valueOf(ext.get("demandId"));
        synchronized (StubServer.LOCK) {
            Conv c = conv(m.getFromAccount(), m.getSessionId(), demandId, true);
            c.lastBody = body(m);
            c.lastTime = m.getTime();
            c.hidden.clear();
            c.messages.add(message(m, c.id, demandId));
            Integer n = c.unread.get(m.getSessionId());
            c.unread.put(m.getSessionId(), n == null ? 1 : n + 1);
        }
    }

    /** The message as the server keeps it (the fields of the app's model.Message; times in ms). */
    private static Map<String, Object> message(IMMessage m, String chatId, String demandId) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String empty : new String[]{"antispam", "customApnsText", "customSafeFlag", "fromDeviceId", "msgidServer", "resendFlag", "tMembers"}) {
            out.put(empty, "");
        }
        out.put("id", "msg" + nextId++);
        out.put("chatListId", chatId);
        out.put("convType", "C2C");
        out.put("eventType", "1");
        out.put("fromAccount", m.getFromAccount());
        out.put("fromClientType", String.valueOf(m.getFromClientType()));
        out.put("to", m.getSessionId());
        out.put("body", m.getContent() == null ? "" : m.getContent());
        out.put("attach", m.getAttachment() == null ? "" : m.getAttachment().toJson(true));
        out.put("ext", m.getRemoteExtension() == null ? "" : Json.write(m.getRemoteExtension()));
        out.put("msgType", m.getMsgType() == MsgTypeEnum.image ? "PICTURE" : m.getMsgType().name().toUpperCase(java.util.Locale.ROOT));
        out.put("msgidClient", m.getUuid());
        out.put("msgTimestamp", m.getTime());
        out.put("msgDate", m.getTime());
        out.put("requirementId", demandId);
        return out;
    }

    private static String body(IMMessage m) {
        if (m.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        } else if (m.getMsgType() == MsgTypeEnum.audio) {
            return "[语音]";
        } else if (m.getMsgType() == MsgTypeEnum.video) {
            return "[视频]";
        } else if (m.getMsgType() == MsgTypeEnum.custom) {
            return "[消息]";
        }
        return m.getContent() == null ? "" : m.getContent();
    }

    private static Conv conv(String x, String y, String demandId, boolean make) {
        for (Conv c : CONVS) {
            if (c.has(x) && c.has(y) && c.other(x).equals(y) && c.demandId.equals(demandId)) {
                return c;
            }
        }
        if (!make) {
            return null;
        }
        Conv c = new Conv();
        c.id = "chat" + nextId++;
        c.a = x;
        c.b = y;
        c.demandId = demandId;
        CONVS.add(c);
        return c;
    }

    /** The conversation as viewer sees it (the Chat of the app). */
    private static Map<String, Object> view(Conv c, String viewer) {
        String other = c.other(viewer);
        Map<String, Object> user = AccountRoutes.find(other);
        Map<String, Object> demand = DemandRoutes.find(c.demandId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("uid", other);
        m.put("fromAccount", other);
        m.put("to", viewer);
        m.put("demandId", c.demandId);
        m.put("requirementId", c.demandId);
        m.put("lastBody", c.lastBody);
        m.put("lastTime", c.lastTime);
        m.put("createTimestap", c.createTime);
        m.put("headPortrait", user == null ? "" : user.get("headPortrait"));
        m.put("userNick", user == null ? "" : user.get("userName"));
        Integer n = c.unread.get(viewer);
        m.put("unReaderCount", n == null ? 0 : n);
        m.put("title", demand == null ? "" : demand.get("title"));
        m.put("statusName", demand == null ? "" : demand.get("statusName"));
        m.put("status", demand == null ? 0 : demand.get("status"));
        m.put("orderCode", demand == null || demand.get("orderCode") == null ? "" : demand.get("orderCode"));
        m.put("isRequirementUserFlag", viewer.equals(DemandRoutes.owner(c.demandId)) ? 1 : 0);
        m.put("jumpType", 0);
        return m;
    }

    /** uid, currentPage, pageSize: the conversations with a message, newest first (an array). */
    private static Object getChatList(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        int page = Math.max(1, req.integer("currentPage", 1));
        int size = Math.max(1, req.integer("pageSize", 15));
        List<Conv> mine = new ArrayList<>();
        for (Conv c : CONVS) {
            if (c.has(uid) && c.lastTime > 0 && !c.hidden.contains(uid)) {
                mine.add(c);
            }
        }
        mine.sort((p, q) -> Long.compare(q.lastTime, p.lastTime));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            out.add(view(mine.get(i), uid));
        }
        return out;
    }

    /** from, to, demandId: the conversation of the pair about the requirement, as "to" sees it (made if new). */
    private static Object getSingleChatList(Req req) throws Refused {
        String from = req.need("from");
        String to = req.need("to");
        if (AccountRoutes.find(from) == null || AccountRoutes.find(to) == null || from.equals(to)) {
            throw new Refused("用户不存在");
        }
        String demandId = req.str("demandId") == null || req.str("demandId").trim().isEmpty() ? "-1" : req.str("demandId").trim();
        return view(conv(from, to, demandId, true), to);
    }

    /** uid, chatListId, currentPage, pageSize: the conversation's messages, newest first (an array). */
    private static Object getMsgInfo(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String id = req.need("chatListId");
        int page = Math.max(1, req.integer("currentPage", 1));
        int size = Math.max(1, req.integer("pageSize", 15));
        for (Conv c : CONVS) {
            if (c.id.equals(id) && c.has(uid)) {
                List<Object> out = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(c.messages.size(), page * size); i++) {
                    out.add(c.messages.get(c.messages.size() - 1 - i));
                }
                return out;
            }
        }
        throw new Refused("会话不存在");
    }

    /** uid, id: the conversation leaves uid's list (until a new message comes). */
    private static Object deleteMsg(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String id = req.need("id");
        for (Conv c : CONVS) {
            if (c.id.equals(id) && c.has(uid)) {
                c.hidden.add(uid);
                c.unread.remove(uid);
                return new LinkedHashMap<String, Object>();
            }
        }
        throw new Refused("会话不存在");
    }

    /** uid, from, to, demandId: uid has read the conversation. */
    private static Object changeReaded(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String demandId = req.str("demandId") == null || req.str("demandId").trim().isEmpty() ? "-1" : req.str("demandId").trim();
        Conv c = conv(req.need("from"), req.need("to"), demandId, false);
        if (c != null && c.has(uid)) {
            c.unread.remove(uid);
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * uid, type, noticeType. type 0: {count}: unread chat messages and notices; type 1: per notice
     * type [{type, count, lastTime}] for system (1) and payment (2) notices.
     */
    private static Object getUnReaderCount(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        if (req.integer("type", 0) == 1) {
            List<Object> out = new ArrayList<>();
            for (int type : new int[]{NOTICE_SYSTEM, NOTICE_PAYMENT}) {
                int count = 0;
                long last = 0;
                for (Map<String, Object> n : NOTICES) {
                    if (n.get("uid").equals(uid) && (Integer) n.get("type") == type) {
                        last = Math.max(last, (Long) n.get("createTime"));
                        count += Boolean.TRUE.equals(n.get("read")) ? 0 : 1;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", type);
                m.put("count", count);
                m.put("lastTime", last);
                out.add(m);
            }
            return out;
        }
        int count = 0;
        for (Conv c : CONVS) {
            Integer n = c.unread.get(uid);
            count += c.has(uid) && n != null && !c.hidden.contains(uid) ? n : 0;
        }
        for (Map<String, Object> n : NOTICES) {
            count += n.get("uid").equals(uid) && !Boolean.TRUE.equals(n.get("read")) ? 1 : 0;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", count);
        return m;
    }

    // ---------------------------------------------------------------- notices

    /** uid, type, currentPage, pageSize: {dataList} of the type's notices, newest first; they are now read. */
    private static Object getNoticeDetailsByUid(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        int type = req.integer("type", NOTICE_SYSTEM);
        int page = Math.max(1, req.integer("currentPage", 1));
        int size = Math.max(1, req.integer("pageSize", 10));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int i = NOTICES.size() - 1; i >= 0; i--) {
            Map<String, Object> n = NOTICES.get(i);
            if (n.get("uid").equals(uid) && (Integer) n.get("type") == type) {
                mine.add(n);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Map<String, Object> n = mine.get(i);
            n.put("read", true);
            Map<String, Object> out = new LinkedHashMap<>(n);
            out.remove("read");
            list.add(out);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", list);
        return data;
    }

    /** uid, type: marks a notice type read (9 or 2: payment, else system). */
    private static Object updateNotice(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        int t = req.integer("type", 0);
        int type = t == 9 || t == NOTICE_PAYMENT ? NOTICE_PAYMENT : NOTICE_SYSTEM;
        for (Map<String, Object> n : NOTICES) {
            if (n.get("uid").equals(uid) && (Integer) n.get("type") == type) {
                n.put("read", true);
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * For the areas that cause a notice (an order's step, a payment): adds an unread notice of
     * type NOTICE_SYSTEM or NOTICE_PAYMENT for uid. price and orderCode may be null.
     */
    public static void notice(String uid, int type, String title, String content, String price,
                              String orderCode, String statName) {
        synchronized (StubServer.LOCK) {
            long now = System.currentTimeMillis();
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", nextId++);
            n.put("uid", uid);
            n.put("type", type);
            n.put("title", title);
            n.put("content", content);
            n.put("price", price == null ? "" : price);
            n.put("orderCode", orderCode == null ? "" : orderCode);
            n.put("statName", statName == null ? "" : statName);
            n.put("statusName", statName == null ? "" : statName);
            n.put("createTime", now);
            n.put("expireTime", now);
            Map<String, Object> user = AccountRoutes.find(uid);
            n.put("userName", user == null ? "" : user.get("userName"));
            n.put("headPortrait", user == null ? "" : user.get("headPortrait"));
            n.put("read", false);
            NOTICES.add(n);
        }
    }

    /** For the order detail (its chatListId): the id of the conversation of two users about a requirement. */
    public static String chatId(String uid, String otherUid, String demandId) {
        synchronized (StubServer.LOCK) {
            return conv(uid, otherUid, demandId == null ? "-1" : demandId, true).id;
        }
    }

    // ---------------------------------------------------------------- the chat's requirement

    /** A skilled person quoted for a requirement: the conversation with its publisher shows the quote, unread. */
    public static void quoted(String skiller, String demandId, String price) {
        synchronized (StubServer.LOCK) {
            String owner = DemandRoutes.owner(demandId);
            Conv c = conv(skiller, owner, demandId, true);
            c.lastBody = "[报价] ¥" + price;
            c.lastTime = System.currentTimeMillis();
            c.hidden.clear();
            Integer n = c.unread.get(owner);
            c.unread.put(owner, n == null ? 1 : n + 1);
        }
    }

    /**
     * pid (the skilled side), uid (the viewer), demandId: the requirement for the chat's top card,
     * with the skilled side's quoted price (expectedPrice), the viewer's balance and whether one
     * side has blocked the other (isBlocked, blockerUid, blockBody, blockedBody). Its status is the
     * chat's, as ViewUtils.getbtnname reads it: while the requirement is open 9 (等待报价) before
     * pid's quote and 10 after it; once dealt, the order's status, or 30 (已结束) with another one.
     */
    private static Object getMsgRequirementInfo(Req req) throws Refused {
        String uid = (String) AccountRoutes.user(req).get("uid");
        String demandId = req.need("demandId");
        Map<String, Object> r = DemandRoutes.view(demandId, uid);
        if (r == null) {
            throw new Refused("需求不存在");
        }
        Map<String, Object> out = new LinkedHashMap<>(r);
        String owner = DemandRoutes.owner(demandId);
        String pid = req.str("pid") == null ? "" : req.str("pid").trim();
        String other = uid.equals(owner) ? pid : owner;
        out.put("uid", owner);
        out.put("requirementId", demandId);
        Object rewards = out.get("rewards") != null ? out.get("rewards") : out.get("price");
        out.put("rewards", String.valueOf(rewards));
        Map<String, Object> quote = DemandRoutes.quoteOf(demandId, pid);
        out.put("expectedPrice", quote == null ? String.valueOf(rewards) : String.valueOf(quote.get("expectedPrice")));
        String chosen = DemandRoutes.chosenSkiller(demandId);
        if (Integer.valueOf(DemandRoutes.OPEN).equals(out.get("status"))) {
            out.put("status", quote == null ? 9 : 10);
        } else if (chosen != null && !chosen.equals(pid)) {
            out.put("status", 30);
        }
        out.put("balance", String.format(java.util.Locale.ROOT, "%.2f", AccountRoutes.balance(uid)));
        String blocker = AccountRoutes.isBlocked(uid, other) ? uid : AccountRoutes.isBlocked(other, uid) ? other : null;
        out.put("isBlocked", blocker == null ? 0 : 1);
        out.put("blockerUid", blocker == null ? "" : blocker);
        out.put("blockBody", "你已将对方加入黑名单，无法发送消息");
        out.put("blockedBody", "对方已拒收你的消息");
        return out;
    }
}
