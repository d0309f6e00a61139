/*
 * Renders one skill as a list row. The Context-only constructor inflates item_skill itself, while
 * the XML constructors rely on the framework calling onFinishInflate after inflation. initview
 * finds the child views, hides every media area and makes the whole row open SkillDetailActivity.
 * setView then binds a Skill: its text, a relative time, tag chips, a status icon and at most one
 * media area, chosen by the viewtype code. The click handler reads the data and position fields
 * that setView stores, so setView must run before the row is tapped.
 */
package com.garridex.xiaoshi.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.activity.SkillDetailActivity;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.view.VideoView;

import java.util.ArrayList;

public class ItemSkill extends RelativeLayout {
    CardView layoutvideo;
    VideoView video;
    LinearLayout layout2img;
    SimpleDraweeView img1;
    SimpleDraweeView img2;
    private HorizontalScrollView layoutimgs;
    SimpleDraweeView img;
    Context context;
    /**
     * Media layout code from setView: 1 video, 2 one image, 3 two images, 4 scrolling strip, 5
     * audio icon; any other value shows no media area.
     */
    int type;
    private LinearLayout root;
    private ImageView status;
    private LinearLayout tags;
    private TextView time;
    Skill data;
    private ImageView audio;
    ArrayList<Media> medias;
    private TextView title;
    VoiceManager voiceManager;
    /**
     * Sent to SkillDetailActivity as the "index" extra when the row is tapped.
     */
    private int position;
    Requirement requirement;

