// Stand-in (replacement) for SmartRefreshLayout 1.x's api.RefreshHeader, written for this project
// with the members the app's adapter/RefreshHeader implements. SmartRefreshLayout (the stand-in)
// calls them as the header is pulled, released, starts and finishes refreshing.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {
    @NonNull
    View getView();

    /** Translate or FixedBehind; null is taken as FixedBehind. */
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once the header's height is known (and again after a new header is set). */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight);

    /** While the finger drags the content down; percent is offset / headerHeight. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    /** While the content moves without a finger (springing to the refresh position or back). */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** A refresh has started. */
    void onStartAnimator(@NonNull RefreshLayout layout, int headerHeight, int extendHeight);

    /** A refresh ends; returns how many ms to wait before springing back. */
    int onFinish(@NonNull RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
