/*
 * Displays one system notice as an order card: time, expiry time, order code with a fixed label,
 * title, content, status name and price. initview caches the text views once the layout is
 * inflated, and setview writes every field from the Notice it is given.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.model.Notice;
import com.garridex.xiaoshi.utils.TimeUtil;

public class ItemSysNotify extends RelativeLayout {

    private TextView title;
    private TextView content;
    private TextView createtime;
    private TextView price;
    private TextView status;
    private TextView time;
    private TextView code;
    Context context;
    Notice data;

    /**
     * No XML inflation happens on this path, so onFinishInflate is called directly to build the
     * text views.
     */
    public ItemSysNotify(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    public ItemSysNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemSysNotify(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_sysnotify, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        time = (TextView) findViewById(R.id.time);
        code = (TextView) findViewById(R.id.code);
        status = (TextView) findViewById(R.id.status);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        createtime = (TextView) findViewById(R.id.createtime);
        price = (TextView) findViewById(R.id.price);
    }

    void setviewtype(int viewtype) {
        switch (viewtype) {

        }
    }

    public void setview(Notice ss) {
        data = ss;
        time.setText(TimeUtil.convertShortTime(Long.valueOf(ss.createTime)));
        // The createtime view shows the notice's expireTime; time, above, shows createTime. Both
        // values pass through Long.valueOf before TimeUtil formats them.
        createtime.setText(TimeUtil.convertShortTime(Long.valueOf(ss.expireTime)));
        code.setText("订单编号：" + ss.orderCode);
        title.setText(ss.title);
        content.setText(ss.content);
        status.setText(ss.statName);
        // A null or empty price shows ¥0. Otherwise a space separates the symbol from the amount,
        // so "12.5" is shown as "¥ 12.5".
        if (!TextUtils.isEmpty(ss.price)) {
            price.setText("¥ " + ss.price);
        } else
            price.setText("¥0");
    }
}
