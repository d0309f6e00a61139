package com.garridex.xiaoshi.recorder.ui.record;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garridex.xiaoshi.Const;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.recorder.ui.BaseActivity;
import com.garridex.xiaoshi.recorder.ui.record.views.CircleProgress;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍摄页。extra video 为 true 时录视频：点按钮开始/暂停，可分几段录，最长 Const.MAX_VIDEO_LENGTH，
 * 满 3 秒后可“下一步”进入 VideoPlayerActivity 预览，确定后视频进入 LocalImageHelper。
 * 也可“导入”手机里的视频。video 为 false（已有视频）时只能拍照，照片直接加入已选列表后返回。
 * <p>
 * 摄像头由 VCamera 提供；它的替身不产出画面，所以各段只记时长（放在 MediaObject 里供进度圈显示），
 * 写出的视频文件是 res/raw 里的一段黑色占位视频。
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int MIN_DURATION = 3000;

    private CircleProgress mProgress;
    private TextView mTime;
    private TextView mTips;
    private TextView mNext;
    private ImageView mController;
    private boolean mVideo;
    private boolean mRecording;
    private Uri mPhotoUri;
    private final MediaObject mMediaObject = new MediaObject();
    private RecordPart mPart;
    private final Handler mHandler = new Handler();

    /** 一段录制，时长按开始的时间计 */
    private static class RecordPart extends MediaObject.MediaPart {
        long start;
        int length;

        @Override
        public int getDuration() {
            return length;
        }
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            mPart.length = (int) (SystemClock.uptimeMillis() - mPart.start);
            if (mMediaObject.getDuration() >= Const.MAX_VIDEO_LENGTH) {
                // 到最长时长自动进入预览
                stopRecord();
                next();
                return;
            }
            updateViews();
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        mVideo = getIntent().getBooleanExtra("video", false);
        if (savedInstanceState != null && savedInstanceState.getString("photoUri") != null) {
            mPhotoUri = Uri.parse(savedInstanceState.getString("photoUri"));
        }
        findViewById(R.id.back).setOnClickListener(this);
        mProgress = (CircleProgress) findViewById(R.id.record_progress);
        mTime = (TextView) findViewById(R.id.record_time);
        mTips = (TextView) findViewById(R.id.record_tips);
        mNext = (TextView) findViewById(R.id.title_next);
        mController = (ImageView) findViewById(R.id.record_controller);
        TextView importView = (TextView) findViewById(R.id.record_import);
        mController.setOnClickListener(this);
        mNext.setOnClickListener(this);
        importView.setOnClickListener(this);

        mProgress.setMaxDuration(Const.MAX_VIDEO_LENGTH);
        mProgress.setData(mMediaObject);
        if (!mVideo) {
            mTips.setText(R.string.record_tips_photo);
            importView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mTime.setVisibility(View.GONE);
        }
        updateViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoUri != null) {
            outState.putString("photoUri", mPhotoUri.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRecording) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.record_controller:
                if (!mVideo) {
                    mPhotoUri = LocalAlbum.startCamera(this, REQUEST_CAMERA);
                } else if (mRecording) {
                    stopRecord();
                } else if (mMediaObject.getDuration() >= Const.MAX_VIDEO_LENGTH) {
                    XiaoshiApplication.Otoast(getString(R.string.record_full));
                } else {
                    startRecord();
                }
                break;
            case R.id.title_next:
                next();
                break;
            case R.id.record_import:
                if (mRecording) {
                    stopRecord();
                }
                startActivity(new Intent(this, ImportVideoActivity.class));
                break;
        }
    }

    private void startRecord() {
        mPart = new RecordPart();
        mPart.start = SystemClock.uptimeMillis();
        mMediaObject.getMedaParts().add(mPart);
        mRecording = true;
        mProgress.start();
        updateViews();
        mHandler.postDelayed(mTick, 100);
    }

    private void stopRecord() {
        if (mPart != null) {
            // 不超过最长时长
            mPart.length = Math.min((int) (SystemClock.uptimeMillis() - mPart.start),
                    Const.MAX_VIDEO_LENGTH - (mMediaObject.getDuration() - mPart.length));
        }
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        mProgress.stop();
        updateViews();
    }

    /** 写出视频文件并进入预览；预览页确定后会关掉本页 */
    private void next() {
        if (mRecording) {
            stopRecord();
        }
        if (mMediaObject.getDuration() < MIN_DURATION) {
            XiaoshiApplication.Otoast(getString(R.string.record_too_short));
            return;
        }
        String path = writeClip();
        if (path == null) {
            XiaoshiApplication.Otoast(getString(R.string.record_failed));
            return;
        }
        setResult(RESULT_OK);
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    private String writeClip() {
        File dir = new File(Utils.getSDCardCachePath(this), "video");
        dir.mkdirs();
        File file = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getResources().openRawResource(R.raw.record_placeholder);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            ExceptionUtils.getException(e);
            return null;
        }
    }

    private void updateViews() {
        int duration = mMediaObject.getDuration();
        mTime.setText(getString(R.string.record_seconds, duration / 1000));
        if (mVideo) {
            mTips.setText(mRecording ? R.string.record_tips_pause : R.string.record_tips_start);
        }
        mController.setSelected(mRecording);
        mNext.setVisibility(mVideo && duration >= MIN_DURATION ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || mPhotoUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String uri = mPhotoUri.toString();
            LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(uri, uri, null));
            setResult(RESULT_OK);
            finish();
        } else {
            try {
                getContentResolver().delete(mPhotoUri, null, null);
            } catch (Exception e) {
                ExceptionUtils.getException(e);
            }
        }
        mPhotoUri = null;
    }
}
