/*
 * A clickable bill row that shows a name, time and amount either from a Payment, with the avatar
 * block hidden, or from separate strings plus an avatar image URL. Both setview forms store the id
 * that a click passes on.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.BillDetailActivity;
import com.garridex.xiaoshi.model.Payment;

/**
 * Bill row; the click opens BillDetailActivity with the id set by either setview.
 */
public class ItemBill extends RelativeLayout {
    SimpleDraweeView head;
    TextView name, time, money;
    Context context;
    Payment data;
    View lhead;
    /**
     * Null until a setview call, so a click before then sends a null "id" extra.
     */
    String id;
    public ItemBill(Context context) {
        super(context);
        this.context = context;
        // Rows built in code are not inflated by the framework, so the constructor calls
        // onFinishInflate to load the layout.
        onFinishInflate();
    }

    public ItemBill(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public ItemBill(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_bill, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        lhead = findViewById(R.id.lhead);
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        money = (TextView) findViewById(R.id.money);
        // The listener reads id when clicked, so the most recent setview decides which bill opens.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(context,BillDetailActivity.class);
                it.putExtra("id",id);
                context.startActivity(it);
            }
        });
    }
    /**
     * Payment rows hide the avatar block.
     */
    public void setview(Payment data) {
        this.data = data;
        this.id = data.id;
        lhead.setVisibility(GONE);
        name.setText(data.payName);
        time.setText(data.date);
        money.setText(data.amount);
    }
    /**
     * Does not touch the avatar block's visibility, so it does not show it again after the Payment
     * form has hidden it.
     */
    public void setview(String id,String headurl, String _name, String _time,String _money) {
        this.id=id;
         // The URL string goes to the Fresco view, which loads the image.
         head.setImageURI(headurl);
        name.setText(_name);
        time.setText(_time);
        money.setText(_money);
    }
}
