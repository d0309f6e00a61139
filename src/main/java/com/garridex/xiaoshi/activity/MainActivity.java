/*
 * Bottom tab bar switching among four fragments kept in fragments[], index-aligned with tabs and
 * events; each is created on first selection and afterwards only hidden and shown. Every switch
 * goes through show(), which stops any registered playing video, swaps the fragments, toggles the
 * search bar and logs the tab's event. The publish tab (index 2) changes back and finish: both
 * return to the find tab instead of closing.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.AttentionFragment;
import com.garridex.xiaoshi.fragment.DiscoverFragment;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.fragment.MyFragment;
import com.garridex.xiaoshi.fragment.PublishFragment;
import com.garridex.xiaoshi.utils.Analytics;
import com.garridex.xiaoshi.utils.AppUpdateUtil;

/**
 * 首页：四大页签 接单、找才、发单、我的，打开时在找才页。
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static so the list fragment can register without a reference to this activity; show() calls
     * it once and then clears it.
     */
    static ListFragment.stopCallback stopcallback;

    private final int[] tabs = {R.id.tab_attention, R.id.tab_find, R.id.tab_publish, R.id.tab_mine};
    private final String[] events = {Analytics.tab_attention_page, Analytics.tab_find_page,
            Analytics.tab_public_demand_page, Analytics.tab_mine_page};
    private final Fragment[] fragments = new Fragment[4];
    /**
     * -1 until the first tab is shown, so show() has nothing to hide.
     */
    private int current = -1;
    RadioGroup tabbar;
    View main_search_bar;

    /** 正在播放的视频，切换页签时停止 */
    public static void setvisiblecallback(ListFragment.stopCallback callback) {
        stopcallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        main_search_bar = findViewById(R.id.main_search_bar);
        tabbar = (RadioGroup) findViewById(R.id.tabbar);
        // After recreation the FragmentManager has restored the tab fragments. They are looked up
        // by their tags and hidden so the following check shows only one, and the publish
        // callback, which is not restored, is attached again.
        if (savedInstanceState != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (fragments[i] != null) ft.hide(fragments[i]);
            }
            ft.commitNow();
            if (fragments[2] instanceof PublishFragment) {
                ((PublishFragment) fragments[2]).setpublishcallback(new PublishFragment.publishCallback() {
                    @Override
                    public void onsuccess() {
                        tabbar.check(R.id.tab_find);
                    }
                });
            }
        }
        tabbar.setOnCheckedChangeListener(this);
        // The listener is set first, so this check runs show(1).
        tabbar.check(R.id.tab_find);
        // 启动时检查新版本，没有新版本不提示
        AppUpdateUtil.getInstance(this).checkNewAppVersion();
    }

    @Override
    protected void onDestroy() {
        AppUpdateUtil.getInstance(this).destory();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == checkedId) show(i);
        }
    }

    private void show(int index) {
        if (index == current) return;
        if (stopcallback != null) {
            stopcallback.stop();
            stopcallback = null;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) ft.hide(fragments[current]);
        if (fragments[index] == null) {
            fragments[index] = create(index);
            ft.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            ft.show(fragments[index]);
        }
        // commitNow applies the swap at once, so the fragment is in place before current is
        // updated and before any later switch.
        ft.commitNow();
        current = index;
        // The search bar belongs only to the find tab, index 1.
        main_search_bar.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        Analytics.addEvent(events[index]);
    }

    private Fragment create(int index) {
        switch (index) {
            case 0:
                return AttentionFragment.newInstance("", "");
            case 1:
                return new DiscoverFragment();
            case 2:
                PublishFragment publish = new PublishFragment();
                // 内容为空时返回：回到找才页
                publish.setpublishcallback(new PublishFragment.publishCallback() {
                    @Override
                    public void onsuccess() {
                        tabbar.check(R.id.tab_find);
                    }
                });
                return publish;
            default:
                return new MyFragment();
        }
    }

    @Override
    public void onBackPressed() {
        if (current == 2) {
            // When the publish fragment does not handle back itself, the find tab is selected;
            // either way, back never leaves the app from this tab.
            if (!((PublishFragment) fragments[2]).backpress()) tabbar.check(R.id.tab_find);
            return;
        }
        super.onBackPressed();
    }

    /** 发单页签发布成功后会关闭所在页面：首页不关闭，清空表单回到找才页 */
    @Override
    public void finish() {
        // On the other tabs, super.onBackPressed reaches this method with current not 2, so back
        // there still closes the activity.
        if (current == 2) {
            ((PublishFragment) fragments[2]).setnodata();
            tabbar.check(R.id.tab_find);
            return;
        }
        super.finish();
    }

    @Override
    public String getPagename() {
        return "首页";
    }
}
