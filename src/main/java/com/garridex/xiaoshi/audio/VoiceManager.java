/*
 * Keeps at most one MediaPlayer, created by sessionPlay and released by stopplay, the method every
 * ending path leads to. The playing flag is raised before the asynchronous prepare so onPrepared
 * can tell whether a stop came first. Each callback compares its player with the current one, so
 * callbacks from a released player do nothing. A main-thread Handler drives the ticker that
 * refreshes the views while a clip plays.
 */
package com.garridex.xiaoshi.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.audio.utils.CommonDefine;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.view.CircleProgressView;

import java.io.IOException;

/**
 * Plays one voice clip at a time, from a local path or a URL, with android.media.MediaPlayer.
 * While it plays, the length view shows the seconds played (or, in countdown mode, the seconds
 * left) and the progress view the milliseconds played. When playback ends, fails or is stopped,
 * the listener's stopplay() is called on the main thread, so the caller can restore its views.
 */
public class VoiceManager {
    private final TextView lengthView;
    private final CircleProgressView progressView;
    private final View playingView;
    /**
     * Bound to the main looper so the ticker and listener posts run on the UI thread, whichever
     * thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer player;
    private boolean playing;
    private boolean countdown;
    private VoiceCallBack voiceListener;

    /**
     * Re-posts itself every MSG_TIME_INTERVAL ms while playing; it stops once playing is false,
     * and stopplay also removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playing) {
                showPosition();
                handler.postDelayed(this, CommonDefine.MSG_TIME_INTERVAL);
            }
        }
    };

    /**
     * Any view may be null. playingView, when given, is marked selected while a clip plays.
     */
    public VoiceManager(Context context, TextView lengthView, CircleProgressView progressView, View playingView) {
        this.lengthView = lengthView;
        this.progressView = progressView;
        this.playingView = playingView;
    }

    public void setVoiceListener(VoiceCallBack voiceListener) {
        this.voiceListener = voiceListener;
    }

    /**
     * true: the length view counts down the seconds left instead of up.
     */
    public void setCountdown(boolean countdown) {
        this.countdown = countdown;
    }

    public boolean isplaying() {
        return playing;
    }

    /**
     * start true plays the clip at path (a file path or URL) from its beginning, stopping any
     * clip playing before; false stops playback.
     */
    public void sessionPlay(boolean start, String path) {
        // Runs first so any earlier clip is released and its listener told before the new clip
        // starts; with start false, this is the whole call.
        stopplay();
        if (!start || TextUtils.isEmpty(path)) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Skips starting if the clip was stopped or replaced while preparing.
                if (mp == player && playing) {
                    mp.start();
                    showPosition();
                    handler.postDelayed(ticker, CommonDefine.MSG_TIME_INTERVAL);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    stopplay();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == player) {
                    stopplay();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        // Set before prepareAsync so onPrepared finds it true, and so stopplay in the catch below
        // has state to clear.
        playing = true;
        if (playingView != null) {
            playingView.setSelected(true);
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            ExceptionUtils.getException(e);
            // If setDataSource or prepareAsync fails, for example on a bad path or URL, playback
            // ends through a normal stop and the listener is still called.
            stopplay();
        }
    }

    /**
     * Stops and releases the clip playing, then tells the listener. Does nothing when no clip
     * plays.
     */
    public void stopplay() {
        // Removed first so no tick runs against a player about to be released.
        handler.removeCallbacks(ticker);
        // With nothing to stop it returns without calling the listener, so two stopplay calls in a
        // row notify only once.
        if (player == null && !playing) {
            return;
        }
        if (player != null) {
            try {
                // isPlaying can throw in some player states; catching it lets release still run.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                ExceptionUtils.getException(e);
            }
            player.release();
            player = null;
        }
        playing = false;
        if (playingView != null) {
            playingView.setSelected(false);
        }
        notifyStopped();
    }

    private void notifyStopped() {
        if (voiceListener == null) {
            return;
        }
        // Called directly on the main thread; from any other thread it is posted to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            voiceListener.stopplay();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    voiceListener.stopplay();
                }
            });
        }
    }

    private void showPosition() {
        int position;
        int duration;
        // Reading a player in a bad state throws; the tick is then skipped and the views keep
        // their last values.
        try {
            position = player.getCurrentPosition();
            duration = player.getDuration();
        } catch (IllegalStateException e) {
            return;
        }
        if (lengthView != null) {
            if (countdown && duration > 0) {
                // Rounds the seconds left upward: duration 5000 and position 1200 give (3800 +
                // 999) / 1000 = 4, and past the end it stays at 0; an unknown duration of 0 or
                // less falls back to counting up.
                lengthView.setText(String.valueOf((Math.max(0, duration - position) + 999) / 1000));
            } else {
                // Whole seconds played, rounded down: position 1200 shows 1.
                lengthView.setText(String.valueOf(position / 1000));
            }
        }
        if (progressView != null) {
            progressView.setProgress(position);
        }
    }
}
