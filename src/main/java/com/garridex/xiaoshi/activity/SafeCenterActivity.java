/*
 * Shows the security center screen: a titled page with a back button and two items, each of which
 * opens another screen. The loss-report item starts FrozenBalancActivity and the other item starts
 * UnFrozenActivity. Neither intent carries extras or asks for a result.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.view.MyItem;

public class SafeCenterActivity extends BaseActivity {


    /**
     * Bound in onCreate after setContentView, so both stay null until then.
     */
    MyItem report_loss, unreport_loss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whichever screen launched it.
                finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("安全中心");
        report_loss = (MyItem) findViewById(R.id.report_loss);
        unreport_loss = (MyItem) findViewById(R.id.unreport_loss);


        report_loss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SafeCenterActivity.this, FrozenBalancActivity.class);
                startActivity(it);
            }
        });

        unreport_loss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SafeCenterActivity.this, UnFrozenActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * Same text as the title set in onCreate, returned as this page's name.
     */
    @Override
    public String getPagename() {
        return "安全中心";
    }
}
