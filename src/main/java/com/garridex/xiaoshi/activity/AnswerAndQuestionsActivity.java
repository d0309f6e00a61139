/*
 * Lets the user either post a question (when the intent's "type" extra is 1) or answer the
 * question whose id arrives in the "id" extra, using a text description and optional photos.
 * onCreate binds the views and then builds a drag-and-drop image grid whose list always ends with
 * an add tile. Tapping that tile opens the local album, and its result rebuilds the grid from the
 * album helper's checked items. Submitting checks the text, uploads any local image paths first
 * and stores the returned array in media. Only then is the form posted, and the screen finishes
 * with RESULT_OK when the server answers code 200. One progress dialog spans both the upload and
 * the post.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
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
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 发布问题或回答问题的页面
 */
public class AnswerAndQuestionsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_left;
    private TextView tv_middle;
    private TextView tv_right;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private EditText et_title;
    private LinearLayout ll_title;
    private TextView tv_describe;
    private EditText et_describe;
    private RecyclerView dragView;
    private TextView tvdelete;
    /**
     * Entry for the add tile. It is kept as the last element of dragList, and taps are recognised
     * as "add" by comparing paths with it.
     */
    ImageInfo addimg;

    ItemTouchHelper itemTouchHelper;
    ImageAdapter imgadapter;
    /**
     * Media array returned by the image upload. It stays empty when nothing is uploaded, so the
     * post then sends an empty array.
     */
    JSONArray media = new JSONArray();
    /**
     * Album selections behind the grid. setpic refreshes it from the album helper, and it is
     * trimmed when a tile is dropped on the delete bar.
     */
    List<LocalImageHelper.LocalFile> pictures = new ArrayList<>();
    /**
     * Grid data shared by the adapter and the drag callback: picture entries come first and addimg
     * is last.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    List<String> imgurl = new ArrayList<>();

    /**
     * Passed both to the album screen and to the adapter as the selection limit.
     */
    int TOTALCOUNT = 1;//设置照片被选中的数量
    int id;
    int type;/*1是发表问题，其他是回答问题*/
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer_and_questions);
        initView();
        setData();
    }

    private void setData() {
        // The dialog is built here but shown only in uploadImgs. Every later dismiss, including
        // the one in onDestroy, expects it to be non-null, so setData must run first.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        StatusBarUtils.setWindowStatusBarColor(AnswerAndQuestionsActivity.this, R.color.half_transparent);
        // Missing extras leave id and type at 0, which means answer mode for question id 0.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", 0);
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (type == 1) {
            tv_middle.setText("问题发布");
            tv_describe.setText("请描述你的问题");
        } else {
            tv_middle.setText("回答");
            tv_describe.setText("文字介绍");
            et_describe.setHint("请输入你的回答");
        }

        addimg = new ImageInfo();
        // Marker path for the add tile. It is only compared against; the upload loop never reaches
        // it.
        addimg.path = "res:///2130903166";
        dragList.add(addimg);
        dragView.setLayoutManager(new GridLayoutManager(BMapManager.getContext(), 4));
        imgadapter = new ImageAdapter(this, dragList);
        dragView.setAdapter(imgadapter);
        //设置拖拽
        DragCallBack myCallBack = new DragCallBack(imgadapter, dragList);
        // The touch helper lets DragCallBack reorder entries and report drags over the delete bar
        // through the listener set below.
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);

        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            // Only the add tile reacts to a tap; tapping a picture does nothing.
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                //如果点击了添加按钮
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    //跳转到相册选择
                    Intent intent = new Intent(AnswerAndQuestionsActivity.this, LocalAlbum.class);
                    intent.putExtra("takepic", false);
                    intent.putExtra("TOTALCOUNT", TOTALCOUNT);
                    // Request code 1 is the value onActivityResult checks before reloading the
                    // pictures.
                    startActivityForResult(intent, 1);
                }

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //如果item不是最后一个，则执行拖拽
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    // Excluding the last layout position stops the add tile from being dragged, so
                    // it stays at the end.
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // True while the dragged item is over the delete bar: the bar darkens and tells
                // the user to release the finger.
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
                // The delete bar is visible only while a drag lasts, sliding in when it starts and
                // out when it ends.
                if (start) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(AnswerAndQuestionsActivity.this, R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(AnswerAndQuestionsActivity.this, R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int position) {
                // Drops from pictures any selection whose original URI matches the dropped tile's
                // path, so later uploads do not see it.
                for (int i = 0; i < pictures.size(); i++) {
                    if (dragList.get(position).path.equals(pictures.get(i).getOriginalUri())) {
                        pictures.remove(i);
                    }
                }
            }
        });

    }

    private void initView() {
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_right = (TextView) findViewById(R.id.tv_right);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_title = (EditText) findViewById(R.id.et_title);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        et_describe = (EditText) findViewById(R.id.et_describe);
        dragView = (RecyclerView) findViewById(R.id.dragView);
        tvdelete = (TextView) findViewById(R.id.delete);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    //校验输入后上传图片
    private void submit() {
        et_title.getText().toString().trim();
        // Both modes need a non-empty trimmed description and differ only in the prompt. A blank
        // input returns before any dialog or network call.
        String describe = et_describe.getText().toString().trim();
        if (type == 1) {
            if (TextUtils.isEmpty(describe)) {
                Toast.makeText(this, "请详细描述问题", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(describe)) {
                Toast.makeText(this, "请输入你的回答", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        uploadImgs();
    }

    private void uploadImgs() {
        dialog.show();
        // Cleared so that a second submit after a failure does not send the same paths twice.
        imgurl.clear();
        // Stops one short of the end to skip the add tile.
        for (int i = 0; i < dragList.size() - 1; i++) {
            String uri = dragList.get(i).path;
            // Entries containing "http" are treated as already remote and are not uploaded.
            if (!uri.contains("http")) {
                String path;
                //由于获得的路径不同
                if (uri.contains("file")) {
                    path = uri.split(":")[1];
                } else {
                    path = Utils.getPathFromUri(this, Uri.parse(uri));
                }
                imgurl.add(path);
            }
        }
        // With no local images, the post goes out at once with the current media value.
        if (imgurl.size() != 0) {//有图片上传图片在请求
            HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    // A null array means the reply could not be read as an array. The dialog is
                    // then closed and the user is asked to retry, rather than posting without the
                    // images.
                    JSONArray array = HttpUtils.getArray(response);
                    if (array != null) {
                        media = array;
                        getData();
                    } else {
                        dialog.dismiss();
                        XiaoshiApplication.Otoast("上传失败请重试");
                    }
                }
            });
        } else {
            getData();
        }
    }


    private void setpic() {
        // Rebuilds the grid from scratch: the add tile goes in first, then each picture is
        // inserted at size-1 so it lands before the tile. With pictures A and B the list goes
        // [add] -> [A, add] -> [A, B, add].
        dragList.clear();
        dragList.add(addimg);
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo info = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
            dragList.add(dragList.size() - 1, info);
        }
        imgadapter.setTOTALCOUNT(TOTALCOUNT);
        imgadapter.setimgs(dragList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Handled whatever resultCode is, so backing out of the album still reloads the
                // helper's current checked items.
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }

    private void getData() {
        String url;
        // type 1 posts to the question endpoint; any other value posts to the answer endpoint.
        if (type == 1) {
            url = "https://app.qaservice.example/qa/add";
        } else {
            url = "https://app.qaservice.example/qa/answer";
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is sent only when the logged-in user has a non-empty one.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        //调取回答时必须要的参数
        if (type != 1) {
            // An answer carries the question id and sends the same trimmed text as both content
            // and contentStr. A question sends that text as title instead.
            request.add("QAId", id+"");
            request.add("content", et_describe.getText().toString().trim());
            request.add("contentStr", et_describe.getText().toString().trim());
        }else{
            request.add("title", et_describe.getText().toString().trim());
        }
        // The upload result serialised as a JSON string, which is "[]" when nothing was uploaded.
        request.add("medias", "" + media.toString());
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Cache is bypassed so that each submit reaches the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                // The dialog closes on any successful HTTP response. A body code of 200 returns
                // RESULT_OK to the caller and closes the screen; any other code shows the server's
                // msg and keeps the form open for another try.
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                dialog.dismiss();
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the album helper's checked items so the next album session starts with no
        // selection.
        LocalImageHelper.getInstance().getCheckedItems().clear();
    }
}
