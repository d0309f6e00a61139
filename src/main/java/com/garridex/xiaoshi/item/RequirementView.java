/*
 * Shows one requirement card: text fields for poster, title, content, time, city and price, plus
 * one media area chosen by a numeric type passed to setView. The layout lookups and the avatar and
 * card click listeners are set up once, when the view inflates. setView then rebinds the data on
 * every call and, for audio cards, builds a fresh player whose progress is polled through a
 * Handler loop. The play button, the UPDATE messages and onDetachedFromWindow all use the
 * mediaPlayer field, and detaching stops the loop and releases the player.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.recorder.media.MediaPlayer;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.VideoView;
import com.yanzhenjie.nohttp.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 需求卡片
 */

public class RequirementView extends RelativeLayout {
    //文字
    SimpleDraweeView head;
    private TextView name, title, time, price, content, city;
    private LinearLayout root;
    private ImageView audio;
    private HorizontalScrollView layoutimgs;
    //图片
    SimpleDraweeView img, img1, img2, img3, img4, img5;
    LinearLayout layout2img;
    //视频
    VideoView video;
    CardView layoutvideo;
    //音频
    TextView tv_time_start, tv_time_end, tv_voice, tv_more, tv_title;
    LinearLayout ll_imgs;
    private final int MUSICDURATION = 1;
    /**
     * Message code that makes the handler refresh the seek bar and elapsed time and then post
     * itself again.
     */
    private final int UPDATE = 2;
    RelativeLayout rl_title, rl_voice_title, rl_voice;
    SeekBar seekbar;
    /**
     * Held across calls: created anew in setView for type 5, toggled by the audio button and
     * released on detach; null until an audio card is bound and again after detach.
     */
    MediaPlayer mediaPlayer;
    VoiceManager vm;
    Context context;
    /**
     * Last bound requirement; null until setView runs, which the card click handler checks.
     */
    Requirement requirement;
    int type;//自定义类型
    ArrayList<Media> medias;//素材
    /**
     * When the view is built in code, the framework does not call onFinishInflate, so it is called
     * here to inflate and look up the children.
     */
    public RequirementView(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public RequirementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RequirementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflates item_requirementview into this view; initview depends on it having run first.
        LayoutInflater.from(context).inflate(R.layout.item_requirementview, this);
        initview();
        super.onFinishInflate();
    }


