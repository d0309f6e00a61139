/*
 * Shows one skill. onCreate reads the id extra, and getData fetches the skill through
 * Xskill.getSkillInfo. setView runs on the UI thread and fills the header, tags, images, the
 * optional video and audio, and the owner-only controls. setView also stores the parsed Skill, the
 * image URL list and the single video and audio entries, which the click handlers read later. Both
 * an edit (request code 1) and a sale toggle reload the page and call changed, so the caller gets
 * RESULT_OK with the index it passed in.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.audio.VoiceManager;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.recorder.ui.record.VideoPlayerActivity;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 技能详情：extras id（技能 id）、uid（发布者）、index（列表里的位置，随结果带回）。
 * 自己的技能可以编辑、上架和下架。
 */
public class SkillDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private SimpleDraweeView sv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_category;
    private TextView tv_status;
    private LinearLineWrapLayout tags;
    private TextView tv_content;
    private LinearLayout ll_imgs;
    private RelativeLayout rl_video;
    private SimpleDraweeView iv_video;
    private TextView tv_audio;
    private LinearLayout ll_owner;
    private TextView tv_edit;
    private TextView tv_sale;
    /**
     * Skill id from the intent. onCreate finishes before any request when it is null or empty.
     */
    String id;
    /**
     * Last skill passed to setView. It is null until the first response arrives, and the edit and
     * sale clicks read it.
     */
    Skill skill;
    VoiceManager voiceManager;
    /**
     * At most one of each. setView keeps the last media entry of type 3 as video and the last of
     * type 2 as audio, and the matching click handler reads its url.
     */
    Media video, audio;
    /**
     * Full-size URLs of the type 1 media, in the same order as the thumbnails in ll_imgs, so a
     * thumbnail's index picks its picture in the browser.
     */
    ArrayList<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_skill_detail);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        initView();
        id = getIntent().getStringExtra("id");
        // A missing or empty id shows a toast and closes the page. The return keeps getData from
        // running after finish.
        if (TextUtils.isEmpty(id)) {
            XiaoshiApplication.Otoast("技能不存在");
            finish();
            return;
        }
        getData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sv_head = (SimpleDraweeView) findViewById(R.id.sv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tags = (LinearLineWrapLayout) findViewById(R.id.tags);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_imgs = (LinearLayout) findViewById(R.id.ll_imgs);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_video = (SimpleDraweeView) findViewById(R.id.iv_video);
        tv_audio = (TextView) findViewById(R.id.tv_audio);
        ll_owner = (LinearLayout) findViewById(R.id.ll_owner);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_sale = (TextView) findViewById(R.id.tv_sale);
        tv_title.setText("技能详情");
        // tv_audio is handed to the voice manager, which onClick drives when tv_audio is tapped.
        voiceManager = new VoiceManager(this, null, null, tv_audio);
        // One listener serves all five views, and onClick dispatches on the view id.
        for (View v : new View[]{iv_back, rl_video, tv_audio, tv_edit, tv_sale}) {
            v.setOnClickListener(this);
        }
    }

    private void getData() {
        // Sends the skill id with the current user's uid. A failure only shows the network notice.
        // A response that HttpUtils.getObj cannot turn into an object is dropped without a
        // message, leaving the page as it was.
        Xskill.getSkillInfo(id, UserInfo.getUserinfo().uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                final JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    // OkHttp calls back on a worker thread, so the view update is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setView(Skill.objectFromData(obj.toString()));
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the whole page from s, so it can run again after an edit or a status change without
     * keeping old tags, images or media.
     */
    private void setView(Skill s) {
        skill = s;
        sv_head.setImageURI(HttpManager.getthumurl(s.headPortrait));
        tv_name.setText(s.userName);
        tv_time.setText(TimeUtil.convertMiddleTime(s.createTime));
        tv_category.setText(s.categoryName);
        tv_content.setText(s.content);
        // Views and lists are cleared first because setView runs once per response.
        tags.removeAllViews();
        if (s.skills != null) {
            for (String name : s.skills) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_tag, null, false);
                ((TextView) view.findViewById(R.id.tv)).setText(name);
                tags.addView(view);
            }
        }
        ll_imgs.removeAllViews();
        imgs.clear();
        video = null;
        audio = null;
        if (s.media != null) {
            // Type 1 entries become thumbnails, type 2 fills the audio row and type 3 the video
            // cover. Any other type is ignored.
            for (Media m : s.media) {
                if (m.type == 1) {
                    // addImage gets imgs.size() before the add, for example 0 for the first image
                    // and 1 for the second. That is exactly the position its URL then takes in
                    // imgs.
                    addImage(m, imgs.size());
                    imgs.add(HttpManager.geturl(m.url));
                } else if (m.type == 2) {
                    audio = m;
                } else if (m.type == 3) {
                    video = m;
                }
            }
        }
        // Visibility follows whether a video was found, so the rl_video click below only fires
        // when video is set.
        rl_video.setVisibility(video == null ? View.GONE : View.VISIBLE);
        if (video != null) {
            iv_video.setImageURI(HttpManager.getthumurl(video.thumbnail));
        }
        tv_audio.setVisibility(audio == null ? View.GONE : View.VISIBLE);
        if (audio != null) {
            // A null duration leaves only the label followed by a space.
            tv_audio.setText("语音介绍 " + (audio.duration == null ? "" : audio.duration));
        }
        // The edit and sale controls show only when the skill's uid equals the signed-in uid. A
        // null uid counts as not owned.
        boolean own = s.uid != null && s.uid.equals(UserInfo.getUserinfo().uid);
        ll_owner.setVisibility(own ? View.VISIBLE : View.GONE);
        // onSale "2" means taken down. Any other value, including null, counts as on sale, so the
        // status shows statusName and the button offers 下架.
        boolean onSale = !"2".equals(s.onSale);
        tv_status.setText(onSale ? s.statusName : "已下架");
        tv_sale.setText(onSale ? "下架" : "上架");
    }

    /**
     * Adds one thumbnail. A tap opens the image browser on the whole imgs list at index. imgs is
     * read at tap time, so by then it holds every image that setView added.
     */
    private void addImage(Media m, final int index) {
        SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_skill_detail_img, ll_imgs, false);
        image.setImageURI(HttpManager.getthumurl(m.url));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SkillDetailActivity.this, ImageBrowserActivity.class);
                it.putStringArrayListExtra("PATHSLIST", imgs);
                it.putExtra("CURRENT_ITEM", index);
                startActivity(it);
            }
        });
        ll_imgs.addView(image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_video:
                Intent play = new Intent(this, VideoPlayerActivity.class);
                play.putExtra("path", HttpManager.geturl(video.url));
                startActivity(play);
                break;
            case R.id.tv_audio:
                // Starts playback when nothing is playing and stops it otherwise, passing the full
                // audio URL.
                voiceManager.sessionPlay(!voiceManager.isplaying(), HttpManager.geturl(audio.url));
                break;
            case R.id.tv_edit:
                Intent edit = new Intent(this, PublishSkillActivity.class);
                edit.putExtra("data", skill);
                // onActivityResult checks request code 1 to reload.
                startActivityForResult(edit, 1);
                break;
            case R.id.tv_sale:
                // Asks for the opposite state: "2" becomes "1", and any other value becomes "2".
                modifySkillStatus("2".equals(skill.onSale) ? "1" : "2");
                break;
        }
    }

    /**
     * Sends the new status for the loaded skill's skillId. On a parseable response it redraws from
     * the returned skill and marks the result as changed, so the returned body must be the whole
     * skill.
     */
    private void modifySkillStatus(String status) {
        Xskill.modifySkillStatus(skill.skillId, UserInfo.getUserinfo().uid, status, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                final JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setView(Skill.objectFromData(obj.toString()));
                            changed();
                        }
                    });
                }
            }
        });
    }

    /** 列表按 index 更新这一条 */
    private void changed() {
        // Returns the caller's index (-1 if none was passed) with RESULT_OK. Calling it again just
        // sets the same result again.
        Intent data = new Intent();
        data.putExtra("index", getIntent().getIntExtra("index", -1));
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code from the edit page, including a cancel, and reports a change.
        if (requestCode == 1) {
            getData();
            changed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playing voice so audio does not go on after the page is destroyed.
        if (voiceManager != null) {
            voiceManager.stopplay();
        }
    }

    @Override
    public String getPagename() {
        return "技能详情";
    }
}
