// Stand-in for PLDroid's PLMediaPlayer: a player on Android's own android.media.MediaPlayer,
// with PLDroid's listener interfaces. Callbacks arrive on the looper of the creating thread.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

public class PLMediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean released;
    private long prepareStart;

    /**
     * The context is not used; playback runs on the MediaPlayer field, whereas PLDroid's player
     * works from the context it is given.
     */
    public PLMediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        if (!released) {
            player.setSurface(surface);
        }
    }

    public void prepareAsync() {
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public boolean isPrepared() {
        return prepared && !released;
    }

    public boolean isReleased() {
        return released;
    }

    public void start() {
        if (isPrepared()) {
            player.start();
        }
    }

    public void pause() {
        if (isPrepared() && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(long msec) {
        if (isPrepared()) {
            player.seekTo((int) msec);
        }
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public long getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return isPrepared() ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? player.getVideoHeight() : 0;
    }

    public void release() {
        if (!released) {
            released = true;
            player.release();
        }
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (l != null) {
                    l.onPrepared(PLMediaPlayer.this, (int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(PLMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Android's own error code is handed on and extra is dropped, so codes differ from
                // PLDroid's own error codes.
                return l.onError(PLMediaPlayer.this, what);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener l) {
        player.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(PLMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                l.onBufferingUpdate(PLMediaPlayer.this, percent);
            }
        });
    }
}
