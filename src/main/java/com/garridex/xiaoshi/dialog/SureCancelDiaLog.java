/*
 * Shows a confirm/cancel dialog whose visible section and wording depend on an integer type passed
 * to the constructor. The constructor inflates the layout, looks up the views, then applies the
 * type. Tapping confirm sends the trimmed leave-message text to a callback the caller must
 * register beforehand. Tapping cancel closes the dialog.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

/**
 * 确定取消弹窗
 */

public class SureCancelDiaLog extends Dialog implements View.OnClickListener {

    Context context;
    /**
     * Default of 1 is always replaced by the constructor argument.
     */
    int type = 1;

    /**
     * setData relies on the views that initView finds, so the order must stay.
     */
    public SureCancelDiaLog(@NonNull Context context, int type) {
        super(context, R.style.commonDialogNoAnim);
        this.context = context;
        this.type = type;
        setContentView(R.layout.dialog_sure_cancel);
        initView();
        setData();
    }

    /**
     * Must be set through the setter before the user taps confirm; the click handler calls it
     * without a null check.
     */
    SureCancelImpl sureCancelImpl;

    public void setSureCancelImpl(SureCancelImpl sureCancelImpl) {
        this.sureCancelImpl = sureCancelImpl;
    }

    public interface SureCancelImpl {
        /**
         * Receives the leave-message input with surrounding whitespace removed.
         */
        void btnSure(String leavemsg);
    }


    private TextView tv_cancel;
    private TextView tv_sure;
    private TextView tv_title;
    EditText et_leave_msg;
    LinearLayout ll_sure1;
    LinearLayout ll_sure2;
    LinearLayout ll_sure3;

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        tv_title = findViewById(R.id.tv_title);
        et_leave_msg = findViewById(R.id.et_leave_msg);

        ll_sure1 = findViewById(R.id.ll_sure1);
        ll_sure2 = findViewById(R.id.ll_sure2);
        ll_sure3 = findViewById(R.id.ll_sure3);

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    /**
     * Types 1 to 3 reveal one of three sections; types 4 and 5 relabel the title and buttons; any
     * other value leaves the inflated layout unchanged.
     */
    private void setData() {
        if (type == 1) {
            ll_sure1.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            ll_sure2.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            ll_sure3.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("您没有需求，请发布后，再来投递");
            tv_cancel.setText("再想想");
            tv_sure.setText("去发布");
        } else if (type == 5) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("向专家深度咨询，请先发布您的需求，" +
                    "邀请专家接单，轻松解决您的问题");
            // Type 5 also recolours the title from a colour resource.
            tv_title.setTextColor(context.getResources().getColor(R.color.common_333333));
            tv_cancel.setText("再想想");
            tv_sure.setText("去发布");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Confirm does not dismiss; closing the dialog after confirm is left to the
                // callback.
                sureCancelImpl.btnSure(et_leave_msg.getText().toString().trim());
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
