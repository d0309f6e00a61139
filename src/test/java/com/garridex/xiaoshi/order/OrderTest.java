package com.garridex.xiaoshi.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.ApplyRefund;
import com.garridex.xiaoshi.activity.DataListActivity;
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

import okhttp3.Callback;
import stubserver.AccountRoutes;
import stubserver.WalletRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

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
        assertEquals(11, order.getInt("status"));
        assertNotNull(HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.pay(code, "1", publisher.id + "", "1", "", cb);
            }
        })));
        WalletRoutes.notifyPaidForTest(publisher.id + "");
        return new String[]{code, reqId, publisher.id + "", skiller.id + ""};
    }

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
        TestSupport.login(AccountRoutes.find(o[2]).get("account").toString());
        Intent intent = new Intent().putExtra("ordercode", o[0]).putExtra("reqid", o[1])
                .putExtra("content", "帮忙取快递一件").putExtra("refundValue", "80.00");
        ApplyRefund screen = Robolectric.buildActivity(ApplyRefund.class, intent).setup().get();
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitForToast("请填写退款原因");
        ((EditText) screen.findViewById(R.id.reason)).setText("没有按时送到");
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitForToast("提交成功");
        JSONObject info = orderInfo(o[0], o[2]);
        assertEquals("退款正在处理中", info.getString("refund"));
        // the publisher's 申诉服务 list (MyFragment's tv_tuikuan) shows it
        Activity asked = Robolectric.buildActivity(DataListActivity.class,
                new Intent().putExtra("apitype", 6).putExtra("title", "申诉服务")).setup().get();
        RecyclerView refunds = asked.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View row = refunds.getChildAt(0);
            TextView status = row == null ? null : (TextView) row.findViewById(R.id.codestatus);
            return status != null && "退款正在处理中".equals(status.getText().toString());
        });

        TestSupport.login(AccountRoutes.find(o[3]).get("account").toString());
        intent = new Intent().putExtra("type", 1).putExtra("ordercode", o[0]).putExtra("content", "帮忙取快递一件");
        screen = Robolectric.buildActivity(ApplyRefund.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.reason)).setText("已按时送到，有签收照片");
        screen.findViewById(R.id.commit).performClick();
        TestSupport.waitFor(() -> "申诉被拒绝".equals(orderInfo(o[0], o[3]).optString("refund")));
    }

    @Test
    public void agreedRefundGoesBackToThePublisher() throws Exception {
        final String[] o = paidOrder();
        final double before = AccountRoutes.balance(o[2]);
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xorder.applyRefund(o[2], o[1], "不需要了",
                "80", "", "", new JSONArray(), o[0], cb))));
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xorder.modifyRefund(o[3], o[0], null, "agree",
                "", new JSONArray(), cb))));
        assertEquals(before + 80, AccountRoutes.balance(o[2]), 0.001);
        assertEquals(14, orderInfo(o[0], o[2]).getInt("status"));
    }
}
