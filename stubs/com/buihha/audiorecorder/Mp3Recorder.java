// Stand-in for the Mp3Recorder library (a device: there is no microphone here). It runs the
// recording clock, showing the seconds in the TextView and the milliseconds in the progress view;
// on stopRecording (or at 30 s) it writes an MP3 file of silence as long as the recording (at least
// 1 s) and passes its path to the listener's recFinish, on the main thread.
package com.buihha.audiorecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.garridex.xiaoshi.audio.VoiceCallBack;
import com.garridex.xiaoshi.view.CircleProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

    private static final int MAX_MILLIS = 30000;
    private static final int TICK_MILLIS = 100;
    // MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono, no CRC: 104-byte frames of 1152 samples.
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC4};
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private final TextView timeView;
    private final CircleProgressView progressView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoiceCallBack listener;
    private boolean recording;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            show(elapsed);
            if (elapsed >= MAX_MILLIS) {
                try {
                    stopRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public Mp3Recorder(TextView timeView, CircleProgressView progressView) {
        this.timeView = timeView;
        this.progressView = progressView;
    }

    public void setVoiceListener(VoiceCallBack listener) {
        this.listener = listener;
    }

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        show(0);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(tick);
        long elapsed = Math.min(MAX_MILLIS, SystemClock.elapsedRealtime() - startTime);
        show(elapsed);
        final String path = writeSilence(Math.max(1000, elapsed)).getAbsolutePath();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish(path);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(path);
                }
            });
        }
    }

    private void finish(String path) {
        if (listener != null) {
            listener.recFinish(path);
        }
    }

    private void show(long elapsed) {
        if (timeView != null) {
            timeView.setText(String.valueOf(elapsed / 1000));
        }
        if (progressView != null) {
            progressView.setProgress((int) Math.min(elapsed, MAX_MILLIS));
        }
    }

    private File writeSilence(long millis) throws IOException {
        Context context = timeView.getContext();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "voice");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "voice_" + System.currentTimeMillis() + ".mp3");
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        int frames = (int) Math.ceil(millis / FRAME_MILLIS);
        OutputStream out = new FileOutputStream(file);
        try {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
