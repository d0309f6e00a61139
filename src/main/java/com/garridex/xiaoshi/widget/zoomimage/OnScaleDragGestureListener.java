/*
 * Gesture callbacks: drag by a delta, fling from a start point with a velocity, scale about a
 * focus point, and the end of a scale.
 */
package com.garridex.xiaoshi.widget.zoomimage;

public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
