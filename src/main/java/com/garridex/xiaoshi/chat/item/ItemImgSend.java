/*
 * Shows a sent chat message as an image, or as a video thumbnail with a play overlay, inside the
 * shared ItemBase row. Building it with only a Context runs onFinishInflate directly. That
 * inflates the send-image layout, runs initview, then binds the picture views and a click handler.
 * setview lets ItemBase fill the common state first, shows or hides the overlay by message type,
 * then hands the picture view to setattachment. For video messages, thumbFromSourceFile supplies
 * an extracted frame as the thumbnail; for other types it returns the source path.
 */
package com.garridex.xiaoshi.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.chat.BitmapDecoder;
import com.garridex.xiaoshi.chat.WatchVideoActivity;
import com.garridex.xiaoshi.chat.model.XIMMessage;

public class ItemImgSend extends ItemBase {

    private SimpleDraweeView image;
    private ImageView play;
    Context context;




    /**
     * Only this constructor calls onFinishInflate itself; the AttributeSet constructors don't.
     */
    public ItemImgSend(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }
    public ItemImgSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public ItemImgSend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    protected void onFinishInflate() {
        // The layout is attached as children of this view, so the findViewById calls in bindViews
        // can find image and play.
        LayoutInflater.from(context).inflate(R.layout.chat_item_send_image, this);
        initview();
        bindViews();

        super.onFinishInflate();
    }

    private void bindViews() {
        image = (SimpleDraweeView) findViewById(R.id.image);
        play = (ImageView) findViewById(R.id.play);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing while imMessage is null.
                if (imMessage != null) {
                    // Video messages open the player. Any other type reports this row's position
                    // to longClickListener, even though the click is a plain one.
                    if (imMessage.message.getMsgType() == MsgTypeEnum.video) {
                        WatchVideoActivity.start(context, imMessage.message);
                    } else {
                        if (longClickListener != null)
                            longClickListener.onItemClick(position);
                    }
                }
            }
        });


    }



    @Override
    public void setview(XIMMessage imMessage, String headurl, boolean showtime, int position, ItemListener longClickListener){
        // The base call runs before the type check so the shared fields are set first.
        super.setview(imMessage, headurl, showtime, position, longClickListener);
        if (imMessage.message.getMsgType() == MsgTypeEnum.video) {
            //视频
            play.setVisibility(VISIBLE);
        } else {
            play.setVisibility(GONE);
        }
        setattachment(image);
    }


    @Override
    protected String thumbFromSourceFile(String path) {
        String thumb = path;
        // For video, the attachment's thumb save path is the target, and extractThumbnail writes a
        // frame from the file at path into it. A failed extraction yields null. For any other
        // type, the source path itself is returned.
        if (imMessage.message.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment attachment = (VideoAttachment) imMessage.message.getAttachment();
            thumb = attachment.getThumbPathForSave();
            if (!BitmapDecoder.extractThumbnail(path, thumb)) {
                thumb = null;
            }
        }
        return thumb;
    }

    @Override
    protected boolean send() {
        return true;
    }

}
