/*
 * Shows a full-width, centered list dialog with one row per string passed in. Rows are inflated
 * when the dialog is created. A tap reports the row's zero-based position to the listener, then
 * closes the dialog.
 */
package com.garridex.xiaoshi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garridex.xiaoshi.R;

public class MenuDialog extends Dialog {

    private Context mContext;
    private IOnItemSelectListener listener;
    private LinearLayout root;
    String[] text;

    public MenuDialog(Context context, IOnItemSelectListener listetner, String... text) {
        super(context, R.style.dialog);
        getWindow().setGravity(Gravity.CENTER);
        mContext = context;
        // Row labels, in order. An empty varargs call gives an empty array and an empty menu.
        this.text = text;
        this.listener = listetner;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_dialog);

        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the dialog width to the full display width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initview();
    }

    private void initview() {
        root = findViewById(R.id.root);
        for (int i = 0; i < text.length; i++) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_menudialog_text, null);
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(text[i]);
            // The loop index is copied into a final local so each click listener keeps its own
            // position. For labels {"A", "B"}, tapping "B" reports 1.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                    // The dialog closes on every tap, even when no listener is set.
                    dismiss();
                }
            });
            // Rows are appended in array order, so the on-screen order matches the indices
            // reported.
            root.addView(view);
        }

    }

    public interface IOnItemSelectListener {
        void onItemClick(int position);
    }
}
