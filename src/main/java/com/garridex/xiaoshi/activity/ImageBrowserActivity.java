/*
 * Full-screen pager over the image addresses in the PATHSLIST extra, with a position counter above
 * it; tapping any image closes the screen. An absent or empty list shows a toast and finishes
 * before any layout is set, so the adapter and indicator only ever see a non-empty list.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;

import java.util.ArrayList;

/**
 * 图片浏览：extra PATHSLIST 是图片地址列表，从第 CURRENT_ITEM 张开始左右翻页，点图片关闭。
 */
public class ImageBrowserActivity extends Activity {
    private ArrayList<String> paths;
    private ViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra("PATHSLIST");
        if (paths == null || paths.isEmpty()) {
            XiaoshiApplication.Otoast(getString(R.string.browser_empty));
            finish();
            return;
        }
        setContentView(R.layout.activity_image_browser);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.setAdapter(new BrowserAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int current = getIntent().getIntExtra("CURRENT_ITEM", 0);
        // Clamps the start index into the list: with 3 images, 5 becomes 2 and -1 becomes 0.
        current = Math.max(0, Math.min(current, paths.size() - 1));
        pager.setCurrentItem(current, false);
        // Set directly because a start page of 0 involves no page change, so the listener would
        // not fire.
        showIndicator(current);
    }

    private void showIndicator(int position) {
        // Positions are 0-based, so position 2 of 3 images reads 3/3.
        indicator.setText((position + 1) + "/" + paths.size());
    }

    private class BrowserAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view, fitted whole inside the screen; destroyItem removes it
            // when the pager drops the page.
            SimpleDraweeView image = new SimpleDraweeView(ImageBrowserActivity.this);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            image.setImageURI(paths.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
