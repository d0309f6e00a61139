/*
 * Embeddable video player that shows a preview image and duration until tapped, then plays a
 * stream in a PLVideoTextureView with a seekbar overlay. setpath loads the path, preview image and
 * duration text and resets the view to its preview state. The play buttons pass a network check,
 * then go through playsmallvideo into play, which sets the path and attaches the player listeners.
 * Those listeners, the seekbar updater runnable and the control-hiding timer all drive the UI
 * through mHandler messages. The zoom button moves the whole layout into a VideoFull dialog and
 * back, and stop or detaching from the window halts playback and the updater.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.MainActivity;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.utils.L;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.VideoFull;

/**
 * Implements the seekbar listener for user seeking and the ListFragment stop callback so outside
 * code can halt playback.
 */
public class VideoView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, ListFragment.stopCallback {


    Context context;
    private PLVideoTextureView surface;

    private SeekBar seekbar;
    private TextView time_total, time_current, duration, title, show_text;
    private ImageView play, zoom, back, preview_play;
    private RelativeLayout control_layout, root, plview, title_layout, layout_seek;
    private String path;

    private UpdateSeekBarR updateSeekBarR;

    private static final int VIDEO_UPDATE_SEEKBAR = 5;
    private static final int VIDEO_CACHE_FINISH = 3;
    private static final int NETWORK_PARSE_ERROR = 0;
    private static final int VIDEO_FILE_ERROR = 1;
    private static final int VIDEO_STATE_BEGIN = 2;
    private static final int LAYOUT_VISIBLE = 11;
    private SimpleDraweeView img_preview;

    private LinearLayout dialog;
    private TextView tvpercent;
    private String preimg, time;


    /**
     * Code-created views get no inflation pass from the framework, so this constructor calls
     * onFinishInflate itself to inflate the layout and bind the child views; the XML constructors
     * rely on the framework calling it after inflation.
     */
    public VideoView(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflating with this as root attaches view_video's children to this view, which initview
        // then looks up by id.
        LayoutInflater.from(context).inflate(R.layout.view_video, this);
        initview();
        super.onFinishInflate();
    }


    /**
     * Must be called after inflation, since it writes to child views. It resets to the preview
     * state (image shown, player hidden, running playback paused) and registers this view with
     * ListFragment and MainActivity as their stop callback.
     */
    public void setpath(String path, String preimg, String time) {
        this.path = path;
        this.preimg = preimg;
        this.time = time;
        duration.setText(time);
        img_preview.setVisibility(VISIBLE);
        surface.setVisibility(GONE);
        img_preview.setImageURI(preimg);
        if (surface != null && surface.isPlaying())
            surface.pause();
        ListFragment.setvisiblecallback(this);
        MainActivity.setvisiblecallback(this);
    }


