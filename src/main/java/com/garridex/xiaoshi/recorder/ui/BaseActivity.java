package com.garridex.xiaoshi.recorder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 录制、导入和预览视频页面的基类：全屏显示，不占状态栏。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
