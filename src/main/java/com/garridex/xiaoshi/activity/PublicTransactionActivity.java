/*
 * Lets the user write and send a post offering an asset for sale, with a title, description,
 * starting price, city, expiry date, seller kind, a category loaded from the server, and attached
 * photos, at most one video and at most one voice recording. The attachments are shown as tiles in
 * a draggable four-column grid whose last tile always opens the media chooser. The tiles are
 * rebuilt from three sources: medias (files already on the server when editing), the checked items
 * of LocalImageHelper, and audiopath. On sending, submit validates the text, uploadImgs uploads
 * the local files, and SubmitAsset posts everything. Leaving with text entered offers to keep a
 * draft in ValueStorage, which setData reads back on the next opening.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.OtherAdapter3;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.dialog.SureDialog2;
import com.garridex.xiaoshi.model.Data;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyGridView;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.DragCallBack;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.OnDragTouchClickListener;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import me.yokeyword.indexablerv.city.PickCityActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资产交易发布
 */

public class PublicTransactionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The help overlay, helpview, is hidden by the back key before any other back handling.
     */
    private ImageView iv_back, iv_public_close;
    private TextView tv_title, tv_right, tv_content_tips;
    private TextView location, time, tvpublish, tvdelete, tv_peple, tv_enterprise;
    private RelativeLayout rl_tips, helpview, chooselocation, choosetime;

    private EditText ettitle, content, price;
    private MyGridView otherGridView;
    OtherAdapter3 otherAdapter3;
    private RecyclerView dragView;
    /**
     * address is the chosen city, datapic the expiry value sent as "expired", audiopath the local
     * recording, and id the asset being edited, which is empty for a new post.
     */
    String address, datapic, audiopath, id;
    /**
     * True once a video tile exists; it limits the chooser to one video and puts the video tile
     * first.
     */
    boolean hasvideo;
    /**
     * Server records of attached media, each a JSON object whose "type" is 1 for a picture tile, 2
     * for a tile marked media 2 like the recording, or 3 for the video, which is shown by its
     * "thumbnail".
     */
    JSONArray medias = new JSONArray();
    ImageAdapter imgadapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Tiles of the grid, always ending with addimg, the add tile, which is never dragged or
     * uploaded.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    ImageInfo addimg;
    /**
     * Local file paths collected by uploadImgs for upload; cleared at the start of each attempt.
     */
    List<String> imgurl = new ArrayList<>();
    /**
     * Seller kind sent as "type": 2 when tv_peple is chosen (the default), 1 when tv_enterprise is
     * chosen.
     */
    int type = 2;

    Dialog dialog;
    SureDialog2 dialog2;
    Data data;
    /**
     * Local files in the grid, taken from LocalImageHelper's checked items; localpictures are
     * those restored from a saved draft.
     */
    List<LocalImageHelper.LocalFile> pictures;
    private List<LocalImageHelper.LocalFile> localpictures;
    List<DataList> dataLists = new ArrayList<>();
    /**
     * Id of the chosen category; it stays 0 until the category list loads and sets it to the first
     * entry.
     */
    int professionalFeatures;


    /**
     * Views are bound first because both later calls touch them; the category request runs while
     * setData builds the grid and restores any edited asset or draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_transaction);
        initView();
        Assetclassification();
        setData();
    }

    /**
     * The choosetime and tv_enterprise listeners are each set twice; the second call only replaces
     * the first with the same listener.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_public_close = (ImageView) findViewById(R.id.iv_public_close);
        rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
        ettitle = (EditText) findViewById(R.id.ettitle);
        content = (EditText) findViewById(R.id.content);
        price = (EditText) findViewById(R.id.price);

        dragView = (RecyclerView) findViewById(R.id.dragView);
        location = (TextView) findViewById(R.id.location);
        chooselocation = (RelativeLayout) findViewById(R.id.chooselocation);
        time = (TextView) findViewById(R.id.time);
        choosetime = (RelativeLayout) findViewById(R.id.choosetime);
        tvpublish = (TextView) findViewById(R.id.tvpublish);
        tvdelete = (TextView) findViewById(R.id.delete);
        helpview = (RelativeLayout) findViewById(R.id.helpview);
        tv_peple = (TextView) findViewById(R.id.tv_peple);
        tv_enterprise = (TextView) findViewById(R.id.tv_enterprise);
        otherGridView = (MyGridView) findViewById(R.id.otherGridView);
        tv_content_tips = (TextView) findViewById(R.id.tv_content_tips);


        iv_back.setOnClickListener(this);
        chooselocation.setOnClickListener(this);
        choosetime.setOnClickListener(this);
        tv_enterprise.setOnClickListener(this);
        choosetime.setOnClickListener(this);
        tvpublish.setOnClickListener(this);
        iv_public_close.setOnClickListener(this);
        tv_peple.setOnClickListener(this);
        tv_enterprise.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        tv_title.setText("资产交易发布");
        tv_right.setVisibility(View.GONE);
        // The progress dialog is created once here and shown by uploadImgs; the send callbacks and
        // onDestroy dismiss it.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        addimg = new ImageInfo();
        // The add tile is recognised only by this path: onItemClick compares each tapped tile's
        // path to it.
        addimg.path = "res:///2130903166";
        dragList.add(addimg);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(BMapManager.getContext(), 4);
        dragView.setLayoutManager(gridLayoutManager);
        imgadapter = new ImageAdapter(this, dragList);
        dragView.setAdapter(imgadapter);
        // The drag callback is created now but attached only after the restored data has filled
        // dragList.
        DragCallBack myCallBack = new DragCallBack(imgadapter, dragList);
        // An asset passed in for editing fills the form; its id, when given, makes SubmitAsset
        // update that asset.
        if (getIntent().hasExtra("data")) {
            data = (Data) getIntent().getSerializableExtra("data");
            editData();
        }
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        // A saved draft is read after the intent data, so when both exist the draft's fields end
        // up in the form.
        if (ValueStorage.getString("publishdata2") != null) {
            data = Requirement.objectFromDatas(ValueStorage.getString("publishdata2").toString());
            editData();
        }
        if (ValueStorage.getString("publishpics2") != null) {
            Type listType = new TypeToken<ArrayList<LocalImageHelper.LocalFile>>() {
            }.getType();
            // The draft's pictures are stored as JSON by tosave and come back here as
            // localpictures, which editData puts ahead of the checked items.
            localpictures = new Gson().fromJson(ValueStorage.getString("publishpics2").toString(), listType);
            editData();
        }
        if (ValueStorage.getString("audiopath2") != null) {
            audiopath = ValueStorage.getString("audiopath2");
        }
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only the add tile reacts to a tap; other tiles are moved by long press and
                // removed by dragging them onto tvdelete.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    new ChooseMediaBoard(PublicTransactionActivity.this, new ChooseMediaBoard.ChooseListener() {
                        @Override
                        public void ontakeClick() {
                            super.ontakeClick();
                            Intent intent = new Intent(PublicTransactionActivity.this, MediaRecorderActivity.class);
                            // The recorder is allowed to film only while no video is attached yet.
                            intent.putExtra("video", !hasvideo);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onaudioClick() {
                            super.onaudioClick();
                            // A second recording is refused; deleting the recording tile clears
                            // audiopath and allows a new one.
                            if (TextUtils.isEmpty(audiopath)) {
                                Intent audio = new Intent(PublicTransactionActivity.this, VoiceRecordActivity.class);
                                startActivityForResult(audio, 2);
                            } else {
                                XiaoshiApplication.Otoast("只能上传一条录音");
                            }
                        }

                        @Override
                        public void onalubmClick() {
                            super.onalubmClick();
                            Intent intent = new Intent(PublicTransactionActivity.this, LocalAlbum.class);
                            // With a video present the album hides videos; otherwise it offers
                            // every kind of file.
                            if (hasvideo) {
                                intent.putExtra("video", false);
                            } else {
                                intent.putExtra("all", true);
                            }
                            // The album limit leaves room for the video and recording, counted as
                            // tiles: with both attached, 9 - 1 - 1 = 7 more files may be picked.
                            int num = 9 - (hasvideo ? 1 : 0) - (TextUtils.isEmpty(audiopath) ? 0 : 1);
                            intent.putExtra("TOTALCOUNT", num);
                            startActivityForResult(intent, 1);
                        }


                    }).show();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The add tile is always last, so this keeps it from being dragged.
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }

            }
        });
        // The drag listener turns tvdelete into a drop target: it slides in when a drag starts,
        // darkens when the tile is over it, and delete receives the dropped position.
        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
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
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(PublicTransactionActivity.this, R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(PublicTransactionActivity.this, R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int position) {
                // The recording is tested first because its path is local and would otherwise
                // reach the local picture branch.
                if (!TextUtils.isEmpty(audiopath) && dragList.get(position).path.equals(audiopath)) {
                    audiopath = null;
                } else if (dragList.get(position).path.contains("http")) {
                    if (medias != null) {
                        JSONArray array = medias;
                        medias = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                String url = "";
                                // Type 1 and 2 entries are matched by their url and type 3
                                // entries by their thumbnail, the same fields setpic turns into
                                // tile paths. Entries of any other type get an empty url and are
                                // kept.
                                if (array.getJSONObject(i).getInt("type") == 1 || array.getJSONObject(i).getInt("type") == 2) {
                                    url = array.getJSONObject(i).getString("url");
                                } else if (array.getJSONObject(i).getInt("type") == 3) {
                                    url = array.getJSONObject(i).getString("thumbnail");
                                }
                                // Records whose tile path differs from the deleted one are copied
                                // into the new array.
                                if (!dragList.get(position).path.equals(HttpManager.getthumurl(url)))
                                    medias.put(array.getJSONObject(i));
                                if (dragList.get(position).path.equals(HttpManager.getthumurl(url)) && array.getJSONObject(i).getInt("type") == 3) {
                                    hasvideo = false;
                                }
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                    }
                } else {
                    // Local files are matched by original uri in the restored draft list and by
                    // thumbnail or original uri in pictures; a match with a duration is a video,
                    // so hasvideo is cleared.
                    if (localpictures != null && localpictures.size() > 0) {
                        for (int i = 0; i < localpictures.size(); i++) {
                            if (dragList.get(position).path.equals(localpictures.get(i).getOriginalUri())) {
                                if (localpictures.get(i).getDuration() != null)
                                    hasvideo = false;
                                localpictures.remove(i);
                            }
                        }
                    }

                    // pictures is set by setpic or editData, the only places that add local tiles,
                    // so it exists whenever a local tile can be deleted.
                    for (int i = 0; i < pictures.size(); i++) {
                        if ((dragList.get(position).thumbnail != null && dragList.get(position).thumbnail.equals(pictures.get(i).getThumbnailUri())) || dragList.get(position).path.equals(pictures.get(i).getOriginalUri())) {
                            if (pictures.get(i).getDuration() != null)
                                hasvideo = false;
                            pictures.remove(i);
                        }
                    }
                }
            }
        });

        // The hint over the description shows only while the description is empty.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    tv_content_tips.setVisibility(View.GONE);
                } else {
                    tv_content_tips.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Rebuilds the whole tile list after a pick or recording, starting from just the add tile:
     * server media first, then checked local files, then the recording. Videos go to the front,
     * and the recording goes right after the video, or to the front when there is none.
     */
    private void setpic() {
        dragList.clear();
        dragList.add(addimg);
        if (medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                try {
                    if (medias.getJSONObject(i).getInt("type") == 1) {
                        // Inserting at size - 1 places the tile just before the add tile, keeping
                        // the add tile last.
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 3) {
                        hasvideo = true;
                        // The server video is shown by its thumbnail and placed first.
                        dragList.add(0, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 2) {
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.geturl(medias.getJSONObject(i).getString("url"))).setMedia(2));
                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        }

        // The checked items are read again on every rebuild, so the album's selection is the
        // source of the local tiles.
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo imageInfo = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
            // A local file with a duration is taken to be a video and shown by its thumbnail.
            if (pictures.get(i).getDuration() != null) {
                hasvideo = true;
                dragList.add(0, imageInfo.setThumbnail(pictures.get(i).getThumbnailUri()));
            } else {
                dragList.add(dragList.size() - 1, imageInfo);
            }
        }
        if (!TextUtils.isEmpty(audiopath)) {
            // For example, with a video the tiles become video, recording, pictures, add tile;
            // without one, recording, pictures, add tile.
            dragList.add(hasvideo ? 1 : 0, new ImageInfo().setPath(audiopath).setMedia(2));
        }

        // The adapter receives the rebuilt list to redraw the grid.
        imgadapter.setimgs(dragList);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // backpress returns false only when nothing needs confirming, and then the screen
                // closes at once.
                if (!backpress()) {
                    finish();
                }
                break;
            case R.id.iv_public_close:
                rl_tips.setVisibility(View.GONE);
                break;
            case R.id.chooselocation:
                // Request code 4 returns the chosen city and 3 the chosen date, both handled in
                // onActivityResult.
                intent.setClass(mContext, PickCityActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.choosetime:
                intent.setClass(mContext, DataSelectActivity.class);
                startActivityForResult(intent, 3);
                break;

            case R.id.tvpublish:
                submit();
                break;
            case R.id.tv_peple:
                // Choosing a seller kind sets type and swaps the highlighted and grey styles of
                // the two buttons; editData applies the same styles for a loaded asset.
                type = 2;
                tv_peple.setTextColor(getResources().getColor(R.color.mastercolor));
                tv_peple.setBackground(getResources().getDrawable(R.drawable.bg_master_solid));
                tv_enterprise.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                tv_enterprise.setBackground(getResources().getDrawable(R.drawable.bg_gray_strok));
                break;
            case R.id.tv_enterprise:
                type = 1;
                tv_enterprise.setTextColor(getResources().getColor(R.color.mastercolor));
                tv_enterprise.setBackground(getResources().getDrawable(R.drawable.bg_master_solid));
                tv_peple.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                tv_peple.setBackground(getResources().getDrawable(R.drawable.bg_gray_strok));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 serves both the camera and the album; the grid is rebuilt from the checked
            // items whatever the result code is.
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            case 2:
                // The voice recorder's result.
                if (data != null && data.hasExtra("path")) {
                    audiopath = data.getStringExtra("path");
                    setpic();
                }
                break;
            case 3:
                // The date screen's text is shown as is, but the long-term choice "长期有效" is sent
                // as "-1"; any other date string is sent unchanged.
                if (data != null && data.hasExtra("date")) {
                    datapic = data.getStringExtra("date");
                    time.setText(datapic);
                    if(datapic.equals("长期有效")){
                        datapic = "-1";
                    }
                }
                break;
            case 4:
                // The city text is both shown and kept in address, which SubmitAsset sends as
                // "city".
                if (data != null && data.hasExtra("address")) {
                    address = data.getStringExtra("address");
                    location.setText(address);
                }
                break;
        }
    }



    /**
     * Sends the post with the server's records of the kept and the uploaded files, which
     * uploadImgs passes. id is present only when an existing asset is being edited.
     */
    private void SubmitAsset(JSONArray medias) {
        String url = "https://app.demo.example/asset/add";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when the user has one; id only when editing, so the server can tell an
        // update from a new post.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        if (!TextUtils.isEmpty(id)) {
            request.add("id", id);
        }
        request.add("title", ettitle.getText().toString().trim());
        request.add("content", content.getText().toString().trim());
        request.add("bidding", price.getText().toString().trim());
        request.add("city", address);
        // type, professionalFeatures and medias are sent along with the trimmed text fields;
        // medias goes as its JSON text.
        request.add("type", "" + type);
        request.add("expired", datapic);
        request.add("medias", medias.toString());
        request.add("professionalFeatures", professionalFeatures);

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        //设置该条请求的缓存模式：仅请求网络
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // The progress dialog is closed before the reply is read, so an error message is
                // not hidden behind it.
                if (dialog.isShowing()) {
                    dialog.dismiss();

                }
                JSONObject jsonObject = JSON.parseObject(result);
                // A reply that does not parse as JSON changes nothing on screen.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // On code 200 a confirmation dialog is shown; when it reports back, the draft
                    // and form are cleared and the screen closes. Any other code shows the
                    // server's msg and keeps the form for another try.
                    if (code == 200) {
                        dialog2 = new SureDialog2(PublicTransactionActivity.this, 1, "");
                        dialog2.show();
                        dialog2.SetDataImpl(new SureDialog2.SetDataImpl() {
                            @Override
                            public void setData(String data) {
                                setnodata();
                                finish();
                            }
                        });
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<Result<String>> response) {
                super.onFailed(what, response);
                // A network failure closes the progress dialog and asks the user to retry; the
                // form is left as it was.
                dialog.dismiss();
                XiaoshiApplication.Otoast("提交失败请重试");
            }
        });
    }


    /**
     * Loads the asset categories into the grid at the bottom of the form and keeps the chosen
     * category's id in professionalFeatures for SubmitAsset.
     */
    private void Assetclassification() {
        String url = "https://app.demo.example/asset/icon";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        //设置该条请求的缓存模式：仅请求网络
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // The reply's "data" array becomes the category list used both by the
                        // adapter and by the click handler.
                        dataLists = JSON.parseArray(jsonObject.getJSONArray("data").toString(), DataList.class);
                        // The adapter is created only the first time; it is given the list that
                        // this reply produced.
                        if (otherAdapter3 == null) {
                            otherAdapter3 = new OtherAdapter3(PublicTransactionActivity.this);
                            otherAdapter3.setChannelList(dataLists);
                            otherGridView.setAdapter(otherAdapter3);
                        }
                        if (dataLists != null && dataLists.size() > 0) {
                            // The first category is chosen by default so a post always carries a
                            // category once the list has loaded.
                            professionalFeatures = dataLists.get(0).getId();
                        }
                        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter marks the tapped position, and its category id
                                // becomes the one sent.
                                otherAdapter3.setmPosition(position);
                                otherAdapter3.notifyDataSetChanged();
                                professionalFeatures = dataLists.get(position).getId();
                                Logger.e("professionalFeatures: " + professionalFeatures);

                            }
                        });

                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }


    /**
     * Fills the form from data, either the asset passed in or a restored draft, and appends its
     * media and local files as tiles before the add tile. Unlike setpic it does not clear
     * dragList, and it places videos before the add tile rather than first.
     */
    private void editData() {
        if (data != null) {
            ettitle.setText(data.getTitle());
            content.setText(data.getContent());
            // Only values above 1 are shown as a date, so a stored -1 for long-term validity
            // leaves the time field blank.
            if (data.getExpired() > 1) {
                time.setText(TimeUtil.convertShortTime(data.getExpired()));
            }
            location.setText(data.getCity());
            // address is set as well as the label, because SubmitAsset sends address, not the
            // label text.
            address = data.getCity();
            price.setText(data.getBidding());
            type = data.getType();
            if (type == 1) {
                tv_enterprise.setTextColor(getResources().getColor(R.color.mastercolor));
                tv_enterprise.setBackground(getResources().getDrawable(R.drawable.bg_master_solid));
                tv_peple.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                tv_peple.setBackground(getResources().getDrawable(R.drawable.bg_gray_strok));

            } else {
                tv_peple.setBackground(getResources().getDrawable(R.drawable.bg_master_solid));
                tv_enterprise.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                tv_enterprise.setBackground(getResources().getDrawable(R.drawable.bg_gray_strok));

            }

            try {
                // The media list is turned into the same JSON form that setpic and delete read; if
                // conversion fails, medias keeps its earlier value.
                medias = new JSONArray(new Gson().toJson(data.getMedia()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Draft files are placed ahead of the current checked items so they are listed first.
            pictures = LocalImageHelper.getInstance().getCheckedItems();
            if (localpictures != null) {
                pictures.addAll(0, localpictures);
            }
            if (medias != null) {
                for (int i = 0; i < medias.length(); i++) {
                    try {
                        if (medias.getJSONObject(i).getInt("type") == 1) {
                            dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                        } else if (medias.getJSONObject(i).getInt("type") == 3) {
                            hasvideo = true;
                            // The video record's thumbnail serves as both the tile's path and its
                            // thumbnail.
                            dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))).setThumbnail(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                        } else if(medias.getJSONObject(i).getInt("type") == 2) {
                            dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.geturl(medias.getJSONObject(i).getString("url"))).setMedia(2));

                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }
                }
            }

            for (int i = 0; i < pictures.size(); i++) {
                ImageInfo imageInfo = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
                if (pictures.get(i).getDuration() != null) {
                    hasvideo = true;
                    dragList.add(dragList.size() - 1, imageInfo.setThumbnail(pictures.get(i).getThumbnailUri()));
                } else {
                    dragList.add(dragList.size() - 1, imageInfo);
                }
            }

            // A recording is shown only when audiopath is already set, which happens only after
            // the draft's audiopath2 has been read.
            if (!TextUtils.isEmpty(audiopath)) {
                dragList.add(dragList.size() - 1, new ImageInfo().setPath(audiopath).setMedia(2));
            }

            imgadapter.setimgs(dragList);
        }
    }


    /**
     * Collects file paths of local tiles only; tiles whose path holds "http" are already on the
     * server and are skipped, and the recording is added after the pictures. The loop stops one
     * short of the end to leave out the add tile.
     */
    private void uploadImgs() {
        imgurl.clear();
        // Picture tiles are read in grid order, so the upload follows the order the user arranged
        // by dragging.
        for (int i = 0; i < dragList.size() - 1; i++) {
            String uri = dragList.get(i).path;
            // The recording tile is skipped here and added once after the loop from audiopath.
            if (uri.contains("http") || dragList.get(i).media == 2) {
                continue;
            }
            String path;
            if (uri.contains("file")) {
                path = uri.split(":")[1];
            } else {
                path = Utils.getPathFromUri(this, Uri.parse(uri));
            }
            imgurl.add(path);
        }
        if (!TextUtils.isEmpty(audiopath)) {
            imgurl.add(audiopath);
        }

        // Submitting needs at least one file, local or kept from the edited asset; with nothing
        // local the post is sent at once with the server media it keeps.
        if (imgurl.size() == 0 && (medias == null || medias.length() == 0)) {
            Toast.makeText(this, "请上传图片..", Toast.LENGTH_SHORT).show();
        } else if (imgurl.size() == 0) {
            dialog.show();
            SubmitAsset(medias);
        } else {
            dialog.show();
            // The upload reply is a JSON array of records for the uploaded files, which is joined
            // with medias and sent.
            HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    JSONArray jsonArray = HttpUtils.getArray(response);
                    // A reply without an array counts as a failed upload, so the dialog is closed
                    // and nothing is posted.
                    if (jsonArray != null) {
                        Logger.e("array:" + jsonArray.toString());
                        // The upload result is sent after the server media kept from editing;
                        // medias keeps only those, so a post refused and sent again does not
                        // carry the first upload too.
                        JSONArray all = new JSONArray();
                        for (int i = 0; medias != null && i < medias.length(); i++) {
                            all.put(medias.opt(i));
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            all.put(jsonArray.opt(i));
                        }
                        SubmitAsset(all);

                    } else {
                        dialog.dismiss();
                        XiaoshiApplication.Otoast("上传失败请重试");
                    }

                }
            });
        }


    }


    /**
     * Asks whether to keep the form as a draft. Yes stores it in ValueStorage under the keys
     * setData reads and closes; no clears the draft and the form and closes.
     */
    private void tosave() {
        ToastUtils.customDialog(this, true, "是否需要保存？", null, false, new ToastUtils.CustomDialogClickListener() {
            @Override
            public void onOkClicked() {
                super.onOkClicked();
                // The draft is stored only if the text views exist; otherwise the dialog closes
                // without saving or finishing.
                if (content != null && ettitle != null) {
                    Data data = new Data();
                    data.content = content.getText().toString();
                    data.title = ettitle.getText().toString();
                    try {
                        // The price is stored only when something was typed, leaving bidding unset
                        // for an empty field.
                        if (!price.getText().toString().isEmpty()) {
                            data.bidding = price.getText().toString();
                        }

                    } catch (NumberFormatException e) {
                        ExceptionUtils.getException(e);
                    }
                    // The city is taken from the label text, which holds the same value as address
                    // after a pick or a load.
                    data.city = location.getText().toString();
                    data.type = type;
                    ValueStorage.put("publishdata2", new Gson().toJson(data));
                    // pictures is stored as JSON and comes back as localpictures; the recording is
                    // stored only when present.
                    ValueStorage.put("publishpics2", new Gson().toJson(pictures));
                    if (!TextUtils.isEmpty(audiopath)) {
                        ValueStorage.put("audiopath2", audiopath);
                    }
                    // The album selection is emptied so the next opening gets these files from the
                    // draft alone.
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                    finish();
                }
            }

            @Override
            public void onCancelClicked() {
                super.onCancelClicked();
                setnodata();
                finish();
            }

        });
    }


    @Override
    public String getPagename() {
        return null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean judge = false;
        // The first back key event does what the back button does (hides the help overlay or
        // offers to save the draft); held-down repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!backpress()) {
                finish();
            }
            judge = true;
        } else {
            judge = super.onKeyDown(keyCode, event);
        }

        return judge;
    }


    /**
     * Returns true when the press was handled here, either by hiding the help overlay or by
     * showing the save dialog, which then decides whether to close. It returns false when the
     * title and description are both empty, so the caller closes at once.
     */
    public boolean backpress() {
        boolean judge = true;
        if (helpview.getVisibility() == View.VISIBLE) {
            helpview.setVisibility(View.GONE);
        } else {
            if (ettitle.getText().toString().isEmpty() && content.getText().toString().isEmpty() && dragList.size() < 1) {
                tosave();
            } else if (ettitle.getText().toString().isEmpty() && content.getText().toString().isEmpty()) {
                judge = false;
            } else {
                tosave();
            }
        }
        return judge;
    }

    /**
     * Clears the saved draft and resets the whole form and media state to a new post with only the
     * add tile, and empties the album selection. It runs after a successful post and when the user
     * declines to save.
     */
    public void setnodata() {
        // The draft keys are overwritten with empty strings rather than removed.
        ValueStorage.put("publishdata2", "");
        ValueStorage.put("publishpics2", "");
        ValueStorage.put("audiopath2", "");
        ettitle.setText("");
        content.setText("");
        audiopath = null;
        hasvideo = false;
        medias = null;
        if (pictures != null) {
            // Emptying the lists in place clears them for every holder of the same list object,
            // not just this field.
            pictures.removeAll(pictures);
        }
        if (localpictures != null) {
            localpictures.removeAll(localpictures);
        }
        time.setText("");
        price.setText("");
        location.setText("");
        if (dragList != null) {
            dragList.clear();
        }
        type = 2;
        address = null;
        datapic = null;
        // The add tile is put back before setpic, which rebuilds the grid from the cleared state.
        dragList.add(addimg);
        setpic();
        LocalImageHelper.getInstance().clear();
    }

    /**
     * Checks title, description and price in that order and stops at the first empty one with a
     * hint; only when all three are filled does the media upload and posting start.
     */
    private void submit() {
        String title = ettitle.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            Toast.makeText(this,"您想发布什么，请输入标题(6-40字)",Toast.LENGTH_SHORT).show();
            return;
        }

        String moveContent = content.getText().toString().trim();
        if(TextUtils.isEmpty(moveContent)){
            Toast.makeText(this,"请详细描述要出售的资产信息...",Toast.LENGTH_SHORT).show();
            return;
        }

        String startPrice = price.getText().toString().trim();
        if(TextUtils.isEmpty(startPrice)){
            Toast.makeText(this,"填写资产的起售价..",Toast.LENGTH_SHORT).show();
            return;
        }

        uploadImgs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are closed so they do not outlive the screen's window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        // The album selection is cleared so the next screen that uses LocalImageHelper starts with
        // no checked files.
        LocalImageHelper.getInstance().clear();
    }

}
