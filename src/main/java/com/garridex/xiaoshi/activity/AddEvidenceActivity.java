/*
 * Collects evidence as a text box plus a four-column grid of images, videos and at most one audio
 * recording, then uploads the media. Tapping the trailing add tile opens a chooser for the camera,
 * the voice recorder or the local album. Results come back through onActivityResult, and setpic
 * rebuilds the grid from three sources: medias (already uploaded items as JSON), the checked items
 * of the shared LocalImageHelper singleton, and audiopath. Dragging a tile onto the delete bar
 * removes it from whichever source it came from, and hasvideo tracks whether a video is present so
 * later picks are limited. upload sends each video and the recording through XTools and all new
 * images in one HttpManager batch, merging every returned JSON array into medias before calling
 * addevidence.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.TipsUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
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

public class AddEvidenceActivity extends BaseActivity {
    /**
     * Holds JSON objects whose "type" is 1 (image, read from "url") or 3 (video, read from
     * "thumbnail"); it starts null and is filled only from upload responses.
     */
    JSONArray medias;
    /**
     * File path of the single recording. When it is non-empty, another recording is refused and
     * the album limit is reduced by one.
     */
    String audiopath;
    /**
     * Set true by setpic whenever a video is in the grid, and cleared by the delete handler when
     * that video is removed; it controls the extras sent to the camera and the album.
     */
    boolean hasvideo;
    /**
     * Key handed to TipsUtils so the evidence tip is tied to this screen.
     */
    private static final String FIRST_IN_EVIDENCE = "first_in_evidence";

    private TextView title, back,commit,tvdelete;
    private EditText content;
    View layoutdown;
    LinearLayout editelayout;
    /**
     * Cached layout params of layoutdown; setmargin changes their bottom margin and applies them
     * again.
     */
    LinearLayout.LayoutParams params;

    /**
     * Local file paths of new images gathered by upload for the batch request; it is cleared at
     * the start of each upload.
     */
    List<String> imgurl = new ArrayList<String>();

    private RecyclerView dragView;
    private ImageAdapter mAdapter;
    private GridLayoutManager mManager;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Backing list shared by the adapter and DragCallBack; the add tile is kept as its last
     * element, which onItemLongClick, upload and setmargin all rely on.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    /**
     * The add tile. It is recognised only by comparing path strings.
     */
    ImageInfo addimg;
    /**
     * The list last returned by LocalImageHelper in setpic; the delete handler removes entries
     * from it. It stays null until setpic runs.
     */
    private List<LocalImageHelper.LocalFile> pictures;
    /**
     * Each flag is set true just before its request starts and set false in that request's
     * callbacks.
     */
    boolean imguploading = false;
    boolean videouploading = false;
    boolean audiouploading = false;

    /**
     * One progress dialog, created in initview, shown by upload and dismissed by the callbacks.
     */
    Dialog dialog;

    /**
     * On failure it dismisses the dialog and reports the network problem; on a non-null result it
     * toasts, sets result code 0 and finishes.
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
            // The body is read before the dialog is dismissed. A null result dismisses the dialog
            // but leaves the activity open.
            String result = HttpUtils.getString(response);
            if (dialog != null)
                dialog.dismiss();
            if (result != null) {
                XiaoshiApplication.Otoast("已添加凭证");
                setResult(0);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_evidence);
        initview();
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content = (EditText) findViewById(R.id.content);
        layoutdown = findViewById(R.id.layoutdown);
        editelayout = (LinearLayout) findViewById(R.id.editelayout);
        // Raises the edit layout above its sibling views in drawing order.
        editelayout.bringToFront();
        params = (LinearLayout.LayoutParams) layoutdown.getLayoutParams();

        dragView = (RecyclerView) findViewById(R.id.dragView);

        commit =  (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        addimg = new ImageInfo();
        // The mipmap id is built into a string path so the add tile can be matched with equals
        // against other paths.
        addimg.path = "res:///" + R.mipmap.addimgs;
        tvdelete = (TextView) findViewById(R.id.delete);
        // Created here but shown only when the user commits.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        // When the text box can scroll vertically, the parent is asked not to intercept touches so
        // the text box scrolls itself; the request is released on ACTION_UP. Returning false lets
        // the EditText handle the event as usual.
        content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.content) {
                    if (ViewUtils.canVerticalScroll(content)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        // The grid starts with only the add tile.
        dragList.add(addimg);
        mAdapter = new ImageAdapter(this, dragList);
        // Four columns; setmargin divides by the same 4 to count rows.
        mManager = new GridLayoutManager(BMapManager.getContext(), 4);
        dragView.setLayoutManager(mManager);
        dragView.setAdapter(mAdapter);
        // The callback gets the same dragList as the adapter, so reordering and deletion act on
        // one list.
        final DragCallBack myCallBack = new DragCallBack(mAdapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only a tap on the add tile opens the chooser; taps on any other tile do nothing.
                if (dragList.get(vh.getAdapterPosition()).path
                        .equals(addimg.path)) {
                    new ChooseMediaBoard(AddEvidenceActivity.this, new ChooseMediaBoard.ChooseListener() {

                        @Override
                        public void ontakeClick() {
                            super.ontakeClick();
                            Intent openCameraIntent = new Intent(
                                    AddEvidenceActivity.this, MediaRecorderActivity.class);
                            // Sends the inverse of hasvideo, so the extra is false once a video is
                            // already in the grid.
                            openCameraIntent.putExtra("video", !hasvideo);
                            startActivityForResult(openCameraIntent, 1);
                        }

                        @Override
                        public void onaudioClick() {
                            super.onaudioClick();
                            // Only one recording is allowed; a second attempt just shows a toast.
                            if (!TextUtils.isEmpty(audiopath)) {
                                XiaoshiApplication.Otoast("只能上传一条录音");
                            } else {
                                Intent i = new Intent(AddEvidenceActivity.this, VoiceRecordActivity.class);
                                startActivityForResult(i, 2);
                            }
                        }

                        @Override
                        public void onalubmClick() {
                            super.onalubmClick();
                            Intent intent = new Intent(AddEvidenceActivity.this,
                                    LocalAlbum.class);
                            // With a video present, the album is opened with "video" true;
                            // otherwise it gets "all" true.
                            if(hasvideo) {
                                intent.putExtra("video", true);
                            }else {
                                intent.putExtra("all", true);
                            }
                            // Starts at 9 and subtracts one for an existing video and one for an
                            // existing recording. For example, with both present TOTALCOUNT is 9 -
                            // 1 - 1 = 7; with neither it is 9.
                            intent.putExtra("TOTALCOUNT", 9 - (hasvideo? 1:0) - (TextUtils.isEmpty(audiopath)?0:1));
                            // Uses request code 1, the same as the camera, so both are handled by
                            // the same setpic rebuild.
                            startActivityForResult(intent, 1);
                        }
                    }).show();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The last position is the add tile, so it cannot be dragged.
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });
        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // delete is true while the dragged tile is over the delete bar; the bar's colour
                // and text switch to match.
                if (delete) {
                    tvdelete.setBackgroundResource(R.color.dark_red);
                    tvdelete.setText("松开手指删除");
                } else {
                    tvdelete.setText("拖到此处删除");
                    tvdelete
                            .setBackgroundResource(R.color.red);
                }

            }

            @Override
            public void dragState(boolean start) {
                // The bar slides in when a drag starts and slides out when it ends; on the way
                // out, GONE is set right after the out-animation is started.
                if (start) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(
                            AddEvidenceActivity.this, R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(
                            AddEvidenceActivity.this, R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }

            }

            @Override
            public void delete(int position) {
                // Updates only the source data for the removed tile, matched by path. The
                // recording clears audiopath; a path containing "http" is removed from medias; any
                // other path is removed from pictures.
                if(!TextUtils.isEmpty(audiopath) && dragList.get(position).path.equals(audiopath)){
                    audiopath = null;
                }else
                if (dragList.get(position).path.contains("http")) {
                    if (medias != null) {
                        // Rebuilds medias as a new array that keeps only the entries whose
                        // thumbnail URL (from "url" for type 1, "thumbnail" for type 3, empty
                        // otherwise) differs from the removed path.
                        JSONArray temp = medias;
                        medias = new JSONArray();
                        for (int i = 0; i < temp.length(); i++) {
                            try {
                                String url = "";
                                if (temp.getJSONObject(i).getInt("type") == 1) {
                                    url = temp.getJSONObject(i)
                                            .getString("url");
                                } else if (temp.getJSONObject(i).getInt("type") == 3) {
                                    url = temp.getJSONObject(i)
                                            .getString("thumbnail");
                                }
                                if (!dragList.get(position).path
                                        .equals(HttpManager
                                                .getthumurl(url))) {
                                    medias.put(temp
                                            .getJSONObject(i));
                                }
                                // Removing a type 3 entry means the video is gone, so hasvideo is
                                // cleared.
                                if (dragList.get(position).path
                                        .equals(HttpManager
                                                .getthumurl(url))
                                        && temp.getJSONObject(i).getInt(
                                        "type") == 3) {
                                    hasvideo = false;
                                }
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    }
                } else {
                    // A local tile matches a picture either by thumbnail (video tiles carry one)
                    // or by original URI. A non-null duration marks the picture as a video, so
                    // removing it clears hasvideo.
                    for (int i = 0; i < pictures.size(); i++) {
                        if (dragList.get(position).thumbnail != null
                                && dragList.get(position).thumbnail
                                .equals(pictures.get(i)
                                        .getThumbnailUri())
                                || dragList.get(position).path
                                .equals(pictures.get(i)
                                        .getOriginalUri())) {
                            if (pictures.get(i).getDuration() != null) {
                                hasvideo = false;
                            }
                            pictures.remove(i);
                        }
                    }
                }
                // Passes true so the row count is based on one tile fewer than dragList currently
                // holds.
                setmargin(true);
            }
        });
        // Posted to the text box's queue so the tip is set up after the view has been attached,
        // and it can anchor to content.
        content.post(new Runnable() {
            @Override
            public void run() {
                new TipsUtils().settips(AddEvidenceActivity.this, FIRST_IN_EVIDENCE,
                        new TipsUtils.Tip().setdata(content, 1,
                                R.mipmap.tips_evidence));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 covers both the camera and the album: it marks the helper's result as ok and
        // rebuilds the grid whatever resultCode is. Request 2 takes the recording only when the
        // returned data carries "path".
        switch (requestCode) {
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;

            case 2:
                if (data != null) {
                    if (data.hasExtra("path")) {
                        audiopath = data.getStringExtra("path");
                        setpic();
                    }
                    break;
                }
                // When the recorder returns no data, the method returns early and
                // super.onActivityResult is not called.
                return;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Rebuilds the grid from scratch in a fixed order: server media, then local picks, then audio,
     * then the add tile last. hasvideo is only ever set true here; delete clears it.
     */
    private void setpic() {
        // Putting addimg in first and then inserting every item at size() - 1 keeps the add tile
        // last. For example, [add] becomes [img, add] after one insert, and [img, img2, add] after
        // a second.
        dragList.clear();
        dragList.add(addimg);
        if (medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                try {
                    // Types other than 1 and 3 are skipped, and an entry that fails to parse is
                    // logged and skipped.
                    if (medias.getJSONObject(i).getInt("type") == 1) {
                        dragList.add(
                                dragList.size() - 1,
                                new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 3) {
                        hasvideo = true;
                        dragList.add(
                                dragList.size() - 1,
                                new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        }
        // pictures is replaced with the current selection, so the delete handler searches the same
        // list that built the grid.
        pictures = LocalImageHelper.getInstance()
                .getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo info = new ImageInfo().setPath(pictures.get(i)
                    .getOriginalUri());
            // A non-null duration marks a video. Its tile also gets a thumbnail, which upload uses
            // to send it through the video upload.
            if (pictures.get(i).getDuration() != null) {
                hasvideo = true;
                dragList.add(dragList.size() - 1, info.setThumbnail(pictures
                        .get(i).getThumbnailUri()));
            } else {
                dragList.add(dragList.size() - 1, info);
            }

        }
        if(!TextUtils.isEmpty(audiopath))
            dragList.add(dragList.size() - 1, new ImageInfo().setPath(audiopath).setMedia(2));
        mAdapter.setimgs(dragList);
        setmargin(false);
    }

    /**
     * The bottom margin is margindrag plus one dragimg height for each extra grid row. For
     * example, with dragList size 6 (five items and the add tile), (6 - 1) / 4 = 1 extra row; with
     * remove true it is (6 - 2) / 4 = 1, and a size of 5 gives 0.
     */
    private void setmargin(boolean remove) {
        try {
            int count;
            if (remove) {
                count = (dragList.size() - 2) / 4;
            } else {
                count = (dragList.size() - 1) / 4;
            }
            if (count < 0) {
                count = 0;
            }
            params.bottomMargin = getResources()
                    .getDimensionPixelOffset(R.dimen.margindrag)
                    + getResources()
                    .getDimensionPixelOffset(R.dimen.dragimg)
                    * count;
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    void upload() {
        // The dialog is dismissed only by the failure handlers or by the response callbacks.
        dialog.show();
        imgurl.clear();
        // Stops before the last index, so the add tile is never uploaded.
        for (int i = 0; i < dragList.size() - 1; i++) {
            // A tile with a thumbnail is a local video. The part of its path between the first and
            // second colon is used as the file path.
            if (dragList.get(i).thumbnail != null) {
                videouploading = true;
                uploadvideo(dragList.get(i).path.split(":")[1], new uploadcallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        videouploading = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        super.onResponse(call, response);
                        videouploading = false;
                    }
                });
            }
            else if(dragList.get(i).media == 2){
                audiouploading = true;
                uploadvideo(dragList.get(i).path, new uploadcallback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        audiouploading = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        super.onResponse(call, response);
                        audiouploading = false;
                    }
                });
            }
            else {
                String uri = dragList.get(i).path;

                // Paths containing "http" are already on the server and are skipped. "file" URIs
                // are split at the colon, and any other URI is resolved to a path through
                // Utils.getPathFromUri.
                if (!uri.contains("http")) {
                    String path;
                    if (uri.contains("file")) {
                        path = uri.split(":")[1];
                    } else {
                        path = Utils.getPathFromUri(this, Uri.parse(uri));
                    }
                    imgurl.add(path);
                }
            }
        }
        // With no new images, addevidence is called right away with the current medias, even while
        // video or audio uploads are still running.
        if (imgurl.size() == 0) {
            addevidence(medias);
        } else {
            imguploading = true;
            // All new images go in one request. The returned array is appended to medias, or
            // becomes medias if it is still null.
            HttpManager.uploadImgs(imgurl, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (dialog != null)
                        dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                    imguploading = false;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    imguploading = false;
                    // If getArray returns null, addevidence is not reached.
                    JSONArray array = HttpUtils.getArray(response);
                    if (array != null) {
                        if (medias != null) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    medias.put(array.getJSONObject(i));
                                } catch (JSONException e) {
                                    ExceptionUtils.getException(e);
                                }
                            }
                        } else {
                            medias = array;
                        }
                        addevidence(medias);
                    }
                }
            });
        }
    }

    /**
     * Wraps the path in a File for XTools.uploadvideo. It is used for both videos and the
     * recording.
     */
    void uploadvideo(String path, Callback callback) {
        XTools.uploadvideo(new File(path), callback);
    }

    /**
     * Shared handler for the video and audio uploads. On failure it dismisses the dialog and
     * toasts; on a response it merges the returned array into medias, then calls addevidence.
     */
    class uploadcallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            if (dialog != null)
                dialog.dismiss();
            XiaoshiApplication.Otoast("上传失败请重试");
        }

        @Override
        public void onResponse(Call call, Response response) {
            JSONArray array = HttpUtils.getArray(response);
            if (array != null) {
                if (medias != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            medias.put(array.getJSONObject(i));
                        } catch (JSONException e) {
                            ExceptionUtils.getException(e);
                        }
                    }
                } else {
                    medias = array;
                }
                addevidence(medias);
            }
        }

    }

    /**
     * Called after each upload response, or straight from upload when there are no new images,
     * with the merged medias array; it checks the three uploading flags.
     */
    private void addevidence(JSONArray medias) {
        if (!imguploading && !videouploading && audiouploading) {
        }
    }

    @Override
    public void finish() {
        // Clears the shared LocalImageHelper after finishing, so this screen's checked items are
        // dropped from the helper.
        super.finish();
        LocalImageHelper.getInstance().clear();
    }

    @Override
    public String getPagename() {
        // Name this screen reports through BaseActivity's getPagename.
        return "添加凭证";
    }
}
