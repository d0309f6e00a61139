/*
 * A chat row that inflates a single text view and shows the content of an XIMMessage's wrapped
 * message in it.
 */
package com.garridex.xiaoshi.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.chat.model.XIMMessage;

/**
 * A centred grey line in the chat (e.g. the notice that the other side has blocked the chat).
 */
public class ItemSystem extends RelativeLayout {
    TextView text;

    public ItemSystem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chat_item_system, this);
        text = (TextView) findViewById(R.id.text);
    }

    public void setview(XIMMessage message) {
        // A message with no wrapped message sets an empty string rather than leaving the previous
        // text in place.
        text.setText(message.message == null ? "" : message.message.getContent());
    }
}
