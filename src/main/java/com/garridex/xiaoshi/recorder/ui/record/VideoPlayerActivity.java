/*
 * Plays one local video, whose path comes from the "path" intent extra, in a PLVideoTextureView
 * for preview. The activity registers itself as the player's prepared, error, info and completion
 * listener, and playback starts only once the player reports it is prepared. Lifecycle callbacks
 * pause playback and remember that it was playing, resume it later, and stop it on destroy.
 * Tapping the video toggles playback. The ok button registers the path with LocalImageHelper,
 * closes the import, album and recorder screens through AppManager, and finishes with result 0.
 * Any player error closes the screen.
 */
package com.garridex.xiaoshi.recorder.ui.record;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.garridex.xiaoshi.AppManager;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.recorder.ui.BaseActivity;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.StringUtils;

/**
 * 视频单条播放器
 */
public class VideoPlayerActivity extends BaseActivity implements
        PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnPreparedListener, View.OnClickListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnInfoListener {

    private PLVideoTextureView mVideoView;
    private String mPath;
    private String id;
    private View mLoading;
    RelativeLayout video;
    private View mPlayerStatus;
    TextView ok;
    User user;
    Dialog dialog;
    TextView per;

    private boolean mNeedResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time this window is shown, so a long preview does
        // not dim or lock the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPath = getIntent().getStringExtra("path");
        // A null or empty path finishes before setContentView, so mVideoView stays null; that is
        // why onResume, onPause and onDestroy all null-check it.
        if (StringUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        setContentView(R.layout.record_video_player);
        dialog = ToastUtils.showProgressDialog(this, "正在上传，请稍等");
        final View view = findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("预览");
        mVideoView = (PLVideoTextureView) findViewById(R.id.videoview);
        video = (RelativeLayout) findViewById(R.id.video);
        mPlayerStatus = findViewById(R.id.play_status);
        mLoading = findViewById(R.id.loading);
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        if (user != null) {
            ok.setVisibility(View.GONE);
        }
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnErrorListener(this);
        video.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);

        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        // Changes the view's existing LayoutParams object in place so its height in pixels equals
        // the screen width.
        layoutParams.height = DeviceUtils.getScreenWidth(this);
        // This only starts loading; start() is called later from onPrepared.
        mVideoView.setVideoPath(mPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mNeedResume is set only by onPause when the video was actually playing, so a video the
        // user paused stays paused after returning.
        if (mVideoView != null && mNeedResume) {
            mNeedResume = false;
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            } else {
                mVideoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mNeedResume = true;
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Setting the field to null afterwards makes the lifecycle null checks skip the
            // released player.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
        // 701 and 702 pause and restart playback around buffering; both skip the player when the
        // activity is already finishing.
        switch (what) {
            case 701: // buffering start
                if (isFinishing()) {
                    break;
                }
                mVideoView.pause();
                break;
            case 702: // buffering end
                if (isFinishing()) {
                    break;
                }
                mVideoView.start();
                break;
            case 3: // video rendering start
                // setBackground needs Jelly Bean or later, and older devices use
                // setBackgroundDrawable; either way the background is cleared once frames render.
                if (DeviceUtils.hasJellyBean()) {
                    mVideoView.setBackground(null);
                } else {
                    mVideoView.setBackgroundDrawable(null);
                }
                break;
            case 10001: // video rotation changed
                // Counter-rotates by the reported angle, e.g. extra 90 gives orientation 270; the
                // case then falls through to the default break.
                mVideoView.setDisplayOrientation((360 - extra));
            default:
                break;
        }
        return false;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                // The visibility is read after the toggle, so the status overlay shows only while
                // paused.
                mPlayerStatus.setVisibility(mVideoView.isPlaying() ? View.GONE : View.VISIBLE);
                break;
            case R.id.ok:
                // The ok button hands the previewed path to LocalImageHelper and then closes the
                // other capture screens before this one finishes.
                LocalImageHelper.getInstance().addvideo(mPath);
                AppManager.getAppManager().finishActivity(
                        ImportVideoActivity.class);
                AppManager.getAppManager().finishActivity(LocalAlbum.class);
                AppManager.getAppManager().finishActivity(
                        MediaRecorderActivity.class);
                setResult(0);
                finish();
                break;
        }
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int what) {
        if (!isFinishing()) {

        }
        // Finishes whether or not the activity was already finishing, so any playback error ends
        // the preview.
        finish();
        return false;
    }

    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer, int preparedTime) {
        mVideoView.start();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread through runOnUiThread, so the aspect-ratio change is
                // applied there.
                mVideoView.setDisplayAspectRatio(2);
            }
        });
        // Hides the loading view once the player reports it is prepared.
        mLoading.setVisibility(View.GONE);
    }
}
