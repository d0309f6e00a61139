/*
 * Chat row for a received image or video message. It inflates the receiver image layout, shows a
 * play overlay for videos, and loads a sized thumbnail through ItemBase.setattachment. Tapping a
 * video opens WatchVideoActivity, while tapping an image reports the position to the item
 * listener. For a video with only a local source file, it extracts a frame into the SDK's
 * thumbnail save path.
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

public class ItemImgFrom extends ItemBase {
    private SimpleDraweeView image;
    private ImageView play;
    Context context;
    /**
     * Code-created rows call onFinishInflate themselves; the separate context field is set first
     * because inflation uses it.
     */
    public ItemImgFrom(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public ItemImgFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemImgFrom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.chat_item_receiver_image, this);
        initview();
        bindViews();
        super.onFinishInflate();
    }
    private void bindViews() {
       this.image  = (SimpleDraweeView) findViewById(R.id.image);
        this.play  = (ImageView) findViewById(R.id.play);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setview are ignored. The unbraced if guards the whole if/else below.
                if(imMessage!=null)
                if(imMessage.message.getMsgType()==MsgTypeEnum.video){
                    WatchVideoActivity.start(context, imMessage.message);
                }else{
                    if(longClickListener!=null){
                        longClickListener.onItemClick(position);
                    }
                }
            }
        });
    }
    @Override
    public void setview(XIMMessage imMessage, String headurl, boolean showtime, int position, ItemListener longClickListener) {
        super.setview(imMessage, headurl, showtime, position, longClickListener);
        if(this.imMessage.message.getMsgType()==MsgTypeEnum.video){
            play.setVisibility(VISIBLE);
        }else{
            play.setVisibility(GONE);
        }
          // Must follow super.setview, because setattachment reads imMessage.
          setattachment(image);
    }

    /**
     * Images return the source path unchanged, so the original file is shown as the thumbnail.
     * Videos return the extracted frame path, or null if extraction fails. Null leaves the view
     * sized from the attachment's stored dimensions.
     */
    @Override
    protected String thumbFromSourceFile(String path) {
        if (imMessage.message.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment attachment = (VideoAttachment) imMessage.message.getAttachment();
            String thumb = attachment.getThumbPathForSave();
            if (BitmapDecoder.extractThumbnail(path, thumb)) {
                path = thumb;
            } else {
                path = null;
            }
        }
        return path;
    }

    /**
     * false marks the row as received, so tapping the avatar opens the sender's profile.
     */
    @Override
    protected boolean send() {
        return false;
    }
}
