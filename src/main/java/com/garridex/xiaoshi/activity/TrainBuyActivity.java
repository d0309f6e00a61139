/*
 * Shows the bought-courses list by placing TrainListFragment.bought() into fl_list, with a back
 * button that closes the page. The fragment is added only when savedInstanceState is null. On
 * recreation the fragment manager restores the existing one, and a second add would stack a
 * duplicate list.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.View;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.TrainListFragment;

/**
 * 已购课程：当前用户买过的课程（TrainListFragment 的已购列表），点击进入课程详情。
 */
public class TrainBuyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_train_buy);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_list, TrainListFragment.bought()).commit();
        }
    }

    @Override
    public String getPagename() {
        return "已购课程";
    }
}
