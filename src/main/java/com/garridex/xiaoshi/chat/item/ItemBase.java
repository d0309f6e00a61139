/*
 * Base row view for chat messages. Subclasses inflate their layout, call initview to bind the
 * shared time, text and avatar views, and are then filled for one XIMMessage by setview. It
 * supplies a voice-bubble width that grows with duration and a thumbnail size bounded by screen
 * width. setattachment loads an image or video thumbnail, resizes the view and requests a download
 * when no local file exists. Subclasses choose the message direction through send() and thumbnail
 * extraction through thumbFromSourceFile.
 */
package com.garridex.xiaoshi.chat.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.chat.BitmapDecoder;
import com.garridex.xiaoshi.chat.ScreenUtil;
import com.garridex.xiaoshi.chat.model.XIMMessage;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.ImageUtil;
import com.garridex.xiaoshi.utils.TimeUtil;

import java.io.File;

public abstract class ItemBase extends RelativeLayout {
    public TextView time;
    public TextView text;
    public SimpleDraweeView head;
    /**
     * Row index reported to the listener; refreshed on each setview.
     */
    public int position;
    public ItemListener longClickListener;
    public String chatid;
    /**
     * Set only by setview; the click handlers and setattachment read it, so they need setview to
     * have run first.
     */
    XIMMessage imMessage;
    Context context;


    public ItemBase(Context context) {
        super(context);
        this.context = context;
    }
    public void setchatid(){

    };
    public ItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Must run after the subclass inflates its layout. The long press returns false, so the event
     * is not consumed after the listener is told.
     */
    public void initview(){
        this.time = (TextView) findViewById(R.id.time);
        this.text = (TextView) findViewById(R.id.text);
        this.head = (SimpleDraweeView) findViewById(R.id.head);
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(position);
                }

