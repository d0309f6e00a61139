/*
 * Dashed line view. The constructor sets up a 1 dp stroke with 4 dp dashes and 3 dp gaps, in a
 * colour given by resource id. onDraw rebuilds a single path through the centre on every draw: a
 * view taller than it is wide gets a vertical line, any other a horizontal one. Subclasses choose
 * the colour through the protected constructor.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garridex.xiaoshi.R;

/**
 * 虚线: a dashed line in the grey, drawn down the middle of the view along its longer side
 * (vertical in the timelines, horizontal as a separator).
 */
public class ImaginaryLineView extends View {
    private Paint mPaint;
    private Path mPath;

    public ImaginaryLineView(Context context) {
        this(context, null);
    }

    public ImaginaryLineView(Context context, AttributeSet attrs) {
        this(context, attrs, R.color.common_979797);
    }

    /** colorRes: the colour of the dashes */
    protected ImaginaryLineView(Context context, AttributeSet attrs, int colorRes) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(colorRes));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        mPath = new Path();
        // Dash effects are dropped by hardware drawing of paths on some versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path object is reused and the size may have changed, so it is cleared on each draw.
        mPath.reset();
        // Ties go horizontal: a square view draws across, not down.
        if (h > w) {
            mPath.moveTo(w / 2f, 0);
            mPath.lineTo(w / 2f, h);
        } else {
            mPath.moveTo(0, h / 2f);
            mPath.lineTo(w, h / 2f);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
