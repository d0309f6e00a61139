/*
 * Tests for the 接单 tab, the requirement detail, quotes and follows. Data is set up through
 * PublishTest.publish under one login, which then logs out so a second user browses, follows and
 * quotes. The tab's AttentionFragment runs in a bare FragmentActivity. listOf finds the
 * ListFragment for a category by walking nested fragment managers, and card searches whole view
 * trees, including the lists nested inside rows. All waiting goes through PublishTest.waitUntil,
 * which idles the main looper until a condition holds.
 */
package com.garridex.xiaoshi.demand;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.AttentionActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.fragment.AttentionFragment;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.item.ItemAttentionRequirement;
import com.garridex.xiaoshi.item.RequirementView2;
import com.garridex.xiaoshi.item.ViewAttentionUser;
import com.garridex.xiaoshi.item.ViewAttentionUserV;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.garridex.xiaoshi.TestSupport.texts;
import static com.garridex.xiaoshi.demand.PublishTest.publish;
import static com.garridex.xiaoshi.demand.PublishTest.text;
import static com.garridex.xiaoshi.demand.PublishTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [G] 接单: the 接单 tab (AttentionFragment), requirement detail, quotes and follows. */
@RunWith(RobolectricTestRunner.class)
public class TakeWorkTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // Sets the "first_in_attention" flag to false before the tab is built in each test.
        ValueStorage.put("first_in_attention", false);
    }

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    @Test
    public void browseRequirementsByCategoryAndOpenOne() throws Exception {
        User publisher = TestSupport.login("13730000011");
        // Two requirements in different categories, "3" and "4", so the list can be shown to
        // filter by category.
        Requirement photo = publish(publisher.uid, "按分类浏览：活动摄影", "3");
        publish(publisher.uid, "按分类浏览：合同审核", "4");
        // Switches to another user, so the browsing account is not the publisher.
        TestSupport.logout();
        TestSupport.login("13730000012");
        FragmentActivity host = tab();
        // The tab layout's first child holds one view per category tab. The tabs are added after
        // loading, so the test waits for more than two.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.attentiontablayout)).getChildAt(0);
        waitUntil(() -> tabs.getChildCount() > 2);
        // Clicks every tab titled 娱乐; the loop does not stop at the first match.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("娱乐")) {
                tabs.getChildAt(i).performClick();
            }
        }
        RecyclerView list = listOf(host, "3");
        waitUntil(() -> titles(list).contains("按分类浏览：活动摄影"));
        // titles only reads rows currently attached, so this checks the visible part of the list.
        assertFalse(titles(list).contains("按分类浏览：合同审核"));

        row(list, "按分类浏览：活动摄影").performClick();
        // The row click starts RequirementDetailActivity with the requirement's id in the "id"
        // extra.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(RequirementDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo.requirementId, opened.getStringExtra("id"));
    }

    @Test
    public void followAndUnfollowARequirement() throws Exception {
        User publisher = TestSupport.login("13730000013");
        Requirement req = publish(publisher.uid, "关注需求：修理自行车", "2");
        Requirement later = publish(publisher.uid, "关注需求：搬家帮手", "2");
        TestSupport.logout();
        TestSupport.login("13730000014");
        RequirementDetailActivity detail = open(req.requirementId);
        detail.findViewById(R.id.tv_follow).performClick();
        // The follow goes to the server first, so the button's text changes only later.
        waitUntil(() -> text(detail, R.id.tv_follow).equals("已关注"));
        // the server keeps it: opened again, it shows as followed
        RequirementDetailActivity again = open(req.requirementId);
        assertEquals("已关注", text(again, R.id.tv_follow));
        // and it heads its category's list in the 接单 tab (生活, the first)
        FragmentActivity host = tab();
        RecyclerView list = listOf(host, "2");
        // The followed requirement appears as an ItemAttentionRequirement card, found anywhere in
        // the list's view tree.
        waitUntil(() -> card(list, ItemAttentionRequirement.class, R.id.title, "关注需求：修理自行车") != null);
        // one followed afterwards joins it when the tab is pulled down
        RequirementDetailActivity second = open(later.requirementId);
        second.findViewById(R.id.tv_follow).performClick();
        waitUntil(() -> text(second, R.id.tv_follow).equals("已关注"));
        ((SmartRefreshLayout) host.findViewById(R.id.attentionrefresh)).autoRefresh();
        waitUntil(() -> card(list, ItemAttentionRequirement.class, R.id.title, "关注需求：搬家帮手") != null);
        // Unfollows through the second detail page opened for the first requirement, then checks a
        // fresh page agrees.
        again.findViewById(R.id.tv_follow).performClick();
        waitUntil(() -> text(again, R.id.tv_follow).equals("关注"));
        assertEquals("关注", text(open(req.requirementId), R.id.tv_follow));
    }

    @Test
    public void quoteForARequirementAndAnEmptyQuoteIsRefused() throws Exception {
        User publisher = TestSupport.login("13730000015");
        Requirement req = publish(publisher.uid, "报价：需要翻译一份合同", "4");
        TestSupport.logout();
        User skilled = TestSupport.login("13730000016");
        RequirementDetailActivity detail = open(req.requirementId);
        // Before any quote the detail page says no one has quoted yet.
        assertEquals("还没有人报价", text(detail, R.id.tv_quotes));
        detail.findViewById(R.id.tv_quote).performClick();
        Dialog quote = ShadowDialog.getLatestDialog();
        // Confirming with no price shows a toast and leaves the quote dialog open.
        quote.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast("请输入价格");
        assertTrue(quote.isShowing());
        ((EditText) quote.findViewById(R.id.expecte)).setText("260");
        ((EditText) quote.findViewById(R.id.etexperience)).setText("英语专业八级，做过多份合同翻译");
        quote.findViewById(R.id.ok).performClick();
        TestSupport.waitForToast("报价成功");
        // The quote count updates after the server accepts the quote, and the button then offers
        // to change it.
        waitUntil(() -> text(detail, R.id.tv_quotes).equals("已有1人报价"));
        assertEquals("修改报价", text(detail, R.id.tv_quote));
        // The quoter's name must appear among the texts under ll_quoters.
        assertTrue(texts(detail.findViewById(R.id.ll_quoters)).contains(skilled.userName));
    }

    @Test
    public void followAndUnfollowASkilledPersonOnTheTalentsPage() {
        TestSupport.login("13730000017");
        TestSupport.logout();
        TestSupport.login("13730000018");
        FragmentActivity host = tab();
        host.findViewById(R.id.skiller).performClick();
        // "-1" is the title argument of the talents page's ListFragment.
        RecyclerView list = listOf(host, "-1");
        // the first person the strips offer (the people other tests follow come first)
        waitUntil(() -> card(list, ViewAttentionUser.class, R.id.name, null) != null);
        View offered = card(list, ViewAttentionUser.class, R.id.name, null);
        String name = ((TextView) offered.findViewById(R.id.name)).getText().toString();
        // Strips the suffix to read the follower count; for example "12人关注" gives 12.
        int count = Integer.parseInt(((TextView) offered.findViewById(R.id.count)).getText().toString().replace("人关注", ""));
        offered.findViewById(R.id.attention).performClick();
        // my follows are the rows below the two strips
        waitUntil(() -> card(end(list), ViewAttentionUserV.class, R.id.name, name) != null);
        // The follower count must grow by one; 12 would become "13人关注".
        assertEquals((count + 1) + "人关注", ((TextView) card(list, ViewAttentionUserV.class, R.id.name, name).findViewById(R.id.count)).getText().toString());

        card(list, ViewAttentionUserV.class, R.id.name, name).findViewById(R.id.attention).performClick();
        // After unfollowing, the row must leave the follows below the strips.
        waitUntil(() -> card(end(list), ViewAttentionUserV.class, R.id.name, name) == null);
    }

    @Test
    public void myFollowsListWithItsIndexBar() {
        // Opens without a login in this test.
        AttentionActivity page = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The list has exactly one row once loaded.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("我的关注", text(page, R.id.title));
        assertTrue(texts(list).contains("客户服务"));
        // the group's bar (K for 客服) sits above the first row
        assertTrue(list.getChildAt(0).getTop() > 0);
        EditText search = page.findViewById(R.id.et_search);
        // Enter with an empty box is refused with a toast.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitForToast("请输入内容");
        search.setText("客服");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // After a non-empty search, the clear button is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.clear).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The 接单 tab as a host shows it (the main screen comes with its own issue). */
    private static FragmentActivity tab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; the idle then runs the work it posts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttentionFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static RequirementDetailActivity open(String id) {
        RequirementDetailActivity detail = Robolectric.buildActivity(RequirementDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(detail, R.id.title).length() > 0);
        return detail;
    }

    /** The list of the ListFragment made with this title (a category id, or "-1" for the talents). */
    private static RecyclerView listOf(FragmentActivity host, String title) {
        // The found list is filled inside the lambda, because a lambda cannot assign a local
        // variable.
        List<RecyclerView> found = new ArrayList<>();
        waitUntil(() -> {
            for (android.support.v4.app.Fragment f : all(host.getSupportFragmentManager().getFragments())) {
                // A fragment has no view until it is created, so those are skipped and the wait
                // goes on. The category id is read from the "title" argument.
                if (f instanceof ListFragment && f.getView() != null && title.equals(f.getArguments().getString("title"))) {
                    found.add((RecyclerView) f.getView().findViewById(R.id.recyclerview));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Depth-first: each fragment is added before its child fragments, so fragments nested inside
     * pager pages are reached.
     */
    private static List<android.support.v4.app.Fragment> all(List<android.support.v4.app.Fragment> top) {
        List<android.support.v4.app.Fragment> out = new ArrayList<>();
        for (android.support.v4.app.Fragment f : top) {
            out.add(f);
            out.addAll(all(f.getChildFragmentManager().getFragments()));
        }
        return out;
    }

    /** The list scrolled to its last row, as a user scrolls down. */
    private static RecyclerView end(RecyclerView list) {
        // Only scrolls when the adapter has rows, since an empty list would give position -1.
        if (list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only RequirementView2 children are rows; other children are skipped.
            if (list.getChildAt(i) instanceof RequirementView2) {
                out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RequirementView2 && ((TextView) child.findViewById(R.id.title)).getText().toString().equals(title)) {
                return child;
            }
        }
        // A missing row fails the test with its title.
        throw new AssertionError("no row " + title);
    }

    /** The first view of this kind whose view id shows text (any text when null), the strips' own lists included. */
    private static View card(View root, Class<? extends View> kind, int id, String text) {
        // A match needs the right class and, when text is given, that text in the view with the
        // given id.
        if (kind.isInstance(root) && (text == null || ((TextView) root.findViewById(id)).getText().toString().equals(text))) {
            return root;
        }
        // Searches children in order and returns the first match found depth-first, or null if
        // none.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), kind, id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
