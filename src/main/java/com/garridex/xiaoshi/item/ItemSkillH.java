/*
 * Shows a skill as a card for a horizontal list. setview fills in the title and relative time,
 * then builds a preview strip from up to the first three media entries: image thumbnails and video
 * covers, or a single empty placeholder when there is no media or building fails. initrule then
 * sets rootview's width, after layout, to the measured width of pics, falling back to a third of
 * the window width. Tapping the card opens SkillDetailActivity for the bound skill, so setview
 * must run before any tap.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.SkillDetailActivity;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;

import java.util.ArrayList;

public class ItemSkillH extends RelativeLayout {

    private TextView title;
    private TextView time;
    private RelativeLayout pics;
    private LinearLayout root;
    private LinearLayout rootview;
    Context context;
    Skill skill;

    /**
     * No XML inflation happens on this path, so onFinishInflate is called directly.
     */
    public ItemSkillH(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }


    public ItemSkillH(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemSkillH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.item_skill_h, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        pics = (RelativeLayout) findViewById(R.id.pics);
        root = (LinearLayout) findViewById(R.id.root);
        rootview = (LinearLayout) findViewById(R.id.rootview);
        time = (TextView) findViewById(R.id.time);
        // Uses plain startActivity with the skill's id and uid; no result is requested.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, SkillDetailActivity.class);
                it.putExtra("id", skill.skillId);
                it.putExtra("uid", skill.uid);
                context.startActivity(it);
            }
        });
    }

    public void setview(Skill skill) {
        this.skill = skill;
        title.setText(skill.content);
        // Sits outside the try block, so a failure here is not caught by the handler below.
        time.setText(Utils.DiffTime(skill.createTime));
        try {
            // Clears previews from the previous binding before the new ones are added.
            root.removeAllViews();
            if (skill.media != null && skill.media.size() > 0) {
                pics.setVisibility(VISIBLE);
                final ArrayList<String> imgs = new ArrayList<>();
                for (int i = 0; i < skill.media.size(); i++) {
                    if (skill.media.get(i) != null && skill.media.get(i).type == 1) {
                        imgs.add(HttpManager.geturl(skill.media.get(i).url));
                    }

                }
                int positon = 0;
                // Looks at no more than the first three entries; with five media, i runs 0 to 2.
                // Null entries and types other than 1 and 3 use up a slot but add nothing, so
                // fewer than three views can appear.
                for (int i = 0; i < (skill.media.size() > 3 ? 3 : skill.media.size()); i++) {
                    if (skill.media.get(i) != null) {
                        if (skill.media.get(i).type == 1) {
                            String s = HttpManager.getthumurl(skill.media.get(i).url);
                            SimpleDraweeView view = ViewUtils.addPics(context, s);
                            positon++;
                            root.addView(view);

                        } else {
                            if (skill.media.get(i).type == 3) {
                                // Video covers use the full-size url of the thumbnail, not the
                                // thumbnail-sized url used for images.
                                String s = HttpManager.geturl(skill.media.get(i).thumbnail);
                                RelativeLayout layout = ViewUtils.addVideo(context, s);
                                root.addView(layout);
                            }
                        }
                    }
                }
            } else {
                // An empty path produces one placeholder picture view.
                SimpleDraweeView view = ViewUtils.addPics(context, "");
                root.addView(view);
            }
        } catch (Exception e) {
            // On failure, views already added stay and one placeholder is appended after them.
            ExceptionUtils.getException(e);
            SimpleDraweeView view = ViewUtils.addPics(context, "");
            root.addView(view);
        }
        initrule();
    }


    /**
     * Deferred with post so it runs after layout, when pics can report a measured width.
     */
    void initrule() {
        pics.post(new Runnable() {
            @Override
            public void run() {
                int psize = XiaoshiApplication.getInstance().getWindowWidth() / 3;
                int picw = pics.getMeasuredWidth();
                // A width of zero means pics is not measured yet. On a 1080-pixel-wide window the
                // fallback is 1080 / 3 = 360.
                picw = picw == 0 ? psize : picw;
                // Only the width is fixed; the height still wraps its content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picw, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootview.setLayoutParams(params);
            }
        });
    }
}
