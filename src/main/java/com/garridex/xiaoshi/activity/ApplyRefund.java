/*
 * Form screen that either submits or edits a buyer's refund application (type 0) or records a
 * seller's refusal (type 1), depending on the "type" extra. onCreate reads the order and refund
 * identifiers from the launching intent, initview wires the widgets and a four-column image grid
 * ending in an add-picture tile, and setview switches the form between the two modes. Picking
 * images goes through LocalAlbum, and onActivityResult rebuilds the grid from LocalImageHelper's
 * checked items. On commit, upload validates the form, shows the shared progress dialog and
 * uploads local images through HttpManager. appeal then sends the refusal or the application
 * through Xorder, and the shared callback closes the dialog and, on success, posts an "apply"
 * event and finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class ApplyRefund extends BaseActivity{
    private TextView code;

    private TextView codetitle;

    private TextView commit;

    private RecyclerView dragView;

    private TextView hint;

    private ItemTouchHelper itemTouchHelper;

    private LinearLayout layout_1;

    private LinearLayout layout_2;

    private View layoutdown;

    private EditText name;

    private EditText phone;

    /**
     * Checked album items as last returned by LocalImageHelper in setpic; stays null until the
     * first album result arrives, and the drag-delete listener removes entries from it.
     */
    private List<LocalImageHelper.LocalFile> pictures;

    private EditText price;

    private EditText reason;

    private ImageView tip;

    private TextView tvdelete;
    ImageAdapter imgadapter;

    /**
     * Placeholder tile for adding pictures; item clicks compare against its path to detect the add
     * tile, and upload skips the last grid slot, which setpic keeps for this tile.
     */
    ImageInfo addimg;
    LinearLayout.LayoutParams params;
    LinearLayout etlayout;
    /**
     * Local file paths to upload, cleared and refilled on every commit.
     */
    List<String> imgurl = new ArrayList<>();
    /**
     * The same list object is handed to ImageAdapter and DragCallBack and is the list upload
     * reads, so the order shown in the grid is the order images are sent.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    String ordercode;
    String refundcode;
    String reqid;
    String content;
    String refundValue;
    int type = 0;//0：买家申请退款或修改  1：卖家拒绝申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        TextView title = (TextView) findViewById(com.garridex.xiaoshi.R.id.title);
        title.setText("申诉服务");
        StatusBarUtils.setWindowStatusBarColor(this, com.garridex.xiaoshi.R.color.half_transparent);
        findViewById(com.garridex.xiaoshi.R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the extra is absent, type keeps its default of 0, the buyer mode.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("ordercode")) {
            ordercode = getIntent().getStringExtra("ordercode");
        } else {
            XiaoshiApplication.Otoast("订单有误");
            finish();
        }
        // refundcode is only sent when refusing, reqid only when applying, and content is shown as
        // the heading in refusal mode.
        if (getIntent().hasExtra("refundcode")) {
            refundcode = getIntent().getStringExtra("refundcode");
        }
        if (getIntent().hasExtra("reqid")) {
            reqid = getIntent().getStringExtra("reqid");
        }
        if (getIntent().hasExtra("content")) {
            content = getIntent().getStringExtra("content");
        }
        if (getIntent().hasExtra("refundValue")) {
            refundValue = getIntent().getStringExtra("refundValue");
        }
        initview();
        setview();
    }

    /**
     * Buyer mode shows layout_1, which holds the price, name and phone inputs, and hides layout_2;
     * refusal mode does the reverse and fills in the order heading and number.
     */
    private void setview() {//0：买家申请退款或修改  1：卖家拒绝申请
        if (type == 0) {
            hint.setText(getResources().getString(com.garridex.xiaoshi.R.string.applyhint));
            reason.setHint("请诚信填写退款原因");
            layout_1.setVisibility(View.VISIBLE);
            layout_2.setVisibility(View.GONE);
        } else {
            hint.setText(getResources().getString(com.garridex.xiaoshi.R.string.refuseapplyhint));
            reason.setHint("请诚信填写拒绝理由");
            layout_2.setVisibility(View.VISIBLE);
            layout_1.setVisibility(View.GONE);
            codetitle.setText(content);
            code.setText("订单号："+ordercode);
        }
        // A preset refund value is displayed with a label prefix and made non-focusable so it
        // cannot be edited; appeal sends refundValue itself rather than this labelled text.
        if(!TextUtils.isEmpty(refundValue)){
            price.setText("订单金额："+refundValue);
            price.setFocusable(false);
            price.setFocusableInTouchMode(false);
        }
    }

    private void initview() {

        addimg = new ImageInfo();
        addimg.path = "res:///2130903065";
        // One progress dialog is created here and reused by upload, both network callbacks and
        // onDestroy.
        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");

        hint = (TextView) findViewById(com.garridex.xiaoshi.R.id.hint);
        reason = (EditText) findViewById(com.garridex.xiaoshi.R.id.reason);
        layoutdown = findViewById(com.garridex.xiaoshi.R.id.mediacontainer);
        params = (LinearLayout.LayoutParams) layoutdown.getLayoutParams();

        layout_2 = (LinearLayout) findViewById(com.garridex.xiaoshi.R.id.layout_2);
        etlayout = (LinearLayout) findViewById(com.garridex.xiaoshi.R.id.etlayout);
        codetitle = (TextView) findViewById(com.garridex.xiaoshi.R.id.codetitle);
        code = (TextView) findViewById(com.garridex.xiaoshi.R.id.code);

        layout_1 = (LinearLayout) findViewById(com.garridex.xiaoshi.R.id.layout_1);
        price = (EditText) findViewById(com.garridex.xiaoshi.R.id.price);
        tip = (ImageView) findViewById(com.garridex.xiaoshi.R.id.tip);
        name = (EditText) findViewById(com.garridex.xiaoshi.R.id.name);
        phone = (EditText) findViewById(com.garridex.xiaoshi.R.id.phone);

        commit = (TextView) findViewById(com.garridex.xiaoshi.R.id.commit);
        dragView = (RecyclerView) findViewById(com.garridex.xiaoshi.R.id.dragView);
        tvdelete = (TextView) findViewById(com.garridex.xiaoshi.R.id.delete);

        // While the reason box has text to scroll, the parent is told not to intercept touches so
        // the box scrolls instead of the page; the lock is released on ACTION_UP, and returning
        // false leaves normal EditText handling intact.
        reason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == com.garridex.xiaoshi.R.id.reason && ViewUtils.canVerticalScroll(reason)) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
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

        // The grid starts out holding only the add tile.
        dragList.add(addimg);
        dragView.setLayoutManager(new GridLayoutManager(BMapManager.getContext(), 4));
        imgadapter = new ImageAdapter(this, dragList);
        dragView.setAdapter(imgadapter);
        //实现ItemTouchHelper，并接管Recyclerview的TouchEvent
        final DragCallBack myCallBack = new DragCallBack(imgadapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        //点击添加图片
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only a tap on the add tile opens the album, allowing the camera and up to 9
                // pictures; taps on picture tiles do nothing here.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    Intent it = new Intent(ApplyRefund.this, LocalAlbum.class);
                    it.putExtra("takepic", true);
                    it.putExtra("TOTALCOUNT", 9);
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(it, 1);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // A long press on the last position, the add tile, never starts a drag.
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                if (delete) {
                    tvdelete.setBackgroundResource(com.garridex.xiaoshi.R.color.dark_red);
                    tvdelete.setText("松开手指删除");
                } else {
                    tvdelete.setText("拖到此处删除");
                    tvdelete.setBackgroundResource(com.garridex.xiaoshi.R.color.red);
                }
            }

            @Override
            public void dragState(boolean start) {
                if (start) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(ApplyRefund.this, com.garridex.xiaoshi.R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(ApplyRefund.this, com.garridex.xiaoshi.R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int position) {
                // Drops every album entry whose original URI equals the path of the deleted tile.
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
        // Any result on request code 1 marks the helper's result as accepted and rebuilds the
        // grid, whatever resultCode is.
        switch (requestCode) {
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the grid from scratch: add tile first, then each picture inserted just before it.
     * With pictures A and B the list goes [add], [A, add], [A, B, add], so the add tile ends up
     * last.
     */
    private void setpic() {
        dragList.clear();
        dragList.add(addimg);
        pictures = LocalImageHelper.getInstance().getCheckedItems();

        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo info = new ImageInfo()
                    .setPath(pictures.get(i).getOriginalUri());
            dragList.add(dragList.size() - 1, info);
        }
        imgadapter.setimgs(dragList);
    }

    private void setmargin(boolean remove) {
        try {
            int count = 0;
            if (remove) {
                count = (dragList.size() - 2) / 4;
            } else {
                count = (dragList.size() - 1) / 4;
            }
            if (count < 0) {
                count = 0;
            }
            params.topMargin = getResources().getDimensionPixelOffset(com.garridex.xiaoshi.R.dimen.margindrag)
                    + getResources().getDimensionPixelOffset(com.garridex.xiaoshi.R.dimen.dragimg) * count;
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    Dialog dialog;
    /**
     * Reason and price are required only in buyer mode; a refusal may be sent with an empty
     * reason.
     */
    void upload() {


        if (type == 0) {
            if (TextUtils.isEmpty(reason.getText().toString())) {
                XiaoshiApplication.Otoast("请填写退款原因");
                return;
            }
            if (TextUtils.isEmpty(price.getText().toString())) {
                XiaoshiApplication.Otoast("请填写退款金额");
                return;
            }
        }
        dialog.show();

        imgurl.clear();
        // Stops before the last slot to skip the add tile; paths containing "http" are not added
        // to imgurl.
        for (int i = 0; i < dragList.size() - 1; i++) {
            String uri = dragList.get(i).path;
            if (!uri.contains("http")) {
                // Content URIs are resolved to a file path through Utils.getPathFromUri;
                // file-scheme strings keep the text after the first colon, e.g.
                // "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg".
                if(!uri.contains("file")){
                    uri = Utils.getPathFromUri(this, Uri.parse(uri));
                }else{
                    uri = uri.split(":")[1];
                }

                imgurl.add(uri);
            }
        }
        // With no local images the upload step is skipped and the form is sent with an empty media
        // array.
        if (imgurl.size() == 0) {
            appeal(new JSONArray());
            return;
        }
        HttpManager.uploadImgs(imgurl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The progress dialog shown above is closed on upload failure so the user can retry.
                if (dialog != null) {
                    dialog.dismiss();
                }
                XiaoshiApplication.Otoast("上传失败请重试");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Each object in the server's array is copied into medias, skipping elements that
                // are not JSON objects; a null array counts as a failed upload.
                JSONArray array = HttpUtils.getArray(response);
                JSONArray medias = new JSONArray();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            medias.put(array.getJSONObject(i));
                        } catch (JSONException e) {
                            ExceptionUtils.getException(e);
                        }
                    }
                    appeal(medias);
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    XiaoshiApplication.Otoast("上传失败请重试");
                }
            }
        });
    }

    /**
     * Refusal mode calls modifyRefund with status "refused" and the reason text; otherwise
     * applyRefund sends reqid, reason, amount, contact name and phone, media and order code. Both
     * report to the shared callback.
     */
    void appeal(JSONArray medias) {
        if (type == 1) {
            Xorder.modifyRefund(UserInfo.getUserinfo().uid, ordercode, refundcode, "refused", reason.getText().toString(), medias, callback);
        } else {
            String price2 = price.getText().toString().trim();
            if (!TextUtils.isEmpty(refundValue)) {
                price2 = refundValue;
            }
            Xorder.applyRefund(UserInfo.getUserinfo().uid, reqid, reason.getText().toString(), price2
                    , name.getText().toString(), phone.getText().toString(), medias, ordercode, callback);
        }
    }

    /**
     * A network failure closes the dialog and shows the network notice. A non-null body counts as
     * success: a toast, a MyEvent posted on EventBus under the tag "apply", and the screen closes.
     * A null body only closes the dialog, leaving the form open.
     */
    Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String string = HttpUtils.getString(response);
            if (string != null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                XiaoshiApplication.Otoast("提交成功");
                EventBus.getDefault().post(new MyEvent(), "apply");
                finish();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if it is still showing when the screen is destroyed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public String getPagename() {
        return "申诉";
    }
}