    private void initview() {
        root = (RelativeLayout) findViewById(R.id.videoroot);
        surface = (PLVideoTextureView) findViewById(R.id.surface);
        control_layout = (RelativeLayout) findViewById(R.id.control_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        plview = (RelativeLayout) findViewById(R.id.plview);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        duration = (TextView) findViewById(R.id.duration);
        layout_seek = (RelativeLayout) findViewById(R.id.layout_seek);
        play = (ImageView) findViewById(R.id.play);
        time_current = (TextView) findViewById(R.id.time_current);
        time_total = (TextView) findViewById(R.id.time_total);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        zoom = (ImageView) findViewById(R.id.zoom);
        img_preview = (SimpleDraweeView) findViewById(R.id.img_preview);
        dialog = (LinearLayout) findViewById(R.id.dialog);
        tvpercent = (TextView) findViewById(R.id.percent);
        show_text = (TextView) findViewById(R.id.show_text);
        preview_play = (ImageView) findViewById(R.id.preview_play);
        // One runnable instance is shared so that removeCallbacks on it cancels the whole update
        // chain.
        updateSeekBarR = new UpdateSeekBarR();


        seekbar.setOnSeekBarChangeListener(this);
        play.setOnClickListener(playclick);
        preview_play.setOnClickListener(playclick);
        // Taps on the video area or on the control overlay both toggle the overlay.
        plview.setOnClickListener(controllayout);
        control_layout.setOnClickListener(controllayout);

        zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videofull == null)
                    videofull = new VideoFull(context, new ToastUtils.CustomDialogClickListener() {
                        @Override
                        public void onCancelClicked() {
                            zoom.performClick();
                        }
                    });

                if (!isfull) {
                    isfull = isfull ? false : true;
                    videofull.show();
                    RelativeLayout full = videofull.getroot();
                    zoom.setImageResource(R.mipmap.icon_video_zoom_small);
                    ((ViewGroup) root.getParent()).removeView(root);
                    full.addView(root);
                    // Switches to the fit aspect mode while fullscreen; the width and height
                    // arguments are not read by the scale helpers.
                    ScaleFitCenter(0, 0);

                } else {
                    isfull = isfull ? false : true;
                    zoom.setImageResource(R.mipmap.icon_video_zoom_full);
                    ((ViewGroup) root.getParent()).removeView(root);
                    addView(root);
                    ScaleCenterCrop(0, 0);
                    videofull.dismiss();
                }


            }
        });
    }

    /**
     * True while root is hosted in the VideoFull dialog; onLayout and the completion listener both
     * check it.
     */
    boolean isfull;
    VideoFull videofull;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the crop aspect mode on every layout pass unless fullscreen, where the fit
        // mode set on zoom must stay.
        if (surface != null && !isfull)
            ScaleCenterCrop(0, 0);
    }

    int height;

    public void setvideoheight(int height) {
        this.height = height;
    }

    /**
     * Both scale helpers ignore their size arguments and only set the player's display aspect
     * ratio mode, 2 here and 1 in ScaleFitCenter.
     */
    private void ScaleCenterCrop(int videoWidth, int videoHeight) {
        surface.setDisplayAspectRatio(2);
    }

    private void ScaleFitCenter(int videoWidth, int videoHeight) {
        surface.setDisplayAspectRatio(1);
    }


    OnClickListener controllayout = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on a visible overlay hides it at once through the handler; otherwise the
            // overlay is shown on top and a hide is scheduled 5000 ms later.
            if (control_layout.getVisibility() == VISIBLE) {
                mHandler.sendEmptyMessage(LAYOUT_VISIBLE);

            } else {
                control_layout.setVisibility(VISIBLE);
                control_layout.bringToFront();
                mHandler.sendEmptyMessageDelayed(LAYOUT_VISIBLE, 5000);
            }
        }
    };
    private OnClickListener playclick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // A hidden surface means the view is still in its preview state, so a tap starts
            // loading rather than toggling playback.
            if (surface.getVisibility() != VISIBLE) {
                // The OnlyWifi preference defaults to true; with it set and a network type other
                // than 1, playback is refused and a dialog offers to clear the preference and
                // start playing.
                boolean onlywifi = ValueStorage.getBoolean("OnlyWifi", true);
                if (onlywifi && NetUtil.getNetworkType(context) != 1) {
                    XiaoshiApplication.Otoast("当前移动网络，请设置“允许在移动网络下播放视频”后重试");
                    ToastUtils.customDialog(context, false, "提示",
                            "是否允许在移动网络播放视频？", false, new ToastUtils.CustomDialogClickListener() {
                                @Override
                                public void onOkClicked() {
                                    super.onOkClicked();
                                    ValueStorage.put("OnlyWifi", false);
                                    playsmallvideo();
                                }

                                @Override
                                public void onCancelClicked() {
                                    super.onCancelClicked();
                                }
                            });
                    return;
                }
                // Reached only when the OnlyWifi rule passes; without any network nothing is
                // loaded.
                if (!NetUtil.isNetworkAvailable(context)) {
                    XiaoshiApplication.Otoast("当前网络不可用");
                    return;
                }

                playsmallvideo();
                return;

            }
            // After the first check the surface is already shown, so from here on a tap toggles between
            // pause and playback.
            if (surface.isPlaying()) {
                surface.pause();
                play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
                preview_play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));

                return;
            }
            if (!surface.isPlaying()) {
                play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pause));
                preview_play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pause));
                surface.start();
            }
        }
    };

    /**
     * Switches the UI to the loading state: pause icons, duration hidden, and the loading dialog
     * shown over the preview image, which stays visible until the player reports it is prepared or
     * fully buffered.
     */
    void playsmallvideo() {
        play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pause));
        preview_play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pause));
        duration.setVisibility(GONE);
        img_preview.setVisibility(VISIBLE);
        surface.setVisibility(VISIBLE);
        dialog.setVisibility(VISIBLE);
        preview_play.setVisibility(GONE);
        surface.setAlpha(1);
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the seekbar update chain so it stops posting for a detached view; an
        // IllegalStateException from the player is printed and ignored.
        mHandler.removeCallbacks(updateSeekBarR);
        try {
            if (surface != null) {
                surface.stopPlayback();
                surface.setVisibility(GONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads path into the player and attaches the playback listeners; playback itself begins in
     * onPrepared. An IllegalStateException from calls made in the wrong player state is caught
     * here.
     */
    void play() {
        try {
            if (surface != null) {
                // Pauses whatever the surface was playing before a new path is set.
                surface.pause();
            }
            surface.setVideoPath(path);
            surface.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(PLMediaPlayer mediaPlayer) {

                    // On completion the view returns to the preview state, hides the controls,
                    // stops the player and the seekbar updater, and leaves fullscreen if it was
                    // active.
                    play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
                    preview_play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
                    surface.setVisibility(GONE);
                    img_preview.setVisibility(VISIBLE);
                    duration.setVisibility(VISIBLE);
                    preview_play.setVisibility(VISIBLE);
                    mHandler.sendEmptyMessage(LAYOUT_VISIBLE);
                    surface.stopPlayback();
                    mHandler.removeCallbacks(updateSeekBarR);
                    if (isfull)
                        zoom.performClick();
                }

            });

            surface.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
                    XiaoshiApplication.Otoast("播放视频出错");
                    // The player is released and the UI falls back to the preview play button;
                    // returning false reports the error as not handled.
                    plMediaPlayer.release();
                    surface.setVisibility(GONE);
                    dialog.setVisibility(GONE);
                    preview_play.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
                    preview_play.setVisibility(VISIBLE);
                    return false;
                }
            });

            surface.setOnBufferingUpdateListener(new PLMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {

                    L.d("percent:" + i);
                    tvpercent.setText(i + "%");
                    control_layout.bringToFront();
                    // Starts the seekbar updater, which keeps reposting itself through mHandler
                    // every second.
                    new Thread(updateSeekBarR).start();
                    // At 100 percent the preview is hidden and the total time and crop mode are
                    // set, the same steps onPrepared takes.
                    if (i == 100) {
                        img_preview.setVisibility(GONE);
                        time_total.setText(timeformat((int) plMediaPlayer.getDuration()));
                        ScaleCenterCrop(plMediaPlayer.getVideoWidth(), plMediaPlayer.getVideoHeight());
                    }
                }
            });

            surface.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
                    // Keeps the screen awake during playback, then hides the preview, shows the
                    // total time, starts playback, shows the controls and starts the updater
                    // before dismissing the loading dialog.
                    setKeepScreenOn(true);
                    img_preview.setVisibility(GONE);
                    time_total.setText(timeformat((int) plMediaPlayer.getDuration()));
                    ScaleCenterCrop(plMediaPlayer.getVideoWidth(), plMediaPlayer.getVideoHeight());
                    surface.start();
                    control_layout.bringToFront();
                    control_layout.setVisibility(VISIBLE);
                    new Thread(updateSeekBarR).start();
                    dialog.setVisibility(GONE);
                }
            });

            surface.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
                    switch (what) {
                        // Buffering start and end pause and resume playback with the loading
                        // dialog shown in between; returning true marks the info as handled.
                        case PLMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            dialog.setVisibility(VISIBLE);
                            surface.pause();
                            break;
                        case PLMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            dialog.setVisibility(GONE);
                            surface.start();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view; the
     * view updates it performs rely on that being the UI thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NETWORK_PARSE_ERROR:
                    XiaoshiApplication.Otoast("网络连接错误,不能完成播放!");
                    break;
                case VIDEO_FILE_ERROR:
                    XiaoshiApplication.Otoast("视频文件错误,不能完成播放!");
                    break;
                case VIDEO_STATE_BEGIN:
                    break;
                case VIDEO_CACHE_FINISH:
                    break;
                case VIDEO_UPDATE_SEEKBAR:
                    // Progress is scaled from milliseconds to the seekbar range: at 30000 ms of a
                    // 120000 ms video with a max of 100, 30000 * 100 / 120000 gives 25.
                    if (surface != null && surface.isPlaying()) {
                        int current = (int) surface.getCurrentPosition();
                        int mMax = (int) surface.getDuration();
                        int sMax = seekbar.getMax();

                        seekbar.setProgress(current * sMax / mMax);
                        time_current.setText(timeformat(current));
                    }
                    break;
                case LAYOUT_VISIBLE:
                    // Removing queued LAYOUT_VISIBLE messages first cancels the delayed 5000 ms
                    // hide, so a manual hide leaves no stale one pending.
                    mHandler.removeMessages(LAYOUT_VISIBLE);
                    control_layout.setVisibility(GONE);
            }

        }
    };

    /**
     * Converts milliseconds to mm:ss; minutes wrap at 60 and hours are not printed, so 3725000 ms
     * gives s 3725, m 62 % 60 = 2, sec 5, and prints 02:05.
     */
    private String timeformat(int time) {
        int s = time / 1000;
        int h = s / 3600;
        int m = s / 60 % 60;
        int sec = s % 60;

        return String.format("%02d:%02d", m, sec);
    }


    /**
     * Sends one seekbar update and reschedules itself on the main handler every 1000 ms. It is
     * removed from the queue when playback stops or the view is detached.
     */
    class UpdateSeekBarR implements Runnable {
        @Override
        public void run() {
            // The first run happens on a thread started in play(); every later run is posted
            // through mHandler and runs on the handler's thread.
            mHandler.sendEmptyMessage(VIDEO_UPDATE_SEEKBAR);
            mHandler.postDelayed(updateSeekBarR, 1000);
        }
    }

    ;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (surface != null) {
            // Float division keeps the fraction of the bar; with progress 50 of 100 on a 200000 ms
            // video the seek target is 100000 ms.
            int settime = (int) ((float) seekbar.getProgress() / (float) seekbar.getMax() * (float) surface
                    .getDuration());
            surface.seekTo(settime);
        }
    }



    @Override
    public void stop() {

        mHandler.removeCallbacks(updateSeekBarR);
        try {
            if (surface != null) {
                surface.stopPlayback();
                surface.setVisibility(GONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
