/*
 * Robolectric tests of paying an order, the bill list, a red packet in the pay dialog, a wallet
 * reported lost, and recharges through Alipay and WeChat, all run against the stub server. A
 * static seller is registered once with WalletRoutes and answers for the order codes kept in
 * ORDERS. Each test therefore first calls order to add its code, then either drives the screens or
 * calls payFromBalance directly. Helpers from WalletTest log users in, set pay passwords, top up
 * balances and fetch the wallet the app caches. tearDown logs out after every test, so the next
 * test starts with no user.
 */
package com.garridex.xiaoshi.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.BillActivity;
import com.garridex.xiaoshi.activity.BillDetailActivity;
import com.garridex.xiaoshi.activity.FrozenBalancActivity;
import com.garridex.xiaoshi.activity.MyBanlanceActivity;
import com.garridex.xiaoshi.activity.PayActivity;
import com.garridex.xiaoshi.activity.RechargeableActivity;
import com.garridex.xiaoshi.activity.RedPackageActivity;
import com.garridex.xiaoshi.activity.UnFrozenActivity;
import com.garridex.xiaoshi.activity.UnFrozenVerifyActivity;
import com.garridex.xiaoshi.activity.UploadMoneyActivity;
import com.garridex.xiaoshi.activity.WithdrawPromptActivity;
import com.garridex.xiaoshi.activity.WithdrawRecordActivity;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.widget.PayDialog;
import com.garridex.xiaoshi.wxapi.AppRegister;
import com.garridex.xiaoshi.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Response;
import stubserver.Refused;
import stubserver.StubServer;
import stubserver.WalletRoutes;

