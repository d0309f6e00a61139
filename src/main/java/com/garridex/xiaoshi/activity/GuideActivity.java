/*
 * Shows a three-page first-run guide in a ViewPager, one image from icons per page. The page
 * listener records currentItem and shows the bottom bar rl_bottom only on the last page. Tapping
 * that bar or the skip icon calls goNext, which stores isfirstin as false, opens MainActivity with
 * a fade and finishes. The touch handler built in setData reads currentItem and also calls goNext
 * on a left swipe of at least a quarter of the screen width on the last page.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.utils.ValueStorage;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Button btnStart;
    private LinearLayout pageControl;
    RelativeLayout rl_bottom;
    ImageView iv_skip;
    int currentItem;
    /**
     * The length of this array sets the page count and the index of the last page.
     */
    private int[] icons = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    /**
     * Shared by rl_bottom and iv_skip, so both leave the guide the same way.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        inflater = getLayoutInflater();
        viewPager = (ViewPager) findViewById(R.id.vp);
        pageControl = (LinearLayout) findViewById(R.id.pageControl);
        btnStart = (Button) findViewById(R.id.btn_start);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        iv_skip = (ImageView) findViewById(R.id.iv_skip);
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(pageChangeListener);
        rl_bottom.setOnClickListener(clickListener);
        iv_skip.setOnClickListener(clickListener);

    }

    private void setData() {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            // The start point is captured on ACTION_DOWN and compared with the end point on
            // ACTION_UP.
            float startX, endX, startY, endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        endY = event.getY();
                        WindowManager windowManager = (WindowManager) GuideActivity.this.getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        windowManager.getDefaultDisplay().getSize(size);

                        int width = size.x;
                        if (currentItem == icons.length - 1) {
                            // Applies only on the last page and uses integer division: on a 1080
                            // px wide screen a leftward move of 270 px or more leaves the guide.
                            if (startX - endX >= width / 4) {
                                goNext();
                            }
                        }
                        break;
                }
                // Returning false lets the ViewPager still handle the swipe itself.
                return false;
            }
        });
    }

    private void goNext() {
        // The flag is written before MainActivity starts.
        ValueStorage.put("isfirstin",false);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Called right after startActivity so the fade applies to this transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    /*
    滑动指针
     */
    private void generatePageControl(int currentIndex) {
        // Old dots are removed first so they do not pile up on each call; the dot at currentIndex
        // gets icon_point_02 and the others get icon_point_01. rightMargin is 12 raw pixels.
        pageControl.removeAllViews();
        int len = icons.length;

        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(R.dimen.point), getResources().getDimensionPixelOffset(R.dimen.point));
            params.rightMargin = 12;
            imageView.setLayoutParams(params);
            if (currentIndex == i) {
                imageView.setImageResource(R.mipmap.icon_point_02);
            } else {
                imageView.setImageResource(R.mipmap.icon_point_01);
            }
            pageControl.addView(imageView);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The bottom bar is visible only on the last page, and the swipe handler reads
            // currentItem.
            if (position == icons.length - 1) {
                rl_bottom.setVisibility(View.VISIBLE);
            } else {
                rl_bottom.setVisibility(View.INVISIBLE);
            }
            currentItem = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onClick(View v) {
        // Only iv_skip is handled.
        switch (v.getId()) {
            case R.id.iv_skip:
                goNext();
                break;
        }
    }

    /**
     * One inflated page_guide view per position; instantiateItem returns the view itself, so
     * isViewFromObject compares by identity. saveState returns null, so nothing is kept across
     * state restores.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = inflater.inflate(R.layout.page_guide, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
            imageView.setImageResource(icons[position]);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
