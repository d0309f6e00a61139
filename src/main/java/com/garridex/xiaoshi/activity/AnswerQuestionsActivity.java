/*
 * Hosts three pages in one container and switches between them by hiding and showing, so each page
 * keeps its state across tab switches. onCreate adds all three hidden in one synchronous
 * transaction, and then show(0) reveals the first. show also drives setUserVisibleHint and the tab
 * colours, and records the visible page in current.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.AnswerFragment;
import com.garridex.xiaoshi.fragment.AnswerQuestionsFragment;

/**
 * 问答频道：最新、热门两个问答列表（AnswerQuestionsFragment，type 0 和 1）和提问页（AnswerFragment）。
 * 三页在 onCreate 里一起加入，切换时显示一页、隐藏其余；列表页在加入之后才收到“可见”，
 * 第一次可见时加载第一页。
 */
public class AnswerQuestionsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView[] tabs;
    private final Fragment[] pages = new Fragment[3];
    /**
     * A value of -1 means no page is shown yet, so the first show call has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer_questions);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_new), (TextView) findViewById(R.id.tv_hot),
                (TextView) findViewById(R.id.tv_ask)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        pages[0] = AnswerQuestionsFragment.newInstance(0);
        pages[1] = AnswerQuestionsFragment.newInstance(1);
        pages[2] = new AnswerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // When the activity is recreated, the fragment manager brings back the old pages. Removing
        // them here keeps the container to exactly the three new instances instead of stacking
        // copies.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            transaction.remove(restored);
        }
        for (Fragment page : pages) {
            transaction.add(R.id.fl_content, page).hide(page);
        }
        // commitNow runs synchronously, so the pages are attached before show(0) changes their
        // visibility.
        transaction.commitNow();
        show(0);
    }

    private void show(int index) {
        // Tapping the current tab again does nothing, so the page does not get a repeated visible
        // hint.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages[current]);
            pages[current].setUserVisibleHint(false);
        }
        transaction.show(pages[index]).commitNow();
        // Called after the commit so the page is already shown when it learns it is visible. The
        // previous page was told false first.
        pages[index].setUserVisibleHint(true);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.mastercolor : R.color.common_666666));
        }
        current = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_new:
                show(0);
                break;
            case R.id.tv_hot:
                show(1);
                break;
            case R.id.tv_ask:
                show(2);
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
