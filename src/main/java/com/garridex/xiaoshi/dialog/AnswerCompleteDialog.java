/*
 * Shows the end-of-round popup for an answer game, configured by a type code passed to the
 * constructor. Type 1 shows the personal bonus, type 2 shows how many players were beaten with a
 * share prompt, and type 3 tells the user they joined late. A type other than 1 to 3 leaves the
 * views as inflated. Clicks on tv_sure act according to the text it currently shows, the close
 * icon dismisses, and the four platform icons open a OnekeyShare panel with the image at
 * Constants.imagePath.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.model.Answer;
import com.garridex.xiaoshi.net.Constants;

public class AnswerCompleteDialog extends Dialog implements View.OnClickListener {

    TextView tv_title;
    TextView tv_jiajin;
    TextView tv_content;
    ImageView iv_weixin;
    TextView tv_sure;
    ImageView iv_pengyouquan;
    ImageView iv_qq;
    ImageView iv_qqzone;
    ImageView iv_close;
    ImageView iv_logo;
    LinearLayout ll_answer_win;
    LinearLayout ll_share;

    Answer answer;

    /**
     * Defaults to 1 but is always overwritten by the constructor before setData reads it.
     */
    int type = 1;

    /**
     * Stored by the AnswerCompleteImpl setter method and held for the dialog's lifetime.
     */
    AnswerCompleteImpl answerCompleteImpl;


    Context context;

    public AnswerCompleteDialog(@NonNull Context context, int type, Answer answer) {
        super(context, R.style.commonDialogNoAnim);
        this.type = type;
        this.context = context;
        this.answer = answer;
        // The layout must be set before initView, since findViewById only finds views in the
        // inflated content.
        setContentView(R.layout.dialog_answer_complete);
        initView();
        setData();
    }

    public void AnswerCompleteImpl(AnswerCompleteImpl answerCompleteImpl) {
        this.answerCompleteImpl = answerCompleteImpl;
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_jiajin = (TextView) findViewById(R.id.tv_jiajin);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        iv_pengyouquan = (ImageView) findViewById(R.id.iv_pengyouquan);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        ll_answer_win = (LinearLayout) findViewById(R.id.ll_answer_win);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_pengyouquan.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * Hides the views that do not apply to the chosen outcome. The answer is null-checked before
     * its fields are read, so a null answer only leaves the title or bonus text unset.
     */
    private void setData() {
        switch (type) {
            case 1:
                if(answer != null) {
                    tv_jiajin.setText(answer.personalBonus);
                }
                tv_content.setVisibility(View.GONE);
                break;
            case 2:
                if(answer != null) {
                    // For example, a failedTotal of 120 gives a title that embeds 120 between the
                    // fixed words.
                    tv_title.setText("你打败了 " + answer.failedTotal + " 人");
                }
                tv_sure.setText("分享给好友 获取复活卡");
                tv_content.setText("非常棒的记录，快去分享你的战绩给好友吧");
                ll_answer_win.setVisibility(View.GONE);
                ll_share.setVisibility(View.GONE);
                iv_logo.setImageResource(R.mipmap.img_answer_lose);
                break;
            case 3:
                tv_sure.setText("继续观看");
                tv_title.setText("你迟到了");
                tv_content.setText("游戏已经开始，你无法加入本场游戏。");
                ll_answer_win.setVisibility(View.GONE);
                ll_share.setVisibility(View.GONE);
                iv_logo.setImageResource(R.mipmap.img_answer_late);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A new share object is built on every click, even for tv_sure and close, which never use
        // it.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        switch (v.getId()) {
            case R.id.tv_sure:
                // The action depends on the label: types 2 and 3 set their own text in setData,
                // and type 1 keeps the text it was inflated with.
                if (tv_sure.getText().equals("炫耀一下")) {
                    tv_sure.setBackground(null);
                    // Opens the rank page in WebViewActivity and clears the button background. The
                    // dialog stays open.
                    WebViewActivity.StartH5(context, "http://www.sample-host.example/app/html/question/rank.html");
                } else if (tv_sure.getText().equals("继续观看")) {
                    dismiss();
                } else if (tv_sure.getText().equals("分享给好友 获取复活卡")) {
                    dismiss();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_pengyouquan:
                // Each share icon sends the same local image path and differs only in the target
                // platform.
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
    }

    /**
     * Callback interface with one method that takes an id string.
     */
    public interface AnswerCompleteImpl {
        void sure(String id);
    }


}
