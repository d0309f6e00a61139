/*
 * View holder for the full-drag image grid. It finds the drawee image, delete, play and audio
 * icons in the item layout. ImageAdapter sizes and shows the play and audio icons for each item,
 * while the mode callbacks show the delete icon in long-press mode and hide it in normal mode.
 */
package com.garridex.xiaoshi.widget.fulldragrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.widget.dragrecyclerview.holders.BaseDragViewHolder;

public class ImageViewHolder extends BaseDragViewHolder {
    public SimpleDraweeView img;
    public ImageView mDelete;
    public ImageView play;
    public ImageView audio;
    private Context mContext;

    public ImageViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        img = (SimpleDraweeView) itemView.findViewById(R.id.img);
        mDelete = (ImageView) itemView.findViewById(R.id.del);
        play = (ImageView) itemView.findViewById(R.id.play);
        audio = (ImageView) itemView.findViewById(R.id.audio);
        // All three icons start hidden, so a fresh holder shows only the image until it is bound
        // or switched into long-press mode.
        play.setVisibility(View.GONE);
        audio.setVisibility(View.GONE);
        mDelete.setVisibility(View.GONE);
    }

    @Override
    public void onDrag() {
    }


    @Override
    public void onLongPressMode() {
        // The delete icon stays visible until onNormalMode is called; the drag callbacks leave it
        // unchanged.
        mDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNormalMode() {
        mDelete.setVisibility(View.GONE);
    }

    @Override
    public void onDragFinished() {
    }

    @Override
    public void setkeep() {

    }
}
