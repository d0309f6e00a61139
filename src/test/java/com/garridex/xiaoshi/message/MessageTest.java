/*
 * Drives the messaging screens end to end under Robolectric, against the server that setUp starts
 * through TestSupport. Each test logs in the receiver first only to obtain its User, then logs in
 * the sender, so the most recent login is the acting account. Chats are opened through
 * ChatActivityV2.StartChat, and messages are sent by filling the input box and clicking the send
 * key. Results are read from ChatActivity's private items list and chatid field by reflection.
 * Conversation rows are found by forcing a fixed layout on a page's RecyclerView and matching the
 * name text of each ItemUserMessage.
 */
package com.garridex.xiaoshi.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.ChatActivity;
import com.garridex.xiaoshi.activity.ChatActivityV2;
import com.garridex.xiaoshi.activity.MessageActivity;
import com.garridex.xiaoshi.activity.OrderDetailActivity;
import com.garridex.xiaoshi.activity.OrderDetailsActivityV2;
import com.garridex.xiaoshi.activity.PayNoiceListActivity;
import com.garridex.xiaoshi.activity.SettingActivity;
import com.garridex.xiaoshi.activity.SystemNotifyActivity;
import com.garridex.xiaoshi.adapter.MessageRecyclerAdapter;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.chat.WatchMsgPicActivity;
import com.garridex.xiaoshi.chat.WatchVideoActivity;
import com.garridex.xiaoshi.chat.model.ChatItem;
import com.garridex.xiaoshi.item.ItemUserMessage;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.view.ChatTopView;
import com.garridex.xiaoshi.view.SystemMessageView;
import com.garridex.xiaoshi.widget.MenuDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.WalletRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [K] 消息: chats through the NIM stand-in, the conversation list, system and payment notices. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // LocalImageHelper is a shared singleton, and sendPicture adds to its checked list;
        // clearing it here keeps one test's picked files out of the next test's album result.
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Ends the session left by the test's last login, so every test begins by logging its own
        // accounts in.
        TestSupport.logout();
    }

    @Test
    public void sendTextPictureAndVoiceInOrderRefusingAnEmptyMessage() throws Exception {
        // Only the User is wanted from this login; the second login makes the other account the
        // one that sends.
        User to = TestSupport.login("13600000102");
        TestSupport.login("13600000101");
        ChatActivity chat = openChat(to);
        // Whitespace-only text must be refused with a toast and must not add an item, so the list
        // stays at size 0.
        say(chat, "   ");
        TestSupport.waitForToast("请输入消息内容");
        assertEquals(0, items(chat).size());

        say(chat, "你好");
        sendPicture(chat, "photo.jpg", null);
        // The voice key swaps the text box for the hold-to-talk view checked below.
        chat.findViewById(R.id.iv_voice).performClick();
        View hold = chat.findViewById(R.id.tv_hold);
        assertEquals(View.VISIBLE, hold.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The ACTION_UP below reuses t as its downTime, so the view sees one press of roughly 300
        // ms rather than two separate gestures.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.settle(300);
        hold.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.settle(100);

        // Items keep send order: text first, picture second, voice third, each as its sending
        // type.
        List<ChatItem> sent = items(chat);
        assertEquals(3, sent.size());
        assertEquals(MessageRecyclerAdapter.ITEM_TEXT_SEND, sent.get(0).type);
        assertEquals(MessageRecyclerAdapter.ITEM_IMG_SEND, sent.get(1).type);
        assertEquals(MessageRecyclerAdapter.ITEM_AUDIO_SEND, sent.get(2).type);
        // Waits until the chat has an id before finishing it, so the reopened chat has a
        // conversation to read the three messages back from.
        TestSupport.waitFor(() -> chatid(chat) != null);
        chat.finish();

        // kept on the device: the chat opened again reads them back in the same order
        ChatActivity again = openChat(to);
        TestSupport.waitFor(() -> items(again).size() == 3);
        assertEquals(MessageRecyclerAdapter.ITEM_TEXT_SEND, items(again).get(0).type);
        assertEquals(MessageRecyclerAdapter.ITEM_IMG_SEND, items(again).get(1).type);
        assertEquals(MessageRecyclerAdapter.ITEM_AUDIO_SEND, items(again).get(2).type);
    }

    @Test
    public void aMessageFromAnotherAccountArrivesInTheListAndTheChat() throws Exception {
        // Here b receives and a sends; b's login comes first only to get its User.
        User b = TestSupport.login("13600000202");
        User a = TestSupport.login("13600000201");
        ChatActivity chat = openChat(b);
        say(chat, "明天上午可以上门吗");
        chat.finish();

        // Switches the acting account to the receiver, whose list must now show a row for the
        // sender.
        TestSupport.login("13600000202");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ItemUserMessage row = waitForRow(messages, a.userName);
        assertEquals("明天上午可以上门吗", ((TextView) row.findViewById(R.id.msg)).getText().toString());
        // The badge counts one unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_hint)).getText().toString());

        // The row starts the chat for a result; the test builds that ChatActivity from the
        // captured intent itself.
        row.findViewById(R.id.item).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, opened.intent).setup().get();
        TestSupport.waitFor(() -> items(reply).size() == 1);
        assertEquals(MessageRecyclerAdapter.ITEM_TEXT_FROM, items(reply).get(0).type);
        say(reply, "可以，九点到");
        // Feeding the chat's result back to the list page is what makes it refresh the row with
        // the reply and clear the badge.
        shadowOf(messages).receiveResult(opened.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // read now, and the last message is the reply
        TestSupport.waitFor(() -> "可以，九点到".equals(((TextView) waitForRow(messages, a.userName).findViewById(R.id.msg)).getText().toString()));
        assertEquals(View.GONE, waitForRow(messages, a.userName).findViewById(R.id.msg_hint).getVisibility());
    }

    @Test
    public void theReceiversChatOnAnEmptyTableShowsTheSendersMessagesAgainAfterClearingTheCache() throws Exception {
        User to = TestSupport.login("13600000802");
        User from = TestSupport.login("13600000801");
        ChatActivity chat = openChat(to);
        say(chat, "第一条");
        say(chat, "第二条");
        say(chat, "第三条");
        TestSupport.waitFor(() -> chatid(chat) != null);
        chat.finish();
        // the sender logs out of this phone (设置 → 退出登录): the next account finds an empty chat table
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();

        TestSupport.login(to.account);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitForRow(messages, from.userName).findViewById(R.id.item).performClick();
        Intent toChat = shadowOf(messages).getNextStartedActivityForResult().intent;
        // The chat built from the row's intent must still show all three incoming messages even
        // though the local chat table is empty.
        assertReceived(Robolectric.buildActivity(ChatActivity.class, toChat).setup().get());

        // After the settings page's clear key, a new chat from the same intent must again show the
        // three messages, so they cannot depend on the cleared cache.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.clear).performClick();
        assertReceived(Robolectric.buildActivity(ChatActivity.class, toChat).setup().get());
    }

    /**
     * Waits for exactly three items, then checks that each is an incoming text whose content
     * matches the sent text at the same index, so order is checked as well as content.
     */
    private static void assertReceived(ChatActivity chat) throws Exception {
        TestSupport.waitFor(() -> items(chat).size() == 3);
        String[] said = {"第一条", "第二条", "第三条"};
        for (int i = 0; i < said.length; i++) {
            assertEquals(MessageRecyclerAdapter.ITEM_TEXT_FROM, items(chat).get(i).type);
            assertEquals(said[i], items(chat).get(i).message.message.getContent());
        }
    }

    @Test
    public void openAChatFromAnOrderAndFromARequirement() throws Exception {
        User skiller = TestSupport.login("13600000702");
        User publisher = TestSupport.login("13600000701");
        // Ids are turned into strings with + "" because the request methods take strings; the
        // other fixed arguments are passed as they stand.
        JSONObject r = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.createRequirements(publisher.id + "", "21", "-1",
                "帮忙修水管", "100", "厨房水管漏水", new JSONObject(), new JSONArray(), cb)));
        String reqId = r.getString("id");
        // The skiller offers on the requirement, and the publisher then closes the deal, whose
        // answer carries the orderCode used for the order page and payment.
        TestSupport.login(skiller.account);
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xrequirement.introduce(reqId, skiller.id + "", "会修", "马上到", "80", cb))));
        TestSupport.login(publisher.account);
        String code = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.clinchADeal(reqId, publisher.id + "", skiller.id + "", cb))).getString("orderCode");

        // the order detail's "联系技能者": the chat with the order's card on top
        Requirement data = new Requirement();
        // The order page reads the order code and requirement id from the Requirement passed as
        // the "data" extra; the apitype value 5 is passed as it stands.
        data.orderCode = code;
        data.requirementId = reqId;
        Intent toOrder = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        toOrder.putExtra("data", data);
        toOrder.putExtra("apitype", 5);
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, toOrder).setup().get();
        TextView contact = order.findViewById(R.id.tv_demander);
        // The contact label is filled in only after the order loads, so the test waits for its
        // text before clicking.
        TestSupport.waitFor(() -> "联系技能者".equals(contact.getText().toString()));
        contact.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(order).getNextStartedActivityForResult();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened.intent).setup().get();
        // The chat's title is the skiller's user name, and the order's card sits on top of the
        // chat.
        assertEquals(skiller.userName, ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ChatTopView card = chat.findViewById(R.id.chattop);
        assertEquals(View.VISIBLE, card.getVisibility());
        TextView pay = card.findViewById(R.id.btn);
        // The card's pay key shows only once the card has loaded, which is why the test waits
        // before reading the title and label.
        TestSupport.waitFor(() -> pay.getVisibility() == View.VISIBLE);
        assertEquals("帮忙修水管", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("立即支付", pay.getText().toString());
        say(chat, "什么时候能来");
        chat.finish();
        // The order is paid and the payment notice sent before the version 2 detail page is
        // opened.
        assertNotNull(HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.pay(code, "1", publisher.id + "", "1", "", cb))));
        WalletRoutes.notifyPaidForTest(publisher.id + "");

        // the requirement's detail (version 2) "联系技能者": the same conversation
        Intent toDemand = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivityV2.class);
        toDemand.putExtra("id", Integer.parseInt(reqId));
        toDemand.putExtra("orderType", 1);
        OrderDetailsActivityV2 demand = Robolectric.buildActivity(OrderDetailsActivityV2.class, toDemand).setup().get();
        TextView chatKey = demand.findViewById(R.id.tv_chat);
        TestSupport.waitFor(() -> chatKey.getVisibility() == View.VISIBLE);
        chatKey.performClick();
        // The version 2 page starts the chat without asking for a result, so
        // getNextStartedActivity is used instead of the for-result variant.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, shadowOf(demand).getNextStartedActivity()).setup().get();
        // The single item is the message sent from the order's chat, which shows that both pages
        // open the same conversation.
        TestSupport.waitFor(() -> items(again).size() == 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.chattop).getVisibility());
    }

    @Test
    public void lookAtAPictureAndAVideoOfAChat() throws Exception {
        User to = TestSupport.login("13600000302");
        TestSupport.login("13600000301");
        ChatActivity chat = openChat(to);
        sendPicture(chat, "room.jpg", null);
        // file writes JPEG bytes even under the .mp4 name; passing a non-null duration of 3000 is
        // what makes the second item a video.
        File video = file("clip.mp4");
        sendPicture(chat, "clip.mp4", 3000);
        assertEquals(MessageRecyclerAdapter.ITEM_VIDEO_SEND, items(chat).get(1).type);
        TestSupport.waitFor(() -> chatid(chat) != null);

        RecyclerView list = chat.findViewById(R.id.recyclerview);
        // The list is measured and laid out by hand so that child views exist to be clicked.
        layout(list);
        list.getChildAt(0).performClick();
        Intent picture = shadowOf(chat).getNextStartedActivity();
        assertEquals(WatchMsgPicActivity.class.getName(), picture.getComponent().getClassName());
        WatchMsgPicActivity pictures = Robolectric.buildActivity(WatchMsgPicActivity.class, picture).setup().get();
        // Only the picture reaches the viewer, so the pager holds one page although the chat also
        // has a video.
        assertEquals(1, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.vp)).getAdapter().getCount());

        list.getChildAt(1).performClick();
        Intent watch = shadowOf(chat).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), watch.getComponent().getClassName());
        // The player gets the local file's path in the "path" extra.
        assertEquals(video.getPath(), watch.getStringExtra("path"));
        WatchVideoActivity player = Robolectric.buildActivity(WatchVideoActivity.class, watch).setup().get();
        assertTrue(!player.isFinishing());
    }

    @Test
    public void deleteAConversation() throws Exception {
        User to = TestSupport.login("13600000402");
        TestSupport.login("13600000401");
        ChatActivity chat = openChat(to);
        say(chat, "打扰了");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The row's delete key removes the conversation.
        waitForRow(messages, to.userName).findViewById(R.id.btnDelete).performClick();
        TestSupport.settle(300);
        // A freshly built list page must not show the row, which shows the deletion was kept and
        // not only removed from the first page's view.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TestSupport.settle(500);
        assertEquals(null, findRow(again, to.userName));
    }

    @Test
    public void aLongPressOnAConversationOffersToDeleteItAndLeavesItUnread() throws Exception {
        User b = TestSupport.login("13600000602");
        User a = TestSupport.login("13600000601");
        ChatActivity chat = openChat(b);
        say(chat, "在吗");
        chat.finish();

        TestSupport.login(b.account);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // the two notice headers can arrive after the row and move it: press it once it sits below both
        RecyclerView list = messages.findViewById(R.id.recyclerview);
        // Each poll calls findRow again, because relayout can rebind the row to a different child
        // view.
        TestSupport.waitFor(() -> findRow(messages, a.userName) != null && list.getChildAdapterPosition(findRow(messages, a.userName)) == 2);
        View item = findRow(messages, a.userName).findViewById(R.id.item);
        // Pending starts are cleared so the assertNull below sees only what the long press
        // started.
        shadowOf(messages).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the main looper past the long-press and tap timeouts lets the long press fire
        // while the finger is still down; the later ACTION_UP then must not count as a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.settle(300);

        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The long press opens the menu dialog and no chat, so the conversation is never read.
        assertNull(shadowOf(messages).getNextStartedActivityForResult());
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // A new list page still shows one unread message.
        assertEquals("1", ((TextView) waitForRow(again, a.userName).findViewById(R.id.msg_hint)).getText().toString());
    }

    @Test
    public void systemAndPaymentNoticesOfADealAndItsPayment() throws Exception {
        User skiller = TestSupport.login("13600000502");
        User me = TestSupport.login("13600000501");
        String reqId = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.createRequirements(me.id + "", "21", "-1",
                "更换门锁", "100", "门锁坏了", new JSONObject(), new JSONArray(), cb))).getString("id");
        TestSupport.login(skiller.account);
        // The offered price "88.5" is what appears later in the payment list as "¥ 88.50".
        assertNotNull(HttpUtils.getString(TestSupport.await(cb -> Xrequirement.introduce(reqId, skiller.id + "", "会换锁", "马上到", "88.5", cb))));
        TestSupport.login(me.account);
        String code = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.clinchADeal(reqId, me.id + "", skiller.id + "", cb))).getString("orderCode");
        assertNotNull(HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.pay(code, "1", me.id + "", "1", "", cb))));
        // Both the deal and the payment happen before the list page opens, so two system notices
        // and one payment notice are waiting.
        WalletRoutes.notifyPaidForTest(me.id + "");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.recyclerview);
        // the notices' answer adds the payment header after the system one; the conversation row may come between
        TestSupport.waitFor(() -> headers(list));
        layout(list);
        // These casts hold because headers has already confirmed that both headers are laid out in
        // the first two rows.
        SystemMessageView system = (SystemMessageView) list.getChildAt(0);
        SystemMessageView payment = (SystemMessageView) list.getChildAt(1);
        // The system badge counts the deal notice and the paid notice; the payment badge counts
        // the one payment.
        assertEquals("2", ((TextView) system.findViewById(R.id.msg_hint)).getText().toString());
        assertEquals("1", ((TextView) payment.findViewById(R.id.msg_hint)).getText().toString());

        system.performClick();
        ShadowActivity.IntentForResult toSystem = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(SystemNotifyActivity.class.getName(), toSystem.intent.getComponent().getClassName());
        SystemNotifyActivity notices = Robolectric.buildActivity(SystemNotifyActivity.class, toSystem.intent).setup().get();
        RecyclerView noticeList = notices.findViewById(R.id.recyclerview);
        // The notices are listed newest first: the paid notice is above the deal notice, and the
        // deal notice carries the order code.
        TestSupport.waitFor(() -> TestSupport.rows(noticeList) == 2);
        layout(noticeList);
        assertEquals("订单已支付", ((TextView) noticeList.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("需求已成交，等待付款", ((TextView) noticeList.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("订单编号：" + code, ((TextView) noticeList.getChildAt(1).findViewById(R.id.code)).getText().toString());
        // Returning the notices page's result to the list page makes it request the notices again
        // and clear the system badge.
        shadowOf(messages).receiveResult(toSystem.intent, shadowOf(notices).getResultCode(), shadowOf(notices).getResultIntent());
        // the headers come again with the notices' next answer
        TestSupport.waitFor(() -> headers(list) && list.getChildAt(0).findViewById(R.id.msg_hint).getVisibility() == View.GONE);
        layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_hint).getVisibility());

        payment.performClick();
        Intent toPay = shadowOf(messages).getNextStartedActivity();
        PayNoiceListActivity pays = Robolectric.buildActivity(PayNoiceListActivity.class, toPay).setup().get();
        RecyclerView payList = pays.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> payList.getAdapter().getItemCount() == 1);
        layout(payList);
        // The amount is shown with a yen sign and two decimals, so 88.5 becomes "¥ 88.50".
        assertEquals("¥ 88.50", ((TextView) payList.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Both notice headers are laid out: the system one at row 0 and the payment one at row 1. */
    private static boolean headers(RecyclerView list) {
        // Row 0 is taken to be the system header; only row 1 is type-checked, since the
        // conversation row can sit between the headers until the payment header arrives.
        return TestSupport.rows(list) >= 2 && list.getChildAt(1) instanceof SystemMessageView;
    }

    /** A chat without a requirement, started as the asset page does. */
    private static ChatActivity openChat(User to) {
        // A bare Activity stands in as the caller; its shadow captures the intent StartChat
        // starts, and the fixed arguments are passed as they stand.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivityV2.StartChat(from, "", "-1", to.id + "", "", to.userName, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets the new chat finish its start-up work before the caller sends anything.
        TestSupport.settle(200);
        return chat;
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        // Each send is followed by a short settle, so the item is in the list before the next step
        // reads it.
        chat.findViewById(R.id.tv_send).performClick();
        TestSupport.settle(100);
    }

    private static void sendPicture(ChatActivity chat, String name, Integer duration) throws Exception {
        // The picture key starts the album for a result; the file is put into the helper's checked
        // list before the result comes back, and the result carries null data, so the chat must
        // read the selection from the helper.
        chat.findViewById(R.id.iv_pic).performClick();
        String uri = Uri.fromFile(file(name)).toString();
        // The same file uri fills both of LocalFile's first two arguments; a null duration means a
        // picture, and a non-null one gives a video item.
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(uri, uri, duration));
        ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, null);
        TestSupport.settle(100);
    }

    @SuppressWarnings("unchecked")
    private static List<ChatItem> items(ChatActivity chat) throws Exception {
        // Reflection returns the activity's live list, so waitFor sees items added later; a
        // renamed field throws NoSuchFieldException.
        Field f = ChatActivity.class.getDeclaredField("items");
        f.setAccessible(true);
        return (List<ChatItem>) f.get(chat);
    }

    private static String chatid(ChatActivity chat) throws Exception {
        Field f = ChatActivity.class.getDeclaredField("chatid");
        f.setAccessible(true);
        return (String) f.get(chat);
    }

    /**
     * Lays the list out first, then matches only ItemUserMessage children whose name text equals
     * name exactly; rows outside the laid-out height and header views are never matched, and the
     * result is null when nothing matches.
     */
    private static ItemUserMessage findRow(Activity page, String name) {
        RecyclerView list = page.findViewById(R.id.recyclerview);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof ItemUserMessage && name.equals(((TextView) v.findViewById(R.id.name)).getText().toString())) {
                return (ItemUserMessage) v;
            }
        }
        return null;
    }

    private static ItemUserMessage waitForRow(Activity page, String name) {
        // Polls until the row appears, then looks it up once more, because the condition does not
        // keep the view it found.
        TestSupport.waitFor(() -> findRow(page, name) != null);
        ItemUserMessage row = findRow(page, name);
        assertNotNull(row);
        return row;
    }

    private static void layout(RecyclerView list) {
        // Exact 1080 by 1920 specs make the list lay out the same number of children on every
        // call, whatever the test environment's window size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static File file(String name) throws Exception {
        // Files live in the application's cache directory and are written only once, so a repeated
        // name reuses the same 40 by 30 JPEG whatever its extension.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (!f.exists()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return f;
    }
}
