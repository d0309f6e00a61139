/*
 * Exercises the app's search screens under Robolectric against StubServer. Each test first seeds
 * data by logging users in, posting companies, assets and requirements, and passing their review
 * through the routes' reviewForTest hooks. It then opens the screens and polls their lists with
 * waitFor until the expected rows arrive, pausing with TestSupport.settle before checking that a
 * row is absent. Screens are chained with click() and next(), which read the intent the current
 * activity started, check its target class and build that activity from the same intent. Network
 * loss is simulated by clearing the shadow ConnectivityManager's network info and restoring it
 * later.
 */
package com.garridex.xiaoshi.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.CommonSearchActivity;
import com.garridex.xiaoshi.activity.MainActivity;
import com.garridex.xiaoshi.activity.OrganSearchActivity;
import com.garridex.xiaoshi.activity.ResourceMiddleActivity;
import com.garridex.xiaoshi.activity.ResourceSearchActivity;
import com.garridex.xiaoshi.activity.SearchActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.AssetRoutes;
import stubserver.SkillRoutes;
import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.texts;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * [P] 搜索: the search of followed requirements and people with its history, the common search by
 * keyword and by tab, the classification pages, and the resource search with its middle page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Only tests that open MainActivity set this; the others leave it null, which out() checks
     * before tearing it down.
     */
    private ActivityController<MainActivity> start;

    @After
    public void out() {
        // Logs the session out after every test, so no login carries into the next one.
        logout();
        if (start != null) {
            // Walks the activity back through pause, stop and destroy in the order Android would.
            start.pause().stop().destroy();
        }
    }

    @Test
    public void searchFollowedRequirementsAndPeopleKeepingAndClearingTheHistory() throws Exception {
        User publisher = login("13790000101");
        String fix = requirement(publisher.uid, "历史搜索：上门修空调", "2");
        String photo = requirement(publisher.uid, "历史搜索：婚礼摄影", "3");
        User other = login("13790000102");
        // me is logged in last, and the searches below find only what me follows.
        User me = login("13790000103");
        for (String id : new String[]{fix, photo}) {
            // Type "1" follows a requirement by its id.
            await(cb -> Xattention.modifyFocusStatus(me.uid, id, "1", true, cb));
        }
        for (User u : new User[]{publisher, other}) {
            // Type "2" follows a person by the numeric id, turned into a string, not by uid.
            await(cb -> Xattention.modifyFocusStatus(me.uid, "" + u.id, "2", true, cb));
        }

        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 9)).setup().get();
        ((EditText) page.findViewById(R.id.et_search)).setText("修空调");
        // Typing a keyword into the type-9 screen shows the choice between searching requirements
        // and people.
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_type).getVisibility());
        page.findViewById(R.id.search_req).performClick();
        View list = page.findViewById(R.id.recyclerview);
        waitFor(() -> texts(list).contains("历史搜索：上门修空调"));
        // Only the requirement whose title holds 修空调 matches; the photography one is followed too
        // but is filtered out by the keyword.
        assertFalse(texts(list).contains("历史搜索：婚礼摄影"));
        // A fresh screen is used for the people search, and its keyword is added to the same
        // history.
        SearchActivity people = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 9)).setup().get();
        ((EditText) people.findViewById(R.id.et_search)).setText(publisher.userName);
        people.findViewById(R.id.search_skiller).performClick();
        View found = people.findViewById(R.id.recyclerview);
        waitFor(() -> texts(found).contains(publisher.userName));
        assertFalse(texts(found).contains(other.userName));

        // the history is kept for the next search, and cleared there
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 9)).setup().get();
        ListView history = again.findViewById(R.id.history_list);
        // A new activity still shows both keywords, so the history outlives the activities; 修空调,
        // searched first, sits at position 0.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("修空调", history.getAdapter().getItem(0));
        again.findViewById(R.id.delhistory).performClick();
        assertEquals(0, history.getAdapter().getCount());
        // The clear is kept as well, since yet another screen starts with an empty history.
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 9)).setup().get();
        assertEquals(0, ((ListView) third.findViewById(R.id.history_list)).getAdapter().getCount());
    }

    @Test
    public void theMainSearchBarSearchesRequirements() throws Exception {
        User publisher = login("13790000105");
        requirement(publisher.uid, "搜索栏：修理自行车", "2");
        start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        SearchActivity page = click(main, main.findViewById(R.id.main_search_bar), SearchActivity.class);
        EditText box = page.findViewById(R.id.et_search);
        box.setText("自行车");
        // Only the key down of Enter is sent, and it alone starts the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View list = page.findViewById(R.id.recyclerview);
        waitFor(() -> texts(list).contains("搜索栏：修理自行车"));
    }

    @Test
    public void aSearchSentBeforeTheLastOneAnswersShowsItsOwnResults() throws Exception {
        User publisher = login("13790000106");
        requirement(publisher.uid, "再搜索：修理自行车", "2");
        requirement(publisher.uid, "再搜索：清洗空调", "2");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = page.findViewById(R.id.et_search);
        box.setText("自行车");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.setText("空调");
        // The second search goes out before the first has answered.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View list = page.findViewById(R.id.recyclerview);
        waitFor(() -> texts(list).contains("再搜索：清洗空调"));
        // The first search's reply, whenever it lands, must not replace the list shown for the
        // later keyword.
        assertFalse(texts(list).contains("再搜索：修理自行车"));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() {
        // Started here because no login in this test does it.
        TestSupport.server();
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 9)).setup().get();
        EditText box = page.findViewById(R.id.et_search);
        // Enter on an empty box only raises the toast: nothing is stored in the history, and the
        // cover stays shown.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitForToast("请输入内容");
        assertEquals(0, ((ListView) page.findViewById(R.id.history_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cover).getVisibility());
    }

    @Test
    public void searchCompaniesAssetsAndRequirementsByKeyword() throws Exception {
        company("13790000201", 1, "关键词：快修家电公司", 2);
        company("13790000202", 1, "关键词：明理律师事务所", 4);
        User seller = login("13790000203");
        asset(seller.uid, "关键词：二手叉车", 5);
        asset(seller.uid, "关键词：办公桌椅", 7);
        requirement(seller.uid, "关键词：疏通下水道", "21");
        requirement(seller.uid, "关键词：擦玻璃", "22");

        // the companies' classification page: its search box searches companies by name
        OrganSearchActivity organs = Robolectric.buildActivity(OrganSearchActivity.class, new Intent().putExtra("type", 1)).setup().get();
        // Tapping the search box opens a screen that first lists every company, so 明理 appears
        // before any keyword is typed.
        CommonSearchActivity companies = click(organs, organs.findViewById(R.id.et_search), CommonSearchActivity.class);
        View rows = companies.findViewById(R.id.rcy_list);
        waitFor(() -> texts(rows).contains("关键词：明理律师事务所"));
        search(companies, "快修");
        // Both conditions are polled together, since the old rows stay until the filtered reply
        // replaces them.
        waitFor(() -> texts(rows).contains("关键词：快修家电公司") && !texts(rows).contains("关键词：明理律师事务所"));

        // the assets' classification page: its search box searches assets
        OrganSearchActivity assets = Robolectric.buildActivity(OrganSearchActivity.class, new Intent().putExtra("type", 2)).setup().get();
        CommonSearchActivity found = click(assets, assets.findViewById(R.id.et_search), CommonSearchActivity.class);
        // Asset results are shown in lv_list, whereas company results use rcy_list.
        View assetRows = found.findViewById(R.id.lv_list);
        waitFor(() -> texts(assetRows).contains("关键词：办公桌椅"));
        search(found, "叉车");
        waitFor(() -> texts(assetRows).contains("关键词：二手叉车") && !texts(assetRows).contains("关键词：办公桌椅"));

        // requirements: the tab shown (生活) takes the keyword
        CommonSearchActivity demands = Robolectric.buildActivity(CommonSearchActivity.class, new Intent().putExtra("type", 6)).setup().get();
        ViewPager pager = demands.findViewById(R.id.vp_page);
        // The adapter is set and the pages are attached only after the tabs arrive from the
        // server.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals("生活", pager.getAdapter().getPageTitle(0));
        // The 擦玻璃 requirement, category "22", is listed under the 生活 tab before any keyword is
        // entered.
        waitFor(() -> texts(pager).contains("关键词：擦玻璃"));
        search(demands, "下水道");
        waitFor(() -> texts(pager).contains("关键词：疏通下水道") && !texts(pager).contains("关键词：擦玻璃"));
    }

    @Test
    public void aRequirementSearchSentBeforeTheTabsArriveKeepsTheScreen() throws Exception {
        TestSupport.server();
        // the keyword goes as the screen opens, while its tabs are still on their way
        ActivityController<CommonSearchActivity> opening = Robolectric.buildActivity(CommonSearchActivity.class, new Intent().putExtra("type", 6)).create();
        CommonSearchActivity demands = opening.get();
        search(demands, "下水道");
        // The lifecycle is then completed with no saved state, and the screen must still build its
        // tabs.
        opening.start().postCreate(null).resume().visible();
        ViewPager pager = demands.findViewById(R.id.vp_page);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals("生活", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void requirementsOfflineLoadWhenTheNetworkComesBack() throws Exception {
        User publisher = login("13790000107");
        requirement(publisher.uid, "断网：修门锁", "22");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored afterwards.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // Both the active network and the mobile entry are cleared, so either check reads offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        // 找需求 offline: the tab shows the local copy (none yet)
        CommonSearchActivity demands = Robolectric.buildActivity(CommonSearchActivity.class, new Intent().putExtra("type", 6)).setup().get();
        ViewPager pager = demands.findViewById(R.id.vp_page);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Gives any load a moment to land before asserting that the row is absent.
        TestSupport.settle(300);
        assertFalse(texts(pager).contains("断网：修门锁"));

        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Changing the shadow's info sends no broadcast, so the connectivity change is announced
        // by hand for the screen's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(pager).contains("断网：修门锁"));
    }

    @Test
    public void requirementsPageOnAfterAnOfflineLoadMore() throws Exception {
        User publisher = login("13790000108");
        // With 11 rows listed newest first, 第1单 is the oldest and falls beyond the first page, so
        // its presence in dataList shows the second page has loaded.
        for (int i = 1; i <= 11; i++) {
            requirement(publisher.uid, "翻页：第" + i + "单", "22");
        }
        CommonSearchActivity demands = Robolectric.buildActivity(CommonSearchActivity.class, new Intent().putExtra("type", 6)).setup().get();
        ViewPager pager = demands.findViewById(R.id.vp_page);
        waitFor(() -> texts(pager).contains("翻页：第11单"));
        TestSupport.settle(300);
        ListFragment list = null;
        // The pager keeps neighbouring fragments alive, so the shown one is picked by its
        // user-visible hint; when several match, the last one wins.
        for (android.support.v4.app.Fragment f : demands.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment && f.getUserVisibleHint()) list = (ListFragment) f;
        }
        // Copied into an effectively final variable for use in the lambda.
        ListFragment shown = list;
        Callable<Boolean> secondPage = () -> shown.dataList.stream().anyMatch(row -> row.obj instanceof Requirement
                && "翻页：第1单".equals(((Requirement) row.obj).title));
        assertFalse(secondPage.call());

        // offline, the end of the list asks for the next page (the screen's load-more)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // This offline request must not advance the page, or the next call would skip the second
        // page.
        list.loadMore();
        TestSupport.settle(300);

        // back online, the next load-more brings that page
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Back online, the same call has to fetch the page that failed.
        list.loadMore();
        waitFor(secondPage);
    }

    @Test
    public void searchCompaniesAndAssetsByClassification() throws Exception {
        company("13790000301", 1, "分类：优居保洁公司", 2);
        company("13790000302", 1, "分类：青柠设计工作室", 4);
        User seller = login("13790000303");
        asset(seller.uid, "分类：八吨压路机", 5);
        asset(seller.uid, "分类：家用轿车", 4);

        // 发现's featured companies, and their classification page
        start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        View featured = main.findViewById(R.id.rcv_jigou);
        waitFor(() -> texts(featured).contains("分类：青柠设计工作室"));
        // each row shows one card, and tapping it opens the company
        View row = null;
        for (int i = 0; i < ((ViewGroup) featured).getChildCount(); i++) {
            if (texts(((ViewGroup) featured).getChildAt(i)).contains("分类：青柠设计工作室")) row = ((ViewGroup) featured).getChildAt(i);
        }
        // Exactly one occurrence shows that the row holds one card and not the same company twice.
        assertEquals(1, Collections.frequency(texts(row), "分类：青柠设计工作室"));
        row.findViewById(R.id.rl_root2).performClick();
        // The tap only records an intent, whose target must be the company's detail screen.
        assertEquals(SkillerDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        OrganSearchActivity organs = click(main, main.findViewById(R.id.tv_jingxuanqifu_more), OrganSearchActivity.class);
        ListView left = organs.findViewById(R.id.lv_left);
        AdapterView<?> right = organs.findViewById(R.id.gv_right);
        // Companies have five top classes, which arrive asynchronously.
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 5);
        assertEquals("[生活, 娱乐, 专业服务, 教育培训, 技术开发]", texts(left).toString());
        // Position 2 is 专业服务, whose subclasses fill the grid on the right.
        left.performItemClick(null, 2, 2);
        assertEquals("[全部, 法律咨询, 设计, 翻译]", texts(right).toString());
        // 全部 under 专业服务 lists 青柠 (category 4) but not 优居 (category 2).
        CommonSearchActivity companies = next(organs, () -> right.performItemClick(null, 0, 0), CommonSearchActivity.class);
        View rows = companies.findViewById(R.id.rcy_list);
        waitFor(() -> texts(rows).contains("分类：青柠设计工作室"));
        assertFalse(texts(rows).contains("分类：优居保洁公司"));

        // the assets' page: 车辆 - 工程车辆; its search box then looks among all the assets
        OrganSearchActivity assets = Robolectric.buildActivity(OrganSearchActivity.class, new Intent().putExtra("type", 2)).setup().get();
        ListView bigs = assets.findViewById(R.id.lv_left);
        AdapterView<?> smalls = assets.findViewById(R.id.gv_right);
        // Assets have four top classes; position 1's subclasses are 汽车 and 工程车辆.
        waitFor(() -> bigs.getAdapter() != null && bigs.getAdapter().getCount() == 4);
        bigs.performItemClick(null, 1, 1);
        assertEquals("[汽车, 工程车辆]", texts(smalls).toString());
        // 工程车辆 lists the roller (category 5) but not the car (category 4).
        CommonSearchActivity vehicles = next(assets, () -> smalls.performItemClick(null, 1, 1), CommonSearchActivity.class);
        View assetRows = vehicles.findViewById(R.id.lv_list);
        waitFor(() -> texts(assetRows).contains("分类：八吨压路机"));
        assertFalse(texts(assetRows).contains("分类：家用轿车"));
        // The search bar on the same page opens an unfiltered list containing both assets.
        CommonSearchActivity all = click(assets, assets.findViewById(R.id.rl_search), CommonSearchActivity.class);
        View allRows = all.findViewById(R.id.lv_list);
        waitFor(() -> texts(allRows).contains("分类：家用轿车") && texts(allRows).contains("分类：八吨压路机"));
    }

    @Test
    public void aRecycledFeaturedCompanyRowShowsOnlyItsOwnSkills() throws Exception {
        // a company passed without any skill on sale, then one with a skill (the newest comes first)
        User bare = login("13790000502");
        // This company gets no skill, unlike those made by company().
        post("/skiller/addSkiller", new JSONObject().put("uid", bare.uid).put("type", "1").put("name", "精选：空白工作室")
                .put("img", "upload/files/x.png").put("businessLicense", "upload/files/l.png").put("contact", "空白")
                .put("phone", "13790000502").put("mailbox", "13790000502@example.com"));
        post("/skiller/toExamine", new JSONObject().put("uid", bare.uid));
        SkillRoutes.reviewForTest(bare.uid, true, "");
        // Created second, so as the newest it is shown first.
        company("13790000501", 1, "精选：巧手装修公司", 2);

        start = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView featured = start.get().findViewById(R.id.rcv_jigou);
        waitFor(() -> texts(featured).contains("精选：巧手装修公司"));
        View first = featured.getChildAt(0);
        // The first row shows the one skill, 上门服务, that company() adds.
        assertEquals("[上门服务]", texts(first.findViewById(R.id.tags2)).toString());
        // the row scrolls away and comes back holding the next company, which has no skills
        featured.getAdapter().bindViewHolder(featured.getChildViewHolder(first), 1);
        assertTrue(texts(first).contains("精选：空白工作室"));
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.tags2)).getChildCount());
    }

    @Test
    public void resourceSearchFromItsMiddlePage() throws Exception {
        company("13790000401", 1, "资源：启航咨询公司", 4);
        company("13790000402", 0, "资源：陈咨询师", 4);
        company("13790000403", 0, "资源：王厨师", 2);
        login("13790000404");

        // 创业咨询 (its search icon puts type 1): companies and experts by name
        ResourceMiddleActivity middle = Robolectric.buildActivity(ResourceMiddleActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((EditText) middle.findViewById(R.id.et_search)).setText("咨询");
        assertEquals(View.VISIBLE, middle.findViewById(R.id.ll_show).getVisibility());
        assertEquals("搜索“咨询”相关企业", ((TextView) middle.findViewById(R.id.tv_jigou)).getText().toString());
        ResourceSearchActivity companies = click(middle, middle.findViewById(R.id.tv_jigou), ResourceSearchActivity.class);
        View rows = companies.findViewById(R.id.lv_list);
        waitFor(() -> texts(rows).contains("资源：启航咨询公司"));
        // The company entry lists only type 1 skillers, so the expert 陈咨询师 is left out even though
        // the name matches.
        assertFalse(texts(rows).contains("资源：陈咨询师"));
        ResourceSearchActivity experts = click(middle, middle.findViewById(R.id.tv_zhuangjia), ResourceSearchActivity.class);
        View expertRows = experts.findViewById(R.id.lv_list);
        waitFor(() -> texts(expertRows).contains("资源：陈咨询师"));
        // The expert entry keeps only type 0 skillers whose name holds the keyword: 王厨师 fails the
        // keyword, and 启航 is a company.
        assertFalse(texts(expertRows).contains("资源：王厨师"));
        assertFalse(texts(expertRows).contains("资源：启航咨询公司"));

        // 创业培训's search icon: courses by title, searched from the keyboard
        CommonSearchActivity training = Robolectric.buildActivity(CommonSearchActivity.class, new Intent().putExtra("type", 4)).setup().get();
        // Type 4 is training; its search icon opens the same middle page, which now offers
        // courses.
        ResourceMiddleActivity courses = click(training, training.findViewById(R.id.iv_search), ResourceMiddleActivity.class);
        EditText box = courses.findViewById(R.id.et_search);
        box.setText("合同");
        assertEquals("搜索“合同”创业培训课", ((TextView) courses.findViewById(R.id.tv_jigou)).getText().toString());
        // The keyboard's search action opens the results without tapping the prompt; the courses
        // themselves come from the server, not from this test.
        ResourceSearchActivity result = next(courses, () -> box.onEditorAction(EditorInfo.IME_ACTION_SEARCH), ResourceSearchActivity.class);
        View courseRows = result.findViewById(R.id.lv_list);
        waitFor(() -> texts(courseRows).contains("法律小常识：合同与维权"));
        assertFalse(texts(courseRows).contains("小微创业实战：一个人的工作室"));
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the view and starts the screen it opens, with that intent. */
    private static <T extends Activity> T click(Activity from, View view, Class<T> screen) {
        return next(from, view::performClick, screen);
    }

    private static <T extends Activity> T next(Activity from, Runnable action, Class<T> screen) {
        // The action must start an activity; the intent is then read from the shadow of from, and
        // its target must be the expected screen.
        action.run();
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the new screen is ready
        // to use.
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(Activity page, String keyword) {
        EditText box = page.findViewById(R.id.et_search);
        box.setText(keyword);
        // The search goes through the box's editor-action listener, just as the keyboard key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A company (type 1) or an expert (0), passed, with one skill on sale in the category. */
    private static void company(String phone, int type, String name, int category) throws Exception {
        // Each company belongs to its own user, logged in by phone, and that login becomes the
        // session.
        User user = login(phone);
        // The type is sent as a string; the tag list and media are JSON text.
        post("/skiller/addSkiller", new JSONObject().put("uid", user.uid).put("type", "" + type).put("name", name)
                .put("img", "upload/files/x.png").put("industryName", "服务").put("content", name + "，从业十年")
                .put("tag", "[]").put("businessLicense", "upload/files/l.png").put("contact", name).put("phone", phone)
                .put("mailbox", phone + "@example.com"));
        // Submitted for review, then passed at once with an empty note, so the company is listed.
        post("/skiller/toExamine", new JSONObject().put("uid", user.uid));
        SkillRoutes.reviewForTest(user.uid, true, "");
        // Its single skill, 上门服务, is what places it in the given category.
        post("/createSkills", new JSONObject().put("uid", user.uid).put("skills", new JSONArray().put("上门服务"))
                .put("content", name + "的服务").put("category", category).put("media", "[]"));
    }

    /** A published asset of uid in the asset category, reviewed. */
    private static void asset(String uid, String title, int category) throws Exception {
        post("/asset/add", new JSONObject().put("uid", uid).put("title", title).put("content", title + "，可看货")
                .put("bidding", "5000").put("city", "杭州").put("type", "2").put("expired", "-1")
                .put("medias", "[]").put("professionalFeatures", category));
        // Runs the asset review so the new asset can be listed.
        AssetRoutes.reviewForTest();
    }

    /** A requirement of uid in the category, open for three days; its id. */
    private static String requirement(String uid, String title, String category) throws Exception {
        // The expiry is three days from now: 3 * 24 * 3600 * 1000L is 259,200,000 ms, formatted by
        // Utils.
        String expire = Utils.DiffTimeYMDHM(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        JSONObject place = new JSONObject().put("city", "上海");
        // Posted through the app's own client with reward 150, city 上海 and no media; the id is
        // taken from the object in the reply.
        JSONObject made = HttpUtils.getObj(await(cb -> Xrequirement.createRequirements(uid, category, expire, title,
                "150", title + "的内容", place, new JSONArray(), cb)));
        return made.getString("requirementId");
    }

    private static void post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(StubServer.base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // Try-with-resources closes the response once its body has been read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            String text = response.body().string();
            // The check is on the code field inside the JSON reply, not on the HTTP status, and a
            // failure message names the path and the reply.
            assertEquals(path + ": " + text, 200, new JSONObject(text).getInt("code"));
        }
    }
}
