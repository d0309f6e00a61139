/*
 * Loads one requirement by id and shows it. onCreate binds the views and calls load, which fetches
 * the requirement and passes it to show on the main thread; show stores it in req and fills every
 * section. The follow, chat and quote clicks all need req and do nothing until the first load has
 * finished, and a successful quote calls load again to refresh the page. The category name is
 * looked up in the JSON cached under "category"; if it is not found there, the list is fetched,
 * cached and searched again.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.RequirementDetailTop;
import com.garridex.xiaoshi.view.Userhscrollview;
import com.garridex.xiaoshi.widget.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 需求详情：打开时带 extra "id"（需求 id 的文字）。发布人、标题、内容、酬金、地点和录音由
 * RequirementDetailTop 显示；本页再显示分类、截止时间、图片（点开大图）、视频（点开播放）
 * 和已报价的人。别人的需求可以关注/取消关注（关注类型 "1" 为需求），并通过
 * ToastUtils.QuotationDialog 报价，或“聊一聊”进入与发布人关于此需求的聊天（聊天页顶部的需求卡片上确认报价）；
 * 自己的需求只看报价。
 */
public class RequirementDetailActivity extends BaseActivity implements View.OnClickListener {

    /** The follow type of a requirement in /concern/modifyFocusStatus (users are "2"). */
    static final String FOCUS_REQUIREMENT = "1";

