/*
 * Shows a bottom sheet with the user's invitation code and four share icons. The constructor sizes
 * the window, inflates the layout, binds the icons and fills in the code. Any click opens
 * OnekeyShare for the chosen platform with the image at Constants.imagePath and then dismisses the
 * sheet.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.net.Constants;

public class AnswerShareDialog extends Dialog implements View.OnClickListener {

    TextView tv_invitation_code;
    ImageView iv_weixin;
    ImageView iv_pengyouquan;
    ImageView iv_qq;
    ImageView iv_qqzone;

    Context context;

    /**
     * The code is shown as-is in tv_invitation_code.
     */
    String code;

    public AnswerShareDialog(@NonNull Context context, String code) {
        super(context, R.style.commonDialogAnim);
        this.code = code;
        this.context = context;
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // These platform values are MATCH_PARENT for width and WRAP_CONTENT for height.
        params.width = -1;
        params.height = -2;
        // This value is Gravity.BOTTOM, so the sheet sits at the bottom of the screen.
        params.gravity = 80;
        // Content is set after the window attributes and before initView, which needs the inflated
        // views.
        setContentView(R.layout.dialog_answer_share);
        initView();
        setData();
    }

    private void initView() {
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_pengyouquan = (ImageView) findViewById(R.id.iv_pengyouquan);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
        iv_pengyouquan.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
    }

    private void setData() {
        tv_invitation_code.setText(code);
    }

    @Override
    public void onClick(View v) {
        // Single sign-on is disabled before the platform is chosen, so it applies to every share
        // case.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        switch (v.getId()) {
            case R.id.iv_pengyouquan:
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(WechatMoments.NAME);
                oks.show(context);
                break;
            case R.id.iv_weixin:
                oks.setPlatform(Wechat.NAME);
                oks.setImagePath(Constants.imagePath);
                oks.show(context);
                break;
            case R.id.iv_qq:
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(QQ.NAME);
                oks.show(context);
                break;
            case R.id.iv_qqzone:
                oks.setImagePath(Constants.imagePath);
                oks.setPlatform(QZone.NAME);
                oks.show(context);
                break;

        }
        // Runs after every click, including after the share panel is shown.
        dismiss();
    }

}
