/*
 * Robolectric tests of withdrawing to WeChat and to Alipay, plus static helpers that PayTest
 * imports to set up paying users and drive screens. payer logs a user in and sets the pay password
 * 123456 using a code the stub server recorded. It optionally calls topUp, which recharges and
 * then has the stub server report the recharge paid. downloadWallet, cachedWallet and waitForBound
 * read the wallet the app caches under "wallet". next opens the activity a screen last started, so
 * a test walks from screen to screen in the order they were opened.
 */
package com.garridex.xiaoshi.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arron.passwordview.PasswordView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.alipay.sdk.app.AuthTask;
import com.garridex.xiaoshi.activity.WithdrawActivity;
import com.garridex.xiaoshi.activity.WithdrawActivityV2;
import com.garridex.xiaoshi.activity.WithdrawDetailsActivity;
import com.garridex.xiaoshi.activity.WithdrawPromptActivity;
import com.garridex.xiaoshi.activity.WithdrawRecordActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.Wallet;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xbalance;
import com.garridex.xiaoshi.net.XTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Callback;
import stubserver.StubServer;
import stubserver.WalletRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    /** A logged-in user with a pay password and a balance recharged through Alipay and reported paid. */
    public static User payer(final String phone, final String amount) throws Exception {
        // The pay password can be set only with a verification code, so a code is requested first
        // and read back from the stub server.
        final User user = TestSupport.login(phone);
        TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                XTools.getVerificationCode(phone, cb);
            }
        });
        final String code = StubServer.lastCode(phone);
        assertNotNull(HttpUtils.getString(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xbalance.modifyPayPwd("" + user.id, "123456", code, cb);
            }
        })));
        // A null amount leaves the balance untouched, for a user who needs only the password.
        if (amount != null) {
            topUp(user, amount);
        }
        return user;
    }

    /** A recharge through Alipay that the payment provider reports paid. */
    static void topUp(final User user, final String amount) throws Exception {
        assertNotNull(HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xbalance.recharge("" + user.id, "1", amount, cb);
            }
        })));
        // The recharge is only requested above; this call tells the stub server it was paid, as
        // the payment provider would.
        WalletRoutes.notifyPaidForTest("" + user.id);
    }

    /** Types into the pay password field of the dialog on top. */
    public static void typePassword(String pwd) {
        typeDigits(R.id.pwd_one, pwd);
    }

    /**
     * This presses one key per character on the PasswordView of the latest dialog, so that dialog
     * must be the one on top. Digit keycodes run consecutively from KEYCODE_0, so '7' gives
     * KEYCODE_0 + 7, which is KEYCODE_7. Only the characters 0 to 9 map to digit keys.
     */
    static void typeDigits(int field, String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PasswordView view = (PasswordView) dialog.findViewById(field);
        for (char c : digits.toCharArray()) {
            int key = KeyEvent.KEYCODE_0 + c - '0';
            view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    static Wallet cachedWallet() {
        // This returns null until a wallet has been stored in the app's cache.
        return (Wallet) XiaoshiApplication.getInstance().getaCache().getAsObject("wallet");
    }

    /** Waits until the wallet the app keeps (written from a worker thread) has this bind flag. */
    static void waitForBound(final boolean alipay) {
        TestSupport.waitFor(() -> {
            Wallet wallet = cachedWallet();
            return wallet != null && "1".equals(alipay ? wallet.aliBindFlag : wallet.webchatBindFlag);
        });
    }

    /**
     * The cached wallet is removed first, so the wait ends only when the newly downloaded wallet
     * arrives, not on a stale copy.
     */
    static void downloadWallet() {
        XiaoshiApplication.getInstance().getaCache().remove("wallet");
        DataDownload.getInstance(XiaoshiApplication.getInstance()).downloadWalletinfo();
        TestSupport.waitFor(() -> cachedWallet() != null);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call moves on
        // to the following start. If nothing was started, the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void withdrawToWeChatAfterBindingShowsInTheRecords() throws Exception {
        // payer gives 100 and a pay password, and the download lets the screen show that balance.
        payer("13720000011", "100");
        downloadWallet();
        WithdrawActivityV2 screen = Robolectric.buildActivity(WithdrawActivityV2.class).setup().get();
        assertEquals("100.00", text(screen, R.id.tv_balance));
        screen.findViewById(R.id.rl_weixin).performClick();
        ((EditText) screen.findViewById(R.id.et_money)).setText("30");
        screen.findViewById(R.id.tv_publish).performClick(); // not bound yet: WeChat sign-in, then binding
        // Passing false checks the WeChat bind flag.
        waitForBound(false);

        screen.findViewById(R.id.tv_publish).performClick();
        // A wrong password is refused with a toast and leaves the screen open for the right one.
        typePassword("654321");
        TestSupport.waitForToast("支付密码错误");
        screen.findViewById(R.id.tv_publish).performClick();
        typePassword("123456");
        TestSupport.waitFor(screen::isFinishing);
        WithdrawPromptActivity prompt = next(screen, WithdrawPromptActivity.class);
        assertEquals("提现到微信", text(prompt, R.id.tv_withdraw_to));

        // Type 2 lists this withdrawal. Its detail is expected to show 70.00 left, which is 100
        // minus the 30 taken.
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        ListView list = (ListView) records.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        WithdrawDetailsActivity detail = next(records, WithdrawDetailsActivity.class);
        TestSupport.waitFor(() -> "¥70.00".equals(text(detail, R.id.tv_balance)));
        assertEquals("30.00", text(detail, R.id.tv_money));
        assertEquals("微信", text(detail, R.id.tv_type));
    }

    @Test
    public void oldWithdrawGoesToTheAlipayAccountBoundOnTheNewScreen() throws Exception {
        payer("13720000012", "50");
        downloadWallet();
        // This registers a fake Alipay app that resolves the alipays link, so the app finds
        // something to handle Alipay's link.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(XiaoshiApplication.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // This sets the next AuthTask result. Its user_id ends in 1234, which the old screen is
        // expected to show after the account name.
        AuthTask.setNextResultForTest("9000", "success=true&result_code=200&auth_code=A1&user_id=2088000000001234");
        WithdrawActivityV2 bind = Robolectric.buildActivity(WithdrawActivityV2.class).setup().get();
        bind.findViewById(R.id.tv_publish).performClick(); // Alipay, not bound yet
        TestSupport.waitForToast("授权成功");
        waitForBound(true);

        // The older screen is expected to name the account that was bound on the new one.
        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        assertEquals("支付宝用户1234", text(screen, R.id.account));
        screen.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast("请输入金额");
        EditText amount = (EditText) screen.findViewById(R.id.et);
        // 80 is more than the 50 balance and is refused. 20 then goes through and leaves 30.00.
        amount.setText("80");
        screen.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast("余额不足");
        amount.setText("20");
        screen.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast("提现成功,请注意查收");
        downloadWallet();
        assertEquals("30.00", cachedWallet().balance);
    }
}
