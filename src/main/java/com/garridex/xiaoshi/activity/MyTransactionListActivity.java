/*
 * Tabbed list of the user's asset trades. Each tab selects an asset status from STATUS,
 * index-aligned with TITLES, and shows one MyTransactionListFragment for it, created on first
 * selection. show() keeps every created page in the container but only the selected one visible.
 * Coming back to this screen discards every page and rebuilds only the current one, so each list
 * loads fresh.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.MyTransactionListFragment;
import com.garridex.xiaoshi.utils.StatusBarUtils;

/**
 * 我的资产交易：每个状态一页 MyTransactionListFragment
 */
public class MyTransactionListActivity extends BaseActivity {
    /** the asset statuses the tabs list; -1 is every status */
    static final int[] STATUS = {-1, 0, 1, 2};
    static final String[] TITLES = {"全部", "审核中", "已发布", "已下架"};

    /**
     * Null until a tab is first shown; after recreation these are refilled from the
     * FragmentManager by their tags.
     */
    MyTransactionListFragment[] pages = new MyTransactionListFragment[STATUS.length];
    TabLayout tl_tab;
    int current;
    boolean reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_transaction_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        for (String title : TITLES) {
            tl_tab.addTab(tl_tab.newTab().setText(title));
        }
        // The listener is added after the tabs, so adding them (which selects the first tab) does
        // not call show; the show(0) below does it once.
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (MyTransactionListFragment) getSupportFragmentManager().findFragmentByTag("page" + i);
        }
        show(0);
    }

    /** The fragment loads its list the first time it is told it is visible, once it is added. */
    void show(int position) {
        current = position;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (pages[position] == null) {
            pages[position] = MyTransactionListFragment.newInstance(STATUS[position]);
            // The tag lets onCreate find the page again after recreation.
            ft.add(R.id.fl_list, pages[position], "page" + position);
        }
        for (MyTransactionListFragment page : pages) {
            if (page != null && page != pages[position]) {
                ft.hide(page);
            }
        }
        ft.show(pages[position]).commitNow();
        pages[position].setUserVisibleHint(true);
    }

    /** Back from an asset (edited, taken off or deleted): the lists are loaded again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when returning from a stopped state, never on first launch, so the
        // first onResume does nothing.
        reload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!reload) {
            return;
        }
        reload = false;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // E.g. on tab 2, returning removes all pages and show(2) builds a new fragment for status
        // 1; the other tabs are rebuilt only when selected.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                ft.remove(pages[i]);
                pages[i] = null;
            }
        }
        ft.commitNow();
        show(current);
    }

    @Override
    public String getPagename() {
        return null;
    }
}
