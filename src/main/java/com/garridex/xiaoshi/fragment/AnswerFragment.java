/*
 * Lets the user post a question with a title, a description and pictures, then sends it to the
 * server. Chosen pictures live in dragList as a 4-column grid of tiles ending in the add tile.
 * Clicking that tile opens LocalAlbum, and onActivityResult rebuilds the grid from
 * LocalImageHelper's checked items. The title bar's right button runs submit, which checks both
 * fields, shows the shared progress dialog and calls uploadImgs. uploadImgs uploads local files
 * first and stores the returned array in media; getData then posts the question with it and, on
 * code 200, resets every field and list.
 */
package com.garridex.xiaoshi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

public class AnswerFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_left, tv_middle, tv_right;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private EditText et_title;
    private LinearLayout ll_title;
    private TextView tv_describe;
    private EditText et_describe;
    private RecyclerView dragView;
    /**
     * Array returned by the image upload. It is posted as the medias field and replaced by an
     * empty array after a successful post.
     */
    JSONArray media = new JSONArray();
    /**
     * Local files ticked in the album. The drag delete callback drops the entries whose original
     * URI matches the deleted tile.
     */
    List<LocalImageHelper.LocalFile> pictures = new ArrayList<>();
    /**
     * Tiles shown in the grid. setpic and the success path keep the add tile last, so the image
     * loops stop at size()-1.
     */
    List<ImageInfo>dragList=new ArrayList<>();
    private TextView tvdelete;
    ItemTouchHelper itemTouchHelper;
    ImageInfo addimg;//加号按钮
    ImageAdapter imgadapter;
    Dialog dialog;
    /**
     * Local file paths collected by uploadImgs and handed to HttpManager.uploadImgs.
     */
    List<String>imgurl=new ArrayList<>();
    int id;
    int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_answer_and_questions, container, false);
        initView(view);
        setData();
        return view;
    }

    @Override
    public String getPagename() {
        return null;
    }

    private void initView(View view) {
        tv_left = view.findViewById(R.id.tv_left);
        tv_middle = view.findViewById(R.id.tv_middle);
        tv_right = view.findViewById(R.id.tv_right);
        rl_title = view.findViewById(R.id.rl_title);
        tv_title = view.findViewById(R.id.tv_title);
        et_title = view.findViewById(R.id.et_title);
        ll_title = view.findViewById(R.id.ll_title);
        tv_describe = view.findViewById(R.id.tv_describe);
        et_describe = view.findViewById(R.id.et_describe);
        dragView = view.findViewById(R.id.dragView);
        tvdelete=view.findViewById(R.id.delete);

        // Only tv_right gets this listener, so onClick handles just that id.
        tv_right.setOnClickListener(this);
    }

    private void setData() {

        tv_left.setVisibility(View.GONE);
        // The progress dialog is built once here and reused. submit() shows it, and it is
        // dismissed when the upload or the post ends, whether it succeeds or fails.
        dialog= ToastUtils.showProgressDialog(getActivity(),"正在提交，请稍等");
        // The add tile is recognised by its path, not by identity. onItemClick compares each
        // tile's path with addimg.path.
        addimg=new ImageInfo();
        addimg.path="res:///2130903166";
        dragList.add(addimg);
        dragView.setLayoutManager(new GridLayoutManager(getContext(),4));
        imgadapter = new ImageAdapter(getActivity(),dragList);
        dragView.setAdapter(imgadapter);
        // The callback gets the same list object as the adapter, so drags and deletes work on
        // dragList itself.
        DragCallBack myCallBack=new DragCallBack(imgadapter,dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only a click on the add tile does anything. Clicks on picture tiles are ignored.
                if(dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)){
                    Intent intent = new Intent(getActivity(), LocalAlbum.class);
                    // These extras are read by LocalAlbum. Request code 1 is the only code
                    // onActivityResult handles.
                    intent.putExtra("takepic", true);
                    intent.putExtra("TOTALCOUNT", 3);
                    startActivityForResult(intent, 1);
                }
            }
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //如果item不是最后一个，则执行拖拽
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    // Because the add tile is kept last, it can never be dragged away from the end
                    // of the grid.
                    itemTouchHelper.startDrag(vh);
                }

            }
        });
        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                if (isDelete) {
                    //拖拽到删除处
                    tvdelete.setBackgroundResource(R.color.dark_red);
                    tvdelete.setText("松开手指删除");
                } else {
                    tvdelete.setText("拖到此处删除");
                    tvdelete.setBackgroundResource(R.color.red);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                if (isStart) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));

                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int postion) {
                for (int i = 0; i <pictures.size() ; i++) {
                    // Tiles were built from getOriginalUri in setpic, so comparing against it
                    // finds the picture that matches the deleted tile.
                    if(dragList.get(postion).path.equals(pictures.get(i).getOriginalUri())){
                        pictures.remove(i);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                submit();
                break;
        }
    }

    private void submit() {
        String title=et_title.getText().toString().trim();
        String describe=et_describe.getText().toString().trim();
        // The title is checked first, so an empty form reports only the missing title. Nothing is
        // sent until both trimmed fields are non-empty.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(),"请输入标题",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(describe)) {
            Toast.makeText(getActivity(),"请详细描述问题",Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before any network work. Each ending path of the upload and of
            // the post dismisses it.
            dialog.show();
            uploadImgs();
        }
    }



    /**
     * 上传图片
     */
    private void uploadImgs() {
        // Cleared first, so a retry after a failed upload does not send paths from the earlier
        // attempt again.
        imgurl.clear();
        // Stops before the last entry, which is the add tile.
        for (int i = 0; i < dragList.size()-1; i++) {
            String img_path = dragList.get(i).path;
            // A path containing "http" counts as already on the server and is not uploaded.
            if (!img_path.contains("http")) {
                // uri转换为本地路径
                String path=null;
                if(img_path.contains("file")){
                    String[] strs = img_path.split(":");
                    path=strs[1];
                }else {
                    path=Utils.getPathFromUri(getActivity(),Uri.parse(img_path));
                }
                imgurl.add(path);
            }
        }
        // With nothing to upload, the question is posted at once with media as it stands: empty
        // after creation or after a successful post.
        if(imgurl.size()==0){
            getData();
        }else {
            HttpManager.uploadImgs(imgurl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure, the dialog is closed, a toast is shown and the question is not posted.
                    dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A null array from HttpUtils.getArray counts as a failed upload. The dialog
                    // closes and the question is not posted.
                    JSONArray result = HttpUtils.getArray(response);
                    if (result != null) {
                        Logger.e("array:" + result.toString());
                        // The server's array replaces media, and then getData posts the question
                        // with it.
                        media=result;
                        Logger.e("media:" + media);
                        getData();
                    } else {
                        dialog.dismiss();
                        XiaoshiApplication.Otoast("上传失败请重试");
                    }
                }
            });
        }

    }


    /**
     * Rebuilds the grid from LocalImageHelper's checked items. The list is reset to the add tile
     * and each picture is inserted just before it. With pictures A and B: [add], then [A, add],
     * then [A, B, add].
     */
    private void setpic() {
        dragList.clear();
        dragList.add(addimg);
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo imgInfo=new ImageInfo().setPath(pictures.get(i).getOriginalUri());
                dragList.add(dragList.size()-1,imgInfo);
        }
        imgadapter.setimgs(dragList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // resultCode is not checked here. Any return from the album marks the helper's
                // result and rebuilds the grid.
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
        }
    }

    /**
     * 添加问题
     */
    private void getData() {
        // Posts the question. Its title and content are read from the fields again, so they match
        // what submit validated unless edited meanwhile.
        String url = "https://api.qa-service.example/qa/add";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is sent only when the stored user info has a non-empty uid.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("title", et_title.getText().toString().trim());
        request.add("content", et_describe.getText().toString().trim());
        // media goes out as its JSON text, e.g. "[]" when no picture was uploaded.
        request.add("medias", media.toString());
        request.setDefineRequestBody(request.toString(),"application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so a cached earlier reply is never used as the result of a new post.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String str = response.get().getResult();
                Logger.e("请求成功：" + str);
                // The dialog closes as soon as any reply arrives, before the body is parsed. If
                // the body does not parse to an object, nothing further is shown.
                dialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Code 200 resets the form. Any other code shows the server's msg and keeps
                    // the user's input.
                    if (code == 200) {
                        pictures.clear();
                        imgurl.clear();
                        dragList.clear();
                        et_title.getText().clear();
                        et_describe.getText().clear();
                        media=new JSONArray();
                        // Clearing the helper's checked items keeps the next album visit from
                        // starting with the old pictures ticked.
                        LocalImageHelper.getInstance().getCheckedItems().clear();
                        // A fresh add tile becomes the only entry, giving the empty grid the same
                        // shape setData built.
                        addimg=new ImageInfo();
                        addimg.path="res:///2130903166";
                        dragList.add(addimg);
                        imgadapter.notifyDataSetChanged();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onFailed(what, response);
                // A failed request keeps the form as it was, so the user can submit again.
                dialog.dismiss();
                XiaoshiApplication.Otoast("提交失败请重试");
            }
        });
    }
}
