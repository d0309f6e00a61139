/*
 * Rounded bar whose filled part grows from 0 to a percentage. setAnimProgress clamps the target
 * and runs a 600 ms animator whose updates store the value in progress and redraw. onDraw paints
 * the full light background pill, then a pill with the same radius covering progress percent of
 * the width.
 */
package com.garridex.xiaoshi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 答案选项后面的圆角进度条：显示选这一项的人数比例（0 到 100），setAnimProgress 以动画增长到该值。
 */
public class ZProgressBar extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private ValueAnimator animator;

    public ZProgressBar(Context context) {
        this(context, null);
    }

    public ZProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint.setColor(Color.parseColor("#f4f4f4"));
        progressPaint.setColor(Color.parseColor("#e2e2e2"));
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setAnimProgress(int percent) {
        // Clamped to 0..100 so the fill never leaves the bar: 130 becomes 100 and -5 becomes 0.
        int target = Math.max(0, Math.min(100, percent));
        if (animator != null) {
            // Cancelling keeps an earlier animation's updates from overwriting the new one's
            // values.
            animator.cancel();
        }
        // Always starts from 0, not from the value shown now, so each call replays the growth.
        animator = ValueAnimator.ofFloat(0, target);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives fully round ends; the fill keeps that radius even
        // while it is narrower than the height.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        if (progress > 0) {
            // Example: 40 percent of a 250 px bar ends the fill at x = 100.
            rect.set(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
