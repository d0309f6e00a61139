// Stand-in (working replacement) for guideview's CenterTopStyle: the guide image sits centred
// above the highlighted view.
package com.guideview.style;

import android.graphics.Rect;
import android.view.View;

public class CenterTopStyle extends GuideStyle {

    public CenterTopStyle(View view, int offsetY) {
        super(view, 0, offsetY);
    }

    @Override
    public int[] place(Rect target, int viewWidth, int viewHeight, float density) {
        int left = target.centerX() - viewWidth / 2 + Math.round(offsetX * density);
        int top = target.top - viewHeight - Math.round(offsetY * density);
        return new int[]{left, top};
    }
}