    /**
     * No XML inflation happens on this path, so onFinishInflate is called directly to inflate the
     * layout and bind the child views.
     */
    public ItemSkill(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    /**
     * Used by XML inflation; the layout is added later, when the framework calls onFinishInflate.
     */
    public ItemSkill(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemSkill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflates item_skill as children of this view, so the findViewById calls in initview must
        // come after it.
        LayoutInflater.from(context).inflate(R.layout.item_skill, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        root = (LinearLayout) findViewById(R.id.root);
        tags = (LinearLayout) findViewById(R.id.tags);
        status = (ImageView) findViewById(R.id.status);
        time = (TextView) findViewById(R.id.time);
        voiceManager = new VoiceManager(context, null, null, null);
        title = (TextView) findViewById(R.id.title);
        layoutimgs = (HorizontalScrollView) findViewById(R.id.layoutimgs);
        root = (LinearLayout) findViewById(R.id.root);
        time = (TextView) findViewById(R.id.time);
        audio = (ImageView) findViewById(R.id.audio);
        audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        img = (SimpleDraweeView) findViewById(R.id.img);
        layoutvideo = (CardView) findViewById(R.id.layoutvideo);
        video = (VideoView) findViewById(R.id.video);
        layout2img = (LinearLayout) findViewById(R.id.layout2img);
        img1 = (SimpleDraweeView) findViewById(R.id.img1);
        img2 = (SimpleDraweeView) findViewById(R.id.img2);
        layoutimgs = (HorizontalScrollView) findViewById(R.id.layoutimgs);

        // Every media area starts hidden; setView shows only the one its viewtype needs.
        layoutvideo.setVisibility(GONE);
        img.setVisibility(GONE);
        layout2img.setVisibility(GONE);
        layoutimgs.setVisibility(GONE);
        audio.setVisibility(GONE);
        // The cast requires context to be an Activity. The result of request code 111 goes back to
        // that Activity, and data must already be set by setView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, SkillDetailActivity.class);
                it.putExtra("id", data.skillId);
                it.putExtra("uid", data.uid);
                it.putExtra("index",position);
                ((Activity) context).startActivityForResult(it, 111);
            }
        });
    }

    /**
     * Called again each time the row is reused, so every part is reset before it is set. medias
     * must hold at least one entry for types 1 and 2 and two entries for type 3.
     */
    public void setView(int position, Skill data, int viewtype, ArrayList<Media> medias) {
        this.data = data;
        type = viewtype;
        this.medias = medias;
        this.position=position;
        // Drops the chips left from the previous binding before this skill's chips are added.
        tags.removeAllViews();
        title.setText(data.content);
        // If the time conversion fails, the error is logged and the time text from the previous
        // binding stays in place.
        try {
            time.setText(Utils.DiffTime(data.createTime));
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        // Adds one view_tag chip per skill name, in list order; a null or empty list leaves the
        // tag row empty.
        if (data.skills != null && data.skills.size() > 0) {
            for (int i = 0; i < data.skills.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_tag, null, false);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(data.skills.get(i));
                tags.addView(view);
            }
        }

        // Status "2" shows the verify-fail icon; "0", "1" and "3" hide the icon. Otherwise the
        // off-sale icon appears only when onSale is "2". Visibility is set on every path so a
        // reused view reflects only the current item.
        if (data.status != null && data.status.equals("2")) {
            status.setImageResource(R.mipmap.icon_skill_verify_fail);
            status.setVisibility(VISIBLE);
        } else {
            if (data.status != null && (data.status.equals("0") || data.status.equals("1") || data.status.equals("3"))) {
                status.setVisibility(GONE);
            } else {
                if (data.onSale != null && data.onSale.equals("2")) {
                    status.setImageResource(R.mipmap.icon_skill_down);
                    status.setVisibility(VISIBLE);
                } else {
                    status.setVisibility(GONE);
                }
            }
        }

        // Resets every media area, since a recycled row may still show the previous item's layout.
        layoutvideo.setVisibility(GONE);
        img.setVisibility(GONE);
        layout2img.setVisibility(GONE);
        layoutimgs.setVisibility(GONE);
        audio.setVisibility(GONE);


        // Any failure in the switch is logged and the row is left partly filled. For example,
        // viewtype 3 with a single media shows layout2img, sets img1, then fails at medias.get(1).
        try {
            switch (type) {
                case 1:
                    layoutvideo.setVisibility(VISIBLE);
                    // Playback uses the full url, the cover uses the thumbnail-sized thumbnail
                    // url, and the duration is passed along.
                    video.setpath(HttpManager.geturl(medias.get(0).url),
                            HttpManager.getthumurl(medias.get(0).thumbnail), medias.get(0).duration);
                    break;
                case 2:
                    img.setVisibility(VISIBLE);
                    img.setImageURI(HttpManager.getthumurl(medias.get(0).url));
                    break;
                case 3:
                    layout2img.setVisibility(VISIBLE);
                    img1.setImageURI(HttpManager.getthumurl(medias.get(0).url));
                    img2.setImageURI(HttpManager.getthumurl(medias.get(1).url));
                    break;
                case 4:
                    layoutimgs.setVisibility(VISIBLE);
                    // root is the strip inside layoutimgs; clearing it removes thumbnails from the
                    // previous binding.
                    root.removeAllViews();
                    // Holds the full-size URLs of all type 1 media, in order, and is handed whole
                    // to the image browser.
                    final ArrayList<String> imgs = new ArrayList<>();
                    for (int i = 0; i < medias.size(); i++) {
                        if (medias.get(i) != null && medias.get(i).type == 1) {
                            imgs.add(HttpManager.geturl(medias.get(i).url));
                        }

                    }
                    // Counts only type 1 media, so it indexes imgs rather than medias. With medias
                    // [image, video, image], the second thumbnail gets index 1, its place in imgs.
                    int positon = 0;
                    for (int i = 0; i < medias.size(); i++) {
                        if (medias.get(i) != null && medias.get(i).type == 1) {
                            String s = HttpManager.getthumurl(medias.get(i).url);
                            // Copied into a final local for the listener before the counter
                            // advances, so each thumbnail opens the browser at its own image.
                            final int finalPositon = positon;
                            LinearLayout view = ViewUtils.addScrollPics(context, s);
                            positon++;
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(context, ImageBrowserActivity.class);
                                    it.putStringArrayListExtra("PATHSLIST", imgs);
                                    it.putExtra("CURRENT_ITEM", finalPositon);
                                    context.startActivity(it);
                                }
                            });
                            root.addView(view);
                        }
                    }
                    break;
                case 5:
                    audio.setVisibility(VISIBLE);
                    break;
            }

        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
    }
}
