/*
 * Robolectric tests of the expert screens, run against the stub server. Each test first seeds
 * people through expert(). That helper logs in, posts the entry form, has SkillRoutes pass the
 * review, creates one skill and logs out again. The test then logs in as a viewer and hosts
 * AceFragment or AceFragment2 in the bare Host activity. It reads the pager's lists through
 * list(), row() and names(), each of which idles the main looper before touching views. Tests
 * switch users by calling login and logout in turn, and out() logs out after every test so the
 * next one starts with nobody signed in.
 */
package com.garridex.xiaoshi.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.CommonSingleListActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.activity.SpecialistEnterActivity;
import com.garridex.xiaoshi.fragment.AceFragment;
import com.garridex.xiaoshi.fragment.AceFragment2;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xcomment;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.net.Xskill;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.SkillRoutes;
import stubserver.StubServer;
import stubserver.WalletRoutes;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.rows;
import static com.garridex.xiaoshi.TestSupport.texts;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Experts listed by category (AceFragment) and by type (AceFragment2), their page with its skills,
 * following one, inviting one to a requirement, and an expert's page with work and education.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

    /** A plain host for the experts tab, which no screen of the tree holds yet. */
    public static class Host extends FragmentActivity {
    }

    /**
     * Runs after every test, because each test leaves its last login in place.
     */
    @After
    public void out() {
        logout();
    }

    @Test
    public void expertsByCategoryTheirPageFollowAndInvite() throws Exception {
        // The cook is type 0 in category 2 and the studio is type 1 in category 4. Below, the cook
        // is expected on pager page 1 and the studio on page 3.
        User cook = expert("13740000301", 0, "王大厨", 2, "做饭");
        expert("13740000302", 1, "好设计工作室", 4, "海报");
        User me = login("13740000303");
        // Gives the viewer exactly one requirement, so the invite dialog's list later settles at a
        // count of 1.
        await(cb -> Xrequirement.createRequirements(me.uid, "2", "-1", "周末家宴", "300", "十人份家常菜",
                place(), new JSONArray(), cb));

        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_page);
        // The pages arrive asynchronously; waiting for more than one page makes the getPageTitle
        // and list(pager, 1) calls meaningful.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        assertEquals("生活", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        RecyclerView life = list(pager, 1);
        waitFor(() -> row(life, "王大厨") != null);
        // The studio's skill is in another category, so the page-1 list must not show it.
        assertEquals(null, row(life, "好设计工作室"));
        pager.setCurrentItem(3);
        RecyclerView service = list(pager, 3);
        waitFor(() -> row(service, "好设计工作室") != null);
        // tv_lable is expected visible on this row, which belongs to a type 1 (company) entry.
        assertEquals(View.VISIBLE, row(service, "好设计工作室").findViewById(R.id.tv_lable).getVisibility());
        EditText search = host.findViewById(R.id.et_search);
        // 家宴 is the requirement's title and matches no expert name or skill, so the search empties
        // the service list.
        search.setText("家宴");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(service) == 0);

        // invite the cook to my requirement
        pager.setCurrentItem(1);
        row(life, "王大厨").findViewById(R.id.tv_invite).performClick();
        // The invite opens a dialog listing the viewer's own requirements. The single one is
        // chosen, and tv_publish sends the invitation.
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        mine.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_publish).performClick();
        waitForToast("派单成功");

        // the cook's page: name, skills, follow
        waitFor(() -> row(life, "王大厨") != null);
        // The row is looked up again by name rather than reused from before the invite.
        row(life, "王大厨").findViewById(R.id.ll_root).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // The row starts the detail page with the expert's uid as the "id" extra. That same intent
        // is reused below to build the activity.
        assertEquals(cook.uid, open.getStringExtra("id"));
        SkillerDetailActivity profile = Robolectric.buildActivity(SkillerDetailActivity.class, open).setup().get();
        waitFor(() -> "王大厨".equals(text(profile, R.id.tv_name)));
        ViewGroup features = profile.findViewById(R.id.otherGridView);
        waitFor(() -> features.getChildCount() > 0);
        // The first child of otherGridView carries the one skill given in expert().
        assertEquals("做饭", ((TextView) features.getChildAt(0)).getText().toString());
        profile.findViewById(R.id.layout_attention).performClick();
        waitFor(() -> "已关注".equals(text(profile, R.id.tvattention)));
        // the follow lasts: the page opened again, and the 关注 tab of companies and experts
        SkillerDetailActivity again = Robolectric.buildActivity(SkillerDetailActivity.class, open).setup().get();
        waitFor(() -> "已关注".equals(text(again, R.id.tvattention)));
        FragmentActivity byType = Robolectric.buildActivity(Host.class).setup().get();
        byType.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment2()).commitNow();
        // In AceFragment2, page 0 is the followed list. Its rows are read with names(), which uses
        // tv_name3.
        RecyclerView followed = list(byType.findViewById(R.id.vp_page), 0);
        waitFor(() -> names(followed).contains("王大厨"));

        // the cook sees the invitation on the experts tab
        logout();
        // From the cook's own login, the experts tab shows the pending invitation as a count of 1
        // with the status 新派单.
        login("13740000301");
        FragmentActivity cooks = Robolectric.buildActivity(Host.class).setup().get();
        cooks.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        waitFor(() -> "1".equals(text(cooks, R.id.tv_msg_count)));
        assertEquals("新派单", text(cooks, R.id.tv_status));
    }

    @Test
    public void companiesAndExpertsByTypeAndTheEntryLink() throws Exception {
        // Here the split is by type, not category: the type 1 company belongs only on page 1 and
        // the type 0 doctor only on page 2.
        expert("13740000306", 1, "明亮会计事务所", 4, "记账");
        expert("13740000307", 0, "赵医生", 2, "推拿");
        login("13740000308");
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment2()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_page);
        // The adapter is read straight after commitNow, with no wait, so AceFragment2 has to build
        // its pages synchronously.
        assertEquals("企业", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        RecyclerView companies = list(pager, 1);
        waitFor(() -> names(companies).contains("明亮会计事务所"));
        assertFalse(names(companies).contains("赵医生"));
        pager.setCurrentItem(2);
        RecyclerView experts = list(pager, 2);
        waitFor(() -> names(experts).contains("赵医生"));
        assertFalse(names(experts).contains("明亮会计事务所"));

        // a user without an entry is sent to the expert form from the experts tab
        TextView enter = host.findViewById(R.id.tv_ruzhu);
        // The viewer never entered as an expert, so the link reads 专家入驻> and leads to the entry
        // form.
        assertEquals("专家入驻>", enter.getText().toString());
        enter.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SpecialistEnterActivity.class.getName(), next.getComponent().getClassName());
        // The form is opened with an int "id" of 0. The default of -1 tells an absent extra apart
        // from that.
        assertEquals(0, next.getIntExtra("id", -1));
    }

    @Test
    public void expertPageShowsWorkAndEducationAndAllTheWork() throws Exception {
        User lawyer = expert("13740000304", 0, "李律师", 4, "合同审查");
        // The lawyer posts work and education as himself, then another user views his page.
        login("13740000304");
        // Dates are posted as yyyy-MM and expected back as yyyy.MM pairs. For example, 2008-09 and
        // 2012-06 show as "2008.09 - 2012.06".
        post("/skiller/work/addAndUpdate", "uid", lawyer.uid, "corporateName", "明理律所", "position", "律师",
                "jobDetails", "诉讼", "startTime", "2012-03", "endTime", "2018-07");
        post("/skiller/education/addAndUpdate", "uid", lawyer.uid, "school", "华东政法大学", "major", "法学",
                "education", "本科", "startTime", "2008-09", "endTime", "2012-06");
        logout();
        login("13740000305");

        // The page is opened directly with the uid as the "id" extra, not through a list row.
        SpecialistDetailsActivity profile = Robolectric.buildActivity(SpecialistDetailsActivity.class, new Intent().putExtra("id", lawyer.uid)).setup().get();
        waitFor(() -> "李律师".equals(text(profile, R.id.tv_name)));
        RecyclerView work = profile.findViewById(R.id.rcy_work);
        RecyclerView education = profile.findViewById(R.id.rcy_education);
        waitFor(() -> rows(work) == 1 && rows(education) == 1);
        assertEquals("明理律所", text(work.getChildAt(0), R.id.tv_company3));
        assertEquals("华东政法大学", text(education.getChildAt(0), R.id.tv_college2));
        assertEquals("2008.09 - 2012.06", text(education.getChildAt(0), R.id.tv_time2));

        // rl_work opens CommonSingleListActivity with the full work list. With one entry posted,
        // it shows one row.
        profile.findViewById(R.id.rl_work).performClick();
        Intent all = shadowOf(profile).getNextStartedActivity();
        assertEquals(CommonSingleListActivity.class.getName(), all.getComponent().getClassName());
        CommonSingleListActivity list = Robolectric.buildActivity(CommonSingleListActivity.class, all).setup().get();
        RecyclerView rows = list.findViewById(R.id.lv_list);
        waitFor(() -> rows(rows) == 1);
        assertEquals("律师", text(rows.getChildAt(0), R.id.tv_position2));
        assertEquals("2012.03 - 2018.07", text(rows.getChildAt(0), R.id.tv_date2));
    }

    @Test
    public void skilledPersonsPageShowsTheCommentsOnTheirOrders() throws Exception {
        User mover = expert("13740000310", 0, "刘师傅", 2, "搬家");
        User client = login("13740000311");
        // a finished order between them, rated by the client
        String req = HttpUtils.getObj(await(cb -> Xrequirement.createRequirements(client.uid, "2", "-1", "周六搬家",
                "200", "一室一厅搬到新家", place(), new JSONArray(), cb))).getString("id");
        login("13740000310");
        // The mover applies with a quote of 150 under his own login. login is called directly,
        // without logout, to switch users.
        assertTrue(HttpUtils.getString(await(cb -> Xrequirement.introduce(req, mover.uid, "搬家十年", "有车", "150", cb))) != null);
        login("13740000311");
        // Closing the deal returns the orderCode that every later order call uses.
        String code = HttpUtils.getObj(await(cb -> Xrequirement.clinchADeal(req, client.uid, mover.uid, cb))).getString("orderCode");
        assertTrue(HttpUtils.getObj(await(cb -> Xrequirement.pay(code, "1", client.uid, "1", "", cb))) != null);
        // Marks the order paid on the stub's wallet side, which the stub does not do on pay()
        // alone.
        WalletRoutes.notifyPaidForTest(client.uid);
        // Three status changes are sent in this order: 15 by the mover, 17 by the mover, then 17
        // by the client. Each pair is {uid, status}.
        for (String[] step : new String[][]{{mover.uid, "15"}, {mover.uid, "17"}, {client.uid, "17"}}) {
            assertTrue(HttpUtils.getString(await(cb -> Xrequirement.modifyOrderStatus(code, step[0], Integer.parseInt(step[1]), cb))) != null);
        }
        // The client rates the order 5 and 5 with a text and no pictures. That text is what the
        // profile must show.
        assertTrue(HttpUtils.getString(await(cb -> Xcomment.addAppraise(client.uid, code, 5, 5, "搬得又快又稳",
                new JSONArray(), new JSONArray(), cb))) != null);

        SkillerDetailActivity profile = Robolectric.buildActivity(SkillerDetailActivity.class, new Intent().putExtra("id", mover.uid)).setup().get();
        RecyclerView comments = profile.findViewById(R.id.recyclerview);
        waitFor(() -> rows(comments) == 1);
        assertEquals("搬得又快又稳", text(comments.getChildAt(0), R.id.tv_title));
        // Each comment row names its author, here the client's userName.
        assertEquals(client.userName, text(comments.getChildAt(0), R.id.name));
        // and his row among the experts counts it
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_page);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        RecyclerView life = list(pager, 1);
        waitFor(() -> row(life, "刘师傅") != null);
        // tv_pingjia on the mover's list row counts his comments, 1 here.
        assertEquals("1", text(row(life, "刘师傅"), R.id.tv_pingjia));
    }

    @Test
    public void aRecycledExpertRowShowsOnlyItsOwnTags() throws Exception {
        User tailor = expert("13740000312", 0, "孙裁缝", 2, "改衣");
        // A second addSkiller post carrying only uid and tag gives the tailor the tag 旗袍.
        post("/skiller/addSkiller", "uid", tailor.uid, "tag", "[\"旗袍\"]");
        expert("13740000313", 0, "周保姆", 2, "带娃");
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_page);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        RecyclerView life = list(pager, 1);
        waitFor(() -> row(life, "孙裁缝") != null && row(life, "周保姆") != null);
        View first = row(life, "孙裁缝");
        assertEquals("[旗袍]", texts(first.findViewById(R.id.tags)).toString());
        // the row scrolls away and comes back holding the nanny, who has no tags
        rebind(life, first, life.getChildAdapterPosition(row(life, "周保姆")));
        assertEquals("周保姆", text(first, R.id.tv_name));
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.tags)).getChildCount());
    }

    @Test
    public void aFollowFromTheExpertListLastsWhenItsRowIsBoundAgain() throws Exception {
        expert("13740000314", 0, "吴花匠", 2, "修剪");
        expert("13740000315", 0, "郑园丁", 2, "浇花");
        login("13740000315");
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_page);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        RecyclerView life = list(pager, 1);
        waitFor(() -> row(life, "吴花匠") != null && row(life, "郑园丁") != null);
        View florist = row(life, "吴花匠");
        // The position is taken before the click, so the same item can be rebound later.
        int at = life.getChildAdapterPosition(florist);
        florist.findViewById(R.id.tv_add_talent).performClick();
        // once the server has it, the row scrolled away and back still shows 已关注
        waitFor(() -> {
            // Rebinding inside the poll re-reads the item on every try. The wait ends only once
            // the adapter's data itself says followed.
            rebind(life, florist, at);
            return florist.findViewById(R.id.tv_add_talent2).getVisibility() == View.VISIBLE;
        });
        // following oneself is refused, and the own row shows 关注 again
        row(life, "郑园丁").findViewById(R.id.tv_add_talent).performClick();
        waitForToast("不能关注自己");
        rows(life);
        assertEquals(View.VISIBLE, row(life, "郑园丁").findViewById(R.id.tv_add_talent).getVisibility());
    }

    /** A user entered as an expert (type 0) or a company (1), passed, with one skill on sale. */
    public static User expert(String phone, int type, String name, int category, String skill) throws IOException {
        // Entry posts use this user's uid, and review plus skill creation need the entry to exist
        // first, so the steps keep this order.
        User user = login(phone);
        post("/skiller/addSkiller", "uid", user.uid, "type", "" + type, "name", name, "img", "upload/files/x.png",
                "industryName", "服务", "content", name + "，从业十年", "tag", "[]", "businessLicense", "upload/files/l.png",
                "contact", name, "phone", phone, "mailbox", phone + "@example.com");
        // Submits the entry for review; reviewForTest then passes it with an empty remark.
        post("/skiller/toExamine", "uid", user.uid);
        SkillRoutes.reviewForTest(user.uid, true, "");
        // The single skill is sent as a one-element JSON array under the title name+"的服务", with
        // the category as a string.
        JSONObject made = HttpUtils.getObj(await(cb -> Xskill.createSkills(user.uid, new JSONArray().put(skill),
                name + "的服务", "" + category, null, cb)));
        assertTrue(made != null);
        // Leaves nobody logged in, so the caller chooses the viewer.
        logout();
        return user;
    }

    /** A form the screens that set up the other side would send. */
    private static void post(String path, String... pairs) throws IOException {
        // pairs alternates key and value: ("uid", "7", "tag", "[]") becomes two fields. An odd
        // count throws at pairs[i + 1].
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(StubServer.base() + path).post(form.build()).build();
        // try-with-resources closes the response. The check is on the JSON "code" field of the
        // body, not on the HTTP status.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, new JSONObject(response.body().string()).getInt("code"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject place() {
        try {
            // A fixed location, so requirement creation has a complete place object.
            return new JSONObject().put("lat", 30.27).put("lng", 120.15).put("info", "西湖区").put("city", "杭州").put("name", "文三路");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The expert list of the pager's page at position. */
    private static RecyclerView list(ViewPager pager, int position) {
        // Idles first so pending fragment and layout work has run before the page's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.lv_list);
    }

    /** The row of an expert list that shows this name, or null. */
    private static View row(RecyclerView list, String name) {
        // Only rows currently laid out as children are searched. The first row whose tv_name
        // exactly equals name is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Binds the item at position into row's holder, as the list does when it recycles the row. */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView list, View row, int position) {
        // Drives the adapter's bind on an existing holder directly. The unchecked warning comes
        // from the adapter's raw type.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
    }

    /** The names on the rows of a list. */
    private static List<String> names(RecyclerView list) {
        // Reads tv_name3, the name view of AceFragment2's rows, unlike row(), which reads tv_name.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.tv_name3));
        }
        return out;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if it is
     * absent.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
