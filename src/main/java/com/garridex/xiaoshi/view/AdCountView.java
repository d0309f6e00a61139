/*
 * Countdown ring. setTime stores a total in milliseconds and resets to not started. start records
 * the uptime and posts a tick that redraws every 100 ms until nothing is left. Every draw works
 * out the remaining time again from the uptime clock, so the arc and the number stay right even
 * when ticks arrive late.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 答题倒计时：圆环随剩余时间缩短，中间显示剩余秒数。setTime 设总时长（毫秒），start 开始计时。
 */
public class AdCountView extends View {
    private long time;
    /**
     * -1 means not started; left() then reports the whole time.
     */
    private long startAt = -1;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Stops rescheduling once time runs out; the last invalidate draws the empty ring and
            // 0.
            if (left() > 0) {
                postDelayed(this, 100);
            }
        }
    };

    public AdCountView(Context context) {
        this(context, null);
    }

    public AdCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#e2e2e2"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#ff7800"));
        textPaint.setColor(Color.parseColor("#ff7800"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setTime(long time) {
        this.time = time;
        startAt = -1;
        invalidate();
    }

    public void start() {
        startAt = SystemClock.uptimeMillis();
        // Removing first keeps a second start from running two tick chains at once.
        removeCallbacks(tick);
        post(tick);
    }

    private long left() {
        if (startAt < 0) {
            return time;
        }
        // Clamped at 0 so the arc sweep and the shown seconds never go negative.
        return Math.max(0, time - (SystemClock.uptimeMillis() - startAt));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width within the square of the shorter side; when the view is not
        // square the ring sits at the top left.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawOval(oval, ringPaint);
        long left = left();
        // Guards the division by time; with time 0 only the grey ring and 0 are drawn. Example:
        // 3000 ms left of 10000 sweeps 108 degrees clockwise from the top.
        if (time > 0) {
            canvas.drawArc(oval, -90, 360f * left / time, false, arcPaint);
        }
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the digits vertically.
        float baseline = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // Rounds up to whole seconds: 1 ms and 1000 ms show 1, and 1001 ms shows 2, so 0 appears
        // only when time is up.
        canvas.drawText(String.valueOf((left + 999) / 1000), size / 2, baseline, textPaint);
    }
}
