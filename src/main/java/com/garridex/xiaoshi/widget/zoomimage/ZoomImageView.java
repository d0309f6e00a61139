/*
 * Turns pinch and double-tap gestures into a zoom factor held in scale, applied with setScaleX and
 * setScaleY so the view scales about its pivot. Every touch goes to both detectors, and setZoom is
 * the single place that clamps and applies the factor.
 */
package com.garridex.xiaoshi.widget.zoomimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture that pinches to zoom (1x to 3x) and returns to 1x on a double tap. update(w, h) gives
 * it the picture's size, so it keeps the picture's proportions.
 */
public class ZoomImageView extends SimpleDraweeView {
    static final float MAX_SCALE = 3f;
    float scale = 1f;
    ScaleGestureDetector scaleDetector;
    GestureDetector tapDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by this step's factor: at 2.5x, a factor of 1.5 asks for 3.75, which
                // setZoom limits to 3.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1f);
                return true;
            }
        });
    }

    public void update(int width, int height) {
        if (width > 0 && height > 0) {
            // 800 by 600 gives a ratio of about 1.333; a zero or negative side leaves the ratio
            // unchanged.
            setAspectRatio((float) width / height);
        }
    }

    public float getZoom() {
        return scale;
    }

    void setZoom(float s) {
        // Any request below 1 or above 3 is pinned to that bound before it is applied.
        scale = Math.max(1f, Math.min(MAX_SCALE, s));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Always true, so this view keeps every gesture it receives, single taps included.
        return true;
    }
}
