// Stand-in for PLDroid's PLVideoTextureView: a view (usable in XML) that plays a video path
// through PLMediaPlayer, i.e. Android's own MediaPlayer, onto a TextureView. Aspect ratio 1 fits
// the video inside the view, 2 fills the view (cropping); other values stretch it.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends FrameLayout {

    private static final int ASPECT_RATIO_FIT_PARENT = 1;
    private static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private PLMediaPlayer player;
    private boolean startWhenPrepared;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private int orientation;

    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                applyTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        releasePlayer();
        startWhenPrepared = false;
        final PLMediaPlayer p = new PLMediaPlayer(getContext());
        player = p;
        p.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer mp, int preparedTime) {
                applyTransform();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp, preparedTime);
                }
                if (startWhenPrepared && player == mp) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
        p.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        p.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer mp, int errorCode) {
                return onErrorListener != null && onErrorListener.onError(mp, errorCode);
            }
        });
        p.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        p.setOnBufferingUpdateListener(new PLMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            p.setDataSource(path);
            if (surface != null) {
                p.setSurface(surface);
            }
            p.prepareAsync();
        } catch (Exception e) {
            // A path the player cannot open is reported as an error, as PLDroid does.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null && player == p) {
                        onErrorListener.onError(p, -1);
                    }
                }
            });
        }
    }

    public void start() {
        if (player == null || player.isReleased()) {
            return;
        }
        if (player.isPrepared()) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        releasePlayer();
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyTransform();
    }

    /** Rotates the picture by the given degrees (multiples of 90). */
    public void setDisplayOrientation(int degrees) {
        orientation = ((degrees % 360) + 360) % 360;
        textureView.setRotation(orientation);
        applyTransform();
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    private void releasePlayer() {
        startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Scales the picture inside the texture view for the aspect-ratio mode. */
    private void applyTransform() {
        int viewW = textureView.getWidth();
        int viewH = textureView.getHeight();
        int videoW = player == null ? 0 : player.getVideoWidth();
        int videoH = player == null ? 0 : player.getVideoHeight();
        if (viewW == 0 || viewH == 0 || videoW == 0 || videoH == 0) {
            return;
        }
        if (orientation == 90 || orientation == 270) {
            int t = videoW;
            videoW = videoH;
            videoH = t;
        }
        float scale;
        // Only fit (1) and paved (2) scale the picture; PLDroid's other modes, origin (0), 16:9
        // (3) and 4:3 (4), all fall to the stretching branch here.
        if (aspectRatio == ASPECT_RATIO_FIT_PARENT) {
            scale = Math.min((float) viewW / videoW, (float) viewH / videoH);
        } else if (aspectRatio == ASPECT_RATIO_PAVED_PARENT) {
            scale = Math.max((float) viewW / videoW, (float) viewH / videoH);
        } else {
            textureView.setTransform(null);
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(videoW * scale / viewW, videoH * scale / viewH, viewW / 2f, viewH / 2f);
        textureView.setTransform(matrix);
    }
}
