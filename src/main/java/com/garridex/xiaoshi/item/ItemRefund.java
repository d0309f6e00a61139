/*
 * Shows one appeal/refund record as a row: order code, title, refund reason, status name and raw
 * status, creation time, refund amount, and an optional preview with a play marker for video. The
 * one-argument constructor calls onFinishInflate itself, and XML instances get that call from the
 * framework; both paths inflate item_refund and bind the children. setview resets the media state,
 * scans the record's media for a preview, and sets a row click. That click opens WebViewActivity
 * on Constants.ORDERAPPEALS with the current user's uid and the order code as parameters.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiHtml;
import com.garridex.xiaoshi.activity.WebViewActivity;
import com.garridex.xiaoshi.model.Refund;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.Constants;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的申诉下的列表
 */
public class ItemRefund extends RelativeLayout {
    private SimpleDraweeView img;
    private ImageView play;
    private TextView code;
    private RelativeLayout left;
    private TextView title;
    private ImageView audio;
    private TextView content;
    private TextView time;
    private TextView price;
    private TextView status;
    private TextView codestatus;
    private RelativeLayout top;
    String videopath;
    String imgpath;
    Context context;
    Refund refund;

    public ItemRefund(Context context) {
        super(context);
        this.context = context;
        // Code-created instances receive no framework onFinishInflate call, so it is made here to
        // inflate and bind the children.
        onFinishInflate();
    }

    public ItemRefund(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemRefund(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_refund, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        img = (SimpleDraweeView) findViewById(R.id.img);
        play = (ImageView) findViewById(R.id.play);
        code = (TextView) findViewById(R.id.code);
        left = (RelativeLayout) findViewById(R.id.left);
        top = (RelativeLayout) findViewById(R.id.top);
        title = (TextView) findViewById(R.id.title);
        audio = (ImageView) findViewById(R.id.audio);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        status = (TextView) findViewById(R.id.status);
        codestatus = (TextView) findViewById(R.id.codestatus);
    }

    public void setview(final Refund refund) {
        this.refund = refund;
        // The preview, play marker and both paths are reset on every bind, so a reused row does
        // not keep a previous record's image or video marker.
        play.setVisibility(GONE);
        img.setVisibility(GONE);
        videopath = null;
        imgpath = null;
        code.setText(String.format(getResources().getString(R.string.servercode), refund.orderCode));
        title.setText(refund.title);
        content.setText(refund.refundReason);
        codestatus.setText(refund.statusName);
        // Concatenation turns status into a String. If status were an int passed directly, setText
        // would read it as a resource id.
        status.setText(refund.status + "");
        time.setText(Utils.DiffTimeYMDHM(refund.createTime));
        price.setText(String.format(context.getString(R.string.price), refund.refundAmount + ""));
        try {
            // A video (type 3) wins and stops the scan, setting both the thumbnail and the video
            // url. Images keep overwriting imgpath, so without a video the last image is used. For
            // [image a, image b] imgpath is b; for [image a, video v] imgpath is v's thumbnail and
            // videopath is v's url.
            if (refund.media != null && refund.media.size() > 0) {
                for (int i = 0; i < refund.media.size(); i++) {
                    if (refund.media.get(i).type == 3) {
                        imgpath = refund.media.get(i).thumbnail;
                        videopath = refund.media.get(i).url;
                        break;
                    } else if (refund.media.get(i).type == 1) {
                        imgpath = refund.media.get(i).url;
                    }
                }
            }
        } catch (Exception e) {
            // A null media entry throws inside the loop and lands here; paths found before it are
            // still used below.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(imgpath)) {
            img.setVisibility(VISIBLE);
            // The preview loads the geturl form of the path, not the getthumurl form used by the
            // other rows.
            img.setImageURI(HttpManager.geturl(imgpath));
        }
        if (!TextUtils.isEmpty(videopath)) {
            play.setVisibility(VISIBLE);
        }
        // The listener is replaced on each bind and captures this refund, so a click always refers
        // to the latest record shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                // The uid is read when the click fires, so it reflects the user logged in at that
                // moment.
                map.put("uid", UserInfo.getUserinfo().uid);
                map.put("orderCode", refund.orderCode);
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", Constants.ORDERAPPEALS + XiaoshiHtml.getParamsString(map));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Maps a status code string to a user-facing message, and any unlisted code gets the generic
     * in-progress message. String cases match whole strings, so "231" is distinct from "23". A
     * null argument throws NullPointerException from the switch.
     */
    private String getstatus(String status) {
        String s;
        switch (status) {
            case "21":
                s = "申诉正在处理中";
                break;
            case "22":
                s = "退款正在处理中";
                break;
            case "23":
                s = "申诉被拒绝";
                break;
            case "231":
                s = "仲裁正在处理中";
                break;
            case "24":
                s = "已退款，请注意查收";
                break;
            default:
                s = "正在处理中";
                break;
        }
        return s;
    }
}
