/*
 * Chat row for a received voice message. It inflates the receiver audio layout, shows the duration
 * in whole seconds and widens the bubble with the clip length. Tapping the bubble toggles playback
 * through a VoiceManager. Starting playback swaps in an animated icon; the VoiceCallBack's
 * stopplay restores the static icon and the duration text. setview must run before any tap, since
 * every handler reads imMessage, and playback is stopped when the row leaves the window.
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

public class ItemAudioFrom extends ItemBase {
    VoiceManager vm;
    AnimationDrawable anim = null;
    /**
     * Hides ItemBase's context field, so every constructor assigns it too.
     */
    Context context;
    private LinearLayout layout_audio;
    private ImageView ivaudio;
    private TextView audiolength;

    /**
     * Only this code-created constructor calls onFinishInflate itself; for XML-inflated views the
     * framework calls it. The context is assigned first because inflation reads it.
     */
    public ItemAudioFrom(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public ItemAudioFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemAudioFrom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Inflates into this view first, because initview and bindViews both look up children that
     * exist only after inflation.
     */
    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.chat_item_receiver_audio, this);
        initview();
        bindViews();
        super.onFinishInflate();
    }

    private void bindViews() {
        this.layout_audio = (LinearLayout) findViewById(R.id.layout_audio);
        this.ivaudio = (ImageView) findViewById(R.id.ivaudio);
        this.audiolength = (TextView) findViewById(R.id.audiolength);
        // The player is given the duration label; stopping it right away starts the row in its
        // idle state.
        vm = new VoiceManager(context, audiolength, null, null);
        vm.stopplay();
        vm.setVoiceListener(new VoiceCallBack() {

            // Restores the idle icon and the label. Integer division truncates, so a 5400 ms clip
            // shows "5". anim is null if playback never started here, hence the check.
            @Override
            public void stopplay() {
                if (anim != null) {
                    anim.stop();
                }
                ivaudio.setImageResource(R.mipmap.icon_audio_from3);
                audiolength.setText((((AudioAttachment) imMessage.message.getAttachment()).getDuration()) / 1000 + "");
            }

            @Override
            public void recFinish(String path) {
            }
        });
        this.layout_audio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefers the local file and falls back to the remote URL when no local copy is
                // recorded.
                String u = ((AudioAttachment) imMessage.message.getAttachment()).getPath();
                if (u == null) {
                    u = (((AudioAttachment) imMessage.message.getAttachment()).getUrl());
                }
                if (vm.isplaying()) {
                    vm.stopplay();
                } else {
                    ivaudio.setImageResource(R.drawable.audio_play_from);
                    vm.sessionPlay(true, u);
                    // The cast requires audio_play_from to be an AnimationDrawable. It is kept in
                    // anim so that the stop callback can halt it.
                    anim = (AnimationDrawable) ivaudio.getDrawable();
                    anim.start();

                }
            }
        });

    }

    /**
     * Duration arrives in milliseconds; the label shows truncated seconds, and
     * ItemBase.setAudioBubbleWidth sizes the bubble from the same value.
     */
    @Override
    public void setview(XIMMessage imMessage, String headurl, boolean showtime, int position, ItemListener longClickListener) {
        super.setview(imMessage, headurl, showtime, position, longClickListener);
        audiolength.setText((((AudioAttachment) imMessage.message.getAttachment()).getDuration()) / 1000 + "");
        setAudioBubbleWidth((((AudioAttachment) imMessage.message.getAttachment()).getDuration()), layout_audio);
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        return null;
    }

    /**
     * false marks the row as the other party's, so tapping the avatar opens the sender's profile.
     */
    @Override
    protected boolean send() {
        return false;
    }

    /**
     * Stops any clip still playing once the row is detached, so audio does not outlive its view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (vm != null) {
            vm.stopplay();
        }
    }
}
