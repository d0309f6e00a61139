/*
 * Drives the order screens end to end under Robolectric against the stub server's routes. Users
 * are logged in and out through TestSupport, and requirements and orders are made by direct
 * network calls or by OrderTest.paidOrder. Screens are built with Robolectric and followed through
 * the intents they start. Each step taps a view, then polls with waitFor until a label, a row
 * count or a toast shows the server's answer, and balances are read back from AccountRoutes. The
 * static helpers at the bottom open each screen the way the app does, and lists and list are
 * shared with OrderTest.
 */
package com.garridex.xiaoshi.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.AppraiseActivity;
import com.garridex.xiaoshi.activity.ChatActivity;
import com.garridex.xiaoshi.activity.CommentActivity;
import com.garridex.xiaoshi.activity.DataListActivity;
import com.garridex.xiaoshi.activity.OrderDetailActivity;
import com.garridex.xiaoshi.activity.OrderDetailsActivityV2;
import com.garridex.xiaoshi.activity.MessageActivity;
import com.garridex.xiaoshi.activity.OrderListsActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.adapter.OrderAdapter;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.item.ItemUserMessage;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.wallet.WalletTest;
import com.garridex.xiaoshi.widget.PayDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;

import static com.garridex.xiaoshi.TestSupport.rows;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The order screens: a deal made in the chat, lists by status, both detail screens, confirming, cancelling, rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    /**
     * Runs after every test, failed ones included, so the next test starts logged out with an
     * empty chat table.
     */
    @After
    public void tearDown() {
        TestSupport.logout();
        // the conversations the message list kept: the app's database session is static and outlives the test
        DaoMaster.getDefaultDaoSession(RuntimeEnvironment.getApplication()).getChatDao().deleteAll();
    }

    /**
     * The chat card's button label stands for the order's state: 确认报价, 已报价, 成交, 立即支付, 等待开始, 确认开始,
     * 确认完成, 已完成, 去评价, and each wait polls button() for the next one. The asserts trace the
     * publisher's balance: 20 after the 80 quote is paid, 0 after the second quote of 20, and 20
     * again once that order is cancelled.
     */
    @Test
    public void aDealMadeInTheChatPaidConfirmedAndRatedAndAnotherCancelled() throws Exception {
        User skiller = TestSupport.login("13790000601");
        // The publisher is made with WalletTest.payer given "100", and the later balance asserts
        // build on that.
        User publisher = WalletTest.payer("13790000602", "100");
        String id = requirement(publisher, "搬一台冰箱上楼");
        // the skilled person chats from the requirement's page and quotes on the chat's card
        TestSupport.login(skiller.account);
        // chat() opens the requirement's page and follows its 聊一聊, so this is the skilled person's
        // side of the conversation.
        ChatActivity chat = chat(id);
        waitFor(() -> "确认报价".equals(button(chat)));
        // The quote dialog is the latest dialog after the click, and the 80 typed into it is the
        // amount every later balance check uses.
        chat.findViewById(R.id.btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etprice)).setText("80");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "已报价".equals(button(chat)));

        // the publisher finds the quote in the messages and deals; a wrong pay password is refused
        TestSupport.login(publisher.account);
        // The publisher reaches the same conversation through MessageActivity, matched by the
        // skilled person's user name.
        ChatActivity deal = chatFromTheMessages(skiller.userName);
        waitFor(() -> "成交".equals(button(deal)));
        deal.findViewById(R.id.btn).performClick();
        // A wrong password only brings the toast and the order stays unpaid, which the list and
        // detail below confirm.
        pay("111111");
        waitForToast("支付密码错误");
        // unpaid, Mine → 我的发布 → 待支付 shows it to delete, not to confirm
        OrderListsActivity unpaid = lists(1, 0);
        RecyclerView toPay = list(unpaid, 0);
        waitFor(() -> rows(toPay) == 1);
        OrderDetailsActivityV2 order = detail(unpaid, toPay);
        // An unpaid order's detail offers delete but keeps the confirm button hidden.
        waitFor(() -> order.findViewById(R.id.tv_order_del).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, order.findViewById(R.id.tv_order_sure).getVisibility());
        // Back in the chat the card asks for payment again; the right password moves it to 等待开始
        // and leaves 100 − 80 = 20.
        waitFor(() -> "立即支付".equals(button(deal)));
        deal.findViewById(R.id.btn).performClick();
        pay("123456");
        waitFor(() -> "等待开始".equals(button(deal)));
        assertEquals(20, AccountRoutes.balance(publisher.id + ""), 0.001);

        // each side confirms on the card; the publisher's confirmation pays the skilled person
        TestSupport.login(skiller.account);
        // The skilled person confirms start and then completion, and the card shows 已完成 while the
        // publisher has yet to confirm.
        ChatActivity work = chat(id);
        waitFor(() -> "确认开始".equals(button(work)));
        work.findViewById(R.id.btn).performClick();
        waitFor(() -> "确认完成".equals(button(work)));
        work.findViewById(R.id.btn).performClick();
        waitFor(() -> "已完成".equals(button(work)));
        TestSupport.login(publisher.account);
        ChatActivity done = chatFromTheMessages(skiller.userName);
        waitFor(() -> "确认完成".equals(button(done)));
        // The publisher's confirmation moves the 80 to the skilled person, checked once the card
        // has turned to 去评价.
        done.findViewById(R.id.btn).performClick();
        waitFor(() -> "去评价".equals(button(done)));
        assertEquals(80, AccountRoutes.balance(skiller.id + ""), 0.001);

        // rating: stars are needed; the skilled person sees the comment from tab 已完成
        done.findViewById(R.id.btn).performClick();
        // 去评价 starts CommentActivity; the intent comes from the chat's shadow and the screen is
        // built from it.
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.comment)).setText("准时送到，很好");
        // Text without stars is refused with the rating toast, so both bars are starred before the
        // second commit.
        comment.findViewById(R.id.commit).performClick();
        waitForToast("请为服务质量打分");
        star(comment, R.id.qualityrating);
        star(comment, R.id.attituderating);
        comment.findViewById(R.id.commit).performClick();
        waitForToast("评论成功");
        TestSupport.login(skiller.account);
        // The skilled person opens 我的订单 (type 2) on tab 3, 已完成, where the rated order is the only
        // row.
        OrderListsActivity taken = lists(2, 3);
        RecyclerView finished = list(taken, 3);
        waitFor(() -> rows(finished) == 1);
        // tv_button2 on a finished row starts AppraiseActivity, which must show the publisher's
        // name and the comment just written.
        finished.getChildAt(0).findViewById(R.id.tv_button2).performClick();
        AppraiseActivity seen = Robolectric.buildActivity(AppraiseActivity.class, shadowOf(taken).getNextStartedActivity()).setup().get();
        waitFor(() -> publisher.userName.equals(text(seen.getWindow().getDecorView(), R.id.name)));
        assertEquals("准时送到，很好", text(seen.getWindow().getDecorView(), R.id.tv_title));

        // a second requirement, quoted on its page: dealt, paid, then cancelled from the list
        String other = requirement(publisher, "帮忙取快递一件");
        // The second requirement is quoted through the page's own quote dialog, 20 with an
        // experience note, not through the chat card.
        RequirementDetailActivity page = page(other);
        page.findViewById(R.id.tv_quote).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.expecte)).setText("20");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etexperience)).setText("就在小区里");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitForToast("报价成功");
        TestSupport.login(publisher.account);
        ChatActivity second = chatFromTheMessages(skiller.userName);
        waitFor(() -> "成交".equals(button(second)));
        second.findViewById(R.id.btn).performClick();
        // The first 成交 opens PayDialog; paying with item_ali is answered as unpaid, so the card
        // falls back to 立即支付.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_ali).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvpay).performClick();
        waitForToast("支付失败"); // Alipay answers unpaid
        waitFor(() -> "立即支付".equals(button(second)));
        second.findViewById(R.id.btn).performClick();
        // Paying from the balance this time leaves 20 − 20 = 0.
        pay("123456");
        waitFor(() -> "等待开始".equals(button(second)));
        assertEquals(0, AccountRoutes.balance(publisher.id + ""), 0.001);
        // tabType -1 leaves the starting tab to the screen, so tab 3 is selected by hand before
        // its list is read.
        OrderListsActivity published = lists(1, -1);
        TabLayout tabs = published.findViewById(R.id.tl_tab);
        tabs.getTabAt(3).select();
        RecyclerView doing = list(published, 3);
        waitFor(() -> rows(doing) == 1);
        // An in-progress row's first button is 取消订单; confirming the dialog drops the row and
        // returns the 20 to the publisher.
        TextView cancel = doing.getChildAt(0).findViewById(R.id.tv_button1);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> rows(doing) == 0);
        assertEquals(20, AccountRoutes.balance(publisher.id + ""), 0.001);

        // tab 已失效: the detail deletes it
        tabs.getTabAt(6).select();
        // Tab 6, 已失效, now holds the cancelled order; the wait needs both the detail finishing and
        // the row gone from the list.
        RecyclerView expired = list(published, 6);
        waitFor(() -> rows(expired) == 1);
        OrderDetailsActivityV2 detail = detail(published, expired);
        waitFor(() -> detail.findViewById(R.id.tv_order_del).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_order_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> detail.isFinishing() && rows(expired) == 0);
    }

    @Test
    public void listsByStatusConfirmOnBothSidesAndRate() throws Exception {
        // o[2] is the publisher's uid and o[3] the skilled person's; account() turns each into the
        // account login needs.
        String[] o = OrderTest.paidOrder();
        // the skilled person: 我的订单, tab 待确认 (as MyFragment's tv_daiqueren opens it)
        TestSupport.login(account(o[3]));
        // 我的订单 (type 2) on tab 1 shows the single row as 已付款 before either side confirms.
        OrderListsActivity taken = lists(2, 1);
        RecyclerView waiting = list(taken, 1);
        waitFor(() -> rows(waiting) == 1);
        assertEquals("已付款", text(waiting.getChildAt(0), R.id.tv_right_status));
        OrderDetailsActivityV2 detail = detail(taken, waiting);
        waitFor(() -> detail.findViewById(R.id.tv_order_sure).getVisibility() == View.VISIBLE);
        // After the detail's confirm, the list row behind it turns to 待确认 without the list being
        // reopened.
        detail.findViewById(R.id.tv_order_sure).performClick();
        waitForToast("技能者确认完成");
        waitFor(() -> "待确认".equals(text(waiting.getChildAt(0), R.id.tv_right_status)));

        // the publisher: 我的发布, tab 进行中; confirming pays the skilled person
        TestSupport.login(account(o[2]));
        OrderListsActivity published = lists(1, -1);
        ((TabLayout) published.findViewById(R.id.tl_tab)).getTabAt(3).select();
        RecyclerView doing = list(published, 3);
        waitFor(() -> rows(doing) == 1);
        // The balance is read just before confirming, so the assert checks the 80 added whatever
        // the skilled person held already.
        double before = AccountRoutes.balance(o[3]);
        OrderDetailsActivityV2 mine = detail(published, doing);
        waitFor(() -> mine.findViewById(R.id.tv_order_sure).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.tv_order_sure).performClick();
        waitForToast("需求者确认完成");
        // Once confirmed the order leaves 进行中, and tab 4, 待评价, holds it instead.
        waitFor(() -> rows(doing) == 0);
        assertEquals(before + 80, AccountRoutes.balance(o[3]), 0.001);

        // tab 待评价: rate (ExpertTest sees a comment on the skilled person's page)
        RecyclerView toRate = list(published, 4);
        waitFor(() -> rows(toRate) == 1);
        // tv_button3 on a 待评价 row starts CommentActivity from the lists screen; after a rating the
        // row leaves the tab.
        toRate.getChildAt(0).findViewById(R.id.tv_button3).performClick();
        Intent open = shadowOf(published).getNextStartedActivity();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ((EditText) comment.findViewById(R.id.comment)).setText("准时送到，很好");
        star(comment, R.id.qualityrating);
        star(comment, R.id.attituderating);
        comment.findViewById(R.id.commit).performClick();
        waitForToast("评论成功");
        waitFor(() -> rows(toRate) == 0);
    }

    @Test
    public void firstDetailScreenAcceptConfirmCancelAndDelete() throws Exception {
        // In OrderDetailActivity, tv_right and tv_left carry the actions and each finished action
        // sets a result intent, which is what the waits look for.
        String[] o = OrderTest.paidOrder();
        // the skilled person takes the order and reports it done
        TestSupport.login(account(o[3]));
        OrderDetailActivity detail = orderDetail(o[0], o[3]);
        waitFor(() -> "确认接单".equals(text(detail.getWindow().getDecorView(), R.id.tv_right)));
        detail.findViewById(R.id.tv_right).performClick();
        waitFor(() -> shadowOf(detail).getResultIntent() != null);
        // After 确认接单 the server reports status 15, and a fresh detail is built for the next step
        // because the first has set its result.
        assertEquals(15, OrderTest.orderInfo(o[0], o[3]).getInt("status"));
        OrderDetailActivity doing = orderDetail(o[0], o[3]);
        waitFor(() -> "确认完成".equals(text(doing.getWindow().getDecorView(), R.id.tv_right)));
        doing.findViewById(R.id.tv_right).performClick();
        waitFor(() -> shadowOf(doing).getResultIntent() != null);

        // the publisher opens it from the list of orders and confirms
        TestSupport.login(account(o[2]));
        // The publisher's order list is DataListActivity with apitype 4, and its first row is the
        // order to confirm.
        Activity orders = Robolectric.buildActivity(DataListActivity.class,
                new Intent().putExtra("apitype", 4).putExtra("title", "我的订单")).setup().get();
        RecyclerView list = orders.findViewById(R.id.recyclerview);
        waitFor(() -> rows(list) > 0);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(orders).getNextStartedActivity();
        OrderDetailActivity mine = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        waitFor(() -> "确认完成".equals(text(mine.getWindow().getDecorView(), R.id.tv_right)));
        double before = AccountRoutes.balance(o[3]);
        mine.findViewById(R.id.tv_right).performClick();
        waitFor(() -> shadowOf(mine).getResultIntent() != null);
        // The confirmed detail hands back the order under the data extra.
        assertNotNull(shadowOf(mine).getResultIntent().getSerializableExtra("data"));
        assertEquals(before + 80, AccountRoutes.balance(o[3]), 0.001);

        // another order: the skilled person cancels it (the money goes back), then deletes it
        String[] p = OrderTest.paidOrder();
        // The publisher's balance is read after this order is paid, so the cancel can be checked
        // as plus 80.
        double paid = AccountRoutes.balance(p[2]);
        TestSupport.login(account(p[3]));
        OrderDetailActivity other = orderDetail(p[0], p[3]);
        waitFor(() -> "取消订单".equals(text(other.getWindow().getDecorView(), R.id.tv_left)));
        other.findViewById(R.id.tv_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> shadowOf(other).getResultIntent() != null);
        assertEquals(paid + 80, AccountRoutes.balance(p[2]), 0.001);
        // Rebuilt after the cancel, the detail's left button has turned to 删除订单.
        OrderDetailActivity cancelled = orderDetail(p[0], p[3]);
        waitFor(() -> "删除订单".equals(text(cancelled.getWindow().getDecorView(), R.id.tv_left)));
        cancelled.findViewById(R.id.tv_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> shadowOf(cancelled).getResultIntent() != null);
    }

    /** A requirement published by user (reward 100). */
    @Test
    public void aRowShowingAnOrderUnderReviewOffersNoDeleteLeftFromTheOrderItShowedBefore() {
        // the publisher's list as OrderListFragment binds it: an expired order, deleted and reloaded
        // (OrderListRefresh), so its row shows the order under review that follows it
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts a RecyclerView with OrderAdapter bound as the publisher's list
        // (order type 1), with no server involved.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        screen.setContentView(list);
        List<DataList> orders = new ArrayList<>();
        orders.add(order(3));
        OrderAdapter adapter = new OrderAdapter(screen);
        adapter.setAces(orders);
        adapter.setOrderType(1);
        list.setAdapter(adapter);
        waitFor(() -> rows(list) == 1);
        assertEquals("删除订单", text(list.getChildAt(0), R.id.tv_button1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_button1).getVisibility());

        // Slot 0 now holds a status 1 order and the change is announced, so the rebound row must
        // show 审核中 with tv_button1 gone.
        orders.set(0, order(1));
        adapter.notifyDataSetChanged();
        waitFor(() -> "审核中".equals(text(list.getChildAt(0), R.id.tv_status)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_button1).getVisibility());
    }

    /**
     * Id and order status both take status, and the title is fixed; only the status drives how the
     * row is bound.
     */
    private static DataList order(int status) {
        DataList order = new DataList();
        order.setId(status);
        order.setTitle("搬家帮手");
        order.setOrderStatus(status);
        return order;
    }

    /**
     * Publishes as user with title as both title and description, "100" as the reward and empty
     * JSON extras, and returns the id from the response.
     */
    private static String requirement(User user, String title) throws Exception {
        return HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.createRequirements(user.id + "", "21", "-1", title,
                "100", title, new JSONObject(), new JSONArray(), cb))).getString("id");
    }

    /** The requirement's page as the 接单 lists open it. */
    private static RequirementDetailActivity page(String id) {
        // The page counts as ready once ll_bottom shows, because the callers tap views inside it.
        RequirementDetailActivity page = Robolectric.buildActivity(RequirementDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> page.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The skilled person's chat about a requirement, from its page's 聊一聊. */
    private static ChatActivity chat(String id) {
        RequirementDetailActivity page = page(id);
        // The chat is built from the intent that the page's tv_chat click started.
        page.findViewById(R.id.tv_chat).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The chat with name, from its newest row in the messages. */
    private static ChatActivity chatFromTheMessages(String name) {
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerview);
        // A one-slot array carries the found row out of the lambda, since a captured local must be
        // effectively final.
        View[] row = new View[1];
        waitFor(() -> {
            // rows is called and its result ignored before the children are scanned. Only
            // ItemUserMessage rows whose name matches count, and the click goes to their item
            // view.
            rows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof ItemUserMessage && name.equals(text(list.getChildAt(i), R.id.name))) {
                    row[0] = list.getChildAt(i).findViewById(R.id.item);
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        // The chat is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent open = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.pause().stop().destroy(); // its list stops listening for messages that later tests send
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    /** The label of the chat card's button, once shown. */
    private static String button(ChatActivity chat) {
        // The button is looked up under chattop; when it is hidden null is returned, so a wait
        // comparing a label stays false.
        View btn = chat.findViewById(R.id.chattop).findViewById(R.id.btn);
        return btn.getVisibility() == View.VISIBLE ? ((TextView) btn).getText().toString() : null;
    }

    /** Pays from the balance in the pay dialog on top with this pay password. */
    private static void pay(String password) {
        // Waits for PayDialog to be on top and showing with tvpay offering 余额支付 before tapping it
        // and typing the password through WalletTest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvpay)).getText().toString().startsWith("余额支付"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvpay).performClick();
        WalletTest.typePassword(password);
    }

    /**
     * Maps a uid from paidOrder to the account that login needs, through the stub server's
     * records.
     */
    private static String account(String uid) {
        return AccountRoutes.find(uid).get("account").toString();
    }

    /** OrderListsActivity as MyFragment opens it (tabType -1: no tab given). */
    static OrderListsActivity lists(int type, int tabType) {
        // tabType is put only when it is zero or more, so -1 leaves the extra out.
        Intent intent = new Intent().putExtra("type", type);
        if (tabType >= 0) {
            intent.putExtra("tabType", tabType);
        }
        OrderListsActivity screen = Robolectric.buildActivity(OrderListsActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.vp_page);
        // Callers reach the tab fragments through the pager's adapter, so the screen is returned
        // only once it is set.
        waitFor(() -> pager.getAdapter() != null);
        return screen;
    }

    static RecyclerView list(OrderListsActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.vp_page);
        // Idling the main looper runs pending work, such as a tab just selected, before the
        // fragment's view is read for lv_list.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.lv_list);
    }

    /** Opens the detail of a list's first row as the row opens it. */
    private static OrderDetailsActivityV2 detail(Activity screen, RecyclerView list) {
        // Clicking the first row starts OrderDetailsActivityV2 from screen, and the detail is
        // built from that intent.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        OrderDetailsActivityV2 detail = Robolectric.buildActivity(OrderDetailsActivityV2.class, open).setup().get();
        // its buttons are shown by the layout before the order has loaded
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_code).length() > 0);
        return detail;
    }

    /** OrderDetailActivity with the extras that ItemOrder puts (a row of the order lists). */
    private static OrderDetailActivity orderDetail(String code, String uid) {
        // The extras come from the live order: orderInfo's JSON becomes a Requirement put as data,
        // with index 0 and apitype 5.
        Requirement req = Requirement.objectFromData(OrderTest.orderInfo(code, uid).toString());
        Intent intent = new Intent().putExtra("data", req).putExtra("index", 0).putExtra("apitype", 5);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /** Touches the last of the five stars. */
    private static void star(Activity screen, int id) {
        View stars = screen.findViewById(id);
        // An ACTION_UP at x = width − 1, y = 1 lands on the bar's right edge.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() - 1, 1, 0));
    }

    private static String text(View root, int id) {
        // A missing root or view gives null, which waits comparing against a string treat as not
        // yet.
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
