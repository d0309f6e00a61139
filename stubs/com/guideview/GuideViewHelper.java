// Stand-in (working replacement) for guideview's GuideViewHelper: puts a GuideView over the
// activity's decor view, highlights each added view in turn (autoNext) or all at once, and on the
// last tap removes the overlay and calls the OnDismissListener.
package com.guideview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.guideview.style.GuideStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideViewHelper {

    private final Activity activity;
    private final List<View> targets = new ArrayList<>();
    private final List<GuideStyle> styles = new ArrayList<>();
    private LightType type = LightType.Rectangle;
    private int alpha = 150;
    private boolean autoNext;
    private GuideView.OnDismissListener listener;
    private GuideView guideView;
    private int index;

    public GuideViewHelper(Activity activity) {
        this.activity = activity;
    }

    /** A null view (not found in the layout) is skipped. */
    public GuideViewHelper addView(View view, GuideStyle style) {
        if (view != null && style != null) {
            targets.add(view);
            styles.add(style);
        }
        return this;
    }

    public GuideViewHelper type(LightType type) {
        this.type = type;
        return this;
    }

    public GuideViewHelper alpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideViewHelper autoNext() {
        this.autoNext = true;
        return this;
    }

    public GuideViewHelper onDismiss(GuideView.OnDismissListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows after the current layout pass, so the highlighted views have their positions. */
    public void postShow() {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void show() {
        if (guideView != null || activity == null || activity.isFinishing()) {
            return;
        }
        if (targets.isEmpty()) {
            if (listener != null) {
                listener.dismiss();
            }
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        guideView = new GuideView(activity, type, alpha);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        decor.addView(guideView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        index = 0;
        showStep();
    }

    private void showStep() {
        if (autoNext) {
            guideView.setStep(Collections.singletonList(targets.get(index)),
                    Collections.singletonList(styles.get(index)));
        } else {
            guideView.setStep(targets, styles);
        }
    }

    private void next() {
        if (guideView == null) {
            return;
        }
        if (autoNext && index + 1 < targets.size()) {
            index++;
            showStep();
            return;
        }
        ViewGroup parent = (ViewGroup) guideView.getParent();
        if (parent != null) {
            parent.removeView(guideView);
        }
        guideView.removeAllViews();
        guideView = null;
        if (listener != null) {
            listener.dismiss();
        }
    }
}
