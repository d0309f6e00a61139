/*
 * Shows an app update prompt built from a VersionInfo: the version in the title, a summary line
 * and a list of change notes. The constructor inflates the layout, finds the views, then fills
 * them. When the update is marked mandatory the close icon is hidden. Confirm calls a callback the
 * caller must register beforehand, and the close icon dismisses.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.TipsAdapter;
import com.garridex.xiaoshi.model.VersionInfo;

/**
 * 更新的对话框
 */

public class UpdateDialog extends Dialog implements View.OnClickListener {

    Context context;
    /**
     * May be null; setData then leaves every view as inflated.
     */
    VersionInfo mVersionInfo;

    public UpdateDialog(@NonNull Context context, VersionInfo mVersionInfo) {
        super(context, R.style.commonDialogNoAnim);
        this.context = context;
        this.mVersionInfo = mVersionInfo;
        setContentView(R.layout.dialog_update);
        initView();
        setData();
    }

    /**
     * UpdateImpl.sure() below resolves to this field, not the interface, because Java prefers a
     * variable over a type with the same name.
     */
    UpdateImpl UpdateImpl;

    public void setUpdateImpl(UpdateImpl updateImpl) {
        UpdateImpl = updateImpl;
    }

    public interface UpdateImpl {
        void sure();
    }


    ImageView iv_close;
    ListView lv_list;
    TextView tv_sure;
    TextView tv_title;
    TextView tv_content;

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_close.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }


    /**
     * Created when the field initializers run, before setData, so it is ready when the list is
     * bound.
     */
    TipsAdapter tipsAdapter = new TipsAdapter();

    private void setData() {
        if (mVersionInfo != null) {
            tv_title.setText("金企点：v " + mVersionInfo.getVersion());
            tv_content.setText(mVersionInfo.getTitle());
            // An isUpdate value of 1 hides the close icon, which is then the only view wired to
            // dismiss.
            if (mVersionInfo.getIsUpdate() == 1) {
                iv_close.setVisibility(View.GONE);
            }

            // The adapter is attached first, then given the notes, then notified so the list
            // redraws with them.
            lv_list.setAdapter(tipsAdapter);
            tipsAdapter.setList(mVersionInfo.getUpdateDesc());
            tipsAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                //更新
                UpdateImpl.sure();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
