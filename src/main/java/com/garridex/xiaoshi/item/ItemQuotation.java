/*
 * Chat row for a quotation, with left and right avatars, a time, two text fields and a price, all
 * looked up after XML inflation. setview and setClick have empty bodies, so a ChatItem passed in
 * changes nothing on screen.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.chat.model.ChatItem;

public class ItemQuotation extends RelativeLayout {
    Context context;
    ChatItem data;
    SimpleDraweeView lhead;
    SimpleDraweeView rhead;
    private TextView time;
    private TextView tv;
    private TextView content;
    private TextView price;

    public ItemQuotation(Context context) {
        super(context);
        this.context = context;
    }

    public ItemQuotation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemQuotation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {

        // No layout is inflated here, so the children must come from the XML that contains this
        // view. An instance built with the one-argument constructor never reaches this point and
        // keeps null fields.
        initview();
        super.onFinishInflate();

    }

    private void initview() {
        lhead = (SimpleDraweeView) findViewById(R.id.lhead);
        rhead = (SimpleDraweeView) findViewById(R.id.rhead);
        time = (TextView) findViewById(R.id.time);
        tv = (TextView) findViewById(R.id.tv);
        content = (TextView) findViewById(R.id.content);
        price = (TextView) findViewById(R.id.price);
    }

    public void setview(ChatItem data) {
    }

    private void setClick(SimpleDraweeView head, final String clickobj) {
    }
}
