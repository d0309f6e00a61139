// Stand-in (replacement) for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout,
// written for this project from its callers. It wraps one content view (a RecyclerView, ListView,
// ScrollView or a layout holding one): dragging down while the content can't scroll up pulls the
// header in and, released past the header's height, refreshes through the OnRefreshListener;
// dragging up while the content can't scroll down (or a RecyclerView scrolling onto its last item)
// loads more through the OnLoadmoreListener. finishRefresh/finishLoadmore spring it back.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a call to setRefreshHeader there is no header view, so a pull moves only the content.
 * The library adds a default header when none is set.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_MS = 250;

    private RefreshHeader mHeader;
    private final TextView mFooter;
    private int mHeaderHeight;
    private final int mFooterHeight;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private RefreshState mState = RefreshState.None;
    /** How far the content is moved: above 0 the header shows, below 0 the footer. */
    private int mSpinner;
    private ValueAnimator mAnimator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RefreshKernel mKernel = new RefreshKernel() {
    };

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /** The gesture went sideways first (a pager swipe): it is left to the children. */
    private boolean mSideways;
    private boolean mDragging;
    private int mDragDirection;
    /** The views under the finger, from the content down; any of them scrolling blocks a pull. */
    private final List<View> mTouchPath = new ArrayList<View>();
    private RecyclerView mWatchedList;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterHeight = dp(50);
        // The footer is always this TextView with fixed Chinese texts at 50dp. The library instead
        // takes a RefreshFooter view through setRefreshFooter and supplies a default one.
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setText("上拉加载更多");
        addView(mFooter, new MarginLayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        mHeaderHeight = 0;
        if (header != null) {
            addView(header.getView(), 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Starts a refresh as if pulled (after 400 ms while the layout has no size yet). */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None && mEnableRefresh && !mDragging) {
                    startRefresh();
                }
            }
        }, getHeight() == 0 ? 400 : 0);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                // The header is always told the refresh succeeded. The library also has
                // finishRefresh and finishLoadmore overloads that take a success flag.
                int wait = mHeader != null ? mHeader.onFinish(SmartRefreshLayout.this, true) : 0;
                setState(RefreshState.RefreshFinish);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0, RefreshState.None);
                    }
                }, Math.max(wait, 0));
            }
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Loading) {
                    return;
                }
                setState(RefreshState.LoadFinish);
                // With new items below, the content scrolls them in by the footer's height while
                // the footer goes, so nothing jumps; otherwise the footer springs back.
                View target = scrollableDown();
                if (target != null) {
                    int by = -mSpinner;
                    if (target instanceof AbsListView) {
                        ((AbsListView) target).scrollListBy(by);
                    } else {
                        target.scrollBy(0, by);
                    }
                    stopAnimator();
                    moveSpinner(0, false);
                    setState(RefreshState.None);
                } else {
                    animateSpinner(0, RefreshState.None);
                }
            }
        }, Math.max(delayed, 0));
        return this;
    }

    // ----- state and movement

    private boolean canRefresh() {
        return mEnableRefresh && mRefreshListener != null;
    }

    private boolean canLoadmore() {
        return mEnableLoadmore && mLoadmoreListener != null;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), null);
        if (mHeader != null) {
            mHeader.onStartAnimator(this, headerHeight(), headerHeight());
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            finishRefresh(0);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        animateSpinner(-mFooterHeight, null);
        mLoadmoreListener.onLoadmore(this);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (state == RefreshState.ReleaseToLoad) {
            mFooter.setText("释放立即加载");
        } else if (state == RefreshState.Loading) {
            mFooter.setText("正在加载...");
        } else if (state == RefreshState.LoadFinish) {
            mFooter.setText("加载完成");
        } else if (state == RefreshState.PullToUpLoad || state == RefreshState.None) {
            mFooter.setText("上拉加载更多");
        }
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
    }

    private void moveSpinner(int spinner, boolean dragging) {
        int old = mSpinner;
        mSpinner = spinner;
        View content = content();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        mFooter.setTranslationY(Math.min(spinner, 0));
        if (mHeader == null || (spinner <= 0 && old <= 0)) {
            return;
        }
        int h = headerHeight();
        int shown = Math.max(spinner, 0);
        if (mHeader.getSpinnerStyle() == SpinnerStyle.Translate) {
            mHeader.getView().setTranslationY(shown - h);
        }
        if (dragging) {
            mHeader.onPullingDown(1f * shown / h, shown, h, h);
        } else {
            mHeader.onReleasing(1f * shown / h, shown, h, h);
        }
    }

    /** Moves the content to {@code to}, then enters {@code end} (if not null). */
    private void animateSpinner(int to, final RefreshState end) {
        stopAnimator();
        if (mSpinner == to) {
            if (end != null) {
                setState(end);
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mSpinner, to);
        animator.setDuration(ANIM_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                if (mAnimator == a) {
                    moveSpinner((Integer) a.getAnimatedValue(), false);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (mAnimator == a) {
                    mAnimator = null;
                    if (end != null) {
                        setState(end);
                    }
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /** Stops a running move where it is, without entering its end state. */
    private void stopAnimator() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            a.cancel();
        }
    }

    // ----- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = content();
        if (content == null || !isEnabled()) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mDragging = false;
                mSideways = false;
                findTouchPath(content, e.getX(), e.getY());
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mDownY;
                float dx = e.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSideways = true;
                }
                if (!mDragging && !mSideways && mState == RefreshState.None && mAnimator == null) {
                    if (dy > 0 ? pathCanScroll(-1) : pathCanScroll(1)) {
                        // The content still scrolls this way itself; a pull counts from where it stops.
                        mDownY = e.getY();
                        break;
                    }
                    if (dy > mTouchSlop && canRefresh()) {
                        mDragDirection = 1;
                    } else if (dy < -mTouchSlop && canLoadmore()) {
                        mDragDirection = -1;
                    } else {
                        break;
                    }
                    // The children lose this gesture from here on.
                    mDragging = true;
                    mDownY += mDragDirection * mTouchSlop;
                    dy = e.getY() - mDownY;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    drag(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void drag(float dy) {
        if (mDragDirection > 0) {
            int h = headerHeight();
            // The pull is a straight half of the finger's travel, capped at twice the header
            // height (twice the footer height when pulling up). The library damps the pull along a
            // curve instead.
            int spinner = (int) Math.min(Math.max(dy * DRAG_RATE, 0), 2 * h);
            setState(spinner >= h ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            moveSpinner(spinner, true);
        } else {
            int spinner = (int) Math.max(Math.min(dy * DRAG_RATE, 0), -2 * mFooterHeight);
            setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
            moveSpinner(spinner, false);
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else if (mState == RefreshState.PullDownToRefresh) {
            setState(RefreshState.PullDownCanceled);
            animateSpinner(0, RefreshState.None);
        } else if (mState == RefreshState.PullToUpLoad) {
            setState(RefreshState.PullUpCanceled);
            animateSpinner(0, RefreshState.None);
        }
    }

    /** Collects the visible views under (x, y) (in this layout's coordinates), from the content down. */
    private void findTouchPath(View content, float x, float y) {
        mTouchPath.clear();
        View v = content;
        float px = x;
        float py = y;
        while (v != null) {
            mTouchPath.add(v);
            if (!(v instanceof ViewGroup)) {
                break;
            }
            float lx = px - v.getLeft() - v.getTranslationX() + v.getScrollX();
            float ly = py - v.getTop() - v.getTranslationY() + v.getScrollY();
            ViewGroup g = (ViewGroup) v;
            View hit = null;
            for (int i = g.getChildCount() - 1; i >= 0 && hit == null; i--) {
                View c = g.getChildAt(i);
                float cx = lx - c.getTranslationX();
                float cy = ly - c.getTranslationY();
                if (c.getVisibility() == VISIBLE && cx >= c.getLeft() && cx < c.getRight()
                        && cy >= c.getTop() && cy < c.getBottom()) {
                    hit = c;
                }
            }
            px = lx;
            py = ly;
            v = hit;
        }
    }

    private boolean pathCanScroll(int direction) {
        for (View v : mTouchPath) {
            if (v.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private View scrollableDown() {
        if (mWatchedList != null && mWatchedList.canScrollVertically(1)) {
            return mWatchedList;
        }
        for (View v : mTouchPath) {
            if (v.canScrollVertically(1)) {
                return v;
            }
        }
        return null;
    }

    /** Loads more when a RecyclerView in the content is scrolled onto its last item. */
    private final RecyclerView.OnScrollListener mEndWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && !rv.canScrollVertically(1) && mState == RefreshState.None && !mDragging
                    && mAnimator == null && canLoadmore()) {
                startLoadmore();
            }
        }
    };

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    // ----- measure and layout

    /** The first child that is neither the header nor the footer. */
    private View content() {
        // A RefreshHeader placed as a child in XML is taken as the content here, whereas the
        // library recognises such a child as its header or footer.
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != mFooter && (mHeader == null || c != mHeader.getView())) {
                return c;
            }
        }
        return null;
    }

    private int headerHeight() {
        return mHeaderHeight > 0 ? mHeaderHeight : dp(60);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        View content = content();
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            w = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            h = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(
                resolveSize(Math.max(w + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
        int inner = MeasureSpec.makeMeasureSpec(
                Math.max(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), 0), MeasureSpec.EXACTLY);
        if (mHeader != null) {
            View hv = mHeader.getView();
            if (mHeaderHeight == 0) {
                // The header's natural height (at most 100dp) is fixed once, then it is told.
                hv.measure(inner, MeasureSpec.makeMeasureSpec(dp(100), MeasureSpec.AT_MOST));
                mHeaderHeight = hv.getMeasuredHeight() > 0 ? hv.getMeasuredHeight() : dp(60);
                mHeader.onInitialized(mKernel, mHeaderHeight, mHeaderHeight);
            }
            hv.measure(inner, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
        mFooter.measure(inner, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            content.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + content.getMeasuredWidth(), top + lp.topMargin + content.getMeasuredHeight());
            RecyclerView list = findList(content);
            if (list != mWatchedList) {
                if (mWatchedList != null) {
                    mWatchedList.removeOnScrollListener(mEndWatcher);
                }
                mWatchedList = list;
                if (list != null) {
                    list.addOnScrollListener(mEndWatcher);
                }
            }
        }
        if (mHeader != null) {
            View hv = mHeader.getView();
            hv.layout(left, top, left + hv.getMeasuredWidth(), top + hv.getMeasuredHeight());
            if (mHeader.getSpinnerStyle() == SpinnerStyle.Translate) {
                hv.setTranslationY(Math.max(mSpinner, 0) - mHeaderHeight);
            }
        }
        int bottom = getMeasuredHeight() - getPaddingBottom();
        mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooterHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Jumps to the end so the state doesn't stay half way.
            mAnimator.end();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
