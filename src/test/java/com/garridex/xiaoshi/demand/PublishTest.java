/*
 * Robolectric tests drive the publish form as a user would: they type into fields, tap category
 * chips, answer the date screen and the media screens with results of their own, and confirm the
 * final dialog. They then check the outcome by querying the server through Xrequirement or by
 * opening RequirementDetailActivity. Each test logs in with its own number, starts from a cleared
 * LocalImageHelper and logs out afterwards, so picks and sessions do not carry over. TakeWorkTest
 * reuses the static helpers publish, text, type and waitUntil. waitUntil idles the main looper in
 * small steps, because main-thread work the pages post only runs while the test idles it.
 */
package com.garridex.xiaoshi.demand;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.DataSelectActivity;
import com.garridex.xiaoshi.activity.PublishRequirementActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.baidumap.PoiSearchActivity;
import com.garridex.xiaoshi.fragment.PublishFragment;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;


import static com.garridex.xiaoshi.TestSupport.file;
import static com.garridex.xiaoshi.TestSupport.find;
import static com.garridex.xiaoshi.TestSupport.pickCity;
import static com.garridex.xiaoshi.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [H] 发单: publishing a requirement through PublishRequirementActivity (PublishFragment). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Clears LocalImageHelper before each test because the media steps put their picks into it
     * directly (the album step adds to its checked items), so a previous test's picks would
     * otherwise reach this test's grid.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        ValueStorage.put("first_in_public", false);
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Logs out after every test, so the next test's login starts without a session.
        TestSupport.logout();
    }

    @Test
    public void publishWithEverythingAndOpenIt() throws Exception {
        User user = TestSupport.login("13730000001");
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        ViewGroup chips = page.findViewById(R.id.lcategry);
        // The category chips are filled in after the page opens, so chip() would find nothing
        // before at least one child exists.
        waitUntil(() -> chips.getChildCount() > 0);
        type(page, R.id.ettitle, "婚礼跟拍需要一名摄影师");
        type(page, R.id.content, "下月十五号的婚礼，全天跟拍，需自带器材");
        type(page, R.id.price, "800");
        chip(chips, "娱乐").performClick();
        // Keeps the deadline text that pickDeadline returns, to compare it with what the detail
        // page shows.
        String deadline = pickDeadline(page);
        pickCity(page, "杭州");
        // the media board's three ways; each screen's answer is what it leaves when done (the
        // recorder and the album: the picked files in LocalImageHelper; the voice recorder: "path")
        tapAddTile(page);
        chooseOnBoard(R.id.ltake);
        LocalImageHelper.getInstance().addvideo(file("wedding.mp4", new byte[2048]).getPath());
        answer(page, Activity.RESULT_OK, null);
        tapAddTile(page);
        chooseOnBoard(R.id.lalumb);
        String picture = Uri.fromFile(picture("hall.jpg")).toString();
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(picture, picture, null));
        answer(page, Activity.RESULT_OK, null);
        tapAddTile(page);
        chooseOnBoard(R.id.laudio);
        answer(page, Activity.RESULT_OK, new Intent().putExtra("path", file("voice.mp3", new byte[1024]).getPath()));
        // Three media were added and the add tile is still the last item, so the grid holds 3 + 1
        // = 4 items.
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.dragView)).getAdapter().getItemCount());

        page.findViewById(R.id.tvpublish).performClick();
        // The confirmation dialog appears only after the form's own work has finished, so the test
        // waits until it is showing and has its tv_sure button before clicking.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(page.isFinishing());

        // listed by /demand/index/list, and the detail shows what was published
        String id = null;
        // Searches the public list for the title words in category "3", the id the other tests
        // list under 娱乐. It keeps the entry whose uid is this user's; if several match, the last
        // one found wins.
        JSONArray list = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.getRequirementList("", 1, 10, "婚礼跟拍", "3", cb)))
                .getJSONArray("dataList");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("uid").equals(user.uid)) {
                id = list.getJSONObject(i).getString("requirementId");
            }
        }
        // A null id means the publish never reached the server under this user.
        assertNotNull(id);
        RequirementDetailActivity detail = Robolectric.buildActivity(RequirementDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(detail, R.id.tv_category).equals("娱乐"));
        assertEquals("婚礼跟拍需要一名摄影师", text(detail, R.id.title));
        assertEquals("下月十五号的婚礼，全天跟拍，需自带器材", text(detail, R.id.content));
        // "800" was typed, but the detail shows the price with two decimals.
        assertEquals("800.00", text(detail, R.id.price));
        assertEquals("杭州", text(detail, R.id.city));
        assertEquals(deadline, text(detail, R.id.tv_deadline));
        assertEquals(user.userName, text(detail, R.id.name));
        // Only the picture goes into ll_pics; the video and the recording show in their own
        // layouts, checked below.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_pics)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.audiolayout).getVisibility());
    }

    @Test
    public void editAPublishedOne() throws Exception {
        User user = TestSupport.login("13730000002");
        // Creates the requirement straight through the net helper (price "150", deadline three
        // days ahead) so the test only exercises editing.
        Requirement req = publish(user.uid, "修改之前的需求标题", "4");
        // Passing the Requirement as "data" opens the form filled with it; the assertions below
        // check that prefill.
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class,
                new Intent().putExtra("data", req)).setup().get();
        assertEquals("修改之前的需求标题", text(page, R.id.ettitle));
        assertEquals("150.00", text(page, R.id.price));
        // The expected deadline is formatted with the same Utils call the helper used to create
        // it, so both sides match.
        assertEquals(Utils.DiffTimeYMDHM(req.expireTime), text(page, R.id.time));
        type(page, R.id.ettitle, "修改之后的需求标题");
        page.findViewById(R.id.tvpublish).performClick();
        // Unlike the first test, this wait does not check that the dialog is showing, only that it
        // has a tv_sure button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        RequirementDetailActivity detail = Robolectric.buildActivity(RequirementDetailActivity.class,
                new Intent().putExtra("id", req.requirementId)).setup().get();
        // The detail may load before the edit is visible, so the test waits for the new title
        // rather than reading it once.
        waitUntil(() -> text(detail, R.id.title).equals("修改之后的需求标题"));
        // Only the title was changed; the deadline and price must stay as they were published.
        assertEquals(Utils.DiffTimeYMDHM(req.expireTime), text(detail, R.id.tv_deadline));
        assertEquals("150.00", text(detail, R.id.price));
    }

    @Test
    public void leaveWithADraftAndFindItAgain() {
        TestSupport.login("13730000003");
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        type(page, R.id.ettitle, "草稿里的需求标题");
        type(page, R.id.content, "还没想好怎么写");
        type(page, R.id.price, "66");
        // Pressing back with text in the form asks whether to save, and the dialog is already
        // there right after the call, so no wait is needed.
        page.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否需要保存？", ((TextView) ask.findViewById(R.id.titel)).getText().toString());
        // Choosing ok saves the draft and closes the page.
        ask.findViewById(R.id.ok).performClick();
        assertTrue(page.isFinishing());

        // A new page opened without "data" must bring the saved draft back.
        PublishRequirementActivity again = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        assertEquals("草稿里的需求标题", text(again, R.id.ettitle));
        assertEquals("还没想好怎么写", text(again, R.id.content));
        assertEquals("66", text(again, R.id.price));
    }

    @Test
    public void anEmptyTitleOrNoPriceIsRefused() throws Exception {
        User user = TestSupport.login("13730000004");
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        // With every field empty, the title is the first thing the form refuses.
        page.findViewById(R.id.tvpublish).performClick();
        TestSupport.waitForToast("请填写标题");
        type(page, R.id.ettitle, "没有价格的需求标题");
        type(page, R.id.content, "内容");
        page.findViewById(R.id.choosetime).performClick();
        ShadowActivity.IntentForResult toDate = shadowOf(page).getNextStartedActivityForResult();
        DataSelectActivity dates = Robolectric.buildActivity(DataSelectActivity.class, toDate.intent).setup().get();
        // tv_forever sets a deadline, so only the missing price can stop the second publish
        // attempt.
        dates.findViewById(R.id.tv_forever).performClick();
        // The date screen's result is handed back by hand, because Robolectric does not deliver
        // results between the activities it builds.
        shadowOf(page).receiveResult(toDate.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        page.findViewById(R.id.tvpublish).performClick();
        TestSupport.waitForToast("请填写价格");
        // nothing was sent
        assertEquals(0, HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.getMyRequirementList(user.uid, "-1", 1, cb)))
                .getJSONArray("dataList").length());
    }

    @Test
    public void afterTheFormIsClearedAPickAndAPublishStillWork() throws Exception {
        User user = TestSupport.login("13730000005");
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        // The form is the PublishFragment inside publish_container; the test calls its methods
        // directly.
        PublishFragment form = (PublishFragment) page.getSupportFragmentManager().findFragmentById(R.id.publish_container);
        // a host that stays open after clearing (the main screen's tab)
        form.setpublishcallback(null);
        // Clears the form, then idles the looper so any work it posts has run before the test
        // fills the form in again.
        form.setnodata();
        shadowOf(Looper.getMainLooper()).idle();
        pickCity(page, "成都");
        type(page, R.id.ettitle, "清空以后再发布的需求");
        type(page, R.id.content, "清空表单后重新填写");
        type(page, R.id.price, "90");
        pickDeadline(page);
        page.findViewById(R.id.tvpublish).performClick();
        // The dialog is not clicked here; the query below relies on the requirement already being
        // on the server once this dialog has appeared.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        JSONObject mine = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.getMyRequirementList(user.uid, "-1", 1, cb)))
                .getJSONArray("dataList").getJSONObject(0);
        assertEquals("清空以后再发布的需求", mine.getString("title"));
        assertEquals("成都", mine.getJSONObject("address").getString("city"));
    }

    @Test
    public void aPictureThatCannotBeUploadedLeavesTheFormUsable() throws Exception {
        User user = TestSupport.login("13730000006");
        PublishRequirementActivity page = Robolectric.buildActivity(PublishRequirementActivity.class).setup().get();
        type(page, R.id.ettitle, "图片没能上传的需求标题");
        type(page, R.id.content, "选好的图片在发布前被删掉了");
        type(page, R.id.price, "50");
        pickDeadline(page);
        tapAddTile(page);
        chooseOnBoard(R.id.lalumb);
        File gone = picture("gone.jpg");
        // Registers the picture as picked through TestSupport before the album screen is answered.
        TestSupport.pick(gone);
        answer(page, Activity.RESULT_OK, null);
        // Deletes the picked file after the pick, so the form holds a path that no longer exists
        // when it tries to upload.
        assertTrue(gone.delete());

        page.findViewById(R.id.tvpublish).performClick();
        // Right after the click, the latest dialog is the progress dialog; it must close once the
        // upload has failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitForToast("上传失败请重试");
        waitUntil(() -> !progress.isShowing());
        // The failed upload must stop the publish, so this user's list stays empty.
        assertEquals(0, HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.getMyRequirementList(user.uid, "-1", 1, cb)))
                .getJSONArray("dataList").length());
    }

    @Test
    public void searchAPlace() throws Exception {
        PoiSearchActivity page = Robolectric.buildActivity(PoiSearchActivity.class, new Intent()).setup().get();
        ListView list = page.findViewById(R.id.list);
        // The list starts with more than one place before any search.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        EditText search = page.findViewById(R.id.et_search);
        search.setText("北京西站");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search for 北京西站 must leave exactly two rows.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Clicks position 1, the second of the two rows; the page then closes with the place as
        // its result.
        list.performItemClick(null, 1, 1);
        assertTrue(page.isFinishing());
        // The result is a JSON string in the "address" extra holding name, city and info.
        JSONObject place = new JSONObject(shadowOf(page).getResultIntent().getStringExtra("address"));
        assertEquals("北京西站", place.getString("name"));
        assertEquals("北京市", place.getString("city"));
        assertEquals("北京市丰台区莲花池东路118号", place.getString("info"));
    }

    // ---------------------------------------------------------------- helpers

    /** Publishes through the app's net class (a deadline in 3 days) and reads it back. */
    static Requirement publish(String uid, String title, String category) throws Exception {
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days after now; the result is
        // formatted the way the form shows deadlines.
        final String expire = Utils.DiffTimeYMDHM(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        // The address carries only a city, and the requirement is sent with an empty media array.
        final JSONObject place = new JSONObject().put("city", "上海");
        JSONObject made = HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.createRequirements(uid, category, expire, title,
                "150", title + "的内容", place, new JSONArray(), cb)));
        // Turns the server's reply back into a Requirement through its JSON text, so callers get
        // requirementId and expireTime.
        return Requirement.objectFromData(made.toString());
    }

    /** Picks a deadline in DataSelectActivity (next year, 15 Jan 18:00) and returns its text. */
    private static String pickDeadline(PublishRequirementActivity page) {
        // Tapping choosetime starts DataSelectActivity for a result, which the next line takes
        // from the page's shadow.
        page.findViewById(R.id.choosetime).performClick();
        ShadowActivity.IntentForResult toDate = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DataSelectActivity.class.getName(), toDate.intent.getComponent().getClassName());
        DataSelectActivity dates = Robolectric.buildActivity(DataSelectActivity.class, toDate.intent).setup().get();
        // Next year keeps the deadline in the future whatever today is. DatePicker months start at
        // 0, so 0 is January.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) dates.findViewById(R.id.date_picker)).updateDate(year, 0, 15);
        ((TimePicker) dates.findViewById(R.id.time_picker)).setCurrentHour(18);
        ((TimePicker) dates.findViewById(R.id.time_picker)).setCurrentMinute(0);
        // Confirming fills the date screen's result code and intent, which are then passed back to
        // the form.
        dates.findViewById(R.id.tv_sure).performClick();
        shadowOf(page).receiveResult(toDate.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        // If the current year is N, the form shows "N+1年01月15日 18:00", with month and day padded
        // to two digits.
        assertEquals(year + "年01月15日 18:00", text(page, R.id.time));
        return year + "年01月15日 18:00";
    }

    /** Taps the grid's last tile (the add tile) as a finger does. */
    private static void tapAddTile(PublishRequirementActivity page) {
        RecyclerView grid = page.findViewById(R.id.dragView);
        // Idles 50 ms of looper time so pending work on the grid runs before its last child is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The add tile is always the grid's last child. It is tapped through TestSupport.tap
        // rather than performClick.
        TestSupport.tap(grid, grid.getChildAt(grid.getChildCount() - 1));
    }

    private static void chooseOnBoard(int choice) {
        // The media board is the latest dialog; choice is one of ltake, lalumb or laudio. The idle
        // lets the chosen screen be started.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen the form opened last for a result. */
    private static void answer(PublishRequirementActivity page, int code, Intent data) {
        // Each call takes the next unread started-for-result intent, so every tapAddTile and
        // chooseOnBoard pair must be followed by exactly one answer, in order.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        // Hands back the same intent that was started, so the form's request code matches.
        shadowOf(page).receiveResult(opened.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the chip by its shown text; chips are assumed to be TextViews.
     */
    private static TextView chip(ViewGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) {
                return (TextView) chips.getChildAt(i);
            }
        }
        // A missing chip fails the test with its name instead of returning null.
        throw new AssertionError("no chip " + name);
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static String text(Activity page, int id) {
        // Works for EditText too, since it is a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) {
        // The limit is 10 s of real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Each round advances the looper clock by 20 ms, so delayed posts run, and sleeps
                // 10 ms of real time so work on other threads can finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // A timeout from assertTrue is an AssertionError, not an Exception, so it passes
            // through the catch unchanged. An exception thrown by the condition fails the test at
            // once instead of being retried.
            throw new AssertionError(e);
        }
    }
}
