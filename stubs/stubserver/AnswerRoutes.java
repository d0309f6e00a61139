// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: Q&A and the live quiz ([L]).
// Q&A: questions asked through /qa/add are listed by /qa/listByType (type 1 most answered first,
// 2 the caller's own, any other newest first), opened by /qa/detailsById (which names the next one
// of the same list) and answered through /qa/answer; /qa/answerList pages through the answers,
// newest first, and each answer's page is served at /app/html/question/answer.html.
// The quiz: its shows, questions and timings come from the data file /stubserver/quiz.json. A show
// starts at the next of the daily showTimes; a user who opens the lobby (/quizShow/init) before it
// starts plays in it. Each question is open answerSeconds; countSeconds later its answer is
// revealed, for revealSeconds. The quiz host sends each step into the quiz's chat room through the NIM
// replacement (NimStandIn.pushRoomMessage), the Answer fields as the message's remote extension:
// type 1 the online count, 2 a question, 3 the reveal with each option's count, 4 the end with each
// winner's share of the bonus (added to the winner's balance), 5 a player's revive cards. A wrong or
// missing answer uses up a revive card if the player has one, else the player is out. Each user has
// an invitation code; entering another user's code (once) gives both of them a card.
// Test hooks: scheduleShowForTest, startShowForTest.
package stubserver;

