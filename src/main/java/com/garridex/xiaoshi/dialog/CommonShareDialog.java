/*
 * Shows a share sheet whose GridView is backed by ShareAdapter, plus a cancel button. The
 * constructor stores the title, content and url, then binds views and sets up the grid. Positions
 * 0 to 4 share to WeChat, WeChat Moments, Sina Weibo, QQ and QZone, each filling title, text and
 * link in its own way with Constants.imageUrl as the picture. Any item click or cancel dismisses
 * the sheet.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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

public class CommonShareDialog extends Dialog implements View.OnClickListener {

    private GridView gv_share;
    private TextView tv_cancel;
    String title;
    String content;
    String url;
    /**
     * Created when the field is initialised, so it exists before setData attaches it to the grid.
     */
    ShareAdapter adapter = new ShareAdapter();

    Context context;

    public CommonShareDialog(@NonNull Context context, String title, String content, String url) {
        super(context, R.style.commonDialogAnim);
        this.context = context;
        this.title = title;
        this.content = content;
        this.url = url;
        setContentView(R.layout.dialog_share);
        if (TextUtils.isEmpty(title)) {
        }
        if (TextUtils.isEmpty(content)) {
        }
        if (TextUtils.isEmpty(url)) {
        }
        initView();
        setData();
    }

    private void initView() {
        gv_share = (GridView) findViewById(R.id.gv_share);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
    }

    private void setData() {
        gv_share.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // One share object is built here and captured by the listener, so every grid click reuses
        // the same instance.
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the grid index. Any value outside 0 to 4 shares nothing and only
                // dismisses.
                switch (position) {
                    case 0:
                        oks.setPlatform(Wechat.NAME);
                        oks.setTitle(title);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setUrl(url);
                        oks.show(context);
                        break;
                    case 1:
                        oks.setUrl(url);
                        // Moments gets the content as its title and is given no separate text.
                        oks.setTitle(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(WechatMoments.NAME);
                        oks.show(context);
                        break;
                    case 2:
                        oks.setPlatform(SinaWeibo.NAME);
                        // Weibo gets no link field, so the url is appended to the text. For
                        // example, content "Hi" and url u give "Hi" and u on two lines.
                        oks.setText(content + "\n" + url);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.show(context);
                        break;
                    case 3:
                        oks.setTitleUrl(url);// 标题的超链接
                        oks.setTitle(title);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QQ.NAME);
                        oks.show(context);
                        break;
                    case 4:
                        oks.setTitleUrl(url);// 标题的超链接
                        oks.setTitle(title);
                        oks.setText(content);
                        oks.setImageUrl(Constants.imageUrl);
                        oks.setPlatform(QZone.NAME);
                        oks.show(context);
                        break;
                }
                // Runs after every item click, whichever platform was picked.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the cancel button is registered with this listener. It closes the sheet without
        // sharing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
