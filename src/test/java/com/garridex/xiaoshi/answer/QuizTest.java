/*
 * Drives the quiz end to end under Robolectric against the stub server: a test logs a phone number
 * in, has AnswerRoutes schedule or start a show, opens the lobby, then builds the room from the
 * intent the lobby starts, and checks labels, dialogs and server data. Every controller the
 * helpers build goes into `opened`, so tearDown can take each one down before the user is logged
 * out. Order matters: a show is always scheduled before the lobby opens, because openLobby waits
 * for the lobby's price to load. In these tests startShow is called only after enterRoom has
 * returned a ready room.
 */
package com.garridex.xiaoshi.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.AnswerActivity;
import com.garridex.xiaoshi.activity.AnswerPreActivity;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.dialog.AnswerCompleteDialog;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.AnswerRoutes;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz: the lobby, the invitation code, a show played through the chat room. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Controllers built by openLobby and enterRoom, kept until tearDown destroys them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test depends on the stub server from TestSupport, because the AnswerRoutes
        // scheduling below configures that server.
        server();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Steps every activity left resumed by setup() down through pause, stop and destroy,
            // in that order.
            c.pause().stop().destroy();
        }
        // Logout comes last, after the activities are gone, so the next test starts with no
        // session.
        logout();
    }

    @Test
    public void lobbyCountsDownToTheShow() {
        login("13750000007");
        // The show is 2 × 3600 × 1000 = 7,200,000 ms away, far enough for the lobby to show its
        // waiting state and leave its button inert; the 12 is the question count the room's bonus
        // text repeats.
        AnswerRoutes.scheduleShowForTest(2 * 3600 * 1000L, 10000, 5000, 12);
        AnswerPreActivity far = openLobby();
        assertEquals("准时进场 答题赢钱", text(far, R.id.tv_answer));
        assertEquals("今天", text(far, R.id.tv_time_text));
        far.findViewById(R.id.tv_answer).performClick();
        assertNull(shadowOf(far).getNextStartedActivity());

        // lobby() reschedules the same show to five minutes away, so a freshly opened lobby shows
        // the countdown state instead.
        AnswerPreActivity near = lobby();
        assertEquals("马上进入答题", text(near, R.id.tv_answer));
        assertEquals("距离活动开始", text(near, R.id.tv_time_text));
        long left = ((cn.iwgang.countdownview.CountdownView) near.findViewById(R.id.ecdt_close_time)).getRemainTime();
        // The remaining time must be above 240,000 ms and at most 300,500 ms, i.e. close to the
        // five minutes just scheduled.
        assertTrue(left > 4 * 60 * 1000L && left <= 5 * 60 * 1000L + 500);

        AnswerActivity room = enterRoom(near);
        assertEquals("答对12道题，瓜分1000现金", text(room, R.id.tv_bonus));
        left = ((cn.iwgang.countdownview.CountdownView) room.findViewById(R.id.ecdt_close_time)).getRemainTime();
        // The answer panel stays GONE because no question is shown until the show is started.
        assertTrue(left > 4 * 60 * 1000L && left <= 5 * 60 * 1000L);
        assertEquals(View.GONE, room.findViewById(R.id.rl_answer).getVisibility());
    }

    @Test
    public void invitationCodeGivesBothAReviveCard() {
        // codeOf logs in as the inviter, reads the code and logs out, so the next login is a
        // different user who redeems it.
        String code = codeOf("13750000001");
        // what the winner's share card prints as the invitation code
        assertEquals(code, Constants.resurrectionCardNumber);

        login("13750000002");
        AnswerPreActivity lobby = lobby();
        // The invitee starts with no card; useCode waits for the count to reach 1, after which the
        // invite entry is hidden.
        assertEquals("复活卡 0", text(lobby, R.id.tv_resurrection_card));
        useCode(lobby, code);
        assertEquals(View.GONE, lobby.findViewById(R.id.tv_invite).getVisibility());
    }

    @Test
    public void answeringEveryQuestionRightWinsTheBonusAndSharesIt() {
        login("13750000003");
        AnswerActivity room = enterRoom(lobby());
        startShow();
        // startShow opens three questions, so three right answers finish the show.
        for (int round = 1; round <= 3; round++) {
            answer(room, round, true);
            assertEquals("正确", text(room, R.id.tv_answer_status));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnswerCompleteDialog);
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals("1000.00元", ((TextView) won.findViewById(R.id.tv_jiajin)).getText().toString());

        won.findViewById(R.id.iv_weixin).performClick();
        Map<String, String> share = OnekeyShare.getLastShareForTest();
        assertEquals(Wechat.NAME, share.get("platform"));
        assertEquals(Constants.imagePath, share.get("imagePath"));
        // The balance is read back from the server, with await turning the callback into a value,
        // so the check covers the credited bonus and not just the dialog text.
        JSONObject me = JSON.parseObject(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(UserInfo.getUserinfo().uid, cb))).toString());
        assertEquals("1000.00", me.getString("balance"));
    }

    @Test
    public void aReviveCardKeepsAWrongAnswerInTheShow() {
        // A different inviter and invitee from the other invitation test, so this invitee still
        // has an unused invite entry.
        String code = codeOf("13750000005");
        login("13750000006");
        AnswerPreActivity lobby = lobby();
        useCode(lobby, code);
        AnswerActivity room = enterRoom(lobby);
        assertEquals("复活卡 1", text(room, R.id.tv_fuhuoka));
        startShow();

        answer(room, 1, true);
        assertEquals("正确", text(room, R.id.tv_answer_status));
        assertEquals("复活卡 1", text(room, R.id.tv_fuhuoka));

        answer(room, 2, false);
        // The card is spent after the reveal, so the test waits for the label to change; no
        // AnswerCompleteDialog means the wrong answer did not end the game.
        waitFor(() -> "复活卡 0".equals(text(room, R.id.tv_fuhuoka)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AnswerCompleteDialog);

        // still in: the third question can be answered, and a second wrong answer ends the game
        answer(room, 3, false);
        assertEquals("错误", text(room, R.id.tv_answer_status));
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost instanceof AnswerCompleteDialog && lost.isShowing());
        assertEquals("你打败了 0 人", ((TextView) lost.findViewById(R.id.tv_title)).getText().toString());

        // a player out of the game is sent to the ranking at the end
        waitFor(room::isFinishing);
        // The room finishes and starts the ranking page with a URL ending in the rank path.
        Intent rank = shadowOf(room).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rank.getComponent().getClassName());
        assertTrue(rank.getStringExtra("url").endsWith("/app/html/question/rank.html?type=1"));
    }

    /** The lobby of a show that starts in five minutes. */
    private AnswerPreActivity lobby() {
        // 5 × 60 × 1000 = 300,000 ms puts the show inside the window where the lobby offers entry,
        // which enterRoom asserts before tapping.
        AnswerRoutes.scheduleShowForTest(5 * 60 * 1000L, 10000, 5000, 12);
        return openLobby();
    }

    private AnswerPreActivity openLobby() {
        ActivityController<AnswerPreActivity> c = Robolectric.buildActivity(AnswerPreActivity.class).setup();
        opened.add(c);
        AnswerPreActivity lobby = c.get();
        // A price of "1000" is used as the sign that the lobby has loaded the show from the
        // server.
        waitFor(() -> "1000".equals(text(lobby, R.id.tv_price)));
        return lobby;
    }

    /** The show the players are waiting for starts now: three questions, each open 2.5 s. */
    private static void startShow() {
        // The 2500 ms question time is why answer idles 3100 ms after each tap.
        AnswerRoutes.startShowForTest(2500, 600, 3);
    }

    /** Taps the lobby's button once it lets the user in, and opens the quiz room as the lobby does. */
    private AnswerActivity enterRoom(AnswerPreActivity lobby) {
        // Precondition: the lobby must already show the entry label, or the tap would start
        // nothing.
        assertEquals("马上进入答题", text(lobby, R.id.tv_answer));
        lobby.findViewById(R.id.tv_answer).performClick();
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the room is built from it by hand and
        // gets the extras the lobby put in.
        ActivityController<AnswerActivity> c = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        opened.add(c);
        AnswerActivity room = c.get();
        // The countdown block becoming visible marks the room as ready.
        waitFor(() -> room.findViewById(R.id.ll_daojishi).getVisibility() == View.VISIBLE);
        return room;
    }

    /** Waits for the question of this round, picks the right option (or a wrong one), waits for the reveal. */
    private void answer(AnswerActivity room, int round, boolean right) {
        // Requires both the options shown and the number label reading "N.", so a question from an
        // earlier round is not answered again.
        waitFor(() -> room.findViewById(R.id.rg_answer).getVisibility() == View.VISIBLE
                && (round + ".").equals(text(room, R.id.tv_answer_num)));
        int option = rightOption(text(room, R.id.tv_answer_title));
        if (!right) {
            // Moves to the next of three options, wrapping around; e.g. right 2 gives 0 and right
            // 0 gives 1, so the pick always differs from the right one.
            option = (option + 1) % 3;
        }
        // The index must be 0 to 2, matching the three option buttons.
        View button = room.findViewById(new int[]{R.id.rb_answer1, R.id.rb_answer2, R.id.rb_answer3}[option]);
        assertTrue(button.isEnabled());
        button.performClick();
        // the phone's clock runs on to the end of the question's time, as the server's does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The visible result block marks the reveal of this round.
        waitFor(() -> room.findViewById(R.id.ll_answer).getVisibility() == View.VISIBLE);
    }

    /** The question's right option, from the quiz's data file. */
    private static int rightOption(String question) {
        // The file is read again on every call; the question text must match the title exactly,
        // otherwise an AssertionError names it.
        InputStream in = QuizTest.class.getResourceAsStream("/stubserver/quiz.json");
        // The "\\A" delimiter makes Scanner return the whole stream as a single token.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        for (Object q : JSON.parseObject(json).getJSONArray("questions")) {
            if (((JSONObject) q).getString("question").equals(question)) {
                return ((JSONObject) q).getIntValue("right");
            }
        }
        throw new AssertionError("no such question: " + question);
    }

    /** Logs in as phone and reads its invitation code from the lobby's share dialog. */
    private String codeOf(String phone) {
        login(phone);
        AnswerPreActivity lobby = lobby();
        // Tapping "more" next to the revive count opens the share dialog that prints the user's
        // code.
        lobby.findViewById(R.id.tv_resurrection_card_more).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        String code = ((TextView) share.findViewById(R.id.tv_invitation_code)).getText().toString();
        assertEquals(8, code.length());
        share.dismiss();
        // Logs out so the caller can log in as a different user.
        logout();
        return code;
    }

    private void useCode(AnswerPreActivity lobby, String code) {
        // Precondition: the invite entry must still be visible, i.e. this user has not redeemed a
        // code yet.
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.tv_invite).getVisibility());
        lobby.findViewById(R.id.tv_invite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(code);
        dialog.findViewById(R.id.iv_sure).performClick();
        // Waits for the success toast and then for the lobby's count to refresh, since the two
        // arrive separately.
        waitForToast("邀请码使用成功，你和好友各得1张复活卡");
        waitFor(() -> "复活卡 1".equals(text(lobby, R.id.tv_resurrection_card)));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView, so it is only used on text
        // views.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
