/*
 * Draws one dashed horizontal line across the full width at the vertical center: 3 px thick, with
 * 9 px dashes and 3 px gaps, in the common_979797 color. The only constructor takes an
 * AttributeSet, as used when the view is inflated from layouts.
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

public class DashLineView extends View {

	private Paint mPaint;
	private Path mPath;

	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getResources().getColor(R.color.common_979797)); 
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 9, 3 }, 0));
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw so it follows the current size; an odd height rounds
		// the center down.
		int centerY = getHeight() / 2;
		mPath.reset();
		mPath.moveTo(0, centerY);
		mPath.lineTo(getWidth(), centerY);
		canvas.drawPath(mPath, mPaint);
	}

}
