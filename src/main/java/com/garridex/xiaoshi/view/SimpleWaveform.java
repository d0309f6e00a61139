/*
 * Animated bar waveform. startanim sets running and posts a frame runnable that advances phase and
 * redraws every 60 ms; stopanim clears the flag and removes the runnable. onDraw fits bars 3 dp
 * wide with equal gaps across the width. While running, each bar's height comes from a product of
 * two sines of the phase and the bar index; when stopped, every bar is drawn at a tenth of the
 * height.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garridex.xiaoshi.R;

/**
 * Row of bars that moves like a sound wave while recording (startanim) and lies flat otherwise
 * (stopanim).
 */
public class SimpleWaveform extends View {
    private static final int FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private float phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Checked again so a frame that runs after the flag was cleared neither advances nor
            // reposts.
            if (running) {
                phase += 0.35f;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public SimpleWaveform(Context context) {
        this(context, null);
    }

    public SimpleWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleWaveform);
        paint.setColor(a.getColor(R.styleable.SimpleWaveform_waveColor,
                getResources().getColor(R.color.mastercolor)));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startanim() {
        // The flag check keeps repeated calls from posting a second frame chain that would double
        // the speed.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stopanim() {
        running = false;
        removeCallbacks(frame);
        // Redraws so the bars drop to the flat level at once.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the frame loop; it restarts only through another startanim.
        stopanim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float barWidth = 3 * getResources().getDisplayMetrics().density;
        // Each bar takes its own width plus an equal gap. Example: a 100 px view with 3 px bars
        // holds 16 bars.
        int bars = (int) (w / (barWidth * 2));
        if (bars <= 0) {
            return;
        }
        paint.setStrokeWidth(barWidth);
        float centerY = h / 2f;
        for (int i = 0; i < bars; i++) {
            float level = running
                    ? 0.15f + 0.85f * Math.abs((float) (Math.sin(phase + i * 0.5) * Math.sin(phase * 0.7 + i * 0.23)))
                    : 0.1f;
            // Round caps add half a width at each end, so half a width is subtracted to keep the
            // whole bar at level times the height. The floor keeps at least a dot.
            float half = Math.max(barWidth / 2, level * h / 2 - barWidth / 2);
            // Centres start one bar width in and then follow every two widths: with 3 px bars, bar
            // i sits at x = 3 + 6i.
            float x = barWidth + i * barWidth * 2;
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