    private RequirementDetailTop top;
    private TextView tv_category, tv_deadline, tv_quotes, tv_follow, tv_quote, tv_chat;
    private LinearLayout ll_pics, ll_quoters, ll_bottom;
    private View rl_video;
    private SimpleDraweeView video_cover;
    /**
     * The id from the intent, reused for every load, including the reload after a quote.
     */
    String id;
    /**
     * Null until the first show; the click handlers check it before doing anything.
     */
    Requirement req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirement_info);
        ((TextView) findViewById(R.id.bar_title)).setText("需求详情");
        findViewById(R.id.back).setOnClickListener(this);
        top = (RequirementDetailTop) findViewById(R.id.requirement_top);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        tv_quotes = (TextView) findViewById(R.id.tv_quotes);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_quote = (TextView) findViewById(R.id.tv_quote);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        ll_quoters = (LinearLayout) findViewById(R.id.ll_quoters);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        rl_video = findViewById(R.id.rl_video);
        video_cover = (SimpleDraweeView) findViewById(R.id.video_cover);
        tv_follow.setOnClickListener(this);
        tv_quote.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        rl_video.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        load();
    }

    void load() {
        // When the user is signed out, an empty string is sent instead of a null uid.
        Xrequirement.getRequirementInfo(id, "3", UserInfo.getUserinfo().uid == null ? "" : UserInfo.getUserinfo().uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = HttpUtils.getObj(response);
                // If the reply has no object, nothing is shown and no message appears.
                if (obj != null) {
                    final Requirement r = Requirement.objectFromData(obj.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(r);
                        }
                    });
                }
            }
        });
    }

    void show(Requirement r) {
        // req must be set before setCategory, which reads req.category, including later inside its
        // network callback.
        req = r;
        top.setview(r);
        setCategory();
        // An expireTime of -1 shows as long-term; any other value is formatted by
        // Utils.DiffTimeYMDHM.
        tv_deadline.setText(r.expireTime == -1 ? "长期有效" : Utils.DiffTimeYMDHM(r.expireTime));
        // Cleared first so a reload after quoting does not add the thumbnails twice or keep an old
        // video.
        ll_pics.removeAllViews();
        rl_video.setVisibility(View.GONE);
        final ArrayList<String> pics = new ArrayList<>();
        if (r.media != null) {
            for (Media m : r.media) {
                // Type 1 entries are collected as pictures and type 3 as the video; other types
                // are skipped. If there are several type 3 entries, the last one sets both the
                // cover and the tag.
                if (m != null && m.type == 1) {
                    pics.add(HttpManager.geturl(m.url));
                } else if (m != null && m.type == 3) {
                    rl_video.setVisibility(View.VISIBLE);
                    video_cover.setImageURI(HttpManager.getthumurl(m.thumbnail));
                    // The playable URL is kept as the view's tag, and onClick reads it back from
                    // there.
                    rl_video.setTag(HttpManager.geturl(m.url));
                }
            }
        }
        // Converts 90dp to pixels; at a density of 3 that gives 270px square thumbnails with a
        // 27px right margin.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        for (int i = 0; i < pics.size(); i++) {
            SimpleDraweeView pic = new SimpleDraweeView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 10;
            pic.setLayoutParams(lp);
            pic.setImageURI(pics.get(i));
            // A final copy of i, so each thumbnail opens the image browser at its own position.
            final int index = i;
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(RequirementDetailActivity.this, ImageBrowserActivity.class);
                    // Every picture URL is passed, so the browser can swipe through all of them
                    // starting at index.
                    it.putStringArrayListExtra("PATHSLIST", pics);
                    it.putExtra("CURRENT_ITEM", index);
                    startActivity(it);
                }
            });
            ll_pics.addView(pic);
        }
        ll_pics.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
        // A null skillers list counts as zero quotes.
        int quotes = r.skillers == null ? 0 : r.skillers.size();
        tv_quotes.setText(quotes == 0 ? "还没有人报价" : "已有" + quotes + "人报价");
        ll_quoters.removeAllViews();
        for (int i = 0; i < quotes; i++) {
            Userhscrollview quoter = new Userhscrollview(this);
            quoter.setview(HttpManager.getthumurl(r.skillers.get(i).headPortrait), r.skillers.get(i).userName);
            ll_quoters.addView(quoter);
        }
        // Owned only when r.uid is non-null and equals the signed-in uid; in that case the bottom
        // bar with follow, quote and chat is hidden.
        boolean mine = r.uid != null && r.uid.equals(UserInfo.getUserinfo().uid);
        ll_bottom.setVisibility(mine ? View.GONE : View.VISIBLE);
        // isFollow 1 means already followed; follow later flips this value without reloading.
        tv_follow.setText(r.isFollow == 1 ? "已关注" : "关注");
        tv_quote.setText(r.isQuoteFlag == 1 ? "修改报价" : "我要报价");
    }

    /** The category's name, from the list cached under "category" (fetched when missing). */
    void setCategory() {
        // categoryName returns null when the cache is empty or has no match, and only then is the
        // list fetched from the network.
        String name = categoryName(ValueStorage.getString("category"), req.category);
        if (name != null) {
            tv_category.setText(name);
            return;
        }
        // A failed fetch leaves the category label as it was.
        XTools.getCategory(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                final JSONArray res = HttpUtils.getArray(response);
                if (res != null) {
                    // Cached before the lookup, so later pages can find the category without a
                    // request.
                    ValueStorage.put("category", res.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String found = categoryName(res.toString(), req.category);
                            // If the fetched list has no match either, the label is set to empty
                            // text.
                            tv_category.setText(found == null ? "" : found);
                        }
                    });
                }
            }
        });
    }

    /**
     * Searches the top level and one level of children, comparing parentId with category and
     * returning that entry's parentName. The first match wins, and deeper levels are never
     * searched; with an empty json or no match the result is null.
     */
    static String categoryName(String json, int category) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        for (Category c : Category.arrayCategoryFromData(json)) {
            if (c.parentId == category) {
                return c.parentName;
            }
            List<Category> childs = c.childs;
            for (int i = 0; childs != null && i < childs.size(); i++) {
                if (childs.get(i).parentId == category) {
                    return childs.get(i).parentName;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_video:
                // The tag is set only when the requirement has a type 3 entry, so with no video
                // the click does nothing.
                if (v.getTag() != null) {
                    ToastUtils.videoplay(this, (String) v.getTag(), null);
                }
                break;
            case R.id.tv_follow:
                // When UserUtils.toLoginActivity returns true, the click ends here.
                if (req == null || UserUtils.toLoginActivity(this)) {
                    return;
                }
                // Asks for the opposite of the current state: a followed requirement is
                // unfollowed, and the other way round.
                follow(req.isFollow != 1);
                break;
            case R.id.tv_chat:
                if (req == null || UserUtils.toLoginActivity(this)) {
                    return;
                }
                ChatActivityV2.StartChat(this, "", req.requirementId, req.uid, HttpManager.geturl(req.headPortrait), req.userName, true);
                break;
            case R.id.tv_quote:
                if (req == null || UserUtils.toLoginActivity(this)) {
                    return;
                }
                ToastUtils.QuotationDialog(this, req.requirementId, new ToastUtils.CustomDialogClickListener() {
                    @Override
                    public void onOkClicked() {
                        // the quote dialog answers on the network thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads so the quote count, the quoter list and the quote button
                                // text show the new quote.
                                XiaoshiApplication.Otoast("报价成功");
                                load();
                            }
                        });
                    }
                });
                break;
        }
    }

    void follow(final boolean focus) {
        // FOCUS_REQUIREMENT tells the server that the target id is a requirement, not a user.
        Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, req.requirementId, FOCUS_REQUIREMENT, focus, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A null string means the change was not accepted, and nothing on screen changes.
                if (HttpUtils.getString(response) != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The local req is updated so the next tap asks for the opposite state
                            // without a reload.
                            req.isFollow = focus ? 1 : 0;
                            tv_follow.setText(focus ? "已关注" : "关注");
                            XiaoshiApplication.Otoast(focus ? "关注成功" : "已取消关注");
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "需求详情";
    }
}
