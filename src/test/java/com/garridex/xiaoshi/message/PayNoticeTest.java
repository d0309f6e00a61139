package com.garridex.xiaoshi.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.PayNoiceListActivity;
import com.garridex.xiaoshi.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MessageRoutes;

import static org.junit.Assert.assertEquals;

/** [K] 支付通知: the payment notices of the user, newest first. */
@RunWith(RobolectricTestRunner.class)
public class PayNoticeTest {

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    @Test
    public void thePaymentNoticesListNewestFirst() {
        User me = TestSupport.login("13600000601");
        MessageRoutes.notice(me.id + "", MessageRoutes.NOTICE_PAYMENT, "支付成功", "订单已支付", "30.00", "XS0601", "已支付");
        MessageRoutes.notice(me.id + "", MessageRoutes.NOTICE_PAYMENT, "支付成功", "订单已支付", "88.50", "XS0602", "已支付");
        PayNoiceListActivity page = Robolectric.buildActivity(PayNoiceListActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("¥ 88.50", ((TextView) list.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        assertEquals("¥ 30.00", ((TextView) list.getChildAt(1).findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_nodata).getVisibility());
    }
}
