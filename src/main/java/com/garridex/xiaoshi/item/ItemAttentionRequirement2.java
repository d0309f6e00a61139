/*
 * Fills the same kind of requirement card as ItemAttentionRequirement, from the
 * item_attention_requirement2 layout. setview fills the image, title, relative time, city, reward
 * and skiller avatars. A click opens RequirementDetailActivity with the requirement id once
 * setview has stored it. This card loads the media image through HttpManager.geturl instead of a
 * thumbnail URL, and it clears all of root before adding avatars.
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
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.view.Userhscrollview;

public class ItemAttentionRequirement2 extends RelativeLayout {
    private SimpleDraweeView img;
    private TextView title;
    private TextView time;
    private TextView city;
    private TextView price;
    private LinearLayout root;
    /**
     * Null until setview runs; clicks before that do nothing.
     */
    Requirement req;
    Context context;

    public ItemAttentionRequirement2(Context context) {
        super(context);
        this.context = context;
        // Code-built cards inflate their layout here, since no XML inflation will call
        // onFinishInflate.
        onFinishInflate();
    }

    public ItemAttentionRequirement2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemAttentionRequirement2(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(
                R.layout.item_attention_requirement2, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        img = (SimpleDraweeView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        city = (TextView) findViewById(R.id.city);
        price = (TextView) findViewById(R.id.price);
        root = (LinearLayout) findViewById(R.id.root);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (req != null) {
                    Intent it = new Intent(context,
                            RequirementDetailActivity.class);
                    // The id is passed as a String extra.
                    it.putExtra("id", "" + req.requirementId);
                    context.startActivity(it);
                }
            }
        });
    }

    public void setview(Requirement req) {
        try {
            this.req = req;
            // Reset so a reused card drops its previous image when no type-1 media is found.
            img.setImageURI("");
            title.setText(req.title);
            time.setText(Utils.DiffTime(req.createTime));
            // City stays as it was when address is null.
            if (req.address != null)
                city.setText(req.address.city);
            price.setText(req.rewards);
            if (req.media != null) {
                for (int i = 0; i < req.media.size(); i++) {
                    // The first type-1 entry is used; its full URL from HttpManager.geturl is
                    // loaded, not a thumbnail.
                    if (req.media.get(i).type == 1) {
                        img.setImageURI(HttpManager.geturl(req.media.get(i).url));
                        break;
                    }
                }
            }
            // Avatar views are cleared and rebuilt each time the card is filled.
            root.removeAllViews();
            if (req.skillers != null) {
                for (int i = 0; i < req.skillers.size(); i++) {
                    Userhscrollview view = new Userhscrollview(context);
                    view.setview(req.skillers.get(i).headPortrait,
                            req.skillers.get(i).userName);
                    root.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
