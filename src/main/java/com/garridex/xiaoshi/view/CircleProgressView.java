/*
 * Draws a full background ring and then two arcs running clockwise from twelve o'clock. The second
 * progress is painted first, so the progress arc lies on top of it. Colours and stroke width come
 * from layout attributes with resource defaults, and all three paints share the ring's width.
 * Setters only store a value and ask for a redraw; onDraw turns each value into an angle against
 * the maximum.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garridex.xiaoshi.R;

/**
 * Ring that fills clockwise from the top: the second progress (what was recorded) under the
 * progress (what was played). Values are in the same unit as the maximum, e.g. milliseconds.
 * The setters may be called from any thread.
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Always at least 1, which keeps the division in sweep defined.
     */
    private int maxProgress = 100;
    private int progress;
    private int secondProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        int ringColor = a.getColor(R.styleable.CircleProgressView_circleRingColor,
                getResources().getColor(R.color.d_circle_ring));
        int progressColor = a.getColor(R.styleable.CircleProgressView_circleProgressColor,
                getResources().getColor(R.color.mastercolor));
        int secondColor = a.getColor(R.styleable.CircleProgressView_circleSecondProgressColor,
                getResources().getColor(R.color.d_circle_second));
        float width = a.getDimension(R.styleable.CircleProgressView_circleRingWidth,
                getResources().getDimension(R.dimen.d_circle_ring_width));
        // Recycled after all values are read; the TypedArray must not be touched after this.
        a.recycle();
        setup(ringPaint, ringColor, width);
        setup(progressPaint, progressColor, width);
        setup(secondPaint, secondColor, width);
    }

    private static void setup(Paint paint, int color, float width) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Round caps end each arc in a half circle that reaches past its end angle.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative becomes 1, so any positive value then fills the whole ring.
        this.maxProgress = maxProgress > 0 ? maxProgress : 1;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setSecondProgress(int secondProgress) {
        this.secondProgress = secondProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval, so half of it is inset on each side to keep it inside
        // the view.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres a square of the shorter side. Example: a 200 by 100 view with a 10 px ring gives
        // an oval from (55, 5) to (145, 95).
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, sweep(secondProgress), false, secondPaint);
        canvas.drawArc(oval, -90, sweep(progress), false, progressPaint);
    }

    private float sweep(int value) {
        // Clamped to 0..maxProgress, then scaled: 2500 of 10000 gives 90 degrees, 12000 gives the
        // full 360, and -5 gives 0.
        return 360f * Math.max(0, Math.min(value, maxProgress)) / maxProgress;
    }
}
