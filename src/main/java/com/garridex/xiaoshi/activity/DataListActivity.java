/*
 * Hosts a single ListFragment whose list type comes from the apitype extra (0 when absent) and
 * shows the title extra in the header. For the my-skills type it also reveals a header button that
 * opens PublishSkillActivity.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.utils.StatusBarUtils;

/**
 * 列表页：extras apitype（ListFragment 的列表类型）和 title（标题）；我的技能页可发布技能。
 */
public class DataListActivity extends BaseActivity {
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the FragmentManager restores the fragment itself, so adding it only on
        // a first start avoids a second copy; commitNow adds it synchronously before onCreate
        // returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_list, ListFragment.newInstance("", getIntent().getIntExtra("apitype", 0)))
                    .commitNow();
        }
        // The right-hand text view stays as laid out for every other list type; only here is it
        // made visible and given a click handler.
        if (getIntent().getIntExtra("apitype", 0) == ListFragment.MY_SKILL) {
            // 我的技能：发布技能
            View publish = findViewById(R.id.tv_right_text);
            publish.setVisibility(View.VISIBLE);
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DataListActivity.this, PublishSkillActivity.class));
                }
            });
        }
    }

    @Override
    public String getPagename() {
        return "列表-" + title;
    }
}
