/*
 * Draws five stars and lets a touch pick how many are lit. The touch handler turns the finger's x
 * position into a rating from 1 to 5, stores it, redraws and notifies the listener, and onDraw
 * fills the first rating stars in one color and the rest in another. rating starts at 0, so no
 * star is lit before the first touch, and the listener hears only changes, never a repeat of the
 * current value.
 */
package com.garridex.xiaoshi.widget.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars; touching or sliding over it sets the rating (1-5) and tells the listener.
 */
public class RatingStarView extends View {

    private static final int STARS = 5;

    public interface OnRatingBarChangeListener {
        void OnRatingBarChange(int rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnRatingBarChangeListener listener;
    private int rating;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star wants a 28dp square: at density 2 that is 56px, so the view asks for 280 by 56
        // unless the parent's measure spec fixes or caps a side.
        int star = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Falls back to the measured width before any layout; with neither width, every
                // touch counts as five stars.
                float width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
                // The star under the finger, counted from 1: on a 500px view each star is 100px
                // wide, so x = 250 gives ceil(2.5) = 3.
                int touched = width <= 0 ? STARS : (int) Math.ceil(event.getX() / (width / STARS));
                // A touch at x = 0 or left of the view gives 0 or less, and one past the right
                // edge gives more than 5; both are pinned into 1 to 5.
                touched = Math.max(1, Math.min(STARS, touched));
                if (touched != rating) {
                    rating = touched;
                    invalidate();
                    if (listener != null) {
                        listener.OnRatingBarChange(rating);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Runs the click listener once per gesture, when the finger lifts.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Star size is the smaller of a fifth of the width and the height: on a 300 by 40 view
        // that is 40, so stars are centered at x = 20, 60 and so on up to 180, and the remaining
        // width stays empty.
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < rating ? Color.parseColor("#ffb400") : Color.parseColor("#dddddd"));
            // The radius is 45% of the size, which leaves a small gap between neighbouring stars.
            drawStar(canvas, size * i + size / 2, getHeight() / 2f, size * 0.45f);
        }
    }

    /** A five-pointed star as a ring of ten vertices, outer and inner in turn. */
    private void drawStar(Canvas canvas, float cx, float cy, float radius) {
        VertexF first = null;
        VertexF last = null;
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees starting from -90, so vertex 0 is straight above the center and
            // the ring runs clockwise in screen coordinates.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            // Even vertices are the points at full radius; odd ones are the notches at 40% of it.
            float r = i % 2 == 0 ? radius : radius * 0.4f;
            VertexF v = new VertexF(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)));
            if (first == null) {
                first = v;
            } else {
                // Each vertex is linked to the one before it, so the path can be walked from first
                // to last through next.
                last.next = v;
            }
            last = v;
        }
        // The path is one shared object, so it is cleared before each star is built.
        path.reset();
        path.moveTo(first.x, first.y);
        for (VertexF v = first.next; v != null; v = v.next) {
            path.lineTo(v.x, v.y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
