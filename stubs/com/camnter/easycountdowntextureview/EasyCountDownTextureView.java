// Stand-in (working replacement) for EasyCountDownTextureView: a view usable in XML that shows
// a countdown as HH:MM:SS. The app only declares it and finds it by id, so it has no public
// members of its own; it shows its remaining time (none set, so 00:00:00) and ticks while shown.
package com.camnter.easycountdowntextureview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class EasyCountDownTextureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long remainingMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingMillis = Math.max(0, remainingMillis - 1000);
            invalidate();
            if (remainingMillis > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public EasyCountDownTextureView(Context context) {
        this(context, null);
    }

    public EasyCountDownTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyCountDownTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private String text() {
        long s = remainingMillis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (remainingMillis > 0) {
            postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(paint.measureText("00:00:00")) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text(), getWidth() / 2f, y, paint);
    }
}
