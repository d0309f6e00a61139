// Stand-in (working replacement) for guideview's styles: the base of the styles that place a
// guide image beside a highlighted view.
package com.guideview.style;

import android.graphics.Rect;
import android.view.View;

public abstract class GuideStyle {
    protected final View view;
    protected final int offsetX;
    protected final int offsetY;

    protected GuideStyle(View view, int offsetX, int offsetY) {
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public View getView() {
        return view;
    }

    /**
     * Returns the top-left corner (in the overlay's pixels) for a guide image of the given size,
     * next to the target rectangle. Offsets are in dp.
     */
    public abstract int[] place(Rect target, int viewWidth, int viewHeight, float density);
}
