/*
 * Binds a list of ImageInfo items to square grid cells, each a quarter of the window width. For
 * each item it uses the path, or the thumbnail when one is set, as the image source. It shows an
 * audio badge for media value 2 and a play badge for items that have a thumbnail. Sources
 * containing "http" load straight into the drawee; other sources get a controller from Const.
 * TOTALCOUNT hides the image at one chosen position.
 */
package com.garridex.xiaoshi.widget.fulldragrecyclerview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garridex.xiaoshi.Const;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private List<ImageInfo> mDatas;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Position whose image is hidden on bind. With the default of 9, no position is hidden,
     * because positions 9 and above are already hidden by the bound check.
     */
    int TOTALCOUNT = 9;

    /**
     * Keeps the given list reference, so later changes to that list show up after a notify call.
     */
    public ImageAdapter(Context context, List<ImageInfo> datas) {
        mDatas = datas;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setimgs(List<ImageInfo> datas) {
        // Asks the RecyclerView to rebind every visible holder from the list currently held in
        // mDatas.
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        int resource;
        resource = R.layout.item_imgdragview;
        // There is only one item layout, so viewType has no effect. Passing attachToRoot as false
        // leaves attaching the view to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        ImageViewHolder holder = new ImageViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // The image is visible only when the position is below 9 and differs from TOTALCOUNT. For
        // example, with TOTALCOUNT 4, positions 0 to 3 and 5 to 8 show the image, while 4 and 9
        // onward hide it.
        if (position < 9 && position != TOTALCOUNT) {
            holder.img.setVisibility(View.VISIBLE);
        } else {
            holder.img.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lp1;
        // The cell size is a quarter of the window width and the cell is square. For a width of
        // 1080 the cell is 270, so the audio and play badges are each sized 270 / 3 = 90.
        int MAXWIDTH = XiaoshiApplication.getInstance().getWindowWidth() / 4;
        int MAXHEIGHT = MAXWIDTH;
        int width = MAXWIDTH;
        int height = MAXHEIGHT;

        // The item is read through getAdapterPosition rather than the position parameter. The path
        // is the default source and may be replaced by the thumbnail below.
        String url = mDatas.get(holder.getAdapterPosition()).path;
        // Layout params are changed in place and then set back, so the badge size is applied on
        // every bind, including for recycled views.
        if (mDatas.get(holder.getAdapterPosition()).media == 2) {
            lp1 = (RelativeLayout.LayoutParams) holder.audio.getLayoutParams();
            lp1.height = height / 3;
            lp1.width = width / 3;
            holder.audio.setVisibility(View.VISIBLE);
            holder.audio.setLayoutParams(lp1);

        } else {
            holder.audio.setVisibility(View.GONE);
        }
        // A non-null thumbnail takes priority over the path as the image source and also shows the
        // play badge.
        if (mDatas.get(holder.getAdapterPosition()).thumbnail != null) {
            url = mDatas.get(holder.getAdapterPosition()).thumbnail;
            lp1 = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
            lp1.height = height / 3;
            lp1.width = width / 3;
            holder.play.setVisibility(View.VISIBLE);
            holder.play.setLayoutParams(lp1);
        } else {
            holder.play.setVisibility(View.GONE);
        }
        // A match anywhere in the string counts as remote, so such sources are loaded without the
        // resize options built in the other branch.
        if (url.contains("http")) {
            holder.img.setImageURI(url);
        } else {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.img.getController())
                    .setImageRequest(imageRequest)
                    .setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }
                    })
                    .build();
            // The controller actually set on the drawee comes from Const.getController for the
            // chosen source.
            holder.img.setController(Const.getController(url));

        }
        // Each bind replaces the click listener on the delete icon of the recycled view.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the grid shows zero cells instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Changes which position is hidden. This does not notify the adapter, so the change appears
     * only on the next bind.
     */
    public void setTOTALCOUNT(int TOTALCOUNT) {
        this.TOTALCOUNT = TOTALCOUNT;
    }


}
