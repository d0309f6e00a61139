/*
 * A row for a user the current user already follows, showing an avatar thumbnail, the name, a
 * follower count and a button that unfollows. setview stores the user, item, position and
 * listener, and both click handlers depend on them, so it must run before any tap. A successful
 * unfollow is reported through UpdateListener.unattention so the adapter can react. Tapping the
 * row opens the user's skiller detail page.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我关注的用户
 */
public class ViewAttentionUserV extends RelativeLayout {
    private SimpleDraweeView head;
    private TextView name, count, attention;
    User user;
    Context context;
    /**
     * May be null, in which case a successful unfollow is not reported anywhere.
     */
    MainRecyclerAdapter.UpdateListener listener;
    ItemType itemType;
    /**
     * Adapter position, returned along with the item when the unfollow succeeds.
     */
    int p;

    public ViewAttentionUserV(Context context) {
        super(context);
        this.context = context;
        // The framework calls onFinishInflate only after XML inflation, so code-built instances
        // trigger it here. context is assigned first because inflation reads it.
        onFinishInflate();
    }

    public ViewAttentionUserV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ViewAttentionUserV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        LayoutInflater.from(context).inflate(R.layout.view_attention_user_v, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        count = (TextView) findViewById(R.id.count);
        attention = (TextView) findViewById(R.id.attention);
        attention.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //取消关注
                Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, user.uid, "2", false, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        XiaoshiApplication.netnotavailable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String result = HttpUtils.getString(response);
                        if (result != null) {
                            if (listener != null)
                                listener.unattention(itemType, p);
                        } else {
                            XiaoshiApplication.Otoast("取消关注失败");
                        }
                    }
                });
            }
        });
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,
                        SkillerDetailActivity.class);
                it.putExtra("id", user.uid);
                context.startActivity(it);

            }
        });
    }

    /**
     * The item's obj must be a User, otherwise the cast throws. The position and listener are kept
     * for the unfollow callback.
     */
    public void setview(ItemType itemtype, int posi, MainRecyclerAdapter.UpdateListener listener) {
        user = (User) itemtype.obj;
        itemType = itemtype;
        p = posi;
        this.listener = listener;
        head.setImageURI(HttpManager.getthumurl(user.headPortrait));
        name.setText(user.userName);
        count.setText(user.count + "人关注");

    }
}