                return false;
            }
        });
        this.head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, SkillerDetailActivity.class);
                // Own messages open the current user's profile; received ones open the sender's id
                // from the message.
                it.putExtra("id", send() ? UserInfo.getUserinfo().uid :  imMessage.from);
                context.startActivity(it);
            }
        });

    }
    /**
     * Layouts may lack time or text, so each is checked. showtime only toggles visibility; the
     * time text is set either way.
     */
    public void setview(XIMMessage imMessage, String headurl, boolean showtime, int position, ItemListener longClickListener){
        this.imMessage = imMessage;
        this.position = position;
        this.longClickListener = longClickListener;
        if(time!=null){
            this.time.setText(TimeUtil.getTimeShowString(imMessage.time, false));
            this.time.setVisibility(showtime ? View.VISIBLE : View.GONE);
        }

        if(text!=null){
            this.text.setText(imMessage.message.getContent());
        }

        if(head!=null){
            this.head.setImageURI(headurl);
        }
    }
    protected abstract boolean send();

    protected abstract String thumbFromSourceFile(String path);

    /**
     * ***************************** 界面大小计算 *****************************
     */

    public static int getAudioMaxEdge() {
        // Sixty percent of the shorter screen side, for example 432 px when that side is 720 px.
        int maxAvailableWidth = (int) (0.6*ScreenUtil.screenMin);
        return maxAvailableWidth;
    }


    public static int getAudioMinEdge() {
        // 0.1875 of the shorter side, for example 135 px when that side is 720 px.
        return (int) (0.1875*ScreenUtil.screenMin) ;
    }

    // 计算语音时间气泡大小
    public void setAudioBubbleWidth(long milliseconds, View containerView) {
        // Clips longer than 60 seconds all get the maximum width.
        long seconds = TimeUtil.getSecondsByMilliseconds(milliseconds);
        int currentBubbleWidth = calculateBubbleWidth(seconds,60);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = currentBubbleWidth;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Width rises along an arctangent curve: min + (max - min) * (2/π) * atan(s/10) for 1 to
     * MAX_TIME seconds. With min 135 and max 432, 10 s gives 135 + 297 * 0.5 = 283 px. Zero or
     * negative seconds give min; anything over MAX_TIME gives max.
     */
    public int calculateBubbleWidth(long seconds, int MAX_TIME) {
        int maxAudioBubbleWidth = getAudioMaxEdge(); // 最大宽度
        int minAudioBubbleWidth = getAudioMinEdge(); // 最小宽度
        int currentBubbleWidth = 0;
        if(seconds <= 0) {
            currentBubbleWidth = minAudioBubbleWidth;
        } else if (seconds > 0 && seconds <= MAX_TIME) {
            currentBubbleWidth = (int) ((maxAudioBubbleWidth - minAudioBubbleWidth)
                    * (2.0 / Math.PI) * Math.atan(seconds / 10.0)
                    + minAudioBubbleWidth);
        } else {
            currentBubbleWidth = maxAudioBubbleWidth;
        }
        // 最大最小值纠正
        if (currentBubbleWidth < minAudioBubbleWidth) {
            currentBubbleWidth = minAudioBubbleWidth;
        } else if (currentBubbleWidth > maxAudioBubbleWidth) {
            currentBubbleWidth = maxAudioBubbleWidth;
        }
        return currentBubbleWidth;
    }

    /**
     * The attachment must be a FileAttachment. The thumbnail source is chosen in order: the saved
     * thumbnail path, then whatever the subclass derives from the local source file, then nothing.
     */
    protected void setattachment(final SimpleDraweeView iv) {
        final FileAttachment msgAttachment = ((FileAttachment)imMessage.message.getAttachment());
        String path = msgAttachment.getPath();
        String thumbPath = msgAttachment.getThumbPath();

        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath,iv);
        } else if (!TextUtils.isEmpty(path)) {
            loadThumbnailImage(thumbFromSourceFile(path),iv);
        } else {

            // Even with no file, the view is still sized from the attachment's stored width and
            // height.
            loadThumbnailImage(null,iv);

            // Downloads only when no local file exists and the status is transferred or default,
            // so a download already underway is not requested again.
            if (imMessage.message.getAttachStatus() == AttachStatusEnum.transferred || imMessage.message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment();
            }
        }
    }
    private void loadThumbnailImage(String path, final SimpleDraweeView iv) {
        setImageSize(path, iv);
    }


    /**
     * Shows the file with Fresco and then sizes the view. The size comes from the file's decoded
     * bounds, or else from the width and height stored in an image or video attachment. Any other
     * type without bounds keeps its current size.
     */
    private void setImageSize( String thumbPath, SimpleDraweeView iv) {
        int[] bounds = null;
        if (thumbPath != null) {
            // For videos the path gets a .png sibling, so /x/clip.mp4 becomes /x/clip.png. The
            // frame is written there only if that file does not exist yet.
            if (imMessage.message.getMsgType() == MsgTypeEnum.video) {  //使用录播视频的封面
                Bitmap bp = ImageUtil.getBitmapfromSdcard(thumbPath);
                thumbPath = thumbPath.replace(".mp4", ".png");
                File file = new File(thumbPath);
                if (!file.exists()) {
                    ImageUtil.saveBitmapAsPng(bp, thumbPath, false);
                    if (bp != null && !bp.isRecycled()) {
                        bp.recycle();
                    }
                }
            }

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri( thumbPath.contains("file://") ? thumbPath : "file://" + thumbPath);
            // Passing the current controller lets Fresco reuse it when a recycled row is rebound.
            controller.setOldController(iv.getController());

            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                }
            });
            iv.setController(controller.build());

            // Without decoded bounds, the fallback below uses the attachment's stored size.
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }

        if (bounds == null) {
            if (imMessage.message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) imMessage.message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            } else if (imMessage.message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) imMessage.message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            }
        }
        if (bounds != null) {
            // The display size is fitted between the image edge limits derived from screen width.
            com.garridex.xiaoshi.chat.ImageUtil.ImageSize imageSize = com.garridex.xiaoshi.chat.ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height,iv);
        }
    }



    /**
     * 0.515625 of screen width, for example 371 px on a 720 px screen.
     */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }



    /**
     * 0.2375 of screen width, for example 171 px on a 720 px screen.
     */
    public static int getImageMinEdge() {
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * Only file-based attachments are requested, through the SDK's MsgService. Completion is not
     * observed here.
     */
    protected void downloadAttachment() {
        if ((imMessage.message.getAttachment() != null) && (imMessage.message.getAttachment() instanceof FileAttachment)) {

            NIMClient.getService(MsgService.class).downloadAttachment(imMessage.message,true);
        }
    }

    /**
     * Gives every view the same size. Each view must already have layout params, which attached or
     * inflated views do.
     */
    protected void setLayoutParams(int width,int height,View ... views) {
        for(View view:views){
            ViewGroup.LayoutParams maskParams = view.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            view.setLayoutParams(maskParams);
        }
    }
}
