package com.garridex.xiaoshi.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.PlayMusicDialog;
import com.garridex.xiaoshi.model.Chapter;

/**
 * 播放页：迷你播放条展开后的全屏播放器，播放 extra "chapter" 的音频。
 */
public class PlayMusicActivity extends BaseActivity {
    PlayMusicDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chapter chapter = (Chapter) getIntent().getSerializableExtra("chapter");
        dialog = new PlayMusicDialog(this, chapter, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public String getPagename() {
        return "播放页";
    }
}
