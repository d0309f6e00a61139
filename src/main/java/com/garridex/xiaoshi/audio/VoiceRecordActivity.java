/*
 * Screen that records one voice clip with Mp3Recorder, plays it back through VoiceManager, and
 * returns the clip's path to the caller. The record, play and pause buttons share one spot, and
 * setbtnshow makes exactly one of them visible. mPath is the state that ties the flow together.
 * While it is empty, the pause button and onDestroy stop the recorder. Once the recorder's
 * recFinish callback fills it, pause stops playback instead. Confirming re-record empties mPath
 * again, which restarts the cycle.
 */
package com.garridex.xiaoshi.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.Const;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.view.CircleProgressView;
import com.garridex.xiaoshi.view.SimpleWaveform;
import com.garridex.xiaoshi.widget.ToastUtils;

import java.io.IOException;

public class VoiceRecordActivity extends BaseActivity{


    private Mp3Recorder recorder;
    String id;
    private TextView name;
    private ImageView button_play;
    private ImageView button_pause;
    private TextView button_rec;
    private TextView audiolength;
    private TextView time;
    private SimpleDraweeView head;
    private VoiceManager voiceManager;
    private TextView re_record;
    private TextView ask_title;
    private TextView answer;
    private TextView hint;
    private CircleProgressView progress;
    LinearLayout anim;
    SimpleWaveform waveform;
    Dialog dialog;
    /**
     * Empty until the recorder reports a finished file. Its emptiness decides what the pause
     * button and onDestroy do, and answer returns it as the "path" extra.
     */
    private String mPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audiorecord);

        anim = (LinearLayout) findViewById(R.id.anim);
        waveform = (SimpleWaveform) findViewById(R.id.waveform);
        re_record = (TextView) findViewById(R.id.re_record);
        answer = (TextView) findViewById(R.id.answer);
        hint = (TextView) findViewById(R.id.hint);
        progress = (CircleProgressView) findViewById(R.id.progress);
        audiolength = (TextView) findViewById(R.id.audiolength);
        button_play = (ImageView) findViewById(R.id.button_play);
        button_pause = (ImageView) findViewById(R.id.button_pause);
        button_rec = (TextView) findViewById(R.id.button_rec);

        // The maximum is set before the view is handed over, because the recorder and the voice
        // manager both drive this same progress view and the same length text.
        progress.setMaxProgress(Const.MAX_AUDIO_LENGTH);
        recorder = new Mp3Recorder(audiolength, progress);
        voiceManager = new VoiceManager(this, audiolength, progress, null);

        recorder.setVoiceListener(new VoiceCallBack() {
            @Override
            public void recFinish(final String path) {
                // The view updates are posted with runOnUiThread, so they run on the UI thread
                // whichever thread the recorder reports from.
                VoiceRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPath = path;
                        setbtnshow(button_play);
                        hint.setText("点击播放录音");
                        answer.setVisibility(View.VISIBLE);
                        re_record.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // When playback ends, the length text and progress return to zero and the play button
        // comes back, so the clip can be replayed.
        voiceManager.setVoiceListener(new VoiceCallBack() {
            @Override
            public void stopplay() {
                VoiceRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audiolength.setText("0");
                        progress.setProgress(0);
                        setbtnshow(button_play);
                        hint.setText("点击播放录音");

                        answer.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

        button_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If startRecording throws, the following UI changes are skipped and the
                    // record button stays visible.
                    recorder.startRecording();
                    anim.setVisibility(View.VISIBLE);
                    waveform.startanim();
                    setbtnshow(button_pause);
                    hint.setText("点击停止录制");
                } catch (IOException e) {
                    ExceptionUtils.getException(e);
                }

            }
        });

        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the finished clip at mPath. This button is only shown after recFinish has
                // set mPath or after playback has stopped.
                voiceManager.sessionPlay(true, mPath);
                setbtnshow(button_pause);
                hint.setText("点击暂停播放");
            }
        });
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no recording yet means the pause button stops the ongoing recording
                if (TextUtils.isEmpty(mPath)) {
                    try {
                        // Stopping only ends the recording here. The buttons switch, and mPath is
                        // set, later in the recFinish callback.
                        recorder.stopRecording();
                        anim.setVisibility(View.GONE);
                        waveform.stopanim();
                    } catch (IOException e) {
                        ExceptionUtils.getException(e);
                    }
                } else {
                    voiceManager.stopplay();
                    setbtnshow(button_play);
                    hint.setText("点击播放录音");
                }
            }
        });
        re_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.customDialog(VoiceRecordActivity.this, true, null, "确定删除当前录音并重新录制吗？", false, new ToastUtils.CustomDialogClickListener() {
                    @Override
                    public void onOkClicked() {
                        super.onOkClicked();
                        // Playback is stopped before mPath is cleared. Clearing it makes pause
                        // stop a recording again and makes onDestroy stop the recorder.
                        voiceManager.stopplay();
                        mPath = "";
                        re_record.setVisibility(View.GONE);
                        progress.setSecondProgress(0);
                        progress.setProgress(0);
                        audiolength.setText("");
                        setbtnshow(button_rec);
                        hint.setText("点击开始录音，最多录制120秒");
                    }
                });
            }
        });
    }

    /**
     * Hides all three buttons and then shows the one given. Passing any other view leaves all
     * three hidden.
     */
    private void setbtnshow(View iv) {
        button_play.setVisibility(View.GONE);
        button_pause.setVisibility(View.GONE);
        button_rec.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Returns mPath under "path" with result code 0. If no recording has finished, the extra is an
     * empty string.
     */
    public void answer(View v) {
        Intent it = new Intent();
        it.putExtra("path", mPath);
        setResult(0, it);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen goes into the background.
        voiceManager.stopplay();
    }

    @Override
    public void finish() {
        // Every exit through finish, including the one from answer, also stops playback.
        super.finish();
        voiceManager.stopplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no recording yet means a recording may still hold the microphone
        if (TextUtils.isEmpty(mPath)) {
            try {
                // Any recording still in progress when the screen is destroyed is stopped here.
                recorder.stopRecording();
            } catch (IOException e) {
                ExceptionUtils.getException(e);
            }
        }
    }

    @Override
    public String getPagename() {
        return "录音";
    }
}