import com.netease.nimlib.sdk.NimStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class AnswerRoutes {

    private static final String DATA = "/stubserver/quiz.json";
    private static final String ANSWER_PAGE = "/app/html/question/answer.html";
    private static final String BONUS_IMAGE = "/app/img/quiz_bonus.png";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Questions in the order they were asked; each holds its answers, newest first. */
    private static final List<Map<String, Object>> QUESTIONS = new ArrayList<>();
    private static int nextQuestionId = 1;
    private static int nextAnswerId = 1;

    private static Map<String, Object> quiz;
    private static final Map<String, Integer> CARDS = new HashMap<>();      // uid -> revive cards
    private static final Map<String, String> CODES = new HashMap<>();       // uid -> invitation code
    private static final Map<String, String> CODE_OWNERS = new HashMap<>(); // code -> uid
    private static final Set<String> INVITED = new HashSet<>();             // uids that entered a code
    private static Show show;
    private static int nextShowId = 1;
    private static final ScheduledExecutorService HOST = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "quiz-host");
        t.setDaemon(true);
        return t;
    });

    private AnswerRoutes() {
    }

    static void install() {
        StubServer.route("/qa/add", AnswerRoutes::add);
        StubServer.route("/qa/answer", AnswerRoutes::answer);
        StubServer.route("/qa/listByType", AnswerRoutes::listByType);
        StubServer.route("/qa/detailsById", AnswerRoutes::detailsById);
        StubServer.route("/qa/answerList", AnswerRoutes::answerList);
        StubServer.route(ANSWER_PAGE, AnswerRoutes::answerPage);
        StubServer.route("/quizShow/init", AnswerRoutes::init);
        StubServer.route("/quizShow/answering", AnswerRoutes::answering);
        StubServer.route("/quizShow/answer", AnswerRoutes::submit);
        StubServer.route("/quizShow/invite", AnswerRoutes::invite);
        StubServer.route(BONUS_IMAGE, req -> {
            int[] gold = new int[120 * 80];
            Arrays.fill(gold, 0xF5B400);
            return new Raw("image/png", Png.encode(120, 80, gold));
        });
    }

    // ---------------------------------------------------------------- Q&A

    /** uid, title, content (optional), medias: a JSON array of media objects from /upload. */
    private static Object add(Req req) throws Refused {
        Map<String, Object> user = loggedIn(req);
        String title = text(req.str("title"));
        if (title.isEmpty()) {
            throw new Refused("请输入问题");
        }
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", nextQuestionId++);
        q.put("uid", user.get("uid"));
        q.put("title", title);
        q.put("content", text(req.str("content")));
        q.put("media", medias(req));
        q.put("createDate", System.currentTimeMillis());
        q.put("answers", new ArrayList<Map<String, Object>>());
        QUESTIONS.add(q);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", q.get("id"));
        return data;
    }

    /** uid, QAId, contentStr (or content), medias */
    private static Object answer(Req req) throws Refused {
        Map<String, Object> user = loggedIn(req);
        Map<String, Object> q = question(req.integer("QAId", 0));
        String content = text(req.str("contentStr"));
        if (content.isEmpty()) {
            content = text(req.str("content"));
        }
        if (content.isEmpty()) {
            throw new Refused("请输入你的回答");
        }
        int id = nextAnswerId++;
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("userId", user.get("id"));
        a.put("nickName", user.get("userName"));
        a.put("iconUrl", user.get("headPortrait"));
        a.put("contentStr", content);
        a.put("media", medias(req));
        a.put("createTime", Long.toString(System.currentTimeMillis()));
        // the app appends the reader's uid
        a.put("url", StubServer.base() + ANSWER_PAGE + "?id=" + id + "&uid=");
        answers(q).add(0, a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        return data;
    }

    /** uid, type, currentPage, pageSize */
    private static Object listByType(Req req) {
        return page(questionRows(req.integer("type", 0), req.str("uid")), req);
    }

    /**
     * The questions of a list as the app's rows {id, title, content, media, createDate,
     * answerCount}: type 1 most answered first, 2 those uid asked, any other newest first. Public
     * for other areas (the Discover page's Q&A strip).
     */
    public static List<Map<String, Object>> questionRows(int type, String uid) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : ordered(type, uid)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"id", "title", "content", "media", "createDate"}) {
                row.put(key, q.get(key));
            }
            row.put("answerCount", answers(q).size());
            rows.add(row);
        }
        return rows;
    }

    /** uid, id, type: the question, with nextId the one after it in the list of that type. */
    private static Object detailsById(Req req) throws Refused {
        Map<String, Object> q = question(req.integer("id", 0));
        List<Map<String, Object>> list = ordered(req.integer("type", 0), req.str("uid"));
        int at = list.indexOf(q);
        Map<String, Object> next = list.isEmpty() ? q : list.get(at < 0 ? 0 : (at + 1) % list.size());
        Map<String, Object> asker = AccountRoutes.find((String) q.get("uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", q.get("id"));
        data.put("uid", q.get("uid"));
        data.put("userName", asker == null ? "" : asker.get("userName"));
        data.put("iconUrl", asker == null ? "" : asker.get("headPortrait"));
        data.put("title", q.get("title"));
        data.put("content", q.get("content"));
        data.put("media", q.get("media"));
        data.put("createTime", q.get("createDate").toString());
        data.put("total", answers(q).size());
        data.put("nextId", next.get("id"));
        return data;
    }

    /** uid, id, currentPage, pageSize */
    private static Object answerList(Req req) throws Refused {
        return page(answers(question(req.integer("id", 0))), req);
    }

    /** id (&uid): the answer's page. */
    private static Object answerPage(Req req) {
        int id = req.integer("id", 0);
        for (Map<String, Object> q : QUESTIONS) {
            for (Map<String, Object> a : answers(q)) {
                if (((Number) a.get("id")).intValue() == id) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(q.get("title"))
                            + "</title></head><body><h3>" + html(q.get("title")) + "</h3><p>" + html(a.get("contentStr"))
                            + "</p><p>" + html(a.get("nickName")) + "</p></body></html>";
                    return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static List<Map<String, Object>> ordered(int type, String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = QUESTIONS.size() - 1; i >= 0; i--) {
            Map<String, Object> q = QUESTIONS.get(i);
            if (type != 2 || (uid != null && uid.trim().equals(q.get("uid")))) {
                list.add(q);
            }
        }
        if (type == 1) {
            list.sort((a, b) -> answers(b).size() - answers(a).size());
        }
        return list;
    }

    private static Map<String, Object> question(int id) throws Refused {
        for (Map<String, Object> q : QUESTIONS) {
            if (((Number) q.get("id")).intValue() == id) {
                return q;
            }
        }
        throw new Refused("问题不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> answers(Map<String, Object> q) {
        return (List<Map<String, Object>>) q.get("answers");
    }

    private static List<Object> medias(Req req) {
        List<Object> out = new ArrayList<>();
        Object medias = req.json("medias");
        if (medias instanceof List) {
            for (Object m : (List<?>) medias) {
                if (m instanceof Map) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Req req) {
        int current = Math.max(1, req.integer("currentPage", 1));
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = Math.min(all.size(), (current - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        data.put("total", all.size());
        data.put("currentPage", current);
        return data;
    }

    // ---------------------------------------------------------------- the quiz

    /** One show: its questions, who plays, and the answers of the question now open. */
    private static final class Show {
        final int id = nextShowId++;
        final long start;
        final long answerMs;
        final long countMs;
        final long revealMs;
        final List<Map<String, Object>> questions;
        /** Users who opened the lobby before the start. */
        final Set<String> entrants = new LinkedHashSet<>();
        /** Players still in, from the first question on. */
        final Set<String> alive = new LinkedHashSet<>();
        final Map<String, Integer> answers = new HashMap<>();
        final List<ScheduledFuture<?>> tasks = new ArrayList<>();
        int round;
        boolean open;
        boolean ended;
        long closeAt;
        int failed;
        /** The last question or reveal sent, for a player who comes in late. */
        Map<String, Object> last;

        Show(long start, long answerMs, long revealMs, List<Map<String, Object>> questions) {
            this.start = start;
            this.answerMs = answerMs;
            this.countMs = 1000 * number(quiz().get("countSeconds"));
            this.revealMs = revealMs;
            this.questions = questions;
        }

        /** When the question of this round (from 1) opens. */
        long openAt(int round) {
            return start + (round - 1) * (answerMs + countMs + revealMs);
        }
    }

    /**
     * For tests: a new show, with no players yet, starts in startInMs, each question open answerMs
     * and revealed for revealMs, with only the first rounds questions of the data file. The show
     * before it is dropped.
     */
    public static void scheduleShowForTest(long startInMs, long answerMs, long revealMs, int rounds) {
        synchronized (StubServer.LOCK) {
            replaceShow(System.currentTimeMillis() + startInMs, answerMs, revealMs, rounds, false);
        }
    }

    /** For tests: the show that is waiting starts now, with its players and these timings. */
    public static void startShowForTest(long answerMs, long revealMs, int rounds) {
        synchronized (StubServer.LOCK) {
            replaceShow(System.currentTimeMillis(), answerMs, revealMs, rounds, true);
        }
    }

    private static void replaceShow(long start, long answerMs, long revealMs, int rounds, boolean keepPlayers) {
        Show old = show;
        if (old != null) {
            for (ScheduledFuture<?> task : old.tasks) {
                task.cancel(false);
            }
        }
        show = newShow(start, answerMs, revealMs, questions(rounds));
        if (keepPlayers && old != null && old.round == 0) {
            show.entrants.addAll(old.entrants);
        }
    }

    /** uid (optional): the lobby of the next show, or of the one running. */
    private static Object init(Req req) throws Refused {
        String uid = uid(req);
        Show s = currentShow();
        long now = System.currentTimeMillis();
        if (uid != null && now < s.start) {
            s.entrants.add(uid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("roomId", quiz().get("roomId"));
        data.put("onlinePeople", s.entrants.size());
        data.put("resurrectionCardAmount", cards(uid));
        data.put("resurrectionCardAvailableAmount", cards(uid));
        data.put("resurrectionCardNumber", uid == null ? "" : code(uid));
        data.put("showTime", s.start);
        data.put("nowTime", now);
        data.put("isNewbie", uid != null && !INVITED.contains(uid) ? 1 : 0);
        data.put("tryNum", quiz().get("tryNum"));
        data.put("bonusImg", StubServer.base() + BONUS_IMAGE);
        data.put("bonus", quiz().get("bonus"));
        data.put("slogan", quiz().get("slogan"));
        return data;
    }

    /** uid (optional): the question now open (or last revealed) of the running show. */
    private static Object answering(Req req) throws Refused {
        String uid = uid(req);
        Show s = show;
        long now = System.currentTimeMillis();
        if (s == null || s.ended || now < s.start) {
            throw new Refused("本场答题尚未开始");
        }
        Map<String, Object> data = s.last != null ? new LinkedHashMap<>(s.last) : message("1", s);
        data.put("onlinePeople", Integer.toString(s.entrants.size()));
        data.put("nowTime", Long.toString(now));
        data.put("isChallenger", inPlay(s, uid) ? "1" : "0");
        data.put("resurrectionCardAvailableAmount", Integer.toString(cards(uid)));
        return data;
    }

    /** uid, showId, answer: 0-2 an option, -1 none chosen in time. */
    private static Object submit(Req req) throws Refused {
        String uid = (String) loggedIn(req).get("uid");
        Show s = show;
        if (s == null || s.ended || s.id != req.integer("showId", -1)) {
            throw new Refused("本场答题已结束");
        }
        if (!inPlay(s, uid)) {
            throw new Refused(300, "你已出局，可以继续观战");
        }
        if (!s.open || System.currentTimeMillis() >= s.closeAt) {
            throw new Refused("本题作答时间已结束");
        }
        if (s.answers.containsKey(uid)) {
            throw new Refused("本题已作答");
        }
        int option = req.integer("answer", -2);
        if (option < -1 || option > 2) {
            throw new Refused("答案无效");
        }
        s.answers.put(uid, option);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("showId", s.id);
        data.put("round", s.round);
        data.put("answer", option);
        return data;
    }

    /** uid, resurrectionCardNumber: another user's invitation code. */
    private static Object invite(Req req) throws Refused {
        String uid = (String) loggedIn(req).get("uid");
        String code = text(req.str("resurrectionCardNumber")).toUpperCase(Locale.ROOT);
        if (code.isEmpty()) {
            throw new Refused("请输入邀请码");
        }
        String owner = CODE_OWNERS.get(code);
        if (owner == null) {
            throw new Refused("邀请码不存在");
        }
        if (owner.equals(uid)) {
            throw new Refused("不能使用自己的邀请码");
        }
        if (INVITED.contains(uid)) {
            throw new Refused("你已使用过邀请码");
        }
        INVITED.add(uid);
        CARDS.put(uid, cards(uid) + 1);
        CARDS.put(owner, cards(owner) + 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("resurrectionCardAmount", cards(uid));
        return new Raw("application/json; charset=utf-8", Json.write(
                StubServer.envelope(200, "邀请码使用成功，你和好友各得1张复活卡", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean inPlay(Show s, String uid) {
        return uid != null && (s.round == 0 ? s.entrants.contains(uid) : s.alive.contains(uid));
    }

    private static Show currentShow() {
        if (show == null || show.ended) {
            show = newShow(nextShowTime(System.currentTimeMillis()), 1000 * number(quiz().get("answerSeconds")),
                    1000 * number(quiz().get("revealSeconds")), questions(Integer.MAX_VALUE));
        }
        return show;
    }

    /** Schedules each step of the show on the quiz host's thread. */
    private static Show newShow(long start, long answerMs, long revealMs, List<Map<String, Object>> questions) {
        final Show s = new Show(start, answerMs, revealMs, questions);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= questions.size(); i++) {
            final int round = i;
            long openAt = s.openAt(round);
            s.tasks.add(HOST.schedule(() -> step(s, () -> open(s, round)), openAt - now, TimeUnit.MILLISECONDS));
            s.tasks.add(HOST.schedule(() -> step(s, () -> reveal(s, round)), openAt + answerMs + s.countMs - now,
                    TimeUnit.MILLISECONDS));
        }
        long end = s.openAt(questions.size() + 1);
        s.tasks.add(HOST.schedule(() -> step(s, () -> finish(s)), end - now, TimeUnit.MILLISECONDS));
        StubServer.log("quiz show " + s.id + " at " + start + ", " + questions.size() + " questions");
        return s;
    }

    private static void step(Show s, Runnable action) {
        try {
            synchronized (StubServer.LOCK) {
                if (show == s) {
                    action.run();
                }
            }
        } catch (RuntimeException e) {
            StubServer.log("quiz host: " + e);
        }
    }

    private static void open(Show s, int round) {
        long now = System.currentTimeMillis();
        if (round == 1) {
            s.alive.addAll(s.entrants);
            Map<String, Object> online = message("1", s);
            online.put("onlinePeople", Integer.toString(s.entrants.size()));
            push(online);
        }
        Map<String, Object> q = s.questions.get(round - 1);
        s.round = round;
        s.open = true;
        s.answers.clear();
        s.closeAt = s.openAt(round) + s.answerMs;
        Map<String, Object> m = message("2", s);
        m.put("round", Integer.toString(round));
        m.put("question", q.get("question"));
        m.put("answers", Json.write(q.get("answers")));
        m.put("endTime", Long.toString(s.closeAt));
        m.put("nowTime", Long.toString(now));
        s.last = m;
        push(m);
    }

    private static void reveal(Show s, int round) {
        s.open = false;
        Map<String, Object> q = s.questions.get(round - 1);
        int right = (int) number(q.get("right"));
        int[] counts = new int[3];
        int answered = 0;
        for (String uid : s.alive) {
            Integer a = s.answers.get(uid);
            if (a != null && a >= 0 && a < 3) {
                counts[a]++;
                answered++;
            }
        }
        List<Map<String, Object>> stat = new ArrayList<>();
        for (int count : counts) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("people", count + "人");
            option.put("percentage", String.format(Locale.ROOT, "%.2f", answered == 0 ? 0.0 : count / (double) answered));
            stat.add(option);
        }
        int failedBefore = s.failed;
        List<Map<String, Object>> cardMessages = new ArrayList<>();
        for (String uid : new ArrayList<>(s.alive)) {
            Integer a = s.answers.get(uid);
            if (a == null || a != right) {
                int cards = cards(uid);
                if (cards > 0) {
                    CARDS.put(uid, cards - 1);
                    Map<String, Object> card = message("5", s);
                    card.put("uid", uid);
                    card.put("resurrectionCardAvailableAmount", Integer.toString(cards - 1));
                    cardMessages.add(card);
                } else {
                    s.alive.remove(uid);
                    s.failed++;
                }
            }
        }
        Map<String, Object> m = message("3", s);
        m.put("round", Integer.toString(round));
        m.put("question", q.get("question"));
        m.put("answers", Json.write(q.get("answers")));
        m.put("rightAnswer", Integer.toString(right));
        m.put("answersStat", Json.write(stat));
        m.put("passTotal", Integer.toString(s.alive.size()));
        m.put("failedTotal", Integer.toString(failedBefore));
        m.put("nowTime", Long.toString(System.currentTimeMillis()));
        s.last = m;
        push(m);
        for (Map<String, Object> card : cardMessages) {
            push(card);
        }
    }

    private static void finish(Show s) {
        s.ended = true;
        s.open = false;
        double share = s.alive.isEmpty() ? 0 : number(quiz().get("bonus")) / (double) s.alive.size();
        for (String uid : s.alive) {
            try {
                AccountRoutes.addBalance(uid, share);
            } catch (Refused e) {
                StubServer.log("quiz bonus for " + uid + ": " + e.getMessage());
            }
        }
        Map<String, Object> m = message("4", s);
        m.put("passTotal", Integer.toString(s.alive.size()));
        m.put("failedTotal", Integer.toString(s.failed));
        m.put("personalBonus", String.format(Locale.ROOT, "%.2f元", share));
        push(m);
        StubServer.log("quiz show " + s.id + " ended: " + s.alive.size() + " winners");
    }

    private static Map<String, Object> message(String type, Show s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("showId", Integer.toString(s.id));
        return m;
    }

    /** Sends a step into the quiz's chat room (the app's NIM replacement, in this process). */
    private static void push(Map<String, Object> extension) {
        StubServer.log("quiz room: " + Json.write(extension));
        try {
            NimStandIn.pushRoomMessage((String) quiz().get("roomId"), "答题", extension);
        } catch (LinkageError e) {
            StubServer.log("quiz room: no app in this process (" + e + ")");
        }
    }

    /** The next of the daily show times after now. */
    private static long nextShowTime(long now) {
        long best = Long.MAX_VALUE;
        for (Object time : (List<?>) quiz().get("showTimes")) {
            String[] hm = time.toString().split(":");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (c.getTimeInMillis() <= now) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            best = Math.min(best, c.getTimeInMillis());
        }
        return best;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> questions(int rounds) {
        List<Map<String, Object>> all = (List<Map<String, Object>>) quiz().get("questions");
        return new ArrayList<>(all.subList(0, Math.min(rounds, all.size())));
    }

    private static int cards(String uid) {
        Integer n = uid == null ? null : CARDS.get(uid);
        return n == null ? 0 : n;
    }

    private static String code(String uid) {
        String code = CODES.get(uid);
        while (code == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            }
            if (!CODE_OWNERS.containsKey(sb.toString())) {
                code = sb.toString();
                CODES.put(uid, code);
                CODE_OWNERS.put(code, uid);
            }
        }
        return code;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> quiz() {
        if (quiz == null) {
            InputStream in = StubServer.class.getResourceAsStream(DATA);
            if (in == null) {
                throw new IllegalStateException("data file " + DATA + " is not on the class path");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                quiz = (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return quiz;
    }

    // ---------------------------------------------------------------- shared

    /** The calling user; refuses when the app sent no uid (not logged in). */
    private static Map<String, Object> loggedIn(Req req) throws Refused {
        if (text(req.str("uid")).isEmpty()) {
            throw new Refused("请先登录");
        }
        return AccountRoutes.user(req);
    }

    /** The calling user's uid, or null when the app sent none. */
    private static String uid(Req req) throws Refused {
        return text(req.str("uid")).isEmpty() ? null : (String) AccountRoutes.user(req).get("uid");
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static long number(Object o) {
        return ((Number) o).longValue();
    }

    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
