/*
 * Hosts PublishFragment in publish_container and creates it only when the fragment manager has
 * none there. After recreation the restored fragment is reused instead of a second one being
 * added. The fragment's publish callback finishes the activity, and back presses are offered to
 * the fragment first.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.PublishFragment;
import com.garridex.xiaoshi.model.Requirement;

/**
 * 编辑需求：承载 PublishFragment。不带参数时发布新需求；带 extra "data"（Requirement，
 * 如订单详情的"重新发布"）时修改该需求。返回键交给 PublishFragment.backpress()，
 * 它通过发布回调告诉本页可以关闭（内容为空，或已选择是否保存草稿）。
 */
public class PublishRequirementActivity extends BaseActivity {

    PublishFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_requirement);
        fragment = (PublishFragment) getSupportFragmentManager().findFragmentById(R.id.publish_container);
        if (fragment == null) {
            fragment = PublishFragment.newInstance((Requirement) getIntent().getSerializableExtra("data"));
            getSupportFragmentManager().beginTransaction().add(R.id.publish_container, fragment).commit();
        }
        // Set every time, on a new or a restored fragment alike, so either one reports back to
        // this activity instance.
        fragment.setpublishcallback(new PublishFragment.publishCallback() {
            @Override
            public void onsuccess() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // false: only pictures are picked and there is nothing to save as a draft
        if (!fragment.backpress()) {
            // When backpress returns true, closing is left to the fragment, which finishes the
            // page through onsuccess.
            finish();
        }
    }

    @Override
    public String getPagename() {
        return "编辑需求";
    }
}
