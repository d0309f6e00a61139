/*
 * Shows a sent text message in the shared ItemBase row. Building it with only a Context inflates
 * the send text layout into this view and runs initview. thumbFromSourceFile returns null because
 * there is no media to make a thumbnail from, and send() returns true.
 */
package com.garridex.xiaoshi.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garridex.xiaoshi.R;

public class ItemTextSend extends ItemBase {

    Context context;




    /**
     * Only this constructor calls onFinishInflate itself; the AttributeSet constructors don't.
     */
    public ItemTextSend(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }
    public ItemTextSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public ItemTextSend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected String thumbFromSourceFile(String path) {
        return null;
    }

    @Override
    protected boolean send() {
        return true;
    }

    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.chat_item_send_text, this);
        initview();
        super.onFinishInflate();
    }



}
