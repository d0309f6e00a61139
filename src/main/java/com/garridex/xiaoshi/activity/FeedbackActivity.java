/*
 * Collects a feedback text, one category chosen from a three-column checkbox grid and pictures
 * shown in a four-column draggable grid, then submits them. Pictures are picked in LocalAlbum, and
 * onActivityResult rebuilds dragList from LocalImageHelper's checked items, keeping the add tile
 * addimg last. upload turns each non-http item into a local path and uploads the files through
 * HttpManager, or skips that step when there are none. addfeedback then sends uid, text, category
 * and the returned media objects through Xorder. The progress dialog shown by upload is dismissed
 * on a failure, on an unusable upload response or when the feedback response arrives.
 */
package com.garridex.xiaoshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xorder;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.DragCallBack;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.OnDragTouchClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackActivity extends BaseActivity {

    private TextView commit;
    /**
     * Local file paths gathered by upload for the image upload; cleared at the start of each
     * upload.
     */
    List<String> imgurl = new ArrayList<>();
    Dialog dialog;
    private TextView tvdelete;
    ImageAdapter imgadapter;
    ImageInfo addimg;
    /**
     * Items of the picture grid, shared with ImageAdapter and DragCallBack, which reorder and
     * remove entries in place; setpic and onCreate keep addimg as the last entry, so the picture
     * count is size() - 1.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    private RecyclerView dragView;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerview;
    private EditText et;
    simpleAdapter adapter;
    List<String> list;
    /**
     * Label of the category picked in simpleAdapter; stays empty until a cell is tapped and is
     * sent as it is.
     */
    String choosed = "";
    private View layoutdown;
    LinearLayout.LayoutParams params;
    /**
     * Assigned only in setpic, so it stays null until the album has returned once.
     */
    private List<LocalImageHelper.LocalFile> pictures;
    private TextView info;
    LinearLayout etlayout;


    /**
     * Category labels copied into list in onCreate, one grid cell per label.
     */
    String[] contents = new String[]{"程序bug", "功能建议", "内容建议", "网络问题", "安全建议", "客服建议", "投诉建议"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created once here and reused by every submit.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");
        addimg = new ImageInfo();
        // This path is the marker onItemClick compares against to tell the add tile from a
        // picture.
        addimg.path = "res:///2130903065";
        ((TextView)findViewById(R.id.title)).setText("吐槽不爽");
        info = (TextView) findViewById(R.id.info);
        // Fills the device model and app version into the deviceandversion format string.
        info.setText(String.format(getResources().getString(R.string.deviceandversion), Build.MODEL, Utils.getAppVersionName()));
        tvdelete = (TextView) findViewById(R.id.delete);
        et = (EditText) findViewById(R.id.et);
        layoutdown = findViewById(R.id.layoutdown);
        etlayout = (LinearLayout) findViewById(R.id.etlayout);
        // The text area is drawn above the picture grid; dragState reverses this order while a
        // picture is dragged so it can move over the text area.
        etlayout.bringToFront();
        params = (LinearLayout.LayoutParams) layoutdown.getLayoutParams();
        commit = (TextView) findViewById(R.id.commit);
        dragView = (RecyclerView) findViewById(R.id.dragView);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setNestedScrollingEnabled(false);
        // While the EditText can still scroll, the parent is told not to intercept, so a vertical
        // swipe scrolls the text instead of the page; ACTION_UP releases that. Returning false
        // leaves normal EditText handling in place.
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.et) {
                    if (ViewUtils.canVerticalScroll(et)) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        list = new ArrayList<>();
        for (int i = 0; i < contents.length; i++) {
            list.add(contents[i]);
        }
        adapter = new simpleAdapter();
        // Three columns, so the seven labels form rows of 3, 3 and 1.
        GridLayoutManager mManager = new GridLayoutManager(BMapManager.getContext(), 3);
        recyclerview.setLayoutManager(mManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);
        dragList.add(addimg);
        dragView.setLayoutManager(new GridLayoutManager(BMapManager.getContext(), 4));
        imgadapter = new ImageAdapter(this, dragList);
        dragView.setAdapter(imgadapter);
        // DragCallBack gets the same adapter and list, so moves and deletions change dragList
        // directly.
        DragCallBack myCallBack = new DragCallBack(imgadapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);

        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only the add tile opens the album, matched by path; taps on pictures do nothing.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    Intent intent = new Intent(FeedbackActivity.this, LocalAlbum.class);
                    // Asks the album for a camera option and a limit of 9 pictures.
                    intent.putExtra("takepic", true);
                    intent.putExtra("TOTALCOUNT", 9);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The last position is the add tile, which cannot be dragged.
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });


        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // Switches the delete bar's text and colour depending on whether the dragged
                // picture is over it.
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
                // On drag start the grid is raised above the text area and the delete bar slides
                // in; on drag end the order is restored and the bar slides out.
                if (start) {
                    dragView.bringToFront();
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, R.anim.push_bottom_in));
                } else {
                    etlayout.bringToFront();
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int position) {
                // Drops the entry of pictures whose original URI equals the path of the deleted
                // grid item.
                for (int i = 0; i < pictures.size(); i++) {
                    if (dragList.get(position).path.equals(pictures.get(i).getOriginalUri())) {
                        pictures.remove(i);
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 (the album) is handled, and resultCode is not checked, so the grid
        // is rebuilt from the current checked items whatever the album returned.
        switch (requestCode) {
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在集合中添加上传的图片
     */
    private void setpic() {
        // Each picture is inserted at size() - 1, just before addimg, keeping album order: [add]
        // becomes [p1, add], then [p1, p2, add].
        dragList.clear();
        dragList.add(addimg);
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo info = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
            dragList.add(dragList.size() - 1, info);
        }
        imgadapter.setimgs(dragList);
    }

    /**
     * 按图片行数设置下方布局的上边距
     */
    private void setmargin(boolean remove) {
        try {

            // count is the number of grid rows beyond the first, because the grid has four
            // columns: size 4 gives (4-1)/4 = 0, while size 5 gives (5-1)/4 = 1. In remove mode
            // one more item is subtracted for the picture being deleted. The top margin is
            // margindrag plus one dragimg height per extra row.
            int count;
            if (remove) {
                count = (dragList.size() - 2) / 4;
            } else {
                count = (dragList.size() - 1) / 4;
            }
            if (count < 0) count = 0;
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.margindrag)
                    + getResources().getDimensionPixelOffset(R.dimen.dragimg) * (count);
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传
     */
    void upload() {
        dialog.show();
        imgurl.clear();
        // Stops before the last entry, the add tile; entries containing "http" are skipped and not
        // uploaded again.
        for (int i = 0; i < dragList.size() - 1; i++) {
            String uri = dragList.get(i).path;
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

        // With no local pictures the upload is skipped and the feedback is sent with a null array.
        if (imgurl.size() == 0) {
            addfeedback(null);
        } else {
            HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    dialog.dismiss();
                    XiaoshiApplication.Otoast("上传失败请重试");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    JSONArray array = HttpUtils.getArray(response);
                    JSONArray medias = new JSONArray();
                    // A null result array means the upload response was not usable; the feedback
                    // is then never posted and the dialog is closed.
                    if (array != null) {
                        // Each element is copied as a JSON object; an element that is not an
                        // object goes to ExceptionUtils and is left out.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                medias.put(array.getJSONObject(i));
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                            }
                        }
                        addfeedback(medias);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    void addfeedback(JSONArray array) {
        // without pictures an empty list is sent
        String medias = array != null ? array.toString() : new JSONArray().toString();
        // Sends the user id, the current text, the chosen category and the media list as a JSON
        // string.
        Xorder.Addfeedback(UserInfo.getUserinfo().uid, et.getText().toString(), choosed, medias, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = HttpUtils.getString(response);
                dialog.dismiss();
                // A null string from HttpUtils.getString leaves the activity open after the dialog
                // closes; only a non-null reply shows the success toast and finishes.
                if (s != null) {
                    XiaoshiApplication.Otoast("反馈成功");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the helper's checked items so the next album session starts with no selection.
        LocalImageHelper.getInstance().getCheckedItems().clear();
    }

    /**
     * Single-choice category list. Each row's checkbox is checked only when its label equals
     * choosed; the checkbox itself is not clickable. A row click stores its label and redraws
     * every row, which unchecks the row chosen before.
     */
    class simpleAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.item_check, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ((ViewHolder) holder).tv.setText(list.get(position));
            ((ViewHolder) holder).check.setClickable(false);
            if (choosed.equals(list.get(position)))
                ((ViewHolder) holder).check.setChecked(true);
            else
                ((ViewHolder) holder).check.setChecked(false);
            ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder) holder).check.setChecked(true);
                    choosed = list.get(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {

            return list.size();
        }
    }


    /**
     * Holds the label and checkbox of one item_check row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private CheckBox check;

        public ViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            check = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public String getPagename() {
        return "反馈";
    }
}
