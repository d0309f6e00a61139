/*
 * Lets the user review an order with a text comment, star scores for quality and attitude, up to
 * three short tags, and a grid of pictures, at most one video and one voice recording. setpic
 * rebuilds the grid from the server entries in medias, the album helper's checked items and
 * audiopath, keeping the add tile last. A long press drags a tile, and dropping it on the delete
 * bar removes it. On submit, upload sends local files to the server, and each upload callback
 * merges the returned entries into sendmedias and calls createskill. createskill posts the review
 * only when no upload flag is set and none has failed; a successful post refreshes the order list
 * through EventBus and closes the screen.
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
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.item.RequirementView;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.net.Xcomment;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TipsUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.DragCallBack;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.OnDragTouchClickListener;
import com.garridex.xiaoshi.widget.ratingstar.RatingStarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key handed to TipsUtils for the first-visit tips shown on the comment box and the
     * tag field.
     */
    private static final String FIRST_IN_COMMENT = "first_in_comment";
    String               ordercode;
    private RelativeLayout       activity_comment;
    private RequirementView reqview;
    private TextView             sr;
    private RatingStarView       qualityrating;
    private RatingStarView       attituderating;
    LinearLayout         ll_service_attitude;
    private EditText             et;
    private EditText             content;
    private TextView             add;
    private LinearLineWrapLayout tags;
    private TextView             commit;
    private RecyclerView         dragView;
    private TextView             tvdelete;
    Requirement data;
    /**
     * The add tile. It is placed first in dragList, and setpic inserts every media item before it,
     * so it stays the last entry; code finds it by comparing paths with addimg.path.
     */
    ImageInfo           addimg;
    LinearLayout.LayoutParams params;
    private LinearLayout        layoutdown;
    RelativeLayout.LayoutParams dragp;

    /**
     * Local files checked in the album, refreshed by setpic from LocalImageHelper. The delete
     * listener removes the matching entry so a later setpic does not bring the tile back.
     */
    private List<LocalImageHelper.LocalFile> pictures;
    private LinearLayout                     editelayout;
    private ImageAdapter     mAdapter;
    private GridLayoutManager mManager;
    private ItemTouchHelper   itemTouchHelper;
    Dialog                    dialog;

    /**
     * Device paths of the pictures to send in this submit, rebuilt on each call to upload and sent
     * in one batch.
     */
    List<String> imgurl  = new ArrayList<>();
    List<ImageInfo> dragList = new ArrayList<>();
    List<String> tagslist  = new ArrayList<>();
    RelativeLayout rl_quality_service;
    /**
     * Media already on the server: type 1 entries carry a picture url, and type 3 entries carry a
     * video thumbnail. It starts empty, and deleting a server tile rebuilds it without that entry.
     */
    JSONArray medias           = new JSONArray();
    /**
     * Star counts from the two rating bars; 0 means not rated yet, and upload refuses to submit
     * with 0 in either.
     */
    int quality = 0;
    int attitude = 0;
    String audiopath;
    /**
     * True while the grid holds a video. It limits the recorder and album choices and is cleared
     * when the video tile is deleted.
     */
    boolean hasvideo;
    /**
     * One flag per upload kind, set before its request and cleared in its callback; uploadfailed
     * is set by any failed upload and reset at the start of each submit.
     */
    boolean imguploading = false;
    boolean videouploading = false;
    boolean audiouploading = false;
    boolean uploadfailed = false;
    // medias plus what this submit uploaded. Each submit starts again from medias, so media
    // uploaded by an earlier attempt are not added twice.
    JSONArray sendmedias;
    /**
     * 2 marks a follow-up review, which hides both rating rows; any other value shows the normal
     * review title.
     */
    int                                       commentType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        this.initview();
        if (this.getIntent().hasExtra("ordercode"))
            ordercode = this.getIntent().getStringExtra("ordercode");
        if (this.getIntent().hasExtra("data")) {
            data = (Requirement) this.getIntent().getSerializableExtra("data");
            // The order summary at the top is filled only when the caller passed a Requirement as
            // "data".
            reqview.setView(data, 0, null);
        }
        if (this.getIntent().hasExtra("commentType"))
            commentType = this.getIntent().getIntExtra("commentType", 1);
        if (commentType == 2) {
            ((TextView) this.findViewById(R.id.title)).setText("追加评价");
            rl_quality_service.setVisibility(View.GONE);
            ll_service_attitude.setVisibility(View.GONE);
        } else {
            ((TextView) this.findViewById(R.id.title)).setText("评价");
        }

    }

    private void initview() {
        addimg = new ImageInfo();
        // Marker path for the add tile, not a real image; only equality with this string matters.
        addimg.path = "res:///2130903065";
        this.findViewById(R.id.back).setOnClickListener(this);
        activity_comment = (RelativeLayout) findViewById(R.id.activity_comment);
        reqview = (RequirementView) findViewById(R.id.reqview);
        sr = (TextView) findViewById(R.id.sr);

        qualityrating = (RatingStarView) findViewById(R.id.qualityrating);
        attituderating = (RatingStarView) findViewById(R.id.attituderating);
        // Each listener just stores the chosen star count; validation happens later in upload.
        qualityrating.setOnRatingBarChangeListener(new RatingStarView.OnRatingBarChangeListener() {

            @Override
            public void OnRatingBarChange(int RatingCount) {
                quality = RatingCount;
            }
        });
        attituderating.setOnRatingBarChangeListener(new RatingStarView.OnRatingBarChangeListener() {

            @Override
            public void OnRatingBarChange(int RatingCount) {
                attitude = RatingCount;
            }
        });
        et = (EditText) findViewById(R.id.et);
        content = (EditText) findViewById(R.id.comment);
        add = (TextView) findViewById(R.id.add);
        tags = (LinearLineWrapLayout) findViewById(R.id.tags);
        commit = (TextView) findViewById(R.id.commit);
        dragView = (RecyclerView) findViewById(R.id.dragView);
        tvdelete = (TextView) findViewById(R.id.delete);
        rl_quality_service = (RelativeLayout) findViewById(R.id.rl_quality_service);
        ll_service_attitude = (LinearLayout) findViewById(R.id.ll_service_attitude);

        commit.setOnClickListener(this);
        // The dialog is built once here and shown on each submit. The server callback or a failed
        // upload dismisses it.
        dialog = ToastUtils.showProgressDialog(CommentActivity.this, "正在提交，请稍等");
        editelayout = (LinearLayout) findViewById(R.id.editelayout);
        layoutdown = (LinearLayout) findViewById(R.id.layoutdown);
        params = (LinearLayout.LayoutParams) layoutdown.getLayoutParams();
        et = (EditText) findViewById(R.id.et);
        add.setOnClickListener(this);
        // Enter adds the typed tag on key down only, so one press adds it once; returning false
        // lets the EditText still handle the key.
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            add();
                            break;
                    }
                }
                return false;
            }
        });
        content.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.comment) {
                    // 解决scrollview中嵌套edittext导致的滑动问题
                    if (ViewUtils.canVerticalScroll(content)) {
                        v.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                        // 抬起的时候不要让父类scrollview不拦截
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    false);
                        }
                    }
                }
                // Returning false leaves normal touch handling, such as cursor placement, to the
                // EditText.
                return false;
            }
        });
        // The grid starts with only the add tile, and DragCallBack below works on this same list
        // object that the adapter shows.
        dragList.add(addimg);
        mAdapter = new ImageAdapter(this, dragList);
        // Four tiles per row; setmargin divides by the same 4 to count rows.
        mManager = new GridLayoutManager(BMapManager.getContext(), 4);
        dragView.setLayoutManager(mManager);
        dragView.setAdapter(mAdapter);
        DragCallBack myCallBack = new DragCallBack(mAdapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                final int p = vh.getAdapterPosition();
                // Only a tap on the add tile opens the media chooser; taps on media tiles do
                // nothing here.
                if (dragList.get(p).path.equals(addimg.path)) {
                    new ChooseMediaBoard(CommentActivity.this, new ChooseMediaBoard
                            .ChooseListener() {
                        @Override
                        public void ontakeClick() {
                            super.ontakeClick();
                            Intent intent = new Intent(CommentActivity.this,
                                    MediaRecorderActivity.class);
                            // The recorder gets "video" as true only while no video is in the
                            // grid, so a second video cannot be recorded. Its result comes back
                            // with request code 1, like the album.
                            intent.putExtra("video", !hasvideo);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onaudioClick() {
                            super.onaudioClick();
                            // A recording already present blocks a second one, matching the limit
                            // of one audio tile.
                            if (!TextUtils.isEmpty(audiopath)) {
                                XiaoshiApplication.Otoast("只能上传一条录音");
                            } else {
                                Intent intent = new Intent(CommentActivity.this, VoiceRecordActivity.class);
                                startActivityForResult(intent, 2);
                            }
                        }

                        @Override
                        public void onalubmClick() {
                            super.onalubmClick();
                            Intent intent = new Intent(CommentActivity.this, LocalAlbum
                                    .class);
                            if (hasvideo) {
                                intent.putExtra("video", true);
                            } else {
                                intent.putExtra("all", true);
                            }
                            // At most nine media in all, minus one slot each for an existing video
                            // and recording. For example, with both present the album may pick 9 -
                            // 1 - 1 = 7 items.
                            intent.putExtra("TOTALCOUNT", 9 - (hasvideo ? 1 : 0) -
                                    (TextUtils.isEmpty(audiopath) ? 0 : 1));
                            startActivityForResult(intent, 1);
                        }
                    }).show();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The last position is the add tile, so it cannot be dragged; every other tile
                // can.
                if (vh.getLayoutPosition() != dragList.size() - 1)
                    itemTouchHelper.startDrag(vh);
            }
        });

        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // The delete bar turns dark red while the dragged tile is over it, and back to red
                // when it leaves.
                if (delete) {
                    tvdelete.setBackgroundResource(R.color.dark_red);
                    tvdelete.setText("松开手指删除");
                } else {
                    tvdelete.setText("拖到此处删除");
                    tvdelete.setBackgroundResource(R.color.red);
                }
            }

            @Override
            public void dragState(boolean start) {
                if (start) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(CommentActivity.this,
                            R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(CommentActivity.this,
                            R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int p) {
                // The deleted tile is matched in three ways: the recording by its path, a server
                // item by a path containing "http", and anything else against the checked local
                // files.
                if (!TextUtils.isEmpty(audiopath) && dragList.get(p).path.equals(audiopath))
                    audiopath = null;
                else if (dragList.get(p).path.contains("http")) {
                    if (medias != null) {
                        // medias is rebuilt, copying every entry whose thumbnail url differs from
                        // the deleted tile's path. A type 3 match also clears hasvideo, so a new
                        // video can be added.
                        JSONArray temp = medias;
                        medias = new JSONArray();
                        for (int j = 0; j < temp.length(); j++) {
                            try {
                                String url = "";
                                // Pictures are matched by url and videos by thumbnail, because
                                // setpic built their tile paths from those fields. An entry of
                                // another type keeps url as an empty string.
                                if (temp.getJSONObject(j).getInt("type") == 1)
                                    url = temp.getJSONObject(j).getString("url");
                                else if (temp.getJSONObject(j).getInt("type") == 3)
                                    url = temp.getJSONObject(j).getString("thumbnail");
                                if (!dragList.get(p).path.equals(HttpManager.getthumurl(url)))
                                    medias.put(temp.getJSONObject(j));
                                if (dragList.get(p).path.equals(HttpManager.getthumurl(url))
                                        && temp.getJSONObject(j).getInt("type") == 3)
                                    hasvideo = false;
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    }
                } else {
                    // Local videos are matched by thumbnail and pictures by original uri, the same
                    // values setpic put on the tiles. A file with a duration is a video, so
                    // removing it clears hasvideo.
                    for (int i = 0; i < pictures.size(); i++) {
                        if ((dragList.get(p).thumbnail != null && dragList
                                .get(p).thumbnail.equals
                                (pictures.get(i).getThumbnailUri())) || dragList
                                .get(p).path.equals(pictures.get(i).getOriginalUri())) {
                            if (pictures.get(i).getDuration() != null)
                                hasvideo = false;
                            pictures.remove(i);
                        }
                    }
                }
            }
        });


        // Posting defers the tips until after onCreate returns, when the target views have been
        // laid out.
        commit.post(new Runnable() {
            @Override
            public void run() {
                new TipsUtils().settips(CommentActivity.this, FIRST_IN_COMMENT, new TipsUtils
                        .Tip().setdata(content, 1, R.mipmap
                        .tips_comment1), new TipsUtils.Tip().setdata(et, 1, R.mipmap
                        .tips_comment2));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both the recorder and the album report their picks through LocalImageHelper, so the
            // grid is rebuilt whatever resultCode is.
            case 1://图片
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            case 2://录音
                // Without result data, nothing changes, and the method returns before calling
                // super.
                if (data == null)
                    return;
                if (data.hasExtra("path")) {
                    audiopath = data.getStringExtra("path");
                    setpic();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                upload();
                break;
            case R.id.add:
                add();
                break;
        }
    }

    private void add() {
        // Tags longer than four characters are rejected first. Empty text is ignored without a
        // toast, and the fourth tag is refused with a toast.
        if (et.getText().length() > 4)
            XiaoshiApplication.Otoast("标签长度不能大于4个字符");
        else if (!TextUtils.isEmpty(et.getText().toString())
                && tagslist.size() < 3) {
            final String s = et.getText().toString();
            final View view = LayoutInflater.from(CommentActivity
                    .this).inflate(R.layout.item_tag_text, null, false);
            ((TextView) view.findViewById(R.id.tv)).setText(s);
            tags.addView(view);
            tagslist.add(s);
            et.setText(null);
            // Tapping a tag removes both the view and the text; if the same text was added twice,
            // the first equal entry is removed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    tags.removeView(view);
                    tagslist.remove(s);
                }
            });
        } else if (tagslist.size() == 3)
            XiaoshiApplication.Otoast("最多添加3个标签");
    }

    private void setpic() {
        // The grid is rebuilt from scratch: server items, then checked local files, then the
        // recording. Each is inserted at size - 1, so the add tile stays last, while hasvideo is
        // only ever set to true here.
        dragList.clear();
        dragList.add(addimg);
        if (medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                try {
                    if (medias.getJSONObject(i).getInt("type") == 1)//xpicture
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath
                                (HttpManager.getthumurl(medias.getJSONObject(i)
                                        .getString("url"))));
                    else if (medias.getJSONObject(i).getInt("type") == 3) {//xvideo
                        hasvideo = true;
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath
                                (HttpManager.getthumurl(medias.getJSONObject(i)
                                        .getString("thumbnail"))));
                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        }
        // pictures is replaced with the helper's current checked list, which the delete listener
        // later edits.
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo ii = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
            // A duration marks a video. Its tile gets a thumbnail, and upload uses a non-null
            // thumbnail to send the tile as a video.
            if (pictures.get(i).getDuration() != null) {
                hasvideo = true;
                dragList.add(dragList.size() - 1, ii.setThumbnail(pictures.get(i).getThumbnailUri()));
            } else
                dragList.add(dragList.size() - 1, ii);
        }
        // The recording tile is tagged with media 2 so upload can tell it from a picture.
        if (!TextUtils.isEmpty(audiopath))
            dragList.add(dragList.size() - 1, new ImageInfo().setPath(audiopath).setMedia(2));
        mAdapter.setimgs(dragList);
    }

    private void setmargin(boolean remove) {
        try {
            // Rows of media tiles, leaving out the add tile, or one more tile when remove is true.
            // For example, 6 entries (5 media plus add) give (6 - 1) / 4 = 1 row, so the top
            // margin is margindrag plus one dragimg height.
            int count = remove ? (dragList.size() - 2) / 4 : (dragList.size() - 1) / 4;
            if (count < 0)
                count = 0;
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen
                    .margindrag) + getResources().getDimensionPixelOffset(R.dimen.dragimg)
                    * count;
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method and every upload callback lock the same activity monitor. A callback that
     * finishes early waits until all the upload flags here are set, so its createskill call cannot
     * post too soon.
     */
    synchronized void upload() {
        if (TextUtils.isEmpty(content.getText().toString()))
            XiaoshiApplication.Otoast("请填写评价");
        else if (quality == 0)
            XiaoshiApplication.Otoast("请为服务质量打分");
        else if (attitude == 0)
            XiaoshiApplication.Otoast("请为服务态度打分");
        else {
            // The prebuilt progress dialog stays up until the server answers or an upload fails.
            dialog.show();
            imgurl.clear();
            uploadfailed = false;
            // sendmedias starts as a copy of medias, the items already on the server; the
            // callbacks append new uploads to it.
            sendmedias = new JSONArray();
            for (int j = 0; medias != null && j < medias.length(); j++)
                sendmedias.put(medias.opt(j));
            // The loop stops before the last entry, which is the add tile.
            for (int i = 0; i < dragList.size() - 1; i++) {
                if (dragList.get(i).thumbnail != null) {
                    videouploading = true;
                    // Video tile paths carry a scheme prefix. Splitting on ":" keeps the part
                    // after the first colon, so "file:/sdcard/a.mp4" becomes "/sdcard/a.mp4".
                    uploadvideo(dragList.get(i).path.split(":")[1], new uploadcallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            synchronized (CommentActivity.this) {
                                super.onFailure(call, e);
                                videouploading = false;
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            synchronized (CommentActivity.this) {
                                // clear the flag first so createskill can submit
                                videouploading = false;
                                super.onResponse(call, response);
                            }
                        }
                    });
                } else if (dragList.get(i).media == 2) {
                    audiouploading = true;
                    uploadvideo(dragList.get(i).path, new uploadcallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            synchronized (CommentActivity.this) {
                                super.onFailure(call, e);
                                audiouploading = false;
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            synchronized (CommentActivity.this) {
                                // clear the flag first so createskill can submit
                                audiouploading = false;
                                super.onResponse(call, response);
                            }
                        }
                    });
                } else {
                    // Pictures already on the server are skipped because sendmedias holds them.
                    // "file" paths are cut after the colon, and other uris, such as content uris,
                    // are resolved to a device path.
                    String url = dragList.get(i).path;
                    if (!url.contains("http")) {
                        String path;
                        if
                                (url.contains("file")) {
                            path = url.split(":")[1];
                        } else {
                            path = Utils.getPathFromUri(this, Uri.parse(url));
                        }
                        imgurl.add(path);
                    }
                }
            }
            // With no pictures, this submits at once unless a video or audio upload is still
            // running; that upload's callback submits later.
            if (imgurl.size() == 0) {
                createskill(sendmedias);
            } else {
                imguploading = true;
                // Every local picture goes in a single batch request, so one callback covers all
                // of them.
                HttpManager.uploadImgs(imgurl, new uploadcallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        synchronized (CommentActivity.this) {
                            super.onFailure(call, e);
                            imguploading = false;
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        synchronized (CommentActivity.this) {
                            imguploading = false;
                            super.onResponse(call, response);
                        }
                    }
                });
            }
        }
    }

    void uploadvideo(String url, okhttp3.Callback callback) {
        File f = new File(url);
        XTools.uploadvideo(f, callback);
    }

    /**
     * The parameter shadows the medias field; every call passes sendmedias.
     */
    private void createskill(JSONArray medias) {
        // Submission is held back while any upload is still running or after one has failed. Each
        // upload callback calls this method again, so only the call made after the last flag is
        // cleared reaches the server.
        if (uploadfailed || imguploading || videouploading || audiouploading)
            return;
        // Tags are sent as a JSON array of strings in the order they were added.
        JSONArray tagNames = new JSONArray();
        for (int i = 0; i < tagslist.size(); i++) {
            tagNames.put(tagslist.get(i));
        }
        Xcomment.addAppraise(UserInfo.getUserinfo().uid, ordercode, quality,
                attitude, content.getText().toString(), medias, tagNames, callback);
    }

    /**
     * Handles the answer to the review post. The dialog is dismissed whatever the answer, but the
     * screen closes only when a result string was read.
     */
    okhttp3.Callback callback = new okhttp3.Callback() {

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String result = HttpUtils.getString(response);
            if (dialog != null)
                dialog.dismiss();
            // On success, subscribers tagged "OrderListRefresh" are told to reload, and the caller
            // gets result code 0.
            if (result != null) {
                XiaoshiApplication.Otoast("评论成功");
                EventBus.getDefault().post(new MyEvent(), "OrderListRefresh");
                setResult(0);
                finish();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure only closes the dialog and shows the no-network message, leaving
            // the form as it was for another try.
            if (dialog != null)
                dialog.dismiss();
            XiaoshiApplication.netnotavailable();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // The album helper's checked items are cleared so the next screen that uses it starts with
        // no selection.
        LocalImageHelper.getInstance().clear();
    }

    @Override
    public String getPagename() {
        // Page name reported to BaseActivity.
        return "评论";
    }

    /**
     * Shared callback for image, video and audio uploads. New server entries are appended to
     * sendmedias, or they replace it when it is null, then it tries to submit.
     */
    class uploadcallback implements okhttp3.Callback {

        /**
         * A failure marks the whole submit as failed, so later callbacks cannot post the review.
         * The user must press submit again, which restarts every upload.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.Otoast("上传失败请重试");
            uploadfailed = true;
            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        public void onResponse(Call call, Response response) {
            // A response that yields no JSON array is handled like a network failure.
            JSONArray uploaded = HttpUtils.getArray(response);
            if (uploaded != null) {
                if (sendmedias != null)
                    for (int i = 0; i < uploaded.length(); i++) {
                        try {
                            sendmedias.put(uploaded.getJSONObject(i));
                        } catch (JSONException e) {
                            ExceptionUtils.getException(e);
                        }
                    }
                else
                    sendmedias = uploaded;
                // Whichever upload finishes last, after every flag is clear, is the one whose
                // createskill call posts the review.
                createskill(sendmedias);
            } else {
                XiaoshiApplication.Otoast("上传失败请重试");
                uploadfailed = true;
                if (dialog != null)
                    dialog.dismiss();
            }
        }
    }
}
