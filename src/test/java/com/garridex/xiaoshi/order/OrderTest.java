/*
 * Covers orders after payment: a refund asked for and refused through the screens, and a refund
 * agreed through network calls alone. paidOrder and orderInfo are shared with OrderScreensTest.
 * paidOrder makes two fresh users, has one publish and the other quote, then deals and pays, and
 * returns the ids the tests log in with and check balances against. The screen steps reuse
 * OrderScreensTest's lists and list helpers.
 */
package com.garridex.xiaoshi.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.ApplyRefund;
import com.garridex.xiaoshi.activity.DataListActivity;
import com.garridex.xiaoshi.activity.OrderListsActivity;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xorder;
import com.garridex.xiaoshi.net.Xrequirement;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Callback;
import stubserver.AccountRoutes;
import stubserver.WalletRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Counts paidOrder calls within the JVM so each call gets new phone numbers; call 1 uses
     * 13790000002 for the skilled person and 13790000003 for the publisher.
     */
    private static int next = 0;

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    /** A paid order between two new users: {orderCode, requirementId, publisher uid, skiller uid}. */
    static String[] paidOrder() throws Exception {
        next++;
        final User skiller = TestSupport.login(String.format("1379%07d", next * 2));
        final User publisher = TestSupport.login(String.format("1379%07d", next * 2 + 1));
        JSONObject r = HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.createRequirements(publisher.id + "", "21", "-1", "帮忙取快递一件", "100",
                        "小区门口取件送到家", new JSONObject(), new JSONArray(), cb);
            }
        }));
        final String reqId = r.getString("id");
        TestSupport.login(skiller.account);
        assertNotNull(HttpUtils.getString(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                // The skilled person quotes 80, the amount every balance check on these orders
                // expects.
                Xrequirement.introduce(reqId, skiller.id + "", "熟悉小区", "马上到", "80", cb);
            }
        })));
        TestSupport.login(publisher.account);
        JSONObject order = HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.clinchADeal(reqId, publisher.id + "", skiller.id + "", cb);
            }
        }));
        final String code = order.getString("orderCode");
        // A freshly made deal must have status 11 before it is paid.
        assertEquals(11, order.getInt("status"));
        assertNotNull(HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.pay(code, "1", publisher.id + "", "1", "", cb);
            }
        })));
        // Payment is finished by calling WalletRoutes.notifyPaidForTest for the publisher after
        // the pay request returns.
        WalletRoutes.notifyPaidForTest(publisher.id + "");
        return new String[]{code, reqId, publisher.id + "", skiller.id + ""};
    }

    /**
     * Fetches an order's JSON as the given user; callers read or poll its status and refund
     * fields.
     */
    static JSONObject orderInfo(final String code, final String uid) {
        return HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xorder.getOrderInfo(code, uid, cb);
            }
        }));
    }

    @Test
    public void refundAskedThenRefusedWithEvidence() throws Exception {
        String[] o = paidOrder();
        // the skilled person reports it done from 我的订单's 待确认
        TestSupport.login(AccountRoutes.find(o[3]).get("account").toString());
        // On the skilled person's 待确认 tab, tv_button1 confirms completion straight from the list.
        RecyclerView waiting = OrderScreensTest.list(OrderScreensTest.lists(2, 1), 1);
        TestSupport.waitFor(() -> TestSupport.rows(waiting) == 1);
        waiting.getChildAt(0).findViewById(R.id.tv_button1).performClick();
        TestSupport.waitForToast("技能者确认完成");

        // the publisher asks for a refund from 我的发布's 进行中 row
        TestSupport.login(AccountRoutes.find(o[2]).get("account").toString());
        OrderListsActivity published = OrderScreensTest.lists(1, -1);
        ((TabLayout) published.findViewById(R.id.tl_tab)).getTabAt(3).select();
        RecyclerView doing = OrderScreensTest.list(published, 3);
        TestSupport.waitFor(() -> TestSupport.rows(doing) == 1);
        // The publisher's in-progress row offers 服务申请 as its second button, which starts
        // ApplyRefund.
        TextView ask = doing.getChildAt(0).findViewById(R.id.tv_button2);
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals("服务申请", ask.getText().toString());
        ask.performClick();
        ApplyRefund screen = Robolectric.buildActivity(ApplyRefund.class, shadowOf(published).getNextStartedActivity()).setup().get();
        // A commit with no reason is refused first.
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitForToast("请填写退款原因");
        RecyclerView grid = screen.findViewById(R.id.dragView);
        // Posted work gets 100 ms to run before the grid's first cell is tapped to open the album
        // for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.tap(grid, grid.getChildAt(0));
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The image helper is cleared so only the two pictures picked here come back with the
        // result, after which the grid reports three items.
        LocalImageHelper.getInstance().clear();
        TestSupport.pick(TestSupport.picture("late.jpg"));
        TestSupport.pick(TestSupport.picture("door.jpg"));
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.reason)).setText("没有按时送到");
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitForToast("提交成功");
        JSONObject info = orderInfo(o[0], o[2]);
        assertEquals("退款正在处理中", info.getString("refund"));
        // the publisher's 申诉服务 list (MyFragment's tv_tuikuan) shows it, with a picture
        RecyclerView asked = refunds(6, "申诉服务");
        assertEquals("退款正在处理中", status(asked));
        assertEquals(View.VISIBLE, asked.getChildAt(0).findViewById(R.id.img).getVisibility());

        // the skilled person's 维权服务 list opens the appeals page, whose 不同意 opens the refusal
        TestSupport.login(AccountRoutes.find(o[3]).get("account").toString());
        RecyclerView disputes = refunds(16, "维权服务");
        assertEquals("退款正在处理中", status(disputes));
        disputes.getChildAt(0).performClick();
        // The row starts WebViewActivity through the application, so the intent is read from the
        // application's shadow, and its url must name the appeals page.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").contains("orderAppeals.html"));
        WebViewActivity appeals = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // disagreeapply is called directly with the title and order code, and it starts a second
        // ApplyRefund for the refusal's reason.
        appeals.disagreeapply("帮忙取快递一件", o[0]);
        screen = Robolectric.buildActivity(ApplyRefund.class, shadowOf(appeals).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.reason)).setText("已按时送到，有签收照片");
        screen.findViewById(R.id.commit).performClick();
        // Polls the order as the skilled person until refund reads 申诉被拒绝; optString gives an empty
        // string, not an exception, while the field is missing.
        TestSupport.waitFor(() -> "申诉被拒绝".equals(orderInfo(o[0], o[3]).optString("refund")));
    }

    /** A refund list of 我的 (apitype 6 or 16), once its first row is laid out. */
    private static RecyclerView refunds(int apitype, String title) {
        Activity screen = Robolectric.buildActivity(DataListActivity.class,
                new Intent().putExtra("apitype", apitype).putExtra("title", title)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for the first row to have a codestatus view, not merely for rows to exist.
        TestSupport.waitFor(() -> TestSupport.rows(list) > 0 && list.getChildAt(0).findViewById(R.id.codestatus) != null);
        return list;
    }

    private static String status(RecyclerView refunds) {
        return ((TextView) refunds.getChildAt(0).findViewById(R.id.codestatus)).getText().toString();
    }

    @Test
    public void agreedRefundGoesBackToThePublisher() throws Exception {
        final String[] o = paidOrder();
        final double before = AccountRoutes.balance(o[2]);
        // No screens here: the publisher applies for an 80 refund and the skilled person agrees
        // through modifyRefund, after which the publisher has 80 more and the order's status is
        // 14.
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xorder.applyRefund(o[2], o[1], "不需要了",
                "80", "", "", new JSONArray(), o[0], cb))));
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xorder.modifyRefund(o[3], o[0], null, "agree",
                "", new JSONArray(), cb))));
        assertEquals(before + 80, AccountRoutes.balance(o[2]), 0.001);
        assertEquals(14, orderInfo(o[0], o[2]).getInt("status"));
    }
}
