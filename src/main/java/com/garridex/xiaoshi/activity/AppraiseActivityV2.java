/*
 * Shows the second version of the review page by inflating act_appraise_v2, with no data loading
 * or listeners; setContentView(View) only passes through to the superclass.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.View;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;

/**
 * 用户评价页面V2版本
 */
public class AppraiseActivityV2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_appraise_v2);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

    }


    @Override
    public String getPagename() {
        return null;
    }
}
