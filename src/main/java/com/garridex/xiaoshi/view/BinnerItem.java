/*
 * Shows one banner page, an image loaded from a URL plus a title, by inflating item_binner into
 * this RelativeLayout. Only the Context-only constructor inflates the layout and looks up the two
 * child views; the attribute-set constructors leave iv and tv null.
 */
package com.garridex.xiaoshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;

public class BinnerItem extends RelativeLayout
{
    Context context;
    SimpleDraweeView iv;
    TextView tv;
    public BinnerItem(Context context)
    {
        super(context);
        this.context = context;
        initview();
    }

    public BinnerItem(Context context, AttributeSet attrs , int defStyle)
    {
        super(context, attrs , defStyle);
        this.context = context;
    }

    public BinnerItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    private void initview()
    {
        LayoutInflater.from(context).inflate(R.layout.item_binner, this);
        iv = (SimpleDraweeView) findViewById(R.id.iv);
        tv = (TextView) findViewById(R.id.title);
    }
    /**
     * Needs an instance built with the Context-only constructor, since only that path sets iv and
     * tv.
     */
    public void setview(String url,String title){
        iv.setImageURI(url);
        tv.setText(title);
    }
}
