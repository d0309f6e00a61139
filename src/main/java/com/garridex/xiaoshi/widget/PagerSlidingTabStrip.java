/*
 * Tab strip for a ViewPager. setViewPager registers page and adapter listeners, watches the
 * adapter for data changes, and rebuilds one TextView per page inside a horizontal LinearLayout.
 * During a swipe the page listener records the position and fraction, scrolls the strip to keep
 * the tab in view and redraws, and onDraw slides the indicator from the current tab toward the
 * next by that fraction. Page events reach the optional delegate after the strip has updated.
 * notifyDataSetChanged resets currentPosition, currentOffset and selectedPosition from the pager's
 * current item; all three listeners share these fields.
 */
package com.garridex.xiaoshi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * Row of tab titles above a ViewPager, one per page (from the adapter's getPageTitle), with a
 * bar under the current one that follows the swipe. Tapping a tab shows its page. The row
 * scrolls sideways when the titles don't fit, and is rebuilt when the adapter changes or
 * reports a data change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Sole child of the scroll view. A tab's child index equals its page index, which scrollToTab,
     * updateTabStyles and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorHeight;
    private int textColor;
    private int selectedTextColor;
    private float textSize;
    private int tabPadding;
    private boolean shouldExpand;

    private ViewPager pager;
    /**
     * The adapter currently observed, kept so observe can unregister from it when the pager's
     * adapter changes.
     */
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener delegateListener;

    /**
     * Page at the left during a swipe and the fraction moved toward the next page, as reported by
     * onPageScrolled; together they place the indicator.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * The page last reported as selected; only its tab gets the selected text colour.
     */
    private int selectedPosition;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds every tab from scratch.
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page showing at the left, and positionOffset runs from 0 to 1 toward
            // position + 1. Halfway from page 2 to page 3 gives 2 and 0.5.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colours change only on selection, while the indicator moves continuously.
            selectedPosition = position;
            updateTabStyles();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // At rest the position is read back from the pager and the fraction is zeroed, so the
            // indicator settles exactly under the current tab even if the last scroll callback
            // left a fraction.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentOffset = 0;
                scrollToTab(currentPosition, 0);
                invalidate();
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // so weighted tabs can share the spare space.
        setFillViewport(true);
        // Ensures onDraw runs, since the underline and indicator are painted there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        int master = getResources().getColor(R.color.mastercolor);
        indicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_stripIndicatorColor, master));
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_stripIndicatorHeight,
                getResources().getDimensionPixelSize(R.dimen.d_strip_indicator_height));
        underlinePaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_stripUnderlineColor,
                getResources().getColor(R.color.d_strip_underline)));
        textColor = a.getColor(R.styleable.PagerSlidingTabStrip_stripTextColor,
                getResources().getColor(R.color.d_strip_text));
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_stripSelectedTextColor, master);
        textSize = a.getDimension(R.styleable.PagerSlidingTabStrip_stripTextSize,
                getResources().getDimension(R.dimen.d_strip_text_size));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_stripTabPadding,
                getResources().getDimensionPixelSize(R.dimen.d_strip_tab_padding));
        // Expanding is the default: each tab gets weight 1 and shares any spare width.
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_stripShouldExpand, true);
        a.recycle();
    }

    /**
     * Shows one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        // Listeners come off the old pager first so it no longer drives this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
            this.pager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        this.pager = pager;
        if (pager == null) {
            // Stops observing the old adapter and clears the tabs; the strip then stays empty.
            observe(null);
            tabsContainer.removeAllViews();
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        // Observing starts before the first rebuild so later data changes also rebuild the tabs.
        observe(pager.getAdapter());
        notifyDataSetChanged();
    }

    /**
     * Listener for the pager's page changes, called after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // May be null. Each page callback forwards to it after the strip's own handling.
        this.delegateListener = listener;
    }

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // A new adapter moves the observer to it and rebuilds, so the tabs always follow the
            // pager's current adapter.
            observe(newAdapter);
            notifyDataSetChanged();
        }
    };

    private void observe(PagerAdapter adapter) {
        // Without this check the same observer would be registered on the adapter twice, which its
        // data set observable rejects with an exception.
        if (observedAdapter == adapter) {
            return;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    /**
     * Rebuilds the tabs from the adapter's titles.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // A null title becomes an empty tab so tab indices stay aligned with pages.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Selection and indicator restart at the pager's current page, with no swipe fraction.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentOffset = 0;
        updateTabStyles();
        // Deferred with post so it runs after the tabs just added have had a chance to be laid
        // out; before that their left edge and width are 0 and the scroll would land at the start.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(currentPosition, currentOffset);
                invalidate();
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // getDimension already returns pixels, so the pixel unit avoids scaling the size a second
        // time.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // position was fixed when the tab was built; every rebuild replaces the tabs,
                    // so it stays matched with its page.
                    pager.setCurrentItem(position);
                }
            }
        });
        // With WRAP_CONTENT and weight 1, the leftover space is split equally after each title
        // takes its own width, so longer titles stay wider.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
                // Also sets the view's selected state, for any state-based styling of the tab.
                tab.setSelected(i == selectedPosition);
            }
        }
    }

    /**
     * Keeps the tab being swiped to about a third of the way in from the left.
     */
    private void scrollToTab(int position, float offset) {
        // Ignores positions that have no tab, such as before the tabs are built.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Example: a tab at left 300 and width 120, swiped halfway (0.5), in a 360 px strip gives
        // 300 + 60 - 120 = 240.
        int x = tab.getLeft() + (int) (tab.getWidth() * offset) - getWidth() / 3;
        // Negative values are clamped to 0 here; HorizontalScrollView's scrollTo clamps the far
        // end to its child's width.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // In edit mode or with no tabs, only what the scroll view itself draws appears.
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        // Drawn in content coordinates, so the 1 px underline spans all tabs, including those
        // scrolled out of view.
        canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, underlinePaint);

        // Clamped to the last tab so a position left over from before a rebuild with fewer tabs
        // never indexes past the end.
        int position = Math.min(currentPosition, count - 1);
        View current = tabsContainer.getChildAt(position);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentOffset > 0f && position < count - 1) {
            View next = tabsContainer.getChildAt(position + 1);
            // A linear blend of the two tabs' edges. At offset 0.25, between a tab at 0..100 and
            // one at 100..260, the bar spans 25..140.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