import static com.garridex.xiaoshi.wallet.WalletTest.cachedWallet;
import static com.garridex.xiaoshi.wallet.WalletTest.downloadWallet;
import static com.garridex.xiaoshi.wallet.WalletTest.next;
import static com.garridex.xiaoshi.wallet.WalletTest.payer;
import static com.garridex.xiaoshi.wallet.WalletTest.text;
import static com.garridex.xiaoshi.wallet.WalletTest.topUp;
import static com.garridex.xiaoshi.wallet.WalletTest.typeDigits;
import static com.garridex.xiaoshi.wallet.WalletTest.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** Orders for these tests, as the orders area would sell them: code -> {price, tradeUid, paid}. */
    private static final Map<String, Object[]> ORDERS = new HashMap<>();

    static {
        // This block runs once, when the class loads and before any test, so every code later put
        // in ORDERS can be found. find returns null for a code that was never ordered and throws
        // Refused for one already paid. Otherwise it builds a map of price, tradeUid and a detail
        // with a fixed title. paid flips the entry's flag, so the same code cannot be paid twice.
        WalletRoutes.sell("order", new WalletRoutes.Seller() {
            @Override
            public Map<String, Object> find(String uid, String id) throws Refused {
                Object[] order = ORDERS.get(id);
                if (order == null) {
                    return null;
                }
                if ((Boolean) order[2]) {
                    throw new Refused("订单已支付");
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("title", "修理电脑");
                Map<String, Object> goods = new LinkedHashMap<>();
                // order[0] is the Double boxed from the price argument of order, and order[1] is
                // null when the order has no trader.
                goods.put("price", order[0]);
                goods.put("tradeUid", order[1]);
                goods.put("detail", detail);
                return goods;
            }

            @Override
            public void paid(String uid, String id) {
                ORDERS.get(id)[2] = true;
            }
        });
    }

    /**
     * This adds an unpaid order or replaces one with the same code. With a trader, the trader's id
     * becomes the tradeUid as a string. The tests that pass a trader later expect that trader's
     * name in the bill list and in the unfreeze check.
     */
    private static void order(String code, double price, User trader) {
        ORDERS.put(code, new Object[]{price, trader == null ? null : "" + trader.id, false});
    }

    /**
     * This pays the order straight through Xrequirement.pay and blocks until the answer arrives.
     * The tests read a non-null HttpUtils.getObj of the answer as accepted and null as refused.
     * "0" is the pay type PayDialog hands its callback for the balance, and "123456" is the
     * password payer sets, so the user should come from payer.
     */
    private static Response payFromBalance(final String code, final User user) {
        return TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.pay(code, "0", "" + user.id, "1", "123456", cb);
            }
        });
    }

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    @Test
    public void payAnOrderFromTheBalanceSettingThePayPasswordFirst() throws Exception {
        // The user is topped up without payer, so there is no pay password yet. The pay button is
        // expected to send a verification code first and then open the set-password dialog.
        String phone = "13720000041";
        User user = TestSupport.login(phone);
        topUp(user, "100");
        order("F41", 30, null);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("id", "41").putExtra("orderCode", "F41")).setup().get();
        // The button text carries the price the seller returned (30 shown as 30.00), which
        // confirms the order has loaded before the click.
        TestSupport.waitFor(() -> "余额支付 ¥30.00".equals(text(pay, R.id.tvpay)));
        pay.findViewById(R.id.tvpay).performClick(); // no pay password yet
        TestSupport.waitForToast("获取验证码成功");
        Dialog setPwd = ShadowDialog.getLatestDialog();
        // The code is the one the stub server recorded as last sent to this phone. It is typed
        // into the first password field of the dialog on top.
        typeDigits(R.id.pwd_one, StubServer.lastCode(phone));
        setPwd.findViewById(R.id.tv_publish).performClick();
        // The second field shows only after the code step, so the new password can be typed only
        // after this wait.
        TestSupport.waitFor(() -> setPwd.findViewById(R.id.pwd_two).getVisibility() == View.VISIBLE);
        typeDigits(R.id.pwd_two, "123456");
        TestSupport.waitForToast("设置密码成功");
        // A second click on the same button, now that the password is set, pays the order.
        setPwd.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitForToast("支付成功");
        // The 100 topped up, minus the 30 order, leaves 70.00 in the freshly downloaded wallet.
        downloadWallet();
        assertEquals("70.00", cachedWallet().balance);
    }

    @Test
    public void anOrderSentToAlipayIsNotTakenAsPaidWhenTheBalanceIsPickedMeanwhile() throws Exception {
        // Alipay is chosen, the payment is started, and the balance is picked while it is still
        // under way. The answer must then be treated as Alipay's, not as a balance payment.
        User user = TestSupport.login("13720000047");
        topUp(user, "100");
        order("F47", 30, null);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("id", "47").putExtra("orderCode", "F47")).setup().get();
        TestSupport.waitFor(() -> "余额支付 ¥30.00".equals(text(pay, R.id.tvpay)));
        pay.findViewById(R.id.item_ali).performClick();
        pay.findViewById(R.id.tvpay).performClick();
        pay.findViewById(R.id.item_balance).performClick(); // while the order is on its way
        TestSupport.waitForToast("支付失败"); // Alipay leaves it unpaid
        assertFalse(ShadowToast.showedToast("支付成功"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void billsByMonthAndTypeAndABillsDetail() throws Exception {
        // The trader logs in first so that it exists as a user. payer then logs in the paying
        // user, who stays current for the bill screens.
        User trader = TestSupport.login("13720000042");
        User user = payer("13720000043", "100");
        order("F43", 30, trader);
        // The payment has to succeed before BillActivity opens, because the list is expected to
        // hold exactly this one bill.
        assertNotNull(HttpUtils.getObj(payFromBalance("F43", user)));

        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(trader.userName, ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The bill is shown from the payer's side, so the 30 paid appears as a negative amount.
        assertEquals("-30.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
        row.performClick();
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        TestSupport.waitFor(() -> "F43".equals(text(detail, R.id.code)));
        assertEquals("-30.00", text(detail, R.id.price));
        // a message from the trader while the bill is open counts on its message hint
        TestSupport.login(trader.account);
        // Each TestSupport.login is followed by ChatUtil.doLogin, so the chat session follows the
        // app user. First the trader sends a message, then the payer is logged back in to receive
        // it.
        ChatUtil.doLogin(null);
        ChatUtil.getInstance().sendtext(user.id + "", "账单收到了吗", new HashMap<String, Object>());
        TestSupport.login(user.account);
        ChatUtil.doLogin(null);
        TestSupport.waitFor(() -> "1".equals(text(detail, R.id.msg_hint)));

        View nodata = bills.findViewById(R.id.nodata);
        // The only bill is outgoing. The income filter therefore shows the empty view, and the
        // outgoing filter brings the row back.
        bills.findViewById(R.id.typein).performClick();
        TestSupport.waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        bills.findViewById(R.id.typeout).performClick();
        TestSupport.waitFor(() -> nodata.getVisibility() == View.GONE);

        bills.findViewById(R.id.choosedate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Last month holds no bill, because the payment above was made now. Calendar months count
        // from 0, so 1 is added for the picker. In January, add(-1) gives MONTH 11 of the previous
        // year, which the picker receives as month 12 with the year lowered by one.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(last.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(last.get(Calendar.MONTH) + 1);
        picker.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(() -> nodata.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRedPacketLowersThePriceInThePayDialog() throws Exception {
        // payer gives this user a pay password and 100, so the dialog's password step can finish.
        // The test expects exactly one red packet to be available to this user.
        User user = payer("13720000044", "100");
        order("F44", 30, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An anonymous class can read only effectively final locals, so the callback writes the
        // pay type and password into this array for the asserts below.
        String[] chosen = new String[2];
        PayDialog dialog = new PayDialog(host, "", "F44", "", "1", true, new PayDialog.ChooseCallback() {
            @Override
            public void topay(int paytype, String pwd) {
                chosen[0] = "" + paytype;
                chosen[1] = pwd;
            }
        });
        dialog.show();
        TestSupport.waitFor(() -> "1个可用".equals(((TextView) dialog.findViewById(R.id.tv_redpackagenum)).getText().toString()));
        dialog.findViewById(R.id.rl_redpackage).performClick();
        RedPackageActivity packets = next(host, RedPackageActivity.class);
        ListView list = (ListView) packets.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Picking the only red packet is expected to take 5 off, turning 30 into 25 on the pay
        // button.
        shadowOf(list).performItemClick(0);
        TestSupport.waitFor(() -> "余额支付 ¥25.00".equals(((TextView) dialog.findViewById(R.id.tvpay)).getText().toString()));
        assertEquals("-5", ((TextView) dialog.findViewById(R.id.tv_redpackage)).getText().toString());
        dialog.findViewById(R.id.tvpay).performClick();
        typePassword("123456");
        // The dialog does not pay by itself: it only hands the pay type and password to its
        // callback. The pay type is 0 here, for the balance, so the test pays the way its callers
        // do.
        assertEquals("0", chosen[0]);
        assertEquals("123456", chosen[1]);
        assertNotNull(HttpUtils.getObj(payFromBalance("F44", user))); // what the dialog's callers do
        downloadWallet();
        // 100 minus the 25 left after the red packet gives 75.00.
        assertEquals("75.00", cachedWallet().balance);
    }

    @Test
    public void aLostWalletRefusesPaymentsUntilUnfrozen() throws Exception {
        // The trader exists and is paid F46a before the wallet is reported lost, so the unfreeze
        // check later has exactly one trader to pick. F46b has no trader and is kept to try both
        // while the wallet is lost and after it is unfrozen.
        User trader = TestSupport.login("13720000045");
        User user = payer("13720000046", "100");
        order("F46a", 10, trader);
        order("F46b", 10, null);
        assertNotNull(HttpUtils.getObj(payFromBalance("F46a", user)));
        downloadWallet();

        FrozenBalancActivity lost = Robolectric.buildActivity(FrozenBalancActivity.class).setup().get();
        // The phone number is shown with its middle four digits masked.
        assertEquals("137****0046", text(lost, R.id.phone));
        // Reporting the wallet lost is expected to reveal the way to undo it.
        lost.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(() -> lost.findViewById(R.id.tounfrozen).getVisibility() == View.VISIBLE);
        // A refused order stays unpaid in ORDERS, since only paid marks an order. F46b can
        // therefore still be paid after the unfreeze.
        assertNull(HttpUtils.getObj(payFromBalance("F46b", user)));
        TestSupport.waitForToast("账户已挂失，请先解除挂失");

        // Unfreezing asks for a name and an ID number, then asks the user to pick from the traders
        // this user has paid.
        lost.findViewById(R.id.unfrozen).performClick();
        UnFrozenActivity unfreeze = next(lost, UnFrozenActivity.class);
        assertEquals("当前账号 137****0046", text(unfreeze, R.id.phone));
        ((EditText) unfreeze.findViewById(R.id.name)).setText("张三");
        ((EditText) unfreeze.findViewById(R.id.idnum)).setText("11010119900307123X");
        unfreeze.findViewById(R.id.commit).performClick();
        UnFrozenVerifyActivity verify = next(unfreeze, UnFrozenVerifyActivity.class);
        RecyclerView traders = (RecyclerView) verify.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> traders.getChildCount() == 1);
        assertEquals(trader.userName, ((TextView) traders.getChildAt(0).findViewById(R.id.name)).getText().toString());
        traders.getChildAt(0).findViewById(R.id.choose).performClick();
        verify.findViewById(R.id.commit).performClick();
        TestSupport.waitForToast("提交成功");
        // The order refused while the wallet was lost now goes through.
        assertNotNull(HttpUtils.getObj(payFromBalance("F46b", user)));
    }

    @Test
    public void rechargeThroughAlipayOrWeChatIsLeftUnpaid() throws Exception {
        // This is a fresh user who is never reported paid, so the balance checked at the end must
        // still be 0.00.
        TestSupport.login("13720000021");
        RechargeableActivity screen = Robolectric.buildActivity(RechargeableActivity.class).setup().get();
        // With no amount entered the screen only shows a prompt toast. With 50 the Alipay recharge
        // is expected to end as failed.
        screen.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitForToast("请输入充值金额");
        ((EditText) screen.findViewById(R.id.et_money)).setText("50");
        screen.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitForToast("充值失败");

        // The wallet is downloaded again because the older screen names the Alipay account bound
        // in the cached wallet.
        downloadWallet(); // the old screen names the bound Alipay account
        UploadMoneyActivity old = Robolectric.buildActivity(UploadMoneyActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.et)).setText("20");
        old.findViewById(R.id.ok).performClick();
        // Toasts are counted rather than matched by text, because the same failure text was
        // already shown once. The prompt and the first failure make two toasts, so the third is
        // this screen's answer.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

        // WeChat answers through WXPayEntryActivity: the user came back without paying
        RechargeableActivity weChat = Robolectric.buildActivity(RechargeableActivity.class).setup().get();
        weChat.findViewById(R.id.rl_weixin).performClick();
        ((EditText) weChat.findViewById(R.id.et_money)).setText("30");
        weChat.findViewById(R.id.tv_publish).performClick();
        // This waits until the screen has started its answer activity, then opens
        // WXPayEntryActivity from that intent.
        TestSupport.waitFor(() -> shadowOf(weChat).peekNextStartedActivity() != null);
        next(weChat, WXPayEntryActivity.class);
        // The fourth toast is WeChat's failure, counted for the same reason as above.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

        // None of the three recharges was reported paid, so the records of type 1 are expected to
        // be empty. The wallet cached by the earlier download still reads 0.00.
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ListView list = (ListView) records.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0.00", cachedWallet().balance);
    }

    @Test
    public void weChatsRefreshBroadcastReachesAppRegister() {
        // This asks the package manager which receivers the manifest declares for WeChat's refresh
        // broadcast. The first must be AppRegister; an empty list fails at get(0).
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), 0);
        assertEquals(AppRegister.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void weChatRechargeReportedPaidShowsInTheBalance() throws Exception {
        User user = TestSupport.login("13720000022");
        // The controller is kept, not only its activity, so the screen can be paused and resumed
        // at the end to read the balance again.
        ActivityController<MyBanlanceActivity> wallet = Robolectric.buildActivity(MyBanlanceActivity.class).setup();
        TestSupport.waitFor(() -> "0.00".equals(text(wallet.get(), R.id.tv_balance)));
        wallet.get().findViewById(R.id.tv_recharge).performClick();
        RechargeableActivity screen = next(wallet.get(), RechargeableActivity.class);
        screen.findViewById(R.id.rl_weixin).performClick();
        ((EditText) screen.findViewById(R.id.et_money)).setText("100");
        screen.findViewById(R.id.tv_publish).performClick();
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null); // the WeChat request is out (its unpaid answer left unopened); this one is paid
        // This builds the answer WeChat would deliver for a payment, with 0 as its result, and the
        // test expects that answer to be read as paid. The request's own answer is left unopened,
        // so only this one is seen.
        Intent answer = WXAPIFactory.deliverPayRespForTest(XiaoshiApplication.getInstance(), 0);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        TestSupport.waitForToast("充值成功");
        // After the success toast, the recharge screen starts the prompt that names WeChat as the
        // destination.
        assertEquals("充值到微信", text(next(screen, WithdrawPromptActivity.class), R.id.tv_withdraw_to));

        // The balance is checked only after the stub server is told the recharge was paid. Pausing
        // and resuming the kept screen is expected to make it load the balance again, giving
        // 100.00.
        WalletRoutes.notifyPaidForTest("" + user.id);
        wallet.pause().resume();
        TestSupport.waitFor(() -> "100.00".equals(text(wallet.get(), R.id.tv_balance)));
    }
}
