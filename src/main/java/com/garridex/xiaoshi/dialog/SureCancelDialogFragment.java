/*
 * Hosts a blacklist confirmation as a support DialogFragment whose prompt depends on an integer
 * type. newInstance puts the type in the arguments bundle, and onCreate reads it back and sets the
 * frameless animated style. onCreateView inflates the layout and initView sets the prompt and
 * listeners. Confirm calls the registered callback, while cancel or a tap on the head view
 * dismisses.
 */
package com.garridex.xiaoshi.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

public class SureCancelDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate, because the Android framework keeps fragment arguments
     * when it recreates a fragment.
     */
    int type;
    private ConfirmImpl confirmImpl;

    public void setConfirmImpl(ConfirmImpl confirmImpl) {
        this.confirmImpl = confirmImpl;
    }

    /**
     * Creating the fragment any other way leaves getArguments null, and onCreate would then fail.
     */
    public static SureCancelDialogFragment newInstance(int type) {
        SureCancelDialogFragment f = new SureCancelDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, so onCreate is the place for it.
        setStyle(STYLE_NO_FRAME, R.style.commonDialogAnim);

        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_balcklist, null);
        initView(view);
        return view;
    }

    private TextView tv_sure;
    private TextView tv_cancel;
    private View view_head;
    private TextView tv_title;

    private void initView(View view) {
        tv_sure = view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        view_head = view.findViewById(R.id.view_head);
        tv_title = view.findViewById(R.id.tv_title);
        view_head.setOnClickListener(this);
        // Type 1 asks whether to remove the other user from the blacklist; every other value asks
        // to add them.
        if (type == 1) {
            tv_title.setText("你确定取消对方黑名单吗");
        } else {
            tv_title.setText("加入黑名单，你将不再收到对方信息");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // confirmImpl must be set before the tap. It is a plain field, so it is lost if
                // the fragment is recreated; then the dialog is closed. The fragment stays open
                // after confirm.
                if (confirmImpl != null) {
                    confirmImpl.btnSure("确定");
                } else {
                    dismissAllowingStateLoss();
                }
                break;
            case R.id.tv_cancel:
            // A tap on the head view works like cancel.
            case R.id.view_head:
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * The String passed on confirm is always the same fixed label.
     */
    public interface ConfirmImpl {
        void btnSure(String leavemsg);
    }
}
