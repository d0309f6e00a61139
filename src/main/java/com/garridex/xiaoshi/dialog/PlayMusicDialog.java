/*
 * Plays a chapter's audio in a themed dialog and lets the user step to the previous or next
 * chapter. The constructor binds the views and shows the given chapter, then starts preparing its
 * first audio file without waiting. The shared `onPrepared` listener sets `prepared`, starts
 * playback and begins a once-a-second `handler` loop that moves the seek bar and elapsed-time
 * label. Previous/next taps post to the server, swap in the returned chapter and reset then
 * re-prepare the same `MediaPlayer`. The player is released and the event bus unregistered only
 * when the dialog's window detaches.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.MySSLSocketFactory;
import com.garridex.xiaoshi.utils.ImageUtils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.simple.eventbus.EventBus;

public class PlayMusicDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as an `Activity` so it can be passed to `MySSLSocketFactory.getSocketFactory` for each
     * request.
     */
    private Activity context;
    private SimpleDraweeView sdv_bg2,sdv_bg3;
    private TextView tv_chapters_title3, tv_time_start, tv_time_end;

    private ImageView iv_play_c, iv_last, iv_next, iv_down;
    private RelativeLayout rl_player;

    /**
     * The `what` code of the progress-refresh message that `handler` posts to itself.
     */
    private final int UPDATE = 2;
    /**
     * One player serves the whole dialog: `setData` and each chapter switch reset and reuse it,
     * and `onDetachedFromWindow` releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set false before every `prepareAsync` and true only in `onPrepared`. `switchPlay` and
     * `onDetachedFromWindow` check it so they never pause, start or stop an unprepared player.
     */
    boolean prepared;
    /**
     * Shared by the first load and every chapter switch, so each finished preparation autostarts
     * and restarts the progress loop.
     */
    private final MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            mp.start();
            handler.sendEmptyMessage(UPDATE);
        }
    };

    /**
     * Built from the first entry of the chapter's audio list. It stays null if the first chapter
     * has no audio.
     */
    String mp3url;

    /**
     * Replaced wholesale when a previous/next request succeeds. Later requests then send this new
     * chapter's course and chapter ids.
     */
    Chapter chapter;
    /**
     * Chooses whether `rl_player` is shown or removed from layout (`GONE`).
     */
    Boolean isShow;
    String url;//获取上一章，下一章的地址
    int type;//0上一章 1下一章
    SeekBar seekbar;
    /**
     * `setContentView` must come before `initView`, because `findViewById` only finds views once
     * the layout is set. `setData` then starts loading the audio.
     */
    public PlayMusicDialog(@NonNull Activity context, Chapter chapter, Boolean isShow) {
        super(context, R.style.commonDialogAnim);
        this.context = context;
        this.chapter = chapter;
        this.isShow = isShow;
        EventBus.getDefault().register(this);
        setContentView(R.layout.dialog_play_music);
        initView();
        setData();

    }


    private void initView() {
        rl_player = (RelativeLayout) findViewById(R.id.rl_player);
        sdv_bg2 = (SimpleDraweeView) findViewById(R.id.sdv_bg2);
        sdv_bg3= (SimpleDraweeView) findViewById(R.id.sdv_bg3);
        iv_last = (ImageView) findViewById(R.id.iv_last);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        iv_play_c = (ImageView) findViewById(R.id.iv_play_c);
        tv_time_start = (TextView) findViewById(R.id.tv_time_start);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);
        tv_chapters_title3 = (TextView) findViewById(R.id.tv_chapters_title3);
        seekbar = (SeekBar) findViewById(R.id.seekbar);

        iv_last.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_play_c.setOnClickListener(this);
        iv_down.setOnClickListener(this);


    }

    private void setData() {
        if (isShow) {
            rl_player.setVisibility(View.VISIBLE);
        } else {
            rl_player.setVisibility(View.GONE);
        }
        tv_chapters_title3.setText(chapter.getTitle());
        List<Media> chapterMp3 = chapter.getChapterMp3();

        // Only the first audio entry and the first cover image are used; an empty or null list
        // leaves those views untouched.
        if (chapterMp3 != null && chapterMp3.size() > 0) {
            tv_time_end.setText(chapterMp3.get(0).duration);
            mp3url = HttpManager.geturl(chapterMp3.get(0).url);
        }

        List<Media> chapterCoverImg = chapter.getChapterCoverImg();
        if (chapterCoverImg != null && chapterCoverImg.size() > 0) {
            ImageUtils.showUrlBlur(sdv_bg2, HttpManager.getthumurl(chapterCoverImg.get(0).url), 5, 5);
            sdv_bg3.setImageURI( HttpManager.getthumurl(chapterCoverImg.get(0).url));

        }

        try {
            // `reset` returns the player to the idle state, the only state where `setDataSource`
            // is allowed.
            mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mp3url);

            mediaPlayer.setOnPreparedListener(onPrepared);
            // Returns at once; playback begins in `onPrepared`. Any setup exception is only
            // printed, leaving `prepared` false so play taps do nothing.
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * `type` must be set before the call: 0 asks for the previous chapter, anything else for the
     * next. The response is handled on the listener callback, which updates views directly.
     */
    private void getData() {
        if (type == 0) {
            url = "https://api.app.example/chapter/previous";
        } else {
            url = "https://api.app.example/chapter/next";
        }

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // `uid` is sent only when non-empty, so a user without one still gets a request with just
        // the course and chapter ids.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("courseId", chapter.getCourseId());
        request.add("chapterId", chapter.getId());

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // A 200 reply without `data` changes nothing and shows no message.
                        if (jsonObject.getJSONObject("data") != null) {
                            chapter = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Chapter.class);
                            tv_chapters_title3.setText(chapter.getTitle());
                            List<Media> chapterMp3 = chapter.getChapterMp3();

                            if (chapterMp3 != null && chapterMp3.size() > 0) {
                                tv_time_end.setText(chapterMp3.get(0).duration);
                                mp3url = HttpManager.geturl(chapterMp3.get(0).url);
                            }

                            List<Media> chapterCoverImg = chapter.getChapterCoverImg();
                            if (chapterCoverImg != null && chapterCoverImg.size() > 0) {
                                ImageUtils.showUrlBlur(sdv_bg2, HttpManager.getthumurl(chapterCoverImg.get(0).url), 5, 5);
                                sdv_bg3.setImageURI(HttpManager.getthumurl(chapterCoverImg.get(0).url));

                            }

                            // Clears the old chapter's progress before the new audio loads.
                            seekbar.setProgress(0);
                            tv_time_start.setText("00:00");
                            // `img_stop_c` is the icon for the playing state, the same one
                            // `switchPlay` sets when it resumes.
                            iv_play_c.setImageResource(R.mipmap.img_stop_c);
                            // Stops the tick loop so it does not read the player while it is being
                            // reset. `onPrepared` starts a new loop for the new track.
                            handler.removeMessages(UPDATE);
                            // 设置音频地址

                            try {
                                mediaPlayer.reset();

                                prepared = false;
                                mediaPlayer.setDataSource(mp3url);
                                mediaPlayer.setOnPreparedListener(onPrepared);
                                mediaPlayer.prepareAsync();

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Any non-200 code shows the server's `msg` as a toast and keeps the
                        // current chapter.
                        XiaoshiApplication.Otoast(msg);
                    }


                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last:
                type = 0;
                getData();
                break;
            case R.id.iv_next:
                type = 1;
                getData();
                break;
            case R.id.iv_down:
                // `hide` leaves the window attached, so `onDetachedFromWindow` does not run and
                // audio keeps playing.
                PlayMusicDialog.this.hide();

                break;
            case R.id.iv_play_c:
                switchPlay();
                break;

        }
    }

    /**
     * Toggles pause and resume and swaps the icon: `img_play_c` while paused, `img_stop_c` while
     * playing. Resuming posts an immediate `UPDATE` so the UI refreshes without waiting a second.
     */
    private void switchPlay() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            iv_play_c.setImageResource(R.mipmap.img_play_c);
            mediaPlayer.pause();
        } else {
            iv_play_c.setImageResource(R.mipmap.img_stop_c);
            mediaPlayer.start();
            handler.sendEmptyMessage(UPDATE);
        }
    }

    /**
     * Runs a self-rescheduling loop: each `UPDATE` refreshes the seek bar and elapsed label, then
     * posts the next one for 1000 ms later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:
                    try {
                        int position = mediaPlayer.getCurrentPosition();//当前位置
                        int time = mediaPlayer.getDuration();//总时长
                        int max = seekbar.getMax();//总进度

                        // Scales milliseconds to the bar's range, e.g. 30000 ms of 120000 with max
                        // 100 gives 25. A zero duration throws `ArithmeticException`, which the
                        // catch prints while the loop continues.
                        seekbar.setProgress(position * max / time);
                        tv_time_start.setText(formatTimeFromProgress(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reschedule happens even while paused or after an exception. Only
                    // `removeMessages` calls end the loop.
                    handler.sendEmptyMessageDelayed(UPDATE, 1000);
                    break;
            }
        }
    };

    /**
     * The first press of Back hides the dialog like the down arrow, keeping playback running.
     * Repeats and other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            PlayMusicDialog.this.hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Final cleanup when the window goes away: stop if prepared, release the player, drop pending
     * ticks and unregister from the event bus registered in the constructor.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            // `stop` is only legal after preparation, so an unprepared player goes straight to
            // `release`.
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            handler.removeMessages(UPDATE);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns milliseconds into zero-padded mm:ss, e.g. 125000 gives 125 s, so minute 2 and second
     * 5, giving "02:05". Minutes from 100 up print with three digits.
     */
    private String formatTimeFromProgress(int progress) {
        int mesc = progress / 1000;
        int minute = mesc / 60;
        String str_minute = minute < 10 ? "0" + minute : (minute + "");

        int second = mesc % 60;
        String str_second = second < 10 ? "0" + second : (second + "");

        String timeString = str_minute + ":" + str_second;
        return timeString;
    }

}
