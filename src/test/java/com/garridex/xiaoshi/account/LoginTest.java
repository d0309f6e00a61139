/*
 * Tests the ways into an account and the settings around it, each against the stub server. The
 * covered ways are SMS login with its countdown and mode switch, the image-then-SMS password
 * reset, QQ login with a one-time phone binding, and the login dialog. Codes the server sent are
 * read back through StubServer.lastCode and lastImageCode. Wrong values are made by choosing
 * anything other than the real code. Each test then checks the local session (ValueStorage isLogin
 * and UserInfo) and, where it matters, the server's copy. Every test starts and ends logged out.
 */
package com.garridex.xiaoshi.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.BindPhoneActivity;
import com.garridex.xiaoshi.activity.BlacklistActivity;
import com.garridex.xiaoshi.activity.FrozenBalancActivity;
import com.garridex.xiaoshi.activity.ImageVerifyActivity;
import com.garridex.xiaoshi.activity.LoginActivity;
import com.garridex.xiaoshi.activity.SMScodeVerifyActivity;
import com.garridex.xiaoshi.activity.SafeCenterActivity;
import com.garridex.xiaoshi.activity.SetPasswordActivity;
import com.garridex.xiaoshi.activity.SettingActivity;
import com.garridex.xiaoshi.activity.UnFrozenActivity;
import com.garridex.xiaoshi.item.EditeItem;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.widget.LoginDialog;
import com.garridex.xiaoshi.utils.ValueStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.server;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens and settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test starts logged out, because the login screens under test must create or find the
     * session themselves.
     */
    @Before
    public void start() {
        server();
        logout();
    }

    @After
    public void stop() {
        logout();
    }

    @Test
    public void smsLoginMakesTheAccountAfterAMalformedPhoneAndAWrongCode() {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits only, so the phone check fails before any code is requested.
        type(screen, R.id.et_phone, "1371000002");
        screen.findViewById(R.id.tv_code).performClick();
        waitForToast("请输入正确的手机号");

        type(screen, R.id.et_phone, "13710000020");
        screen.findViewById(R.id.tv_code).performClick();
        waitForToast("验证码获取成功");
        // 账号登录 during the countdown: 忘记密码 can be tapped
        waitFor(() -> !screen.findViewById(R.id.tv_code).isEnabled());
        // Switching to password login while the countdown runs turns tv_code into the tappable
        // 忘记密码; a second tap switches back to SMS login.
        screen.findViewById(R.id.smslogin).performClick();
        assertTrue(screen.findViewById(R.id.tv_code).isEnabled());
        screen.findViewById(R.id.smslogin).performClick();
        String code = StubServer.lastCode("13710000020");
        // The typed code is never the real one: 654321 if the real one is 123456, else 123456.
        type(screen, R.id.et_sms_code, code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.login).performClick();
        waitForToast("验证码错误");
        // A wrong code leaves the screen open; only the later success finishes it.
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_sms_code, code);
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ValueStorage.getBoolean("isLogin", false));
        assertEquals("13710000020", UserInfo.getUserinfo().account);
        // The new account's default name ends with the last four digits of the phone, 0020 here.
        assertEquals("小事用户0020", UserInfo.getUserinfo().userName);
    }

    @Test
    public void forgottenPasswordIsResetAfterTheImageAndSmsChecksThenLogsIn() {
        // The account and its user id are created first, then the session is dropped so the reset
        // runs logged out.
        User user = login("13710000021");
        logout();
        Activity image = Robolectric.buildActivity(ImageVerifyActivity.class).setup().get();
        ImageView picture = image.findViewById(R.id.ivcode);
        // The image code is read from the server only after the picture has loaded, so
        // lastImageCode refers to the one on screen.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        type(image, R.id.phone, "13710000021");
        String shown = StubServer.lastImageCode();
        // A surely wrong image code: 1111 if the real one is 0000, else 0000.
        type(image, R.id.etcode, shown.equals("0000") ? "1111" : "0000");
        image.findViewById(R.id.next).performClick();
        waitForToast("图形验证码错误");
        type(image, R.id.etcode, shown);
        image.findViewById(R.id.next).performClick();
        waitFor(() -> shadowOf(image).peekNextStartedActivity() != null);

        Intent toSms = shadowOf(image).getNextStartedActivity();
        Activity sms = Robolectric.buildActivity(SMScodeVerifyActivity.class, toSms).setup().get();
        type(sms, R.id.phone, "13710000021");
        sms.findViewById(R.id.getcode).performClick();
        waitForToast("验证码获取成功");
        type(sms, R.id.etcode, StubServer.lastCode("13710000021"));
        sms.findViewById(R.id.next).performClick();
        waitFor(sms::isFinishing);

        Intent toSet = shadowOf(sms).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(SetPasswordActivity.class, toSet).setup().get();
        type(set, R.id.etpsw, "pass2468");
        // The two entries differ in their last digit, which triggers the mismatch toast.
        type(set, R.id.etpsws, "pass2469");
        set.findViewById(R.id.commit).performClick();
        waitForToast("两次输入密码不一致，请重新输入");
        type(set, R.id.etpsw, "pass2468");
        type(set, R.id.etpsws, "pass2468");
        set.findViewById(R.id.commit).performClick();
        waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);

        Intent toLogin = shadowOf(set).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // One tap switches the login screen to password mode; in this mode et_sms_code holds the
        // password.
        screen.findViewById(R.id.smslogin).performClick();
        assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
        type(screen, R.id.et_phone, "13710000021");
        type(screen, R.id.et_sms_code, "pass2468");
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);
        // Logging in with the reset password gives back the user id created at the start.
        assertEquals("" + user.id, UserInfo.getUserinfo().uid);
    }

    @Test
    public void qqLoginBindsAPhoneOnceThenLogsInDirectly() {
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.ll_qq).performClick();
        waitFor(first::isFinishing);
        Intent toBind = shadowOf(first).getNextStartedActivity();
        // A first QQ login has no phone, so the login screen finishes and hands over to
        // BindPhoneActivity.
        assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());

        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        bind.findViewById(R.id.tv_sms_code).performClick();
        // Asking for a code with an empty phone is refused before any request.
        waitForToast("请输入手机号");
        type(bind, R.id.et_phone, "13710000022");
        bind.findViewById(R.id.tv_sms_code).performClick();
        waitForToast("获取验证码成功");
        type(bind, R.id.et_pwd, StubServer.lastCode("13710000022"));
        bind.findViewById(R.id.tv_publish).performClick();
        waitFor(bind::isFinishing);
        String uid = UserInfo.getUserinfo().uid;
        assertEquals("13710000022", UserInfo.getUserinfo().account);
        // The bound account takes its user name from the name extra passed on by the QQ step.
        assertEquals(toBind.getStringExtra("name"), UserInfo.getUserinfo().userName);

        logout();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.ll_qq).performClick();
        waitFor(again::isFinishing);
        // The second QQ login finds the bound account and finishes without starting another
        // screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals(uid, UserInfo.getUserinfo().uid);
        assertTrue(ValueStorage.getBoolean("isLogin", false));
    }

    @Test
    public void loginDialogLogsInWithAnSmsCode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        new LoginDialog(host, () -> done.set(true)).show(); // as UserUtils.toLoginForResult does
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditeItem phone = dialog.findViewById(R.id.phone);
        EditeItem code = dialog.findViewById(R.id.psw);
        phone.setText("13710000024");
        code.getwarnview().performClick();
        waitForToast("验证码获取成功");
        code.setText(StubServer.lastCode("13710000024"));
        dialog.findViewById(R.id.login).performClick();
        // done is flipped by the dialog's success callback, checked after the dialog is gone.
        waitFor(() -> !dialog.isShowing()); // the answer's thread calls onSuccess, then dismiss
        assertTrue(done.get());
        assertEquals("13710000024", UserInfo.getUserinfo().account);
        assertTrue(ValueStorage.getBoolean("isLogin", false));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws IOException {
        User user = login("13710000023");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(settings.getCacheDir(), "big.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes 300 KB into the cache dir, so the cleared size of 0KB and the missing file
            // both show the clear worked.
            out.write(new byte[300 * 1024]);
        }
        settings.findViewById(R.id.clear).performClick();
        waitForToast("清除成功");
        assertEquals("0KB", ((TextView) settings.findViewById(R.id.cache)).getText().toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.rl_blacklist).performClick();
        assertEquals(BlacklistActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logout is checked at once for the local session. The server's token is polled because
        // the request is asynchronous, and await runs again on every poll.
        settings.findViewById(R.id.logout).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(ValueStorage.getBoolean("isLogin", false));
        assertEquals("", UserInfo.getUserinfo().uid);
        waitFor(() -> "".equals(HttpUtils.getObj(await(cb -> XAccount.getUserInfo("" + user.id, cb))).optString("token")));
    }

    @Test
    public void safeCenterLeadsToReportingTheLossAndUnfreezing() {
        // Only navigation is checked: each row starts its own screen, with no login or server
        // call.
        Activity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
        safe.findViewById(R.id.report_loss).performClick();
        assertEquals(FrozenBalancActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        safe.findViewById(R.id.unreport_loss).performClick();
        assertEquals(UnFrozenActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
