/*
 * Full-screen video player for a chat message's video attachment. start picks a source, a local
 * file when one exists and otherwise the attachment url, and passes it as the "path" extra.
 * onCreate turns that string into a Uri for the VideoView and starts playback; the close button
 * and onPause stop it.
 */
package com.garridex.xiaoshi.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;

import java.io.File;

/**
 * Plays the video of a chat message full screen: its local file if there is one, else its url.
 */
public class WatchVideoActivity extends BaseActivity {
    VideoView video;

    public static void start(Context context, IMMessage message) {
        // The message must carry a VideoAttachment, or the cast throws ClassCastException.
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String path = attachment.getPath();
        Intent intent = new Intent(context, WatchVideoActivity.class);
        // The local path is used only when it names an existing file; otherwise the url goes in,
        // which may be null or empty.
        intent.putExtra("path", !TextUtils.isEmpty(path) && new File(path).isFile() ? path : attachment.getUrl());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // video is assigned before the empty-path check, so onPause, which still runs after
        // finish, never meets a null field.
        video = (VideoView) findViewById(R.id.video);
        String path = getIntent().getStringExtra("path");
        // Happens when there is neither a local file nor a url.
        if (TextUtils.isEmpty(path)) {
            XiaoshiApplication.Otoast("视频不存在");
            finish();
            return;
        }
        video.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        video.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.pause();
    }

    @Override
    public String getPagename() {
        return "视频";
    }
}
