package com.garridex.xiaoshi.activity;

import android.os.Bundle;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public String getPagename() {
        return "首页";
    }
}
