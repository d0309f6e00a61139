/*
 * Robolectric tests of MainActivity's four tabs and of the screens their rows open, run against
 * the server TestSupport.server() names. Every test must call start(). It builds MainActivity as
 * its launchers do, closes the UpdateDialog the activity raises, and stores the controller in
 * started, which tearDown() pauses, stops and destroys after logging out. Rows are clicked through
 * clickAndNext(), which returns the intent Robolectric recorded, and assertOpens() checks that
 * intent's target class. Tabs reuse view ids, so tabView() searches inside one fragment. Data a
 * screen needs is created first, through Xrequirement calls wrapped in TestSupport.await or
 * through direct form posts.
 */
package com.garridex.xiaoshi.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.AnswerQuestionsDetailsActivity;
import com.garridex.xiaoshi.activity.CommonSearchActivity;
import com.garridex.xiaoshi.activity.CourseDetailsActivity;
import com.garridex.xiaoshi.activity.DataSelectActivity;
import com.garridex.xiaoshi.activity.DataListActivity;
import com.garridex.xiaoshi.activity.LoginActivity;
import com.garridex.xiaoshi.activity.MainActivity;
import com.garridex.xiaoshi.activity.MyBanlanceActivity;
import com.garridex.xiaoshi.activity.MyTransactionListActivity;
import com.garridex.xiaoshi.activity.OrderListsActivity;
import com.garridex.xiaoshi.activity.OrganSearchActivity;
import com.garridex.xiaoshi.activity.PublishSkillActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.activity.SettingActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.TrainBuyActivity;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.dialog.UpdateDialog;
import com.garridex.xiaoshi.fragment.AttentionFragment;
import com.garridex.xiaoshi.fragment.DiscoverFragment;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.fragment.MyFragment;
import com.garridex.xiaoshi.fragment.PublishFragment;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.view.BannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AssetRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Set only by start(); tearDown() dereferences it, so a test that never calls start() fails in
     * tearDown with a NullPointerException.
     */
    private ActivityController<MainActivity> started;

    @After
    public void tearDown() {
        // Logging out here leaves each test starting logged out unless it calls TestSupport.login
        // itself.
        TestSupport.logout();
        started.pause().stop().destroy();
    }

    /** As SplashActivity and GuideActivity start it; closes the update it offers (InfoTest). */
    private MainActivity start() {
        TestSupport.server();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume, the state that the dialog
        // wait and all later clicks assume.
        started = Robolectric.buildActivity(MainActivity.class, it).setup();
        // The UpdateDialog appears asynchronously, so a one-off check would race; waitFor polls
        // until ShadowDialog's latest dialog is one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Closing it first keeps it from being taken for the latest dialog when a test waits for a
        // dialog of its own, as the publish test does.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        TestSupport.settle(300);
        return started.get();
    }

    private static Fragment shown(MainActivity main) {
        // Tabs are hidden rather than removed, so the first fragment that isn't hidden is the
        // current tab. The method returns null when all are hidden, which makes the instanceof
        // checks fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    private static Intent clickAndNext(Activity activity, View view) {
        view.performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so repeated calls
        // each see the next start. It gives null when the click started nothing, and assertOpens
        // then fails with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent it) {
        assertEquals(screen.getName(), it.getComponent().getClassName());
    }

    private static View firstChild(final Activity activity, final int id) {
        // Lists fill from server answers after start(), so the container is looked up afresh on
        // every poll until it has a child.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) activity.findViewById(id)).getChildCount() > 0;
            }
        });
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    @Test
    public void opensOnDiscoverAndMovesBetweenTheFourTabs() {
        MainActivity main = start();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_find)).isChecked());
        assertTrue(shown(main) instanceof DiscoverFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_search_bar).getVisibility());

        main.findViewById(R.id.tab_attention).performClick();
        assertTrue(shown(main) instanceof AttentionFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_search_bar).getVisibility());
        main.findViewById(R.id.tab_publish).performClick();
        assertTrue(shown(main) instanceof PublishFragment);
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(shown(main) instanceof MyFragment);
        main.findViewById(R.id.tab_find).performClick();
        assertTrue(shown(main) instanceof DiscoverFragment);
    }

    @Test
    public void discoverBannerOpensItsPage() {
        final MainActivity main = start();
        // The BannerView's first child is taken to be its ViewPager.
        final ViewPager pager = (ViewPager) ((BannerView) main.findViewById(R.id.binner2)).getChildAt(0);
        // Waiting both for two pages in the adapter and for at least one laid-out page keeps the
        // click from landing before the banner data is bound.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0;
            }
        });
        Intent it = clickAndNext(main, pager.getChildAt(0));
        assertOpens(WebViewActivity.class, it);
        assertTrue(it.getStringExtra("url").endsWith("/app/html/help/help.html"));
    }

    @Test
    public void discoverMarqueeAndListsOpenTheirScreens() throws Exception {
        User user = TestSupport.login("13610000001");
        final String uid = "" + user.id;
        // A requirement and a Q&A entry are created first so that 最新需求 and 问答频道 have rows to
        // click; a non-null getObj shows the create call answered with an object.
        assertNotNull(HttpUtils.getObj(TestSupport.await(new TestSupport.Step() {
            @Override
            public void run(Callback cb) {
                Xrequirement.createRequirements(uid, "21", "-1", "首页测试需求", "50",
                        "帮忙搬一张桌子", new JSONObject(), new JSONArray(), cb);
            }
        })));
        // The response body is never read, so close() releases the connection.
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server() + "/qa/add")
                .post(new FormBody.Builder().add("uid", uid).add("token", user.token)
                        .add("title", "首页问答测试").build()).build()).execute().close();

        MainActivity main = start();
        // 高手头条：滚动条打开头条列表
        Intent it = clickAndNext(main, ((ViewGroup) firstChild(main, R.id.marquee2)).getChildAt(0));
        assertOpens(CommonSearchActivity.class, it);
        // 0 is the fallback value, so this check also fails when the type extra is missing.
        assertEquals(1, it.getIntExtra("type", 0));
        // 问答频道
        it = clickAndNext(main, firstChild(main, R.id.rcv_answer));
        assertOpens(AnswerQuestionsDetailsActivity.class, it);
        // 最新需求
        it = clickAndNext(main, firstChild(main, R.id.rcv_service));
        assertOpens(RequirementDetailActivity.class, it);
        // 创业培训
        it = clickAndNext(main, firstChild(main, R.id.rcv_train));
        assertOpens(CourseDetailsActivity.class, it);
    }

    @Test
    public void discoverHeadlinesOpenTheListOfEachCategory() {
        MainActivity main = start();
        // 高手头条：分类页签，第一页是该分类的头条
        Intent it = clickAndNext(main, main.findViewById(R.id.rl_gaoshoutoutiao));
        CommonSearchActivity headlines = Robolectric.buildActivity(CommonSearchActivity.class, it).setup().get();
        final ViewPager pages = (ViewPager) headlines.findViewById(R.id.vp_page);
        TestSupport.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // getChildAt(0) is the ViewPager's first laid-out page, which holds the first category's
        // RecyclerView.
        final RecyclerView rows = (RecyclerView) pages.getChildAt(0).findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals("行业动态", pages.getAdapter().getPageTitle(0).toString());
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("行业动态", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
    }

    @Test
    public void discoverShowsAHiddenSectionAgainWhenItsRowsCome() throws Exception {
        // Asset routes are cancelled first, so Discover's first answer has no asset rows and the
        // section and its "more" link are hidden.
        AssetRoutes.cancelAllForTest();
        User user = TestSupport.login("13610000004");
        final MainActivity main = start();
        final View assets = main.findViewById(R.id.lv_zichanjiaoyi);
        TestSupport.waitFor(() -> assets.getVisibility() == View.GONE); // its first answer is not ordered with start()'s update dialog
        assertEquals(View.GONE, assets.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_zichanjioahyi_more).getVisibility());

        // The asset is posted only after the hidden state is seen. reviewForTest runs before the
        // refresh, so the reload is the first answer that can carry a row.
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server() + "/asset/add")
                .post(new FormBody.Builder().add("uid", user.uid).add("title", "首页资产测试").add("content", "一台设备")
                        .add("bidding", "800").add("city", "杭州").add("type", "2").add("expired", "-1")
                        .add("medias", "[]").add("professionalFeatures", "6").build()).build()).execute().close();
        AssetRoutes.reviewForTest();
        ((SmartRefreshLayout) main.findViewById(R.id.discoverview).findViewById(R.id.refresh)).autoRefresh();
        TestSupport.waitFor(() -> assets.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_zichanjioahyi_more).getVisibility());
        assertTrue(TestSupport.texts(assets).contains("首页资产测试"));
    }

    @Test
    public void findAssetsOpensTheAssetClassification() {
        MainActivity main = start();
        TextView entry = (TextView) main.findViewById(R.id.tv_recommend);
        assertEquals("找资产", entry.getText().toString());
        Intent it = clickAndNext(main, entry);
        assertOpens(OrganSearchActivity.class, it);
        OrganSearchActivity assets = Robolectric.buildActivity(OrganSearchActivity.class, it).setup().get();
        final ListView bigs = (ListView) assets.findViewById(R.id.lv_left);
        // Waits until the left list holds the four top-level classes before reading their texts.
        TestSupport.waitFor(() -> bigs.getAdapter() != null && bigs.getAdapter().getCount() == 4);
        assertEquals("[房产, 车辆, 设备, 其他]", TestSupport.texts(bigs).toString());
    }

    /** A view of the 发单 tab. */
    private static View publish(MainActivity main, int id) {
        return tabView(main, PublishFragment.class, id);
    }

    /** A view of the Mine tab (Discover's rows use some of the same ids). */
    private static View mine(MainActivity main, int id) {
        return tabView(main, MyFragment.class, id);
    }

    /**
     * The search is limited to one fragment's view because Discover's rows reuse ids from Mine;
     * with no fragment of that class, an AssertionError names the missing tab.
     */
    private static View tabView(MainActivity main, Class<?> tab, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void mineShowsTheUserAndEachWayInOpensItsScreen() {
        User user = TestSupport.login("13610000002");
        final MainActivity main = start();
        main.findViewById(R.id.tab_mine).performClick();
        // Polls until the balance starts with ¥ and the name matches the logged-in user, that is,
        // until Mine has bound the account. Before that, balance opens LoginActivity, as the
        // logged-out test shows.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mine(main, R.id.balance)).getText().toString().startsWith("¥")
                        && user.userName.equals(((TextView) mine(main, R.id.name)).getText().toString());
            }
        });

        // Each click pops exactly the intent it started, so every assertOpens checks the screen of
        // the row clicked just before it.
        assertOpens(MyBanlanceActivity.class, clickAndNext(main, mine(main, R.id.balance)));
        assertOpens(OrderListsActivity.class, clickAndNext(main, mine(main, R.id.tv_publish_more)));
        assertOpens(OrderListsActivity.class, clickAndNext(main, mine(main, R.id.tv_order_more)));
        assertOpens(SkillerDetailActivity.class, clickAndNext(main, mine(main, R.id.user)));
        assertOpens(TrainBuyActivity.class, clickAndNext(main, mine(main, R.id.rl_yigoukecheng)));
        assertOpens(MyTransactionListActivity.class, clickAndNext(main, mine(main, R.id.rl_zichanjiaoyi)));
        assertOpens(SettingActivity.class, clickAndNext(main, mine(main, R.id.rl_set)));

        // 我的技能: my skills' list, which offers 发布技能
        assertEquals(View.VISIBLE, mine(main, R.id.rl_skill).getVisibility());
        Intent skills = clickAndNext(main, mine(main, R.id.rl_skill));
        // rl_skill passes ListFragment.MY_SKILL as apitype. Built from that intent,
        // DataListActivity must title itself 我的技能 and show tv_right_text, which opens
        // PublishSkillActivity.
        assertEquals(ListFragment.MY_SKILL, skills.getIntExtra("apitype", 0));
        DataListActivity mySkills = Robolectric.buildActivity(DataListActivity.class, skills).setup().get();
        assertEquals("我的技能", ((TextView) mySkills.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, mySkills.findViewById(R.id.tv_right_text).getVisibility());
        assertOpens(PublishSkillActivity.class, clickAndNext(mySkills, mySkills.findViewById(R.id.tv_right_text)));

        Intent rights = clickAndNext(main, mine(main, R.id.tv_shensu));
        assertOpens(DataListActivity.class, rights);
        // tv_shensu and tv_tuikuan both open DataListActivity, with apitype 16 and 6 respectively;
        // apitype 6 must title its list 申诉服务.
        assertEquals(16, rights.getIntExtra("apitype", 0));
        Intent appeal = clickAndNext(main, mine(main, R.id.tv_tuikuan));
        assertEquals(6, appeal.getIntExtra("apitype", 0));
        DataListActivity list = Robolectric.buildActivity(DataListActivity.class, appeal).setup().get();
        assertEquals("申诉服务", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // Lets work queued by the last screens run before tearDown destroys the main activity.
        TestSupport.settle(500);
    }

    @Test
    public void thePublishTabGoesBackToDiscoverAndPublishesWithoutClosingTheMainScreen() throws Exception {
        User user = TestSupport.login("13610000003");
        MainActivity main = start();
        main.findViewById(R.id.tab_publish).performClick();
        // Back on the 发单 tab with nothing typed is expected to switch to Discover instead of
        // finishing MainActivity.
        main.onBackPressed(); // an empty form
        assertTrue(shown(main) instanceof DiscoverFragment);
        assertTrue(!main.isFinishing());

        main.findViewById(R.id.tab_publish).performClick();
        ((EditText) publish(main, R.id.ettitle)).setText("首页发单测试");
        ((EditText) publish(main, R.id.content)).setText("从首页的发单页签发布");
        ((EditText) publish(main, R.id.price)).setText("60");
        publish(main, R.id.choosetime).performClick();
        // choosetime starts DataSelectActivity for a result. The test builds that activity itself
        // and hands its result code and intent back through receiveResult, as the system would.
        ShadowActivity.IntentForResult toDate = shadowOf(main).getNextStartedActivityForResult();
        DataSelectActivity dates = Robolectric.buildActivity(DataSelectActivity.class, toDate.intent).setup().get();
        dates.findViewById(R.id.tv_forever).performClick();
        shadowOf(main).receiveResult(toDate.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        publish(main, R.id.tvpublish).performClick();
        // The wait also requires tv_sure to exist, so only the confirming dialog matches and no
        // earlier dialog does.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(!main.isFinishing());
        assertTrue(shown(main) instanceof DiscoverFragment);
        // Page 1 of this user's requirements is fetched, and its first entry must be the one just
        // published.
        assertEquals("首页发单测试", HttpUtils.getObj(TestSupport.await(cb -> Xrequirement.getMyRequirementList(user.uid, "-1", 1, cb)))
                .getJSONArray("dataList").getJSONObject(0).getString("title"));
    }

    @Test
    public void loggedOutMineAndTheTakingTabOfferLogin() {
        // No login here, so Mine shows 未登录, and both the balance row and the attention tab's login
        // entry lead to LoginActivity.
        MainActivity main = start();
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals("未登录", ((TextView) mine(main, R.id.name)).getText().toString());
        assertOpens(LoginActivity.class, clickAndNext(main, mine(main, R.id.balance)));

        main.findViewById(R.id.tab_attention).performClick();
        assertEquals(View.VISIBLE, tabView(main, AttentionFragment.class, R.id.unlogin).getVisibility());
        assertOpens(LoginActivity.class, clickAndNext(main, tabView(main, AttentionFragment.class, R.id.login)));
    }
}
