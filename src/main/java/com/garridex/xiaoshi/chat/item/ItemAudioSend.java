/*
 * Chat row for a voice message the user sent, mirroring the received row but with the send layout
 * and icons. A tap on the bubble plays the local recording or, failing that, the remote URL
 * through a VoiceManager, and a second tap stops it. The stop callback resets the icon and the
 * seconds label. imMessage, which setview supplies, must be set before a tap or a stop callback.
 * Playback halts when the row is detached.
 */
package com.garridex.xiaoshi.chat.item;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.audio.VoiceCallBack;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.chat.model.XIMMessage;

public class ItemAudioSend extends ItemBase {
    VoiceManager vm;
    AnimationDrawable anim = null;
    /**
     * Hides ItemBase's context field, so it is set separately in each constructor.
     */
    Context context;
    private LinearLayout layout_audio;
    private ImageView ivaudio;
    private TextView audiolength;

    /**
     * Code-created rows are never inflated from XML, so onFinishInflate is called here, after
     * context is stored for the inflater.
     */
    public ItemAudioSend(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public ItemAudioSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemAudioSend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Order matters: the layout must exist before initview and bindViews can find time, head, the
     * bubble and the icon.
     */
    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.chat_item_send_audio, this);
        initview();
        bindViews();
        super.onFinishInflate();
    }

    private void bindViews() {
        this.layout_audio = (LinearLayout) findViewById(R.id.layout_audio);
        this.ivaudio = (ImageView) findViewById(R.id.ivaudio);
        this.audiolength = (TextView) findViewById(R.id.audiolength);
        // The duration label is handed to the player, and stopping it at once leaves the row idle
        // before any message is bound.
        vm = new VoiceManager(context, audiolength, null, null);
        vm.stopplay();
        vm.setVoiceListener(new VoiceCallBack() {

            // Stops the animation if one was started and shows the idle send icon. It redisplays
            // seconds truncated from milliseconds, so 2999 ms shows "2".
            @Override
            public void stopplay() {
                if (anim != null) {
                    anim.stop();
                }
                ivaudio.setImageResource(R.mipmap.icon_audio_send3);
                audiolength.setText((((AudioAttachment) imMessage.message.getAttachment()).getDuration()) / 1000 + "");
            }

            @Override
            public void recFinish(String path) {
            }
        });
        this.layout_audio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A freshly sent clip usually has a local path; the URL covers rows whose file is
                // not stored on the device.
                String u= ((AudioAttachment) imMessage.message.getAttachment()).getPath();
                if(u==null){
                    u=(((AudioAttachment) imMessage.message.getAttachment()).getUrl());
                }
                if (vm.isplaying()) {
                    vm.stopplay();
                } else {
                    ivaudio.setImageResource(R.drawable.audio_play_send);
                    vm.sessionPlay(true, u);
                    // The cast holds only while audio_play_send is an AnimationDrawable; anim
                    // keeps it so the stop callback can end it.
                    anim = (AnimationDrawable) ivaudio.getDrawable();
                    anim.start();
                }
            }
        });

    }

    /**
     * The bubble width is derived from the duration in milliseconds on every bind, because
     * recycled rows carry the previous message's width.
     */
    @Override
    public void setview(XIMMessage imMessage, String headurl, boolean showtime, int position, ItemListener longClickListener) {
        super.setview(imMessage, headurl, showtime, position, longClickListener);
        audiolength.setText(((AudioAttachment) imMessage.message.getAttachment()).getDuration() / 1000 + "");
        setAudioBubbleWidth((((AudioAttachment) imMessage.message.getAttachment()).getDuration()), layout_audio);
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        return null;
    }

    /**
     * true marks the row as the current user's own, so tapping the avatar opens the user's own
     * profile.
     */
    @Override
    protected boolean send() {
        return true;
    }

    /**
     * Detaching stops playback that this row started.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (vm != null) {
            vm.stopplay();
        }
    }
}
