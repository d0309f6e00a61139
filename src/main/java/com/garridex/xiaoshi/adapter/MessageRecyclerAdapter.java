/*
 * Turns a list of ChatItem entries into RecyclerView rows for a chat screen. Each item's own type
 * field doubles as the RecyclerView view type. getItemViewType hands that type back unchanged,
 * onCreateViewHolder builds the matching custom item view, and onBindViewHolder casts the holder's
 * view back to that class and fills it from the same item. Sent and received messages get
 * different view types by adding SEND or FROM to the messaging SDK's type value. Image and video
 * messages share one view class per direction.
 */
package com.garridex.xiaoshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.chat.item.ItemAudioFrom;
import com.garridex.xiaoshi.chat.item.ItemAudioSend;
import com.garridex.xiaoshi.chat.item.ItemImgFrom;
import com.garridex.xiaoshi.chat.item.ItemImgSend;
import com.garridex.xiaoshi.chat.item.ItemSystem;
import com.garridex.xiaoshi.chat.item.ItemTextFrom;
import com.garridex.xiaoshi.chat.item.ItemTextSend;
import com.garridex.xiaoshi.chat.model.ChatItem;
import com.garridex.xiaoshi.item.ItemQuotation;
import com.garridex.xiaoshi.model.UserInfo;

import java.util.List;

public class MessageRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * View types stored in ChatItem.type. These fixed values sit beside the computed message types
     * below, and the create and bind branches compare against them with ==.
     */
    public static final int ITEM_QUOTE = 1;
    public static final int ITEM_LOADING = 111;

    public static final int ITEM_SYS = 999;

    /**
     * Offsets added to an SDK message type value to tell the two directions apart. For example, a
     * text message's value plus SEND marks a message this user sent, and plus FROM marks one
     * received.
     */
    public static final int SEND = 99;
    public static final int FROM = 9;

    public static final int ITEM_TEXT_SEND = MsgTypeEnum.text.getValue() + SEND;
    public static final int ITEM_TEXT_FROM = MsgTypeEnum.text.getValue() + FROM;
    public static final int ITEM_AUDIO_SEND = MsgTypeEnum.audio.getValue() + SEND;
    public static final int ITEM_AUDIO_FROM = MsgTypeEnum.audio.getValue() + FROM;
    public static final int ITEM_VIDEO_SEND = MsgTypeEnum.video.getValue() + SEND;
    public static final int ITEM_VIDEO_FROM = MsgTypeEnum.video.getValue() + FROM;
    public static final int ITEM_IMG_SEND = MsgTypeEnum.image.getValue() + SEND;
    public static final int ITEM_IMG_FROM = MsgTypeEnum.image.getValue() + FROM;


    Context context;
    /**
     * Held by reference, not copied, so whoever owns the list changes it and notifies the adapter;
     * getItemCount and every bind read it directly.
     */
    private List<ChatItem> dataList;
    /**
     * Handed to each message view during binding, so a listener set after rows are bound only
     * reaches rows bound later.
     */
    private ItemListener longClickListener;

    public MessageRecyclerAdapter(Context context, List<ChatItem> datas){
        this.context = context;
        this.dataList = datas;
    }
    public void setItemListener(ItemListener longListener){
        this.longClickListener = longListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        ViewHolder holder = null;
        View mView;
        if(i == ITEM_QUOTE) {
            mView = LayoutInflater.from(context).inflate(R.layout.item_quotation, viewGroup, false);
            ItemQuotation itemting = (ItemQuotation) mView;
            holder = new ViewHolder(itemting);
        }else if(i == ITEM_LOADING){//loading
            holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loading, viewGroup, false));
        }else if(i == ITEM_TEXT_FROM){
            ItemTextFrom itemTextFrom = new ItemTextFrom(context);
            holder = new ViewHolder(itemTextFrom);
        }else if(i == ITEM_TEXT_SEND){
            ItemTextSend itemTextSend = new ItemTextSend(context);
            holder = new ViewHolder(itemTextSend);
        }else if(i == ITEM_AUDIO_FROM){
            ItemAudioFrom view = new ItemAudioFrom(context);
            holder = new ViewHolder(view);
        }else if(i == ITEM_AUDIO_SEND){
            ItemAudioSend view = new ItemAudioSend(context);
            holder = new ViewHolder(view);
        }else if(i == ITEM_IMG_FROM || i == ITEM_VIDEO_FROM){
            ItemImgFrom view = new ItemImgFrom(context);
            holder = new ViewHolder(view);
        }else if(i == ITEM_IMG_SEND || i == ITEM_VIDEO_SEND){
            ItemImgSend view = new ItemImgSend(context);
            holder = new ViewHolder(view);
        }else if(i == ITEM_SYS){
            ItemSystem view = new ItemSystem(context);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        if (dataList.get(position).type == ITEM_QUOTE) {
            ItemQuotation itemting = (ItemQuotation) ((ViewHolder) viewHolder).getView();
            itemting.setview(dataList.get(position));
        }else if (dataList.get(position).type == ITEM_LOADING) {
            // loading item needs no binding
        }else if (dataList.get(position).type == ITEM_TEXT_FROM) {
            ItemTextFrom itemTextFrom = (ItemTextFrom) ((ViewHolder) viewHolder).getView();
            itemTextFrom.setview(dataList.get(position).message, dataList.get(position).fromhead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_TEXT_SEND) {
            ItemTextSend itemTextSend = (ItemTextSend) ((ViewHolder) viewHolder).getView();
            // Sent rows show the current user's avatar from UserInfo, whereas received rows use
            // the item's fromhead. Both pass the position and the long-click listener through to
            // the view.
            itemTextSend.setview(dataList.get(position).message, UserInfo.getUserinfo().userHead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_AUDIO_SEND) {
            ItemAudioSend itemAudioSend = (ItemAudioSend) ((ViewHolder) viewHolder).getView();
            itemAudioSend.setview(dataList.get(position).message, UserInfo.getUserinfo().userHead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_AUDIO_FROM) {
            ItemAudioFrom itemAudioFrom = (ItemAudioFrom) ((ViewHolder) viewHolder).getView();
            itemAudioFrom.setview(dataList.get(position).message, dataList.get(position).fromhead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_IMG_FROM || dataList.get(position).type == ITEM_VIDEO_FROM) {
            ItemImgFrom itemImgFrom = (ItemImgFrom) ((ViewHolder) viewHolder).getView();
            itemImgFrom.setview(dataList.get(position).message, dataList.get(position).fromhead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_IMG_SEND || dataList.get(position).type == ITEM_VIDEO_SEND) {
            ItemImgSend itemImgSend = (ItemImgSend) ((ViewHolder) viewHolder).getView();
            itemImgSend.setview(dataList.get(position).message, UserInfo.getUserinfo().userHead, dataList.get(position).showtime, position, longClickListener);
        }else if (dataList.get(position).type == ITEM_SYS){
            ItemSystem itemSystem = (ItemSystem) ((ViewHolder) viewHolder).getView();
            // System rows receive only the message, with no avatar, time, position or listener.
            itemSystem.setview(dataList.get(position).message);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns the stored type unchanged, which ties each item to the view class created for
        // that value.
        return dataList.get(position).type;
    }

    /**
     * Wraps whichever item view was built so onBindViewHolder can retrieve it and cast it back to
     * its class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public ViewHolder(View rootview) {
            super(rootview);
            this.rootView = rootview;
        }
        public View getView() {
            return rootView;
        }
    }

}
