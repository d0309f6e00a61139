/*
 * Draws a filled white upper half-ellipse across the view. onMeasure records the measured width
 * and height, and each onDraw rebuilds the paint and an oval that is twice the view's height tall
 * and reaches 50 pixels past both side edges. It then sweeps from 180 to 360 degrees, so only the
 * top half of the oval is painted.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcCoverView extends View
{
    Paint p ;
    RectF oval1;
    /**
     * Defaults only matter if onDraw runs before onMeasure has stored the real size.
     */
    int height = 50;
    int witdth = 200;
    public ArcCoverView(Context context)
    {
        super(context);
    }

    public ArcCoverView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ArcCoverView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void init(){
        p = new Paint();
        // The oval's vertical centre sits at height, so its top half exactly fills the view; with
        // height 50 the oval spans 0..100 and the painted arc covers 0..50.
        oval1 = new RectF(-50, 0, witdth+50, height*2);// 设置个新的长方形，扫描测量
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        init();
        p.setAntiAlias(true);    //设置画笔为抗锯齿
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawArc(oval1, 180,180, false, p);  //绘制圆弧
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec);
        witdth = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

    }

}
