/*
 * Callback that receives a scale factor and the x and y coordinates of the focus point.
 */
package com.garridex.xiaoshi.widget.zoomimage;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
