// Stand-in (working replacement) for guideview's GuideView: a dimmed overlay that cuts a hole
// around each highlighted view and places each style's guide image beside it.
package com.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.guideview.style.GuideStyle;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends FrameLayout {

    public interface OnDismissListener {
        void dismiss();
    }

    private final LightType type;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<View> targets = new ArrayList<>();
    private final List<GuideStyle> styles = new ArrayList<>();
    private final List<RectF> holes = new ArrayList<>();

    GuideView(Context context, LightType type, int alpha) {
        super(context);
        this.type = type == null ? LightType.Rectangle : type;
        paint.setColor(Math.max(0, Math.min(255, alpha)) << 24);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
        setWillNotDraw(false);
    }

    /** Shows the given views highlighted, each with its style's image. */
    void setStep(List<View> stepTargets, List<GuideStyle> stepStyles) {
        removeAllViews();
        targets.clear();
        styles.clear();
        targets.addAll(stepTargets);
        styles.addAll(stepStyles);
        for (GuideStyle style : styles) {
            View image = style.getView();
            if (image.getParent() instanceof ViewGroup) {
                ((ViewGroup) image.getParent()).removeView(image);
            }
            addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] own = new int[2];
        getLocationInWindow(own);
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(4 * density);
        holes.clear();
        for (int i = 0; i < targets.size(); i++) {
            View target = targets.get(i);
            int[] loc = new int[2];
            target.getLocationInWindow(loc);
            Rect rect = new Rect(loc[0] - own[0], loc[1] - own[1],
                    loc[0] - own[0] + target.getWidth(), loc[1] - own[1] + target.getHeight());
            holes.add(new RectF(rect.left - pad, rect.top - pad, rect.right + pad, rect.bottom + pad));
            View image = getChildAt(i);
            if (image == null) {
                continue;
            }
            int w = image.getMeasuredWidth();
            int h = image.getMeasuredHeight();
            int[] pos = styles.get(i).place(rect, w, h, density);
            int x = Math.max(0, Math.min(pos[0], (right - left) - w));
            image.layout(x, pos[1], x + w, pos[1] + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (RectF hole : holes) {
            if (type == LightType.Oval) {
                path.addOval(hole, Path.Direction.CW);
            } else {
                path.addRect(hole, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, paint);
        super.dispatchDraw(canvas);
    }
}
