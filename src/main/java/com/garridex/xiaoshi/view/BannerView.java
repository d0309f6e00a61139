/*
 * Image carousel. setList swaps in the list, installs a fresh adapter so the pager starts over at
 * page 0, and restarts a 4-second timer on a handler. Each tick moves to the next page, wraps to
 * the first after the last, and reposts itself until the view is detached. Pages are built on
 * demand from each entry's imgurl, and a tap reports the page index to the listener.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 首页轮播图：一页一张网络图片，每 4 秒翻到下一张，最后一张之后回到第一张；点击报告图片序号。
 */
public class BannerView extends FrameLayout {
    private static final int DELAY = 4000;

    private ViewPager vp;
    /**
     * Held by reference, not copied; the adapter reads it on every call.
     */
    private ArrayList<BinnerImage> list = new ArrayList<>();
    private OnBannerItemClickListener listener;
    /**
     * Bound to the looper of the thread that builds the view, which is where next runs.
     */
    private Handler handler = new Handler();

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one image or none nothing moves, but the loop keeps running. Example: with 3
            // images, page 2 goes to (2 + 1) % 3 = 0.
            if (list.size() > 1) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % list.size());
            }
            handler.postDelayed(this, DELAY);
        }
    };

    public interface OnBannerItemClickListener {
        void onClick(int position);
    }

    public static class BinnerImage {
        public String imgurl;
        public String hrefurl;
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vp = new ViewPager(context);
        addView(vp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An adapter over the empty list keeps the pager valid before setList; no timer runs until
        // setList is called.
        vp.setAdapter(new Adapter());
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(ArrayList<BinnerImage> images) {
        list = images;
        vp.setAdapter(new Adapter());
        // Removing first keeps a single timer over repeated setList calls; the first flip comes a
        // full DELAY after the new list.
        handler.removeCallbacks(next);
        handler.postDelayed(next, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop once the view is detached; nothing restarts it on reattach except another
        // setList.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView iv = new SimpleDraweeView(getContext());
            iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            iv.setImageURI(list.get(position).imgurl);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the page is created, so it is the index in the list
                    // at that time.
                    if (listener != null) listener.onClick(position);
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
