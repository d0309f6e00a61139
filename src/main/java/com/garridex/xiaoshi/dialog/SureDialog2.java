/*
 * Shows either a submission notice or a price-edit form, chosen by an integer type, and reports
 * the entered price through a callback. The constructor stores type and title, inflates the
 * layout, finds the views, then applies the type. On confirm, type 3 rejects an empty price with a
 * toast. Every other case passes the price field's text to the callback and closes the dialog.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;

/**
 * 确定对话框
 */

public class SureDialog2 extends Dialog implements View.OnClickListener {

    Context context;
    int type = 1;

    /**
     * Used only for type 3, where it is shown in tv_price.
     */
    String title;

    public SureDialog2(@NonNull Context context, int type, String title) {
        super(context, R.style.commonDialogNoAnim);
        this.context = context;
        this.type = type;
        this.title = title;
        setContentView(R.layout.dialog_sure2);
        initView();
        setData();
    }


    private TextView tv_sure;
    private TextView tv_title;
    private TextView tv_content;
    LinearLayout ll_middle;
    private EditText et_price;
    private TextView tv_price;
    ImageView iv_close;
    /**
     * Must be registered through SetDataImpl before confirm; the confirm path calls it unchecked.
     */
    private SetDataImpl setDataImpl;

    public void SetDataImpl(SetDataImpl setDataImpl) {
        this.setDataImpl = setDataImpl;
    }

    public interface SetDataImpl {
        void setData(String str);
    }

    private void initView() {
        tv_sure = findViewById(R.id.tv_sure);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        ll_middle = findViewById(R.id.ll_middle);

        et_price = findViewById(R.id.et_price);
        tv_price = findViewById(R.id.tv_price);
        iv_close = findViewById(R.id.iv_close);

        tv_sure.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * Types 1 and 2 set different notice texts; type 3 hides the notice and shows the price row
     * and close icon.
     */
    private void setData() {
        if (type == 1) {
            tv_content.setText("您发布的资产出售信息，我们正在加速审核中！查看详情：前往-我的-资产交易-查看全部");
        } else if (type == 2) {
            tv_content.setText("您发布的需求已提交，客服妹妹将极速审核！审核进度可前往-我的-我的发布-查看");
        } else if (type == 3) {
            tv_title.setText("修改价格");
            tv_content.setVisibility(View.GONE);
            ll_middle.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.VISIBLE);
            // Shows the passed title next to the editable price field.
            tv_price.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The empty check applies only to type 3; for types 1 and 2 the field's text is
                // passed on unchecked.
                if (type == 3 && TextUtils.isEmpty(et_price.getText().toString())) {
                    XiaoshiApplication.Otoast("价格不能为空");
                } else {
                    // The text is passed without trimming, and the dialog closes only after the
                    // callback returns.
                    setDataImpl.setData(et_price.getText().toString());
                    dismiss();
                }
                break;
            // The close icon is made visible only for type 3.
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
