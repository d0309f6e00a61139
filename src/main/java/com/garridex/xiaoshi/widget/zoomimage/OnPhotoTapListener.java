/*
 * Callback that receives the tapped view and the float x and y coordinates of the tap.
 */
package com.garridex.xiaoshi.widget.zoomimage;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
