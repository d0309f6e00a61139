/*
 * Robolectric tests drive the account screens against a stub server. Each test logs in a phone
 * number through TestSupport, builds the screen under test, fills fields and clicks views, then
 * waits on toasts or on the screen finishing. It then checks what the views show and what the
 * server stored, through AccountRoutes or the app's own XAccount calls. Screens are handed on by
 * hand: the test reads the intent a screen started through shadowOf, builds the next activity from
 * it, and feeds the result code and intent back with receiveResult. Setup calls
 * TestSupport.server() and clears the picked local images, and teardown logs out, so tests do not
 * share a session.
 */
package com.garridex.xiaoshi.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.BlackSetActivity;
import com.garridex.xiaoshi.activity.BlacklistActivity;
import com.garridex.xiaoshi.activity.ChangePhoneActivity;
import com.garridex.xiaoshi.activity.CheckSmsCodeActivity;
import com.garridex.xiaoshi.activity.EditeInfoActivity;
import com.garridex.xiaoshi.activity.FeedbackActivity;
import com.garridex.xiaoshi.activity.MyInfoActivity;
import com.garridex.xiaoshi.activity.PasswordManageActivity;
import com.garridex.xiaoshi.activity.PayPwdSetActivity;
import com.garridex.xiaoshi.activity.TransactionActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.widget.keyboard.Keyboard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.Png;
import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.pick;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.settle;
import static com.garridex.xiaoshi.TestSupport.tap;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so activities, the main looper, toasts and started intents are simulated
 * and inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void start() {
        server();
        // Empties the LocalImageHelper singleton so pictures picked in an earlier test are not
        // counted here, which the feedback test's count of three tiles relies on.
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void stop() {
        // Logging out after each test leaves the next one to log in its own phone number.
        logout();
    }

    @Test
    public void payPasswordIsSetAfterTheSmsCheck() {
        User user = login("13710000001");
        PasswordManageActivity screen = Robolectric.buildActivity(PasswordManageActivity.class).setup().get();
        // The screen shows the logged-in number masked to its first three and last four digits.
        assertEquals("请输入 137****0001 的验证码", text(screen, R.id.phone));
        screen.findViewById(R.id.getcode).performClick();
        waitForToast("验证码获取成功");
        // StubServer.lastCode returns the last code the stub server issued for this number, which
        // the test types as a user would.
        type(screen, R.id.etcode, StubServer.lastCode("13710000001"));
        screen.findViewById(R.id.next).performClick();
        // Hiding step1 marks the move from the SMS step to the password keyboard.
        waitFor(() -> screen.findViewById(R.id.step1).getVisibility() == View.GONE);

        Keyboard keyboard = screen.findViewById(R.id.keyboard);
        // The first six digits only ask for a second entry; the toast and the saved password come
        // after both entries are pressed.
        press(keyboard, "135246");
        assertEquals("再次输入密码", text(screen, R.id.hint));
        press(keyboard, "135246");
        waitFor(screen::isFinishing); // the answer's thread posts the toast, then finishes
        assertTrue(ShadowToast.showedToast("支付密码已设置"));
        // Checks the stored pay password on the server side, keyed by the user id as a string, not
        // only the toast.
        assertTrue(AccountRoutes.payPasswordMatches("" + user.id, "135246"));
    }

    @Test
    public void payPasswordChangesThroughTheSmsCheckScreen() {
        User user = login("13710000002");
        CheckSmsCodeActivity check = Robolectric.buildActivity(CheckSmsCodeActivity.class).setup().get();
        assertEquals("137****0002", text(check, R.id.tv_phone));
        check.findViewById(R.id.tv_sms_code).performClick();
        waitForToast("获取验证码成功");
        type(check, R.id.et_code, StubServer.lastCode("13710000002"));
        check.findViewById(R.id.tv_publish).performClick();
        waitFor(check::isFinishing);
        // The check screen finishes and records an intent for PayPwdSetActivity; the test builds
        // that screen itself from the recorded intent.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(PayPwdSetActivity.class.getName(), next.getComponent().getClassName());

        PayPwdSetActivity set = Robolectric.buildActivity(PayPwdSetActivity.class, next).setup().get();
        Keyboard keyboard = set.findViewById(R.id.keyboard);
        press(keyboard, "111222");
        // A second entry that differs from the first, 111222 then 111333.
        press(keyboard, "111333");
        // the two entries differ: the screen says so and starts over
        assertEquals(View.VISIBLE, set.findViewById(R.id.err).getVisibility());
        // After the mismatch the keyboard takes a fresh pair, and this matching pair is the one
        // saved.
        press(keyboard, "246802");
        press(keyboard, "246802");
        waitForToast("支付密码已设置");
        assertTrue(AccountRoutes.payPasswordMatches("" + user.id, "246802"));
    }

    @Test
    public void phoneChangesAfterCheckingTheOldOneAndACodeToTheNewOne() {
        User user = login("13710000003");
        // Opens MyInfoActivity with editeinfo set to false, the form in which this test uses its
        // change-phone row.
        Intent account = new Intent().putExtra("editeinfo", false);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, account).setup().get();
        info.findViewById(R.id.changephone).performClick();
        // The change screen is started for a result, so its result is later handed back to info by
        // hand.
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, started.intent).setup().get();

        change.findViewById(R.id.verifyphone).performClick();
        type(change, R.id.etverifyphone, "13710000004");
        change.findViewById(R.id.verify).performClick();
        // A number other than the logged-in one fails the check with a toast.
        waitForToast("手机号输入有误");
        type(change, R.id.etverifyphone, "13710000003");
        change.findViewById(R.id.verify).performClick();
        // The visibility is checked without waiting, so the check of the old number happens
        // synchronously on the click.
        assertEquals(View.VISIBLE, change.findViewById(R.id.layout_step3).getVisibility());

        type(change, R.id.phone, "13710000013");
        change.findViewById(R.id.getcode).performClick();
        waitForToast("验证码获取成功");
        String code = StubServer.lastCode("13710000013");
        // Types a code sure to differ from the real one: if the issued code is 123456 the wrong
        // one is 654321, otherwise it is 123456.
        type(change, R.id.etcode, code.equals("123456") ? "654321" : "123456");
        change.findViewById(R.id.next).performClick();
        waitForToast("验证码错误");
        type(change, R.id.etcode, code);
        change.findViewById(R.id.next).performClick();
        waitForToast("绑定成功");
        waitFor(change::isFinishing);

        // Passes the change screen's own result code and intent back to info, which then shows the
        // new masked number.
        shadowOf(info).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("137****0013", text(info.findViewById(R.id.changephone), R.id.content));
        // The server account is now the new number, and logging in with it below reaches the same
        // user id.
        assertEquals("13710000013", serverUser().optString("account"));
        logout();
        assertEquals(user.id, login("13710000013").id);
    }

    @Test
    public void nameAndIntroductionAreSavedAndComeBack() {
        login("13710000005");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.name).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // The name row opens EditeInfoActivity with type 0; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, started.intent.getIntExtra("type", -1));
        EditeInfoActivity name = Robolectric.buildActivity(EditeInfoActivity.class, started.intent).setup().get();
        type(name, R.id.et, "会修电脑的老王");
        name.findViewById(R.id.commit).performClick();
        waitForToast("保存成功");
        waitFor(name::isFinishing);
        // RESULT_OK is given explicitly here, with the edit screen's result intent carrying the
        // new name.
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("会修电脑的老王", text(info.findViewById(R.id.name), R.id.content));

        info.findViewById(R.id.introduce).performClick();
        Intent intro = shadowOf(info).getNextStartedActivityForResult().intent;
        EditeInfoActivity introduce = Robolectric.buildActivity(EditeInfoActivity.class, intro).setup().get();
        type(introduce, R.id.et, "十年维修经验，上门服务");
        introduce.findViewById(R.id.commit).performClick();
        // Only finishing is awaited for the introduction; the saved text is checked on the server
        // below.
        waitFor(introduce::isFinishing);

        JSONObject saved = serverUser();
        assertEquals("会修电脑的老王", saved.optString("userName"));
        assertEquals("十年维修经验，上门服务", saved.optString("content"));
    }

    @Test
    public void avatarIsUploadedAndSaved() throws IOException {
        login("13710000006");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.changehead).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // pick marks the PNG as chosen before the album result, which carries no data intent; the
        // upload then shows the success toast.
        pick(picture("head.png"));
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, null);
        waitForToast("更新成功");

        String head = serverUser().optString("headPortrait");
        // The stored head path must end in /0.png, and the assertion message shows the whole path
        // if it does not.
        assertTrue(head, head.endsWith("/0.png"));
        // Downloads the stored avatar through the app's URL builder and compares its size with the
        // PNG that was picked.
        assertEquals(Png.videoCover().length, get(HttpManager.geturl(head)).length);
    }

    @Test
    public void sexAndBirthdayComeBackIntoTheirOwnFields() {
        login("13710000007");
        // Both fields are saved straight through XAccount, not through a screen.
        save("sex", "女");
        save("birthday", "1990-05-20");
        // downloadUserinfo refreshes the cached UserInfo from the server, so the test waits for
        // the birthday and then checks that sex landed in its own field.
        DataDownload.getInstance(RuntimeEnvironment.getApplication()).downloadUserinfo();
        waitFor(() -> "1990-05-20".equals(UserInfo.getUserinfo().birthday));
        assertEquals("女", UserInfo.getUserinfo().sex);
    }

    @Test
    public void loginPasswordIsSetThenChangedWithTheOldOne() {
        login("13710000010");
        // Type 1 opens EditeInfoActivity as the login password form; the same intent is reused for
        // the second screen.
        Intent set = new Intent().putExtra("type", 1);
        EditeInfoActivity first = Robolectric.buildActivity(EditeInfoActivity.class, set).setup().get();
        // With no password set yet the old-password field is hidden, and a new screen shows it
        // once a password is set.
        assertEquals(View.GONE, first.findViewById(R.id.oldpsw).getVisibility());
        type(first, R.id.psw, "abc12345");
        type(first, R.id.psws, "abc12345");
        first.findViewById(R.id.commit).performClick();
        waitForToast("密码已设置");

        EditeInfoActivity second = Robolectric.buildActivity(EditeInfoActivity.class, set).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.oldpsw).getVisibility());
        type(second, R.id.oldpsw, "wrong999");
        type(second, R.id.psw, "xyz67890");
        type(second, R.id.psws, "xyz67890");
        second.findViewById(R.id.commit).performClick();
        waitForToast("原密码错误");
        type(second, R.id.oldpsw, "abc12345");
        second.findViewById(R.id.commit).performClick();
        waitForToast("密码已修改");

        // Logging in through XAccount.pwdLogin with the new password proves the change on the
        // server, and the answer carries the account.
        Response answer = await(cb -> XAccount.pwdLogin("13710000010", "xyz67890", cb));
        assertEquals("13710000010", HttpUtils.getObj(answer).optString("account"));
    }

    @Test
    public void feedbackIsSentWithItsTypeAndPictures() throws IOException {
        User user = login("13710000011");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView types = screen.findViewById(R.id.recyclerview);
        // Runs the main looper so the RecyclerView lays out its rows before getChildAt is used.
        idle();
        // Picks the second type row, which the server later records by its type name.
        types.getChildAt(1).performClick();
        type(screen, R.id.et, "列表页加载太慢");

        RecyclerView grid = screen.findViewById(R.id.dragView);
        idle();
        // tap sends the touch to the grid's first tile, the add tile while no picture is there.
        tap(grid, grid.getChildAt(0));
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The album is opened with a limit of nine pictures.
        assertEquals(9, album.intent.getIntExtra("TOTALCOUNT", 0));
        pick(picture("a.png"));
        pick(picture("b.png"));
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, null);
        idle();
        // Two picked pictures plus the add tile make three items.
        assertEquals(3, grid.getAdapter().getItemCount());

        screen.findViewById(R.id.commit).performClick();
        waitForToast("反馈成功");
        List<Map<String, Object>> sent = AccountRoutes.feedback("" + user.id);
        assertEquals(1, sent.size());
        assertEquals("列表页加载太慢", sent.get(0).get("content"));
        assertEquals("功能建议", sent.get(0).get("type"));
        List<?> medias = (List<?>) sent.get(0).get("medias");
        assertEquals(2, medias.size());
        // The second uploaded medium's url is resolved through the app and downloaded to match the
        // PNG's size.
        String url = HttpManager.geturl((String) ((Map<?, ?>) medias.get(1)).get("url"));
        assertEquals(Png.videoCover().length, get(url).length);
    }

    @Test
    public void aBlockedUserIsListedUntilRemoved() {
        User other = login("13710000009");
        logout();
        login("13710000008");
        // as a profile page opens it
        Intent profile = new Intent().putExtra("headPortrait", "").putExtra("blockedUid", "" + other.id)
                .putExtra("isBlocked", 0);
        // The switch acts on isBlocked 0, so this click blocks the other user.
        BlackSetActivity set = Robolectric.buildActivity(BlackSetActivity.class, profile).setup().get();
        set.findViewById(R.id.blackswitch).performClick();
        waitForToast("已加入黑名单");

        BlacklistActivity list = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        // The list loads asynchronously; once the adapter has one row, the looper is idled so the
        // row views exist.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        idle();
        assertEquals(other.userName, text(rows.getChildAt(0), R.id.name));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent again = shadowOf(list).getNextStartedActivity();
        // Tapping the row reopens the setting screen with isBlocked 1, so the next switch click
        // unblocks.
        assertEquals(1, again.getIntExtra("isBlocked", 0));

        BlackSetActivity unset = Robolectric.buildActivity(BlackSetActivity.class, again).setup().get();
        unset.findViewById(R.id.blackswitch).performClick();
        waitForToast("已移出黑名单");
        BlacklistActivity empty = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        // An empty list may leave the adapter unset, so after settle(500) both null and a zero
        // count are accepted.
        settle(500);
        ListView none = empty.findViewById(R.id.lv_list);
        assertTrue(none.getAdapter() == null || none.getAdapter().getCount() == 0);
    }

    @Test
    public void theTransactionScreenListsTheBlockedUsers() {
        User other = login("13710000011");
        logout();
        login("13710000010");
        Intent profile = new Intent().putExtra("headPortrait", "").putExtra("blockedUid", "" + other.id)
                .putExtra("isBlocked", 0);
        Robolectric.buildActivity(BlackSetActivity.class, profile).setup().get().findViewById(R.id.blackswitch).performClick();
        waitForToast("已加入黑名单");

        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.lv_list);
        // The transaction screen's list loads the blocked users asynchronously, so the test waits
        // for the single row before idling for its views.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        idle();
        assertEquals(other.userName, text(rows.getChildAt(0), R.id.name));
    }

    // ---- helpers

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView inside a row or other view rather than inside the activity.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events or focus changes are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the digits on the pay keyboard (rows 1-3, 4-6, 7-9, <<-0-完成), then 完成. */
    private static void press(Keyboard keyboard, String digits) {
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 map to positions 0 to 8 and 0 maps to position 10, so 135246 presses
            // positions 0, 2, 4, 1, 3 and 5.
            key(keyboard, c == '0' ? 10 : c - '1').performClick();
        }
        // Position 11, the last key of the bottom row, confirms the entry.
        key(keyboard, 11).performClick();
    }

    private static View key(Keyboard keyboard, int position) {
        // The keyboard's children are rows of three keys: position 10 is row 3, column 1.
        return ((ViewGroup) keyboard.getChildAt(position / 3)).getChildAt(position % 3);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File picture(String name) throws IOException {
        // Writes the stub server's PNG bytes to a file with this name.
        return TestSupport.file(name, Png.videoCover());
    }

    private static void save(String key, String value) {
        // Fails if the save answer has no string result.
        assertTrue(HttpUtils.getString(await(cb -> XAccount.saveUserInfo(key, value, cb))) != null);
    }

    /** The logged-in user as /userInfo/getUserInfo answers it now. */
    private static JSONObject serverUser() {
        // Asks the server, not the local cache, for the logged-in user's record.
        return HttpUtils.getObj(await(cb -> XAccount.getUserInfo(UserInfo.getUserinfo().uid, cb)));
    }

    private static byte[] get(String url) throws IOException {
        // A plain OkHttpClient fetch that closes the response and fails on a non-2xx status.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.isSuccessful());
            return response.body().bytes();
        }
    }
}
