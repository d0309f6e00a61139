/*
 * Shows the same share grid as the parameterised share dialog but fills every share from fixed
 * values in Constants, so the caller passes only a Context. The constructor inflates the layout,
 * wires the cancel text, then setData attaches the adapter and a click listener. The listener
 * reuses one OnekeyShare, fills it for the tapped platform and shows it, then closes this dialog.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.ShareAdapter;
import com.garridex.xiaoshi.net.Constants;

/**
 * 分享对话框
 */

public class ShareSimpleDialog extends Dialog implements View.OnClickListener {

    Context context;
    String content;//分享的文本内容
    String requirementId;

    /**
     * No share data is taken here; the title, text, image and link all come from Constants.
     */
    public ShareSimpleDialog(@NonNull Context context) {
        super(context, R.style.commonDialogAnim);
        this.context = context;
        setContentView(R.layout.dialog_share);
        initView();
        setData();
    }

    private GridView gv_share;
    private TextView tv_cancel;

    private void initView() {
        gv_share = (GridView) findViewById(R.id.gv_share);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
    }


    ShareAdapter adapter = new ShareAdapter();

    private void setData() {
        gv_share.setAdapter(adapter);
        adapter.notifyDataSetChanged();

                // Created once and captured by the listener, so each tap writes into the same
                // instance.
                final OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map to Wechat, WechatMoments, SinaWeibo, QQ and QZone; other
                // positions skip straight to dismiss.
                switch (position) {
                    case 0:
                        oks.setPlatform(Wechat.NAME);

                        oks.setTitle(Constants.title);
                        oks.setText(Constants.text);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setUrl(Constants.linkUrl);
                        oks.show(context);
                        break;
                    case 1:
                        // Moments is given a title, image and link but no body text.
                        oks.setUrl(Constants.linkUrl);
                        oks.setTitle(Constants.title);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(WechatMoments.NAME);
                        oks.show(context);
                        break;
                    case 2:
                        oks.setPlatform(SinaWeibo.NAME);
                        // Weibo gets no image or URL field; the link travels inside the text after
                        // a newline.
                        oks.setText(Constants.text + "\n" + Constants.linkUrl);
                        oks.show(context);
                        break;
                    case 3:
                        // QQ and QZone carry the link through setTitleUrl instead of setUrl.
                        oks.setTitleUrl(Constants.linkUrl);
                        oks.setTitle(Constants.title);
                        oks.setText(Constants.text);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QQ.NAME);
                        oks.show(context);
                        break;
                    case 4:
                        oks.setTitleUrl(Constants.linkUrl);
                        oks.setTitle(Constants.title);
                        oks.setText(Constants.text);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QZone.NAME);
                        oks.show(context);
                        break;
                }
                // Closes the grid for every position, including ones that matched no case.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel is the only view that routes clicks here.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
