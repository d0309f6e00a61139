// Stand-in (working replacement) for guideview's CenterBottomStyle: the guide image sits centred
// below the highlighted view.
package com.guideview.style;

import android.graphics.Rect;
import android.view.View;

public class CenterBottomStyle extends GuideStyle {

    public CenterBottomStyle(View view, int offsetY) {
        super(view, 0, offsetY);
    }

    public CenterBottomStyle(View view, int offsetX, int offsetY) {
        super(view, offsetX, offsetY);
    }

    @Override
    public int[] place(Rect target, int viewWidth, int viewHeight, float density) {
        int left = target.centerX() - viewWidth / 2 + Math.round(offsetX * density);
        int top = target.bottom + Math.round(offsetY * density);
        return new int[]{left, top};
    }
}
