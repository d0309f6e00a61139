/*
 * Hosts a ListFragment of system notices (argument "1", mode GET_SYSNOTICE) under a title bar
 * whose back button closes the page. The fragment is added only on a fresh start, because after
 * recreation the fragment manager restores it. commitNow adds it at once. RESULT_OK is set during
 * creation, so the caller receives it even if the user just backs out.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.utils.StatusBarUtils;

/**
 * 系统通知：the user's system notices (type 1), a ListFragment of GET_SYSNOTICE.
 */
public class SystemNotifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        ((TextView) findViewById(R.id.tv_title)).setText("系统通知");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_list, ListFragment.newInstance("1", ListFragment.GET_SYSNOTICE)).commitNow();
        }
        // MessageFragment reloads its unread counts on this result
        setResult(RESULT_OK);
    }

    @Override
    public String getPagename() {
        return "系统通知";
    }
}
