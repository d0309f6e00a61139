/*
 * Opens a full-screen PlayMusicDialog for the chapter passed in, and the activity lives exactly as
 * long as that dialog. Before the dialog is shown, the shared MusicService player is paused and a
 * "musicPause" event is posted so that listeners show playback as paused. Hiding or cancelling the
 * dialog finishes the activity, and onDestroy dismisses the dialog so it does not outlive the
 * window.
 */
package com.garridex.xiaoshi.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.PlayMusicDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.service.MusicService;

import org.simple.eventbus.EventBus;

/**
 * 播放页：迷你播放条展开后的全屏播放器，播放 extra "chapter" 的音频。
 * 播放器有自己的 MediaPlayer，所以打开时暂停后台服务的播放（迷你播放条随之显示为暂停）；
 * 播放器收起（下拉键、返回键都只 hide 对话框）时关闭本页。
 */
public class PlayMusicActivity extends BaseActivity {
    PlayMusicDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chapter chapter = (Chapter) getIntent().getSerializableExtra("chapter");
        MediaPlayer service = MusicService.getMediaPlayer();
        // isPlaying and pause throw IllegalStateException on a released MediaPlayer; catching it
        // lets the page open anyway.
        try {
            if (service.isPlaying()) {
                service.pause();
                EventBus.getDefault().post(new MyEvent(), "musicPause");
            }
        } catch (IllegalStateException e) {
            // the service's player was released
        }
        // Overriding hide makes every way the dialog hides itself also close this activity.
        dialog = new PlayMusicDialog(this, chapter, true) {
            @Override
            public void hide() {
                super.hide();
                finish();
            }
        };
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
        // Dismissed here as well because finishing the activity by other routes would otherwise
        // leave the dialog attached to a destroyed window.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public String getPagename() {
        return "播放页";
    }
}
