/*
 * View holder for an image item. It looks up a drawee image, a delete icon and a play icon in the
 * item layout, and shows the delete icon only while it is in long-press mode.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;

public class ImageDragViewHolder extends BaseDragViewHolder {
    public SimpleDraweeView img;
    public ImageView mDelete;
    public ImageView play;
    private Context mContext;

    public ImageDragViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        img= (SimpleDraweeView) itemView.findViewById(R.id.img);
        mDelete= (ImageView) itemView.findViewById(R.id.del);
        play= (ImageView) itemView.findViewById(R.id.play);
        // Both icons start hidden. onLongPressMode makes the delete icon visible and onNormalMode
        // hides it again; nothing in this class ever shows the play icon.
        play.setVisibility(View.GONE);
        mDelete.setVisibility(View.GONE);
    }


    @Override
    public void onDrag() {

    }

    @Override
    public void onLongPressMode() {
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
