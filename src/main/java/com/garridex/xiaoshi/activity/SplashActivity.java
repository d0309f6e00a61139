/*
 * Shows a splash for two seconds, then opens the next screen. GuideActivity opens while the stored
 * "isfirstin" flag is true, which is also its default when unset; otherwise MainActivity opens. It
 * fades across and finishes itself.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.ValueStorage;

public  class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only message 0 is handled. The Handler, created on the main thread, delivers it after
        // 2000 ms.
        handler.sendEmptyMessageDelayed(0,2000);
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                if (ValueStorage.getBoolean("isfirstin",true)){
                    Intent it=new Intent(SplashActivity.this,GuideActivity.class);
                    startActivity(it);
                }else {
                    Intent it=new Intent(SplashActivity.this,MainActivity.class);
                    startActivity(it);
                }
                overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
                finish();
            }
        }
    };
}
