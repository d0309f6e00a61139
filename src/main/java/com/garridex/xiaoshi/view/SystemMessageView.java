/*
 * A message-list row widget that inflates a layout and fills its icon, title, body, unread badge
 * and relative time. These values come either from XML styled attributes, read in the two-argument
 * constructor, or from an ItemType passed to setview, which also keeps that item for the click
 * handler. A click routes on the kept item's title. One title opens a notification screen for a
 * result. Another sends a notice update to the server, opens a payment-notice list and hides the
 * badge. The click handler casts the context to Activity.
 */
package com.garridex.xiaoshi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.PayNoiceListActivity;
import com.garridex.xiaoshi.activity.SystemNotifyActivity;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SystemMessageView extends LinearLayout {
    Context context;
    private RelativeLayout layoutimg;
    private ImageView img;
    private TextView msg_hint;
    private TextView time;

    private TextView tvname,
            tvmsg;

    Drawable pic;
    String name, msg;
    ItemType it;

    public SystemMessageView(Context c) {
        super(c);
        context = c;
        // Instances built in code get no inflation callback from the framework, so the layout is
        // inflated and the views are bound here by calling onFinishInflate directly.
        onFinishInflate();
    }

    /**
     * The attributes are read before the framework calls onFinishInflate after XML inflation, so
     * init can apply them.
     */
    public SystemMessageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        TypedArray array = c.obtainStyledAttributes(attrs,
                R.styleable.SysMsg);
        // Indices 2, 0 and 1 are positions in the SysMsg styleable array. A value stays null when
        // its attribute is absent.
        pic = array.getDrawable(2);
        name = array.getString(0);
        msg = array.getString(1);
        array.recycle();
    }

    /**
     * This constructor reads no attributes, so pic, name and msg stay null and the layout defaults
     * remain.
     */
    public SystemMessageView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        context = c;
    }

    @Override
    protected void onFinishInflate() {
        // The layout is inflated with this view as its parent, so its children attach directly to
        // this LinearLayout and can be found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.item_message_system,
                this);
        init();
        super.onFinishInflate();
    }

    private void init() {
        layoutimg = (RelativeLayout) findViewById(R.id.layoutimg);
        img = (ImageView) findViewById(R.id.img);
        msg_hint = (TextView) findViewById(R.id.msg_hint);
        time = (TextView) findViewById(R.id.time);
        tvname = (TextView) findViewById(R.id.name);
        tvmsg = (TextView) findViewById(R.id.msg);

        // Layout defaults are replaced only where the XML supplied a value.
        if (pic != null) {
            img.setImageDrawable(pic);
        }
        if (name != null) {
            tvname.setText(name);
        }
        if (msg != null) {
            tvmsg.setText(msg);
        }
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks before setview has stored an item do nothing.
                if (it == null) {
                    return;
                }
                // Titles are matched as exact strings, and any other title does nothing on click.
                if (it.title.equals("系统通知")) {
                    ((Activity) context).startActivityForResult(new Intent(
                                    context, SystemNotifyActivity.class),
                            1);

                } else if (it.title.equals("支付通知")) {
                    // The update is sent for the current user's uid. The response body is read and
                    // dropped, and failures are ignored. The next activity starts without waiting
                    // for the call.
                    Xmessage.updateNotice(UserInfo.getUserinfo().uid, 9,
                            new Callback() {

                                @Override
                                public void onResponse(Call call, Response response) {
                                    HttpUtils.getString(response);

                                }

                                @Override
                                public void onFailure(Call call, IOException e) {

                                }
                            });
                    ((Activity) context).startActivity(new Intent(context, PayNoiceListActivity.class));
                    // The badge is hidden locally at once instead of waiting for a server reply.
                    msg_hint.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * The update is posted to the view's queue, so callers can use it off the UI thread, for
     * example from a network callback. A hint of zero or less hides the badge, and a time of zero
     * or less keeps the previous time text.
     */
    public void sethint(final int hint, final long timelong) {

        post(new Runnable() {
            @Override
            public void run() {
                if (hint > 0) {
                    msg_hint.setVisibility(View.VISIBLE);
                    msg_hint.setText(Utils.getmsgcount(hint));
                } else {
                    msg_hint.setVisibility(View.GONE);
                }
                if (timelong > 0) {
                    time.setText(Utils.DiffTime(timelong));

                }
            }
        });

    }

    /**
     * This runs directly, so it must be called on the UI thread after inflation. A res of zero or
     * less keeps the current icon.
     */
    public void setview(ItemType it) {
        this.it = it;
        if (it.res > 0) {
            img.setImageDrawable(getResources().getDrawable(it.res));

        }
        if (it.count > 0) {
            msg_hint.setVisibility(View.VISIBLE);
            msg_hint.setText(Utils.getmsgcount(it.count));
        } else {
            msg_hint.setVisibility(View.GONE);
        }
        tvname.setText(it.title);
        tvmsg.setText(it.msg);
        // A non-positive timelong keeps whatever time text was shown before.
        if (it.timelong > 0) {
            time.setText(Utils.DiffTime(it.timelong));
        }

    }

}
