/*
 * Renders one comment as a row: the author's avatar thumbnail, name, text, a short timestamp and
 * up to three media tiles. The one-argument constructor calls onFinishInflate itself, while
 * XML-built instances get that call from the framework; either way item_comment is inflated into
 * this view and the child fields are bound. setview must run after that. It fills the text fields
 * and rebuilds the tile row. Image tiles open ImageBrowserActivity on the full list of image URLs
 * at their own index, and video tiles hand the video URL to ToastUtils.videoplay.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ToastUtils;

import java.util.ArrayList;

/**
 * @Description: 发现详情的评论列表
 */
public class ItemComment extends RelativeLayout {
    private LinearLayout root;
    private SimpleDraweeView head;
    private TextView name;
    private RelativeLayout pics;
    private TextView tv_title;
    private TextView time;

    Context context;

    Comment comment;
    int position;

    public ItemComment(Context context) {
        super(context);
        this.context = context;
        // A view created in code gets no framework onFinishInflate call, so it is made here.
        // Without it the child fields stay null and setview throws a NullPointerException.
        onFinishInflate();
    }

    public ItemComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // The layout must be inflated into this view before initview, because findViewById only
        // searches existing children.
        LayoutInflater.from(context).inflate(R.layout.item_comment, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pics = (RelativeLayout) findViewById(R.id.pics);
        root = (LinearLayout) findViewById(R.id.root);
        time = (TextView) findViewById(R.id.time);
    }

    public void setview(final int position, final Comment comment) {
        this.comment = comment;
        this.position = position;
        head.setImageURI(HttpManager.getthumurl(comment.headPortrait));
        name.setText(comment.userName);
        tv_title.setText(comment.content);
        // createTime is parsed with Long.valueOf outside the try block, so a null or non-numeric
        // value throws out of setview instead of being caught below.
        time.setText(TimeUtil.convertShortTime2(Long.valueOf(comment.createTime)));
        try {
            // Tiles from an earlier binding of this same view are cleared first; otherwise each
            // call to setview would append another set.
            root.removeAllViews();
            if (comment.media != null && comment.media.size() > 0) {
                pics.setVisibility(View.VISIBLE);
                int i;
                // imgs collects full-size URLs for every type 1 entry in the whole list, not only
                // the first three. This lets the browser page through all images even when fewer
                // tiles are shown.
                final ArrayList<String> imgs = new ArrayList<>();
                for (i = 0; i < comment.media.size(); i++) {
                    if (comment.media.get(i) != null && comment.media.get(i).type == 1) {
                        imgs.add(HttpManager.geturl(comment.media.get(i).url));
                    }
                }
                // positon counts only image tiles, so it matches the tile's index in imgs. For
                // media [video, image, image], the two image tiles get 0 and 1, and imgs holds
                // exactly those two URLs.
                int positon = 0;
                //TODO 只设置3个图片
                for (i = 0; i < (comment.media.size() > 3 ? 3 : comment.media.size()); i++) {
                    if (comment.media.get(i) != null) {
                        if (comment.media.get(i).type == 1) {
                            final String s = HttpManager.getthumurl(comment.media.get(i).url);
                            final SimpleDraweeView view = ViewUtils.addPics(context, s);
                            // A per-tile final copy is captured, because the anonymous listener
                            // cannot read the changing positon.
                            final int finalPositon = positon;
                            positon++;
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(context, ImageBrowserActivity.class);
                                    it.putStringArrayListExtra("PATHSLIST", imgs);//大图地址
                                    it.putExtra("CURRENT_ITEM", finalPositon);
                                    context.startActivity(it);
                                }
                            });
                            root.addView(view);
                        } else if (comment.media.get(i).type == 3) {
                            final String s = HttpManager.getthumurl(comment.media.get(i).thumbnail);
                            RelativeLayout layout = ViewUtils.addVideo(context, s);
                            // The media index, not the tile index, is captured, so the click looks
                            // up this entry's url in comment.media when it fires.
                            final int finalI = i;
                            layout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.videoplay(context, HttpManager.geturl(comment.media.get(finalI).url), null);
                                }
                            });
                            root.addView(layout);
                        }
                    }
                }
            } else {
                pics.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while building tiles is passed to ExceptionUtils and hides the picture
            // area. Tiles added before the failure stay in root.
            ExceptionUtils.getException(e);
            pics.setVisibility(View.GONE);
        }
    }
}
