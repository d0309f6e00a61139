/*
 * A square image card. The draweeview_card layout is inflated into this LinearLayout in
 * onFinishInflate. setimg then sizes the image to a third of (window width + 20) on each side and
 * loads the given URI. The Context-only constructor calls onFinishInflate itself.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;

public class CardImageView extends LinearLayout
{
    Context context;
    private SimpleDraweeView img;

    public CardImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public CardImageView(Context context)
    {
        super(context);
        this.context = context;
        // An instance built in code gets no inflation callback, so without this call img would
        // stay null and setimg would fail.
        onFinishInflate();
    }

    public CardImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    @Override
    protected void onFinishInflate()
    {

        // Inflates before calling super so the children exist when initview looks them up.
        LayoutInflater.from(context).inflate(R.layout.draweeview_card,this);
        initview();
        super.onFinishInflate();
    }


    private void initview()
    {
        img = (SimpleDraweeView) findViewById(R.id.img);
    }
    public void setimg(String path){

        // Integer division: a window width of 1080 gives (1080+20)/3 = 366 pixels, used for both
        // width and height.
        int w = (XiaoshiApplication.getInstance().getWindowWidth()+20)/3;
        int h = w;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w,h);
        img.setLayoutParams(params);
        img.setImageURI(path);
    }
}
