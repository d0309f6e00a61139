/*
 * Wraps the message fragment, which is created by class name on first start and found again by its
 * container after recreation. Adds a back button to its header and forwards to it the results of
 * the screens it opens.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;

/**
 * 消息通知：holds fragment.MessageFragment (notice headers and the conversations).
 */
public class MessageActivity extends BaseActivity {
    /** named, not imported: the screens that open this one build even while the list's adapter doesn't */
    static final String FRAGMENT = "com.garridex.xiaoshi.fragment.MessageFragment";
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message);
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment == null) {
            // Fragment.instantiate creates the class named by FRAGMENT through reflection;
            // commitNow adds it at once so its views exist by onStart.
            fragment = Fragment.instantiate(this, FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();
        }
    }

    /** The fragment hides its back button (it is also a tab); as a screen of its own it goes back. */
    @Override
    protected void onStart() {
        super.onStart();
        // findViewById reaches the fragment's header, which is part of this window once the
        // fragment is added.
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Rows start the chat (0) and the system notices (1) from this activity: the fragment handles them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chat results (0) are forwarded only when they carry data, notice results (1) always, and
        // any other request code is dropped.
        if ((requestCode == 0 && data != null) || requestCode == 1) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getPagename() {
        return "消息通知";
    }
}
