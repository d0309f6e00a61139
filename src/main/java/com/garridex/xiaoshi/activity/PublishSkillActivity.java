/*
 * Lets the user write or edit a skill listing. A listing has up to three short tags, a text body,
 * a category from a server list, and a four-column media grid. The grid holds images, at most one
 * video and one voice recording, and items can be reordered or dragged onto a delete bar. An
 * optional Skill in the "data" extra puts the screen in edit mode and preloads its tags, text,
 * category and server media. Results from the album, recorder and voice screens rebuild the grid
 * through setpic. On submit, new local files upload in parallel, then one create or edit request
 * carries the returned records with the kept server ones, provided no upload failed.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.Skill;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.TipsUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.DragCallBack;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.OnDragTouchClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class PublishSkillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which the last category array from the server is cached in ValueStorage; it is
     * read back when the network is down or the category request fails.
     */
    public static final String CATEGORY = "category";
    private ImageAdapter mAdapter;
    private GridLayoutManager mManager;
    /**
     * Local items checked in the shared LocalImageHelper picker; filled by initdata and setpic,
     * and trimmed by the delete callback when a local item is dragged off.
     */
    private List<LocalImageHelper.LocalFile> pictures;
    /**
     * Selected category's parentId, sent as a string with the create or edit request; 2 until the
     * user taps a category or an edited skill supplies its own.
     */
    int categoryid = 2;


    /**
     * Filesystem paths of the local images to send in one batch; cleared at the start of each
     * submit.
     */
    List<String> imgurl = new ArrayList<>();
    /**
     * Items shown in the media grid, with the add tile (addimg) kept as the last element; every
     * insertion goes to size() - 1 so it stays there.
     */
    List<ImageInfo> dragList = new ArrayList<>();

    /**
     * Tag texts in the order added, at most three, mirrored by the tag views in tags.
     */
    List<String> tagslist = new ArrayList<>();

    private RecyclerView dragView;
    private LinearLineWrapLayout tags, lcategry;
    private EditText et, content;
    private TextView add, tvpublish, tvdelete;

    String[] menutext = {"从相册选择", "拍摄"};
    private static final String FIRST_IN_PUBLISH_SKILL = "first_in_publish_skill";


    /**
     * Progress dialog shown for the whole submit; dismissed by a failed upload or by either
     * outcome of the final request.
     */
    Dialog dialog;

    /**
     * Each flag is true while its upload is in flight; createskill sends only when all three are
     * false.
     */
    boolean imguploading = false, videouploading = false, audiouploading = false;

    /**
     * Set by any failed upload so later upload answers in the same submit do not send the request;
     * reset at the start of upload.
     */
    boolean uploadfailed = false;

    // medias plus what this submit uploaded, made afresh on each submit.
    JSONArray sendmedias;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_skill_v2);
        // Without this extra skill stays null and submitting creates a new skill instead of
        // editing one.
        if (getIntent().hasExtra("data")) {
            skill = (Skill) getIntent().getSerializableExtra("data");
        }
        initview();

        // Posted so the tip is set up after the view hierarchy has been attached and laid out.
        et.post(new Runnable() {
            @Override
            public void run() {
                new TipsUtils().settips(PublishSkillActivity.this, FIRST_IN_PUBLISH_SKILL, new TipsUtils.Tip().setdata(findViewById(R.id.tip), 1, R.mipmap.tips_publishskill));

            }
        });

    }

    private LinearLayout layoutdown;
    private LinearLayout editelayout;

    View taghint;

    private void initview() {
        // Hint shown in the tag row until the first add attempt, which removes it.
        taghint = LayoutInflater.from(this).inflate(R.layout.item_tag_hint, null, false);
        addimg = new ImageInfo();
        // This resource path marks the add tile; onItemClick compares item paths with it to tell
        // the add tile from media.
        addimg.path = "res:///2130903065";

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created once here but shown only when upload starts.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        editelayout = (LinearLayout) findViewById(R.id.editelayout);
        content = (EditText) findViewById(R.id.content);

        layoutdown = (LinearLayout) findViewById(R.id.layoutdown);
        // Kept so setmargin can move the lower panel down as the grid gains rows.
        params = (LinearLayout.LayoutParams) layoutdown.getLayoutParams();
        lcategry = (LinearLineWrapLayout) findViewById(R.id.lcategry);
        dragView = (RecyclerView) findViewById(R.id.dragView);
        tags = (LinearLineWrapLayout) findViewById(R.id.tags);
        tags.addView(taghint);
        et = (EditText) findViewById(R.id.et);
        add = (TextView) findViewById(R.id.add);


        tvpublish = (TextView) findViewById(R.id.tvpublish);
        tvdelete = (TextView) findViewById(R.id.delete);

        tvpublish.setOnClickListener(this);
        add.setOnClickListener(this);
        // Enter in the tag field adds the tag; returning false still lets the EditText handle the
        // key.
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    add();
                }
                return false;
            }
        });

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.content) {

                    //内容可滚动时禁止父布局拦截触摸事件
                    if (ViewUtils.canVerticalScroll(content)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Releasing the parent on ACTION_UP lets the outer layout intercept
                        // touches again on the next gesture.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false keeps the EditText's own touch handling, such as cursor
                // placement and scrolling.
                return false;
            }
        });
        // The grid starts with only the add tile; initdata or setpic later inserts media in front
        // of it.
        dragList.add(addimg);
        // Online, categories come from the server; offline, the cached array is used, else the
        // built-in default string.
        if (NetUtil.isNetworkAvailable(this)) {
            getcategory();
        }else {
            if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                setdata(ValueStorage.getString(CATEGORY));
            }else {
                setdata(category);
            }
        }
        mAdapter = new ImageAdapter(this, dragList);
        // Four columns per row, the same count setmargin divides by.
        mManager = new GridLayoutManager(BMapManager.getContext(), 4);
        dragView.setLayoutManager(mManager);
        dragView.setAdapter(mAdapter);
        // The callback gets the same dragList, so drag reorders change the order in which upload
        // walks the items.
        final DragCallBack myCallBack = new DragCallBack(mAdapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only the add tile opens the media chooser; taps on media items do nothing.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    new ChooseMediaBoard(PublishSkillActivity.this, new ChooseMediaBoard.ChooseListener() {
                        @Override
                        public void ontakeClick() {
                            super.ontakeClick();
                            Intent intent = new Intent(PublishSkillActivity.this, MediaRecorderActivity.class);
                            // The recorder is told video is allowed only while the grid has no
                            // video, keeping at most one.
                            intent.putExtra("video", !hasvideo);
                            startActivityForResult(intent, 1);

                        }

                        @Override
                        public void onaudioClick() {
                            super.onaudioClick();
                            // Only one recording is allowed; a second request gets a toast instead
                            // of opening the recorder.
                            if (!TextUtils.isEmpty(audiopath))
                                XiaoshiApplication.Otoast("只能上传一条录音");
                            else {
                                Intent intent = new Intent(PublishSkillActivity.this, VoiceRecordActivity.class);
                                startActivityForResult(intent, 2);
                            }

                        }

                        @Override
                        public void onalubmClick() {
                            super.onalubmClick();
                            Intent intent = new Intent(PublishSkillActivity.this, LocalAlbum.class);
                            if (hasvideo)
                                intent.putExtra("video", true);
                            else {
                                intent.putExtra("all", true);
                            }

                            // Nine slots in all, less one each for an existing video and
                            // recording: with both present the album limit is 7, with neither it
                            // is 9.
                            intent.putExtra("TOTALCOUNT", 9 - (hasvideo ? 1 : 0) - (TextUtils.isEmpty(audiopath) ? 0 : 1));

                            startActivityForResult(intent, 1);
                        }
                    }).show();


                }

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // 最后一项是添加按钮，不参与拖拽
                if (vh.getLayoutPosition() != dragList.size() - 1) {

                    // 开始执行拖拽事件
                    itemTouchHelper.startDrag(vh);

                }

            }
        });
        // Drag state drives the delete bar: it slides in when a drag starts, turns dark red while
        // over the delete area, and slides out when the drag ends.
        myCallBack.setDragListener(new DragCallBack.DragListener() {

            @Override
            public void deleteState(boolean isDelete) {
                // 在拖拽到删除区域和离开删除区域时分别更新文字和颜色
                if (isDelete) {
                    // 拖拽到删除区域
                    tvdelete.setBackgroundResource(R.color.dark_red);
                    tvdelete.setText("松开手指删除");
                } else {
                    // 没有拖拽到删除区域或者拖拽出删除区域
                    tvdelete.setText("拖到此处删除");
                    tvdelete.setBackgroundResource(R.color.red);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                if (isStart) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(PublishSkillActivity.this, R.anim.push_bottom_in));

                } else {
                    // 拖拽结束调用
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(PublishSkillActivity.this, R.anim.push_bottom_out));

                    tvdelete.setVisibility(View.GONE);

                }
            }

            // Receives the grid index of an item dropped on the delete bar and clears the state
            // the grid is rebuilt from: audiopath for the local recording, medias for server
            // items, pictures for local files.
            @Override
            public void delete(int i) {
                if (!TextUtils.isEmpty(audiopath) && dragList.get(i).path.equals(audiopath)) {
                    audiopath = null;
                } else if (dragList.get(i).path.contains("http")) {
                    if (medias != null) {
                        JSONArray medias1 = medias;
                        // medias is rebuilt without the item whose URL matches the deleted path.
                        // Images match on "url", videos (type 3) on "thumbnail" and audio (type 2)
                        // on its full "url".
                        medias = new JSONArray();
                        for (int l = 0; l < medias1.length(); l++) {
                            try {
                                String url = "";
                                if (medias1.getJSONObject(l).getInt("type") == 1)
                                    url = HttpManager.getthumurl(medias1.getJSONObject(l).getString("url"));
                                else if (medias1.getJSONObject(l).getInt("type") == 3)
                                    url = HttpManager.getthumurl(medias1.getJSONObject(l).getString("thumbnail"));
                                else if (medias1.getJSONObject(l).getInt("type") == 2)
                                    url = HttpManager.geturl(medias1.getJSONObject(l).getString("url"));

                                if (!dragList.get(i).path.equals(url))
                                    medias.put(medias1.getJSONObject(l));
                                // Deleting the server video frees the single video slot, so the
                                // recorder and album allow video again.
                                if (dragList.get(i).path.equals(url) && medias1.getJSONObject(l).getInt("type") == 3) {
                                    hasvideo = false;
                                }
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    }

                } else {
                    // A local item matches by thumbnail (videos) or original URI (images); a match
                    // that has a duration is a video, so its removal frees the video slot.
                    for (int i1 = 0; i1 < pictures.size(); i1++) {
                        if ((dragList.get(i).thumbnail != null && dragList.get(i).thumbnail.equals(pictures.get(i1).getThumbnailUri())) || dragList.get(i).path.equals(pictures.get(i1).getOriginalUri())) {
                            if (pictures.get(i1).getDuration() != null)
                                hasvideo = false;
                            pictures.remove(i1);
                        }
                    }
                }
            }
        });

        if (skill != null)
            initdata();
    }

    /**
     * Skill being edited, from the "data" extra; null when creating a new one.
     */
    Skill skill;
    /**
     * Server media already attached to the skill, each a JSON object with a "type" (1 image, 2
     * audio, 3 video) and its url or thumbnail; upload passes them on as they are without
     * uploading them again.
     */
    JSONArray medias;

    private void initdata() {

        // Each preloaded tag view removes itself and its text from tagslist when tapped, like tags
        // added by hand.
        for (int i = 0; i < skill.skills.size(); i++) {
            String s = skill.skills.get(i);
            View inflate = LayoutInflater.from(this).inflate(R.layout.item_tag_text, null, false);
            TextView viewById = (TextView) inflate.findViewById(R.id.tv);
            viewById.setText(s);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tags.removeView(inflate);
                    tagslist.remove(s);
                }
            });
            tags.addView(inflate);
            tagslist.add(s);
        }


        content.setText(skill.content);
        try {
            if (skill.media != null){
                // Skill.media is turned into JSON with Gson and parsed back, giving the org.json
                // JSONArray the rest of the screen reads.
                String s = new Gson().toJson(skill.media);

                medias=new JSONArray(s);

            }


        } catch (JSONException e) {
            ExceptionUtils.getException(e);
        }

        pictures = LocalImageHelper.getInstance().getCheckedItems();
        if (medias != null) {

            for (int i = 0; i < medias.length(); i++) {
                try {
                    if (medias.getJSONObject(i).getInt("type") == 1)
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                    else if (medias.getJSONObject(i).getInt("type") == 3) {
                        hasvideo = true;
                        // The thumbnail is set on server videos too; upload still skips them,
                        // because its "http" check comes before its thumbnail check.
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))).setThumbnail(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 2)
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.geturl(medias.getJSONObject(i).getString("url"))).setMedia(2));
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }

        }


        categoryid = skill.category;
        // Hands the filled list to the adapter and grows the panel margin to fit the rows.
        mAdapter.setimgs(dragList);
        setmargin(false);


    }

    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The camera and the album both use request 1; the new items are read from
                // LocalImageHelper's checked items, not from the Intent, and the grid is rebuilt
                // whatever the resultCode.
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            case 2:
                // A voice result without data returns early and skips the superclass call; with
                // data the case breaks out to it.
                if (data != null) {

                    if (data.hasExtra("path")) {
                        audiopath = data.getStringExtra("path");
                        setpic();
                    }

                    break;
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvpublish:
                upload();
                break;
            case R.id.add:
                add();
                break;
        }
    }

    private void add() {
        // The hint is removed on the first attempt, even if the text is then rejected.
        if (tags.getChildAt(0) == taghint)
            tags.removeView(taghint);
        // Checked in order: over 4 characters is refused with a toast; non-empty text is added
        // while fewer than 3 tags exist; at 3 tags a toast; empty text under 3 tags does nothing.
        // Duplicate texts are accepted.
        if (et.getText().length() > 4)
            XiaoshiApplication.Otoast("标签长度不能大于4个字符");
        else if (!TextUtils.isEmpty(et.getText().toString()) && tagslist.size() < 3) {
            final String s = et.getText().toString();
            final View inflate = LayoutInflater.from(this).inflate(R.layout.item_tag_text, null, false);
            TextView viewById = (TextView) inflate.findViewById(R.id.tv);
            viewById.setText(s);
            tags.addView(inflate);
            tagslist.add(s);
            et.setText(null);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tags.removeView(inflate);
                    // List.remove drops the first equal string, so removing one of two identical
                    // tags leaves one in tagslist.
                    tagslist.remove(s);
                }
            });
        } else if (tagslist.size() == 3)
            XiaoshiApplication.Otoast("最多添加3个标签");
    }

    /**
     * Grid entry that opens the media chooser; never dragged, uploaded or deleted.
     */
    ImageInfo addimg;

    /**
     * Path of the local voice recording returned by VoiceRecordActivity, null or empty when there
     * is none; it limits recordings to one and lowers the album limit.
     */
    String audiopath;

    /**
     * True while the grid holds a video; set by initdata and setpic and cleared only by the delete
     * callback.
     */
    boolean hasvideo;

    /**
     * Rebuilds the grid in a fixed order: server images and videos from medias, then the picker's
     * checked local files, then the local recording, with the add tile last. Any order made by
     * dragging is therefore lost on each rebuild.
     */
    private void setpic() {
        dragList.clear();
        dragList.add(addimg);
        if (medias != null) {

            for (int i = 0; i < medias.length(); i++) {
                try {
                    if (medias.getJSONObject(i).getInt("type") == 1)
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                    else if (medias.getJSONObject(i).getInt("type") == 3) {
                        hasvideo = true;
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));

                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }

        }
        pictures = LocalImageHelper.getInstance().getCheckedItems();

        for (int i = 0; i < pictures.size(); i++) {

            ImageInfo setPath = new ImageInfo().setPath(pictures.get(i).getOriginalUri());

            // Picker items with a duration are videos; they carry a thumbnail, which upload uses
            // to recognise them.
            if (pictures.get(i).getDuration() != null) {
                hasvideo = true;

                dragList.add(dragList.size() - 1, setPath.setThumbnail(pictures.get(i).getThumbnailUri()));
            } else
                dragList.add(dragList.size() - 1, setPath);
        }
        if (!TextUtils.isEmpty(audiopath))
            dragList.add(dragList.size() - 1, new ImageInfo().setPath(audiopath).setMedia(2));
        mAdapter.setimgs(dragList);
        setmargin(false);

    }

    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams dragp;

    private void setmargin(boolean dragging) {
        try {
            // Extra rows beyond the first at four per row: (size - 1) / 4 counts the add tile, so
            // 5 entries give 1 extra row and 4 give 0. With dragging true one fewer entry is
            // counted.
            int conut = (dragging) ? (dragList.size() - 2) / 4 : (dragList.size() - 1) / 4;
            if (conut < 0)
                conut = 0;
            // Top margin is a base gap plus one image-row height per extra row, e.g. base + 2 ×
            // dragimg for 9 to 12 entries.
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.margindrag) + getResources().getDimensionPixelOffset(R.dimen.dragimg) * conut;
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Local paths of the video and recording pending in the current submit; each upload callback
     * resets its own to null.
     */
    String upvideopath, upaudiopath;

    // The answers wait for the lock until every upload has been started and flagged.
    synchronized void upload() {
        dialog.show();
        imgurl.clear();
        uploadfailed = false;
        // Starts from the kept server media, so the records of new uploads are appended after
        // them.
        sendmedias = new JSONArray();
        for (int l = 0; medias != null && l < medias.length(); l++)
            sendmedias.put(medias.opt(l));
        // Stops before the last element, the add tile.
        for (int i = 0; i < dragList.size() - 1; i++) {
            if (dragList.get(i).path.contains("http")) continue; // on the server already: kept in medias


            if (dragList.get(i).thumbnail != null) {
                // A thumbnail marks a local video; its path is a URI whose part after the first
                // colon is the file path, so "file:/sdcard/a.mp4" gives "/sdcard/a.mp4".
                upvideopath = dragList.get(i).path.split(":")[1];
            } else if (dragList.get(i).media == 2) {

                upaudiopath = dragList.get(i).path;

            } else {
                String uri = dragList.get(i).path;
                if (!uri.contains("http")) {
                    String path = "";
                    // File URIs are cut after the colon; other URIs, such as content URIs, are
                    // resolved to a path by Utils.getPathFromUri.
                    if (uri.contains("file"))
                        path = uri.split(":")[1];
                    else {
                        Uri uri2 = Uri.parse(uri);
                        path = Utils.getPathFromUri(this, uri2);
                    }
                    imgurl.add(path);
                }
            }

        }

        // With nothing new to upload, the request goes out at once with medias as it stands, and
        // none of the upload branches below run.
        if (TextUtils.isEmpty(upvideopath) && TextUtils.isEmpty(upaudiopath) && imgurl.size() == 0)
            createskill(medias);

        if (!TextUtils.isEmpty(upvideopath)) {
            videouploading = true;
            uploadvideo(upvideopath, new uploadcallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The flag is cleared before the shared handler runs, so the createskill call
                    // inside it sees this upload as finished.
                    synchronized (PublishSkillActivity.this) {
                        videouploading = false;
                        upvideopath = null;
                        super.onFailure(call, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    synchronized (PublishSkillActivity.this) {
                        videouploading = false;
                        upvideopath = null;
                        super.onResponse(call, response);
                    }
                }
            });

        }
        if (!TextUtils.isEmpty(upaudiopath)) {
            audiouploading = true;
            // The recording goes through the same single-file upload as the video.
            uploadvideo(upaudiopath, new uploadcallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    synchronized (PublishSkillActivity.this) {
                        audiouploading = false;
                        upaudiopath = null;
                        super.onFailure(call, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    synchronized (PublishSkillActivity.this) {
                        audiouploading = false;
                        upaudiopath = null;
                        super.onResponse(call, response);
                    }
                }
            });

        }
        if (imgurl.size() > 0) {
            imguploading = true;
            // All new images go in one request; its array of records is appended as a whole.
            HttpManager.uploadImgs(imgurl, new uploadcallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    synchronized (PublishSkillActivity.this) {
                        imguploading = false;
                        super.onFailure(call, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    synchronized (PublishSkillActivity.this) {
                        imguploading = false;
                        super.onResponse(call, response);
                    }
                }
            });
        }
    }


    /**
     * Uploads one file through XTools, whether video or audio, and reports to the given callback.
     */
    void uploadvideo(String videopath, Callback callback) {
        XTools.uploadvideo(new File(videopath), callback);
    }


    /**
     * Answer to the final create or edit request; a non-null body counts as success and closes the
     * screen with result code 0, while a null body only dismisses the dialog.
     */
    Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if (dialog != null)
                dialog.dismiss();

            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String s = HttpUtils.getString(response);
            if (dialog != null)
                dialog.dismiss();
            if (s != null) {
                XiaoshiApplication.Otoast("发布成功");
                setResult(0);
                finish();
            }
        }
    };

    /**
     * Shared handler for every media upload; the subclasses in upload clear their own flag under
     * the activity's lock before calling into it.
     */
    class uploadcallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Blocks the request for the rest of this submit; the user must submit again, which
            // retries every pending local file.
            uploadfailed = true;
            if (dialog != null)
                dialog.dismiss();
            XiaoshiApplication.Otoast("上传失败请重试");
        }

        /**
         * A server array is appended to sendmedias, which is passed on to create or edit the
         * skill. A null array sends nothing and leaves the progress dialog open.
         */
        @Override
        public void onResponse(Call call, Response response) {
            JSONArray array = HttpUtils.getArray(response);
            if (array != null) {
                for (int l = 0; l < array.length(); l++) {
                    sendmedias.put(array.opt(l));
                }
                createskill(sendmedias);
            }

        }
    }

    /**
     * Only the last upload to finish, when none has failed, gets past the flag check and sends
     * the request. Each upload callback clears its own flag before calling here, under the
     * activity's lock (the uploads answer on several threads), so with image, video and audio
     * pending, the first two calls do nothing and the third one sends.
     */
    private void createskill(JSONArray medias) {

        if (!uploadfailed && !imguploading && !videouploading && !audiouploading) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < tagslist.size(); i++) {
                array.put(tagslist.get(i));
            }

            // Creating needs no id; editing sends the skill's skillId with the same fields.
            if (skill == null)
                Xskill.createSkills(UserInfo.getUserinfo().uid, array, content.getText().toString(), categoryid + "", medias, callback);
            else
                Xskill.editSkills(skill.skillId, UserInfo.getUserinfo().uid, array, content.getText().toString(), categoryid + "", medias, callback);
        }
    }


    @Override
    public void finish() {
        // The picker selection kept in LocalImageHelper is cleared whenever the screen closes,
        // including after a successful publish.
        super.finish();
        LocalImageHelper.getInstance().clear();
    }

    /**
     * Built-in category array, used when there is neither network nor a cached copy.
     */
    String category = "[{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"},{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"},{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"},{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}]";

    /**
     * Fetches categories; a failure falls back to the cache or the built-in array like the offline
     * path in initview.
     */
    private void getcategory() {
        XTools.getCategory(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                    setdata(ValueStorage.getString(CATEGORY));
                }else {
                    setdata(category);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONArray res = HttpUtils.getArray(response);
                    if (res != null) {
                        // Cached so later offline visits can show the same categories.
                        ValueStorage.put(CATEGORY,res.toString());
                        setdata(res.toString());
                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        });
    }

    void setdata(final String s) {
        // Posted to the UI thread because it is also called from OkHttp callbacks on background
        // threads.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final List<Category> list = Category.arrayCategoryFromData(s);
                // The first entry is never shown as a chip; a list of one entry or fewer leaves
                // the existing chips in place.
                if (list.size() > 1) {
                    lcategry.removeAllViews();
                    for (int i = 1; i < list.size(); i++) {
                        // 展示分类
                        final int finalI = i;
                        // Called from the UI thread, this runs at once, so chips are added in list
                        // order.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String name = list.get(finalI).parentName;
                                final int id = list.get(finalI).parentId;
                                final TextView tv = new TextView(mContext);
                                tv.setText(name);
                                tv.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                                tv.setBackgroundResource(R.drawable.bg_gray_strok);
                                tv.setTextSize(14);


                                // Padding depends on the name's length: 72 px left and right for
                                // two characters, 30 for four, 10 for five, 20 and 10 otherwise.
                                if (name.length() == 2) {
                                    tv.setPadding(72, 20, 72, 20);
                                } else if (name.length() == 4) {
                                    tv.setPadding(30, 20, 30, 20);
                                } else if (name.length() == 5) {
                                    tv.setPadding(10, 20, 10, 20);
                                } else {
                                    tv.setPadding(20, 10, 10, 20);
                                }

                                // The chip matching the current categoryid starts highlighted,
                                // which shows an edited skill's category.
                                if (categoryid == id) {

                                    tv.setTextColor(getResources().getColor(R.color.mastercolor));
                                    tv.setBackgroundResource(R.drawable.bg_master_solid);
                                }
                                // tv点击事件
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        // Every chip is reset to the plain style before the tapped
                                        // one is highlighted, so only one shows as selected.
                                        for (int j = 0; j < lcategry.getChildCount(); j++) {
                                            ((TextView) lcategry.getChildAt(j)).setTextColor(getResources().getColor(R.color.common_bdbdbd));
                                            lcategry.getChildAt(j).setBackgroundResource(R.drawable.bg_gray_strok);

                                        }

                                        categoryid = id;
                                        tv.setTextColor(getResources().getColor(R.color.mastercolor));
                                        tv.setBackgroundResource(R.drawable.bg_master_solid);

                                    }
                                });
                                lcategry.addView(tv);
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    public String getPagename() {
        // Page name reported to the base activity.
        return "发布技能";
    }
}
