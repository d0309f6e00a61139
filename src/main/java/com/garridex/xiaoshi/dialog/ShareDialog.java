/*
 * Shows a grid of share targets and sends content and a link built from requirementId to the
 * tapped platform through ShareSDK's OnekeyShare. The constructor stores the caller's data,
 * inflates the layout, then calls initView and setData in that order. setData attaches the adapter
 * and creates one OnekeyShare that the item-click listener captures. Each tap fills that shared
 * instance with the fields the chosen platform uses, opens the share UI and closes this dialog.
 * Tapping the cancel text only closes the dialog.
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

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so each tap can pass it to oks.show.
     */
    Context context;
    String content;//分享的文本内容
    String requirementId;

    /**
     * The order matters: findViewById in initView only finds views after setContentView, and
     * setData needs the gv_share that initView fills.
     */
    public ShareDialog(@NonNull Context context, String content, String requirementId) {
        super(context, R.style.commonDialogAnim);
        this.context = context;
        this.content = content;
        this.requirementId = requirementId;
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


    /**
     * Field initializers run before the constructor body continues past super, so the adapter
     * already exists when setData runs.
     */
    ShareAdapter adapter = new ShareAdapter();

    private void setData() {
        gv_share.setAdapter(adapter);
        adapter.notifyDataSetChanged();

                // One instance is created per dialog and reused by every tap; it must be final so
                // the anonymous listener can capture it.
                final OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position picks the platform: 0 Wechat, 1 WechatMoments, 2 SinaWeibo, 3 QQ,
                // 4 QZone; any other position shares nothing but still dismisses.
                switch (position) {
                    case 0:
                        oks.setPlatform(Wechat.NAME);
                        oks.setTitle(Constants.redpackagetitle);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        // The link is the base URL with requirementId appended, so an id of 42
                        // ends the URL in 42; a null id appends the text null.
                        oks.setUrl(Constants.redpackagelinkUrl + requirementId);
                        oks.show(context);
                        break;
                    case 1:
                        oks.setUrl(Constants.redpackagelinkUrl + requirementId);
                        // Moments gets the caller's content as its title and no separate text.
                        oks.setTitle(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(WechatMoments.NAME);
                        oks.show(context);
                        break;
                    case 2:
                        oks.setPlatform(SinaWeibo.NAME);
                        // Weibo gets no URL field, so the link is appended to the text after a
                        // newline.
                        oks.setText(content + "\n" + Constants.redpackagelinkUrl+ requirementId);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.show(context);
                        break;
                    case 3:
                        // QQ and QZone take the link through setTitleUrl rather than setUrl.
                        oks.setTitleUrl(Constants.redpackagelinkUrl + requirementId);
                        oks.setTitle(Constants.redpackagetitle);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QQ.NAME);
                        oks.show(context);
                        break;
                    case 4:
                        oks.setTitleUrl(Constants.redpackagelinkUrl + requirementId);
                        oks.setTitle(Constants.redpackagetitle);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QZone.NAME);
                        oks.show(context);
                        break;
                }
                // Runs after every tap, right after show hands control to the share UI.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
