/*
 * Serves as a custom pull-to-refresh header for SmartRefreshLayout and inflates a layout with an
 * icon and a label into itself. While the user drags and releases, it slides that content by
 * setting its top margin in proportion to the drag percent, turns the icon by percent × 360
 * degrees and updates the label. When the refresh starts it runs a rotating animation, and it
 * clears that animation on finish. An optional HeadCallback, set only by the two-argument
 * constructor, gets start on every pull-down move. It gets finish on a release below the
 * threshold, on finish, and when a pull-down is canceled.
 */
package com.garridex.xiaoshi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.garridex.xiaoshi.R;

public class RefreshHeader extends FrameLayout implements com.scwang.smartrefresh.layout.api.RefreshHeader {

    private View mContent;
    Context context;

    private ImageView iv;
    private TextView tv;
    private Animation animation;
    /**
     * This holds mContent's own params object and is fetched again on every pull or release step.
     */
    private FrameLayout.LayoutParams mContentLayoutParams;

    /**
     * Stays null when any constructor other than the two-argument one is used, so every use checks
     * for null.
     */
    HeadCallback callback;

    public RefreshHeader(Context context, HeadCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        initview();
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initview();
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initview();
    }

    public RefreshHeader(Context context) {
        super(context);
        this.context = context;
        initview();
    }

    private void initview() {
        // The layout is inflated without a parent, so its root layout_ attributes are dropped.
        // addView then gives it FrameLayout's default params, which the later casts to
        // FrameLayout.LayoutParams rely on.
        mContent = LayoutInflater.from(context).inflate(R.layout.refreshheader, null);

        iv = (ImageView) mContent.findViewById(R.id.iv);
        tv = (TextView) mContent.findViewById(R.id.tv);

        addView(mContent);
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

        // This starts the content one header height above its slot, which hides it completely; a
        // height of 200 gives a topMargin of -200.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        lp.topMargin = -height;
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {

        // 下拉的时候动态布局，高度不能固定
        mContentLayoutParams = (FrameLayout.LayoutParams) mContent
                .getLayoutParams();

        // The margin shrinks as the user pulls: with headerHeight 200, percent 0.5 gives -100 and
        // percent 1 gives 0. Pulling past the threshold makes it positive, so percent 1.2 gives 40
        // and pushes the content down.
        mContentLayoutParams.topMargin = (int) -((1 - percent) * headerHeight);
        mContent.setLayoutParams(mContentLayoutParams);

        // The icon makes one full turn at the threshold; percent 0.25 turns it 90 degrees.
        iv.setRotation(percent * 360);

        if (percent < 1) {
            tv.setText("下拉刷新....");
        } else {
            tv.setText("松手刷新....");
        }
        // start fires on every drag step, not once per pull, so the callback may be called many
        // times in a row.
        if(callback!=null){
            callback.start();
        }

    }

    /**
     * 在刷新加载完成动画被拉伸的时候高度就无法固定了
     *
     */
    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {


        mContentLayoutParams = (FrameLayout.LayoutParams) mContent.getLayoutParams();

        mContentLayoutParams.topMargin = (int) -((1 -percent) * headerHeight);
        mContent.setLayoutParams(mContentLayoutParams);

        iv.setRotation(percent * 360);

        // A release before reaching the threshold reports finish. A release at or past the
        // threshold leaves the header refreshing and changes only the label.
        if (percent < 1) {
            if(callback!=null){
                callback.finish();
            }
        } else {
            tv.setText("刷新中....");
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headerHeight, int extendHeight) {
        // The animation is loaded fresh on each refresh start and is stopped by clearAnimation in
        // onFinish.
        animation = AnimationUtils.loadAnimation(context, R.anim.rotating);
        iv.startAnimation(animation);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        iv.clearAnimation();
        if(callback!=null){
            callback.finish();
        }
        // Returning zero asks the layout for no extra delay before it closes the header.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // A canceled pull also reports finish, which pairs with the start calls made while pulling
        // down.
        if(newState==RefreshState.PullDownCanceled){
            if(callback!=null){
                callback.finish();
            }
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public View getView() {
        // The header itself is the view that the refresh layout places.
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return null;
    }

    /**
     * The host implements this to react when a pull begins and when the header returns to rest.
     */
    public interface HeadCallback{
        public void start();
        public void finish();
    }
}
