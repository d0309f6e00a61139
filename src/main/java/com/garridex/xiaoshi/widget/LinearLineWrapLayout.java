/*
 * Flow layout. onMeasure walks the visible children and adds each to the current line while it
 * fits the width inside padding; otherwise it starts a new line, keeping track of the widest line
 * and the stacked line heights. onLayout repeats the same walk against the laid-out width and
 * places each child at the running x and y, offset by its margins. Both passes must apply the same
 * wrapping rule, or children would land on different lines from the ones measured. The layout
 * params overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.garridex.xiaoshi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.xiaoshi.R;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * like words in a paragraph (tags, category buttons). Children are spaced by
 * wrapHorizontalSpacing and lines by wrapVerticalSpacing (8dp each unless set), plus any margins
 * the children have.
 */
public class LinearLineWrapLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;

    public LinearLineWrapLayout(Context context) {
        this(context, null);
    }

    public LinearLineWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLineWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int spacing = getResources().getDimensionPixelSize(R.dimen.d_wrap_spacing);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLineWrapLayout);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.LinearLineWrapLayout_wrapHorizontalSpacing, spacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.LinearLineWrapLayout_wrapVerticalSpacing, spacing);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unbounded width never wraps, so every child goes on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No width is passed as used, so each child may measure up to the full width inside
            // padding, wherever it later lands on the line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child on a line takes no leading spacing.
            int needed = lineWidth == 0 ? w : lineWidth + horizontalSpacing + w;
            // A child that does not fit starts a new line, but a line is never left empty, so a
            // child wider than the whole width gets a line of its own. Example: width 100, spacing
            // 8 and widths 40, 40, 40 give lines of 88 and 40.
            if (lineWidth > 0 && needed > maxLineWidth) {
                // Vertical spacing is added only between lines, never above the first.
                totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // Closes the last line. With no visible children the content size stays 0 and only padding
        // is measured.
        if (lineWidth > 0) {
            totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize honours an exact or at-most size from the parent, so a wrapped height above
        // that limit is cut to it.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the content area. Every measured line is no wider than this, so breaks
        // here match the ones onMeasure made.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x already includes the spacing after the previous child, so this test equals
            // onMeasure's lineWidth + spacing + w > max. A child at the start of a line is placed
            // even when it is too wide.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // lineHeight is the tallest child of the line just ended, margins included.
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Margins shift the child inside its slot; the slot width w already counts them.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Spacing is added after every child, including the last on a line; the wrap test
            // above accounts for it.
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    /**
     * Rejecting other params makes addView convert them through generateLayoutParams, which keeps
     * the casts in onMeasure and onLayout valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
