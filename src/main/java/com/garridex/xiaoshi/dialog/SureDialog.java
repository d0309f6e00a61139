/*
 * Shows an acknowledgement dialog that reveals one of two sections chosen by an integer type and
 * closes when the confirm text is tapped. The constructor inflates the layout, looks up the views,
 * then applies the type.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * 确定对话框
 */

public class SureDialog extends Dialog implements View.OnClickListener {

    Context context;
    /**
     * Overwritten by the constructor argument; only 1 and 2 change the layout.
     */
    int type = 1;

    /**
     * setData needs the views found by initView, so the order is fixed.
     */
    public SureDialog(@NonNull Context context, int type) {
        super(context, R.style.commonDialogNoAnim);
        this.context = context;
        this.type = type;
        setContentView(R.layout.dialog_sure);
        initView();
        setData();
    }

    private TextView tv_min_money;
    private TextView tv_money;
    private TextView tv_big_money;
    private TextView tv_sure;
    LinearLayout ll_sure1;
    LinearLayout ll_sure2;

    private void initView() {
        tv_min_money = (TextView) findViewById(R.id.tv_min_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_big_money = (TextView) findViewById(R.id.tv_big_money);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        ll_sure1 = (LinearLayout) findViewById(R.id.ll_sure1);
        ll_sure2 = (LinearLayout) findViewById(R.id.ll_sure2);
        tv_sure.setOnClickListener(this);
    }

    /**
     * Type 1 shows ll_sure1 and type 2 shows ll_sure2; any other value leaves both as the layout
     * inflated them.
     */
    private void setData() {
        if (type == 1) {
            ll_sure1.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            ll_sure2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm is the only registered view and it just closes the dialog; no result is
        // reported.
        switch (v.getId()) {
            case R.id.tv_sure:
                dismiss();
                break;
        }
    }
}
