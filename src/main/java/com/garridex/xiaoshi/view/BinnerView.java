/*
 * An auto-advancing image carousel built on a ViewPager with wraparound. setImagesUrl inflates the
 * layout. For two or more images it builds count+2 BinnerItem pages, with a copy of the last image
 * at index 0 and a copy of the first at the end, plus one dot per image. It then installs the
 * adapter and starts a Handler task that advances the page every delayTime milliseconds. The
 * page-change listener keeps currentItem and the highlighted dot in step. When scrolling settles
 * on a copy page, it jumps without animation to the real page that copy mirrors. The timer stops
 * on detach and restarts on attach once a pager exists.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

import java.util.ArrayList;
import java.util.List;

public class BinnerView extends FrameLayout {
    private Context context;
    onItemClickListener listener;
    private Handler handler = new Handler();
    // 自动轮播的判断参数
    private boolean isAutoPlay;
    //自动轮播的时间间隔
    private int delayTime;
    private int count; //图片总数
    /**
     * Pager index including the copy pages; indexes 1..count show the real images.
     */
    private int currentItem; //当前item的位置
    private ViewPager vp;
    private LinearLayout ll_dot;
    private TextView title;
    private List<BinnerItem> binnerItems;
    private List<ImageView> iv_dots;

    /**
     * Receives the zero-based image index, not the pager index.
     */
    public interface onItemClickListener{
        public void onClick(int potition);
    }
    //轮播任务
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isAutoPlay && count > 0) {
                // Steps through pager indexes 1..count+1 and then wraps. With count 3, the values
                // 1, 2 and 3 become 2, 3 and 4, animating onto the copy of the first image. A
                // value of 4 or 0 becomes 1.
                currentItem = currentItem % (count + 1) + 1;
                if (currentItem == 1) {
                    // Wrapping to page 1 is done without animation and the task is re-posted at
                    // once, so the next visible slide is not delayed by an extra interval.
                    vp.setCurrentItem(currentItem, false);
                    handler.post(task);
                } else {
                    vp.setCurrentItem(currentItem);
                    handler.postDelayed(task, delayTime);
                }
            } else {
                // Keeps polling while paused or empty so playback resumes on the next tick once
                // isAutoPlay is true and images are set.
                handler.postDelayed(task, delayTime);
            }
        }
    };


    public BinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initData();
    }

    public BinnerView(Context context, AttributeSet attrs) {
        // Each chained constructor calls initData, so it can run up to three times; each run only
        // recreates the empty lists and restores the 3000 ms delay.
        this(context, attrs, 0);
        initData();
    }
    public BinnerView(Context context) {
        this(context, null);
        initData();
    }

    // 初始化数据
    private void initData() {
        binnerItems = new ArrayList<>();
        iv_dots = new ArrayList<>();
        delayTime = 3000;
    }

    // 设置自动轮循切换时间
    public void setDelayTime(int delay) {
        this.delayTime = delay;
    }

    // 设置图片资源地址
    public void setImagesUrl(ArrayList<BinnerImage> imagesUrl) {
        initLayout(); //加载布局区域
        initImgFromNet(imagesUrl); //加载网络图片
        //开始轮播
        showTime();
    }

    private void initLayout() {
        binnerItems.clear();
        // With attachToRoot true the returned view is this frame itself, so the lookups search
        // everything it contains.
        View view = LayoutInflater.from(context).inflate(R.layout.binnerview_layout, this, true);
        vp = (ViewPager) view.findViewById(R.id.vp);
        ll_dot = (LinearLayout) view.findViewById(R.id.ll_dot);
        title = (TextView) view.findViewById(R.id.title);
        ll_dot.removeAllViews();
    }

    private void initImgFromNet(ArrayList<BinnerImage> imagesUrl) {
        count = imagesUrl.size();
        iv_dots.clear();
        // A single image gets one page and no dots.
        if (count==1){//只有一张图片时候
            BinnerItem bi = new BinnerItem(context);
            binnerItems.add(bi);
            bi.setview(imagesUrl.get(0).picurl, imagesUrl.get(0).title);
        }else if (count > 1){ //多张图片
            // Builds count+2 pages; with count 3 the pages 0..4 show images 3, 1, 2, 3, 1, which
            // lets swiping run past either end.
            for (int i = 0; i <= count + 1; i++) {
                BinnerItem bi = new BinnerItem(context);
                if (i==0){//首位放置最后一张图片
                    bi.setview(imagesUrl.get(count - 1).picurl, imagesUrl.get(count - 1).title);
                }else if(i==count + 1){//末位放置第一张图片
                    bi.setview(imagesUrl.get(0).picurl, imagesUrl.get(0).title);
                }else{ //其他图片
                    bi.setview(imagesUrl.get(i-1).picurl, imagesUrl.get(i-1).title);
                }
                binnerItems.add(bi);
            }

            //添加点布局
            for (int i = 0; i < count; i++) {
                ImageView iv_dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.rightMargin = 5;
                iv_dot.setImageResource(R.mipmap.icon_point_01);
                ll_dot.addView(iv_dot, params);
                iv_dots.add(iv_dot);
            }
            // Only reached with two or more images, so the first dot exists.
            iv_dots.get(0).setImageResource(R.mipmap.icon_point_02);
        }
    }


    // 开始轮播图切换
    private void showTime() {
        KannerPagerAdapter adpater = new KannerPagerAdapter();
        vp.setAdapter(adpater);
        // Keeps up to count pages on each side of the current one, so those pages keep their views
        // instead of being destroyed while paging.
        vp.setOffscreenPageLimit(count);
        vp.setFocusable(true);
        vp.setCurrentItem(1); //默认设置到第二项，因为第一项显示的是count位置的view
        // Set by hand because the page-change listener is only added below and so does not report
        // this selection.
        currentItem = 1;
        // Through the adapter's override this makes getItemPosition report POSITION_NONE for the
        // current pages, so they are all re-instantiated.
        adpater.notifyDataSetChanged();
        vp.addOnPageChangeListener(new MyOnPageChangeListener());
        startPlay();
    }


    // 开始轮播
    private void startPlay() {
        isAutoPlay = true;
        // Removing first ensures only one copy of the task is queued, even when startPlay runs
        // again from onAttachedToWindow.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // vp stays null until setImagesUrl has run, and there is nothing to play before then.
        if (vp != null) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while off-screen; onAttachedToWindow posts it again.
        handler.removeCallbacks(task);
        super.onDetachedFromWindow();
    }


    /**
     * ※ 滑动监听
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            for (int i = 0; i < count; i++) {
                // Dot i matches pager index i+1. On the copy pages 0 and count+1 no dot matches,
                // so none is lit until the jump to the real page.
                if (i == position - 1) {
                    iv_dots.get(i).setImageResource(R.mipmap.icon_point_02);
                } else {
                    iv_dots.get(i).setImageResource(R.mipmap.icon_point_01);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Acts only once a swipe has settled. With count 3, resting on 0 jumps to 3 and
            // resting on 4 jumps to 1. Each jump fires onPageSelected, which updates currentItem
            // and the dots.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                if (currentItem == 0) {
                    vp.setCurrentItem(count, false);
                } else if (currentItem == count + 1) {
                    vp.setCurrentItem(1, false);
                }
            }
        }
    }


    class KannerPagerAdapter extends PagerAdapter {
        /**
         * Set to the page count on each notifyDataSetChanged, then spent one page per
         * getItemPosition call so that exactly that many existing pages are reported as gone.
         */
        private int mChildCount = 0;
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // count+2 pages for two or more images, one for a single image, zero for none.
            return binnerItems.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so identity comparison is enough.
            return arg0 == arg1;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(binnerItems.get(position));
            // The copy pages get no click listener. With a single image, position 0 is also the
            // last position, so that page gets none either.
            if ((position !=0) &&(position !=binnerItems.size()-1)) {
                binnerItems.get(position).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Pager index minus one gives the image index; tapping page 2 reports
                            // 1.
                            listener.onClick(position - 1);
                        }
                    }
                });
            }
            return binnerItems.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception from the cast or removal is printed and ignored.
            try {
                ViewPager viewPager = (ViewPager) container;
                viewPager.removeView((View) object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * One carousel entry: picurl feeds the image and title the page's text.
     */
    public static class BinnerImage{
        public String picurl;
        public String title;
        public String linkurl;
    }
}
