/*
 * Wraps a PagerSlidingTabStrip inflated from item_slidingtab. setpager links the strip to a
 * MyViewPager so the tabs follow that pager.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.view.MyViewPager;
import com.garridex.xiaoshi.widget.PagerSlidingTabStrip;

public class ItemSlidingtab extends RelativeLayout {
    PagerSlidingTabStrip tablayout;
    Context context;

    /**
     * Without XML there is no inflation callback, so the constructor calls onFinishInflate itself.
     */
    public ItemSlidingtab(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    public ItemSlidingtab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemSlidingtab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_slidingtab, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        tablayout = (PagerSlidingTabStrip) findViewById(R.id.tablayout);
    }
    /**
     * onFinishInflate must have run first, because tablayout is only assigned there.
     */
    void setpager(MyViewPager vp){
        tablayout.setViewPager(vp);
    }
}
