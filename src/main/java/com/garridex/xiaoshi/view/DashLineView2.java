/*
 * Draws the same dashed center line as DashLineView, full width with a 3 px stroke, 9 px on and 3
 * px off, but in mastercolor. The only constructor takes an AttributeSet, as used when the view is
 * inflated from layouts.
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

public class DashLineView2 extends View {

	private Paint mPaint;
	private Path mPath;

	public DashLineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.mastercolor)); 
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 9, 3 }, 0));
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reset on each draw so a resize moves the line; integer division puts an odd
		// height's center one pixel high.
		int centerY = getHeight() / 2;
		mPath.reset();
		mPath.moveTo(0, centerY);
		mPath.lineTo(getWidth(), centerY);
		canvas.drawPath(mPath, mPaint);
	}

}