    private void initview() {
        vm = new VoiceManager(context, null, null, null);
        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        layoutimgs = findViewById(R.id.layoutimgs);
        root = findViewById(R.id.root);
        time = findViewById(R.id.time);
        price = findViewById(R.id.price);
        audio = findViewById(R.id.audio);
        city = findViewById(R.id.city);
        tv_title = findViewById(R.id.tv_title);
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_end = findViewById(R.id.tv_time_end);
        //图片
        img = findViewById(R.id.img);
        //视频
        layoutvideo = findViewById(R.id.layoutvideo);
        video = findViewById(R.id.video);
        //两张图片
        layout2img = findViewById(R.id.layout2img);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        //多张图片
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        layoutimgs = findViewById(R.id.layoutimgs);
        //音频
        rl_voice_title = findViewById(R.id.rl_voice_title);
        rl_title = findViewById(R.id.rl_title);
        seekbar = findViewById(R.id.seekbar);
        ll_imgs = findViewById(R.id.ll_imgs);
        rl_voice = findViewById(R.id.rl_voice);
        tv_voice = findViewById(R.id.tv_voice);
        tv_more = findViewById(R.id.tv_more);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // skillerType 0 opens the specialist profile and any other value opens the skiller
                // profile; both receive the poster's uid under the key id.
                if (requirement.skillerType == 0) {
                    Intent it = new Intent(context, SpecialistDetailsActivity.class);
                    it.putExtra("id", requirement.uid);
                    context.startActivity(it);
                } else {
                    Intent it = new Intent(context, SkillerDetailActivity.class);
                    it.putExtra("id", requirement.uid);
                    context.startActivity(it);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that arrive before setView has bound a requirement.
                if (requirement != null) {
                    Intent it = new Intent(context, RequirementDetailActivity.class);
                    it.putExtra("id", requirement.id + "");
                    context.startActivity(it);
                }
            }
        });
    }

    /**
     * Created on the thread that constructs the view, so UPDATE messages run there and may touch
     * the views. Each UPDATE posts itself again one second later, so the loop runs until messages
     * with that code are removed on completion or detach.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int totalDuration = mediaPlayer.getDuration();
                        int maxN = seekbar.getMax();
                        // Scales the playback position to the seek bar range: max 100 and position
                        // 30000 ms of 120000 ms give 100*30000/120000 = 25. A zero duration
                        // throws; the exception is printed and the loop still posts again.
                        int curretSecond = maxN * currentPosition / totalDuration;
                        seekbar.setProgress(curretSecond);
                        tv_time_start.setText(formatTimeFromProgress(currentPosition));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(UPDATE, 1000);
                    break;
            }
        }
    };

    /**
     * Turns milliseconds into mm:ss by truncating to whole seconds: 75300 ms gives 75 s, which is
     * 1 min 15 s, shown as "01:15". Values of 100 minutes or more print three minute digits, such
     * as "100:00".
     */
    private String formatTimeFromProgress(int progress) {
        int time = progress / 1000;// 获取总秒数
        int min = time / 60; // 获取分钟
        int sec = time % 60; // 获取秒钟
        String minStr;
        String secStr;
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }
        if (sec < 10) {
            secStr = "0" + sec;
        } else {
            secStr = "" + sec;
        }
        return minStr + ":" + secStr;
    }

    /**
     * Rebinds the card to one requirement. viewtype picks the media shown (1 video, 2 to 4 a
     * single image, 5 audio, anything else none), and medias supplies it, with only its first
     * entry displayed.
     */
    public void setView(Requirement requirement, int viewtype, ArrayList<Media> medias) {
        this.type = viewtype;
        this.medias = medias;
        this.requirement = requirement;
        //视频
        layoutvideo.setVisibility(GONE);
        //图片
        img.setVisibility(GONE);
        layout2img.setVisibility(GONE);
        layoutimgs.setVisibility(GONE);
        rl_voice.setVisibility(GONE);
        ll_imgs.setVisibility(GONE);
        //音频
        rl_voice_title.setVisibility(GONE);
        head.setImageURI(HttpManager.getthumurl(requirement.headPortrait));
        name.setText(requirement.userName);
        content.setText(requirement.content);
        title.setText(requirement.title);
        time.setText(Utils.DiffTime(requirement.createTime));
        if (requirement.address != null && requirement.address.city != null) {
            city.setText(requirement.address.city);
        } else {
            city.setText("");
        }
        // Replaced on each bind. It toggles whichever player is current, and starting playback
        // also starts the UPDATE loop.
        audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        handler.sendEmptyMessage(UPDATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (!TextUtils.isEmpty(requirement.price + "")) {
            price.setText(XiaoshiApplication.getspantext("¥ " + requirement.price, 1));
        } else {
            price.setText("¥" + 0);
        }
        // Errors such as an empty medias list throw inside this block and go to ExceptionUtils.
        // The text fields stay bound, and any visibility set before the failing line stays in
        // effect.
        try {
            switch (type) {
                case 1:
                    layoutvideo.setVisibility(VISIBLE);
                    rl_title.setVisibility(VISIBLE);
                    // The video takes the full URL for playback, the thumbnail URL for the preview
                    // and the duration, all from the first media entry.
                    video.setpath(
                            HttpManager.geturl(medias.get(0).url),
                            HttpManager.getthumurl(medias.get(0).thumbnail),
                            medias.get(0).duration
                    );
                    break;
                case 2:
                    img.setVisibility(VISIBLE);
                    rl_title.setVisibility(VISIBLE);
                    img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
                    //点击查看大图
                    clickImg();
                    break;
                case 3:
                    img.setVisibility(VISIBLE);
                    rl_title.setVisibility(VISIBLE);
                    img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
                    //点击查看大图
                    clickImg();
                    break;
                case 4:
                    img.setVisibility(VISIBLE);
                    rl_title.setVisibility(VISIBLE);
                    img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
                    //点击查看大图
                    clickImg();
                    break;
                case 5:
                    // Audio cards hide the regular title row and show the title next to the player
                    // instead; the end time shows the first media's duration text.
                    rl_voice_title.setVisibility(VISIBLE);
                    rl_title.setVisibility(GONE);
                    tv_title.setText(requirement.title);
                    tv_time_end.setText((medias.get(0).duration));
                    try {
                        // A new player is created on every bind after releasing the previous
                        // one; onDetachedFromWindow releases the last one.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The audio source comes from requirement.media, while the duration shown
                        // above comes from the medias argument.
                        mediaPlayer.setDataSource(HttpManager.geturl(requirement.media.get(0).url));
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
                    // On completion the seek bar and elapsed time reset and pending messages with
                    // code 2 (UPDATE) are removed, which ends the refresh loop until the play
                    // button starts it again.
                    mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(android.media.MediaPlayer mp) {
                            //播放完成
                            seekbar.setProgress(0);
                            tv_time_start.setText("00:00");
                            handler.removeMessages(2);
                            Logger.e("播放完成");
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }

    }

    private void clickImg() {
        // Collects only entries of type 1, using full URLs rather than the thumbnail shown on the
        // card; null entries are skipped, and the browser always opens at index 0.
        final ArrayList<String> imgs = new ArrayList<String>();
        for (int i = 0; i < medias.size(); i++) {
            if (medias.get(i) != null) {
                if (medias.get(i).type == 1) {
                    imgs.add(HttpManager.geturl(medias.get(i).url));
                }
            }
        }
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ImageBrowserActivity.class);
                it.putStringArrayListExtra("PATHSLIST", imgs);
                it.putExtra("CURRENT_ITEM", 0);
                context.startActivity(it);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop the progress updates before the player is released
        handler.removeMessages(UPDATE);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
