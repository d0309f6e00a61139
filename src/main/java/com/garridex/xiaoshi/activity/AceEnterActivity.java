/*
 * Runs a registration form for an expert (type 0) or an institution (type 1), and loads an
 * existing record into it for editing when started with a nonzero id extra. Picked files land in
 * the six-slot imgurl array, indexed by picType, while a drag grid holds up to three extra
 * institution pictures. submit validates the form. uploadImgs sends the slots and maps the
 * returned URLs into img to img5 and medias, then getData posts everything in one request.
 * Categories arrive asynchronously and become selectable chips whose choice lives in categoryid.
 * Tags are kept both in tagslist and in the tag JSON array sent with the form, and one progress
 * dialog is shared by the upload and the post.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.Skiller;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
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
import org.json.JSONException;
import org.simple.eventbus.EventBus;

/**
 * 企业入驻
 */
public class AceEnterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView tv_right_text;
    private ImageView iv_more;
    private ImageView iv_tips;
    private TextView tv_more;
    private LinearLayout ll_more;
    private ImageView menu;
    private TextView msg_hint;
    private RelativeLayout rl_message;
    private EditText et_name;
    private TextView tv_name_tips;
    private TextView tv_name_tips2;
    private EditText et_content;
    private SimpleDraweeView iv_gs_icon;
    private RelativeLayout rl_gs_icon;
    private SimpleDraweeView iv_shenfenzheng_zheng;
    private SimpleDraweeView iv_shenfenzheng_fan;
    private LinearLineWrapLayout lcategry;
    private EditText et_lable;
    private TextView tv_add;
    private LinearLineWrapLayout tags;
    private CheckBox ckb_sure;
    private TextView tv_gaoshouxieyi;
    private TextView tv_publish;
    private ImageView iv_add1;
    private ImageView iv_add2;
    private ImageView iv_add3;
    TextView tv_name_text;
    TextView tv_content_text;
    TextView tv_gs_icon_text;
    TextView tv_shengfen_text;
    TextView tv_category;
    TextView tv_shenfeng_red;
    LinearLayout ll_lable_switch;
    private ImageView iv_video_play;
    private SimpleDraweeView iv_gs_voice;
    private SimpleDraweeView iv_gs_video;
    private RelativeLayout rl_gs_voice;
    private RelativeLayout rl_gs_video;
    TextView tv_gs;
    TextView tv_jg;
    RelativeLayout rl_gs_enter;
    RelativeLayout rl_jg_enter;
    RelativeLayout rl_yingyezhizhao;
    SimpleDraweeView iv_yingyezhizhao;
    ImageView iv_add6;
    LinearLayout ll_shenfenzheng;
    TextView tv_voice_red;
    TextView tv_voice_text;
    TextView tv_hint;
    /**
     * Built-in category list, used by getcategory only when the network call fails and no stored
     * list exists under CATEGORY. setdata turns entries from index 2 on into chips, so of these
     * four only the last two appear.
     */
    String category = "[{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"},{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"},{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"},{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}]";
    /**
     * Id of the selected category, sent under the key catagory. The chip whose parentId equals it
     * is highlighted, and getSkillerIfoById overwrites it with the stored value.
     */
    int categoryid = 2;
    /**
     * 0 for an expert and 1 for an institution. It picks the labels in switchText, the checks in
     * submit and which img fields getData sends; starting at 1 shows the institution form first.
     */
    int type = 1;
    /**
     * Local files to upload, indexed so that a pick with picType n lands at n - 1: 0 cover or
     * avatar, 1 ID front or business license, 2 ID back, 3 voice, 4 video. Grid pictures use 2, 3
     * and 5. A null slot means nothing new to upload there.
     */
    String[] imgurl = new String[6];
    /**
     * Path returned by the voice recorder; once set, the voice tile refuses a second recording.
     */
    String audiopath;
    /**
     * Last checked list read from the shared picker helper in setpic; the grid is rebuilt from it,
     * and the delete listener removes entries from it.
     */
    private List<LocalImageHelper.LocalFile> pictures;
    /**
     * Server URLs filled by uploadImgs or by a loaded record: img is the cover or avatar, img1 the
     * ID front or license, img2 the ID back or first grid picture, and img3 and img5 the later
     * grid pictures; getData sends img1 onward as idcardimg in that order.
     */
    String img;
    String img1;
    String img2;
    String img3;
    String img5;
    /**
     * Preview URIs for picks with picType 1 to 3, stored at index picType - 1 and shown by setpic
     * in the matching view.
     */
    String[] LocalImgurl = new String[3];
    /**
     * Thumbnail URI of the picked video, shown on the video tile.
     */
    String[] Localvideo = new String[1];
    /**
     * Which picker was launched last: 1 cover, 2 front or license, 3 back, 4 voice, 5 video, 6
     * grid. It is set just after starting the picker, which works because the result only arrives
     * later; onActivityResult and setpic both branch on it.
     */
    int picType = 0;
    /**
     * Rebuilt by getData from the non-empty img1 to img5 fields just before each post.
     */
    JSONArray idcardimgs = new JSONArray();
    /**
     * JSON copy of tagslist sent as tag; add appends to it, and removing a chip rebuilds it from
     * tagslist.
     */
    JSONArray tag = new JSONArray();
    /**
     * Media entries sent as medias, at most one per entry type: uploadImgs replaces an entry of
     * the same type, and getSkillerIfoById rebuilds the array from the loaded record.
     */
    JSONArray medias = new JSONArray();
    /**
     * Storage key under which a category list is read back when the category request fails.
     */
    public static final String CATEGORY = "category";
    /**
     * Record id from the starting intent. 0 means a new entry; any other value turns on loading,
     * the relaxed checks in submit and an id field in the post.
     */
    int id;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView dragView;
    ImageAdapter imgadapter;
    TextView tvdelete;
    TextView tv_text;
    /**
     * Set once a video is picked; the video tile then refuses another pick.
     */
    boolean isVideo = false;
    View v_line_1;
    View v_line_2;
    /**
     * Tag texts in display order, at most three; tag is rebuilt from this list whenever a chip is
     * removed.
     */
    List<String> tagslist = new ArrayList<>();
    /**
     * 本地资源的拖拽图片
     */
    ImageInfo addimg;
    /**
     * Items of the drag grid. The add tile addimg is kept as the last item, which the long-click
     * check and the rebuild in setpic both rely on.
     */
    List<ImageInfo> dragList = new ArrayList<ImageInfo>();
    /**
     * Placeholder chip with an example tag, shown in the tag row until the first add or until a
     * record with tags loads.
     */
    View taghint;
    /**
     * Progress dialog created once in setData. uploadImgs shows it, failures dismiss it, and
     * onDestroy dismisses it if it is still showing.
     */
    Dialog dialog;

    /**
     * Views are found in initView before setData configures them. switchText runs before
     * getSkillerIfoById, whose reply later calls switchText again with the stored type. The title
     * set here replaces the one set in setData because it comes later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ace_enter);
        initView();
        setData();
        getcategory();
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", id);
        }
        title.setText("企业入驻");
        switchText();
        if (id != 0) {
            getSkillerIfoById();
        }
    }

    /**
     * Finds every view and routes most clicks to onClick. Views with no case there, such as the
     * name and content fields, the checkbox and the category and tag rows, get no action from it.
     * The tag hint is inflated without a parent so setData can add it to the tag row itself.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(AceEnterActivity.this);

        title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(AceEnterActivity.this);

        tv_right_text = (TextView) findViewById(R.id.tv_right_text);
        tv_right_text.setOnClickListener(AceEnterActivity.this);

        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(AceEnterActivity.this);

        iv_tips = (ImageView) findViewById(R.id.iv_tips);
        iv_tips.setOnClickListener(AceEnterActivity.this);

        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(AceEnterActivity.this);

        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_more.setOnClickListener(AceEnterActivity.this);

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(AceEnterActivity.this);

        msg_hint = (TextView) findViewById(R.id.msg_hint);
        msg_hint.setOnClickListener(AceEnterActivity.this);

        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_message.setOnClickListener(AceEnterActivity.this);

        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setOnClickListener(AceEnterActivity.this);

        tv_name_tips = (TextView) findViewById(R.id.tv_name_tips);
        tv_name_tips2 = (TextView) findViewById(R.id.tv_name_tips2);
        tv_name_tips2.setOnClickListener(AceEnterActivity.this);

        tv_name_tips.setOnClickListener(AceEnterActivity.this);

        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setOnClickListener(AceEnterActivity.this);

        iv_gs_icon = (SimpleDraweeView) findViewById(R.id.iv_gs_icon);

        rl_gs_icon = (RelativeLayout) findViewById(R.id.rl_gs_icon);
        rl_gs_icon.setOnClickListener(AceEnterActivity.this);

        iv_shenfenzheng_zheng = (SimpleDraweeView) findViewById(R.id.iv_shenfenzheng_zheng);
        iv_shenfenzheng_zheng.setOnClickListener(AceEnterActivity.this);

        iv_shenfenzheng_fan = (SimpleDraweeView) findViewById(R.id.iv_shenfenzheng_fan);
        iv_shenfenzheng_fan.setOnClickListener(AceEnterActivity.this);

        lcategry = (LinearLineWrapLayout) findViewById(R.id.lcategry);
        lcategry.setOnClickListener(AceEnterActivity.this);

        et_lable = (EditText) findViewById(R.id.et_lable);
        et_lable.setOnClickListener(AceEnterActivity.this);

        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(AceEnterActivity.this);

        tags = (LinearLineWrapLayout) findViewById(R.id.tags);
        tags.setOnClickListener(AceEnterActivity.this);

        ckb_sure = (CheckBox) findViewById(R.id.ckb_sure);
        ckb_sure.setOnClickListener(AceEnterActivity.this);

        tv_publish = (TextView) findViewById(R.id.tv_publish);

        iv_add1 = (ImageView) findViewById(R.id.iv_add1);
        iv_add2 = (ImageView) findViewById(R.id.iv_add2);
        iv_add3 = (ImageView) findViewById(R.id.iv_add3);

        tv_gaoshouxieyi = (TextView) findViewById(R.id.tv_gaoshouxieyi);
        tv_name_text = (TextView) findViewById(R.id.tv_name_text);
        tv_content_text = (TextView) findViewById(R.id.tv_content_text);
        tv_gs_icon_text = (TextView) findViewById(R.id.tv_gs_icon_text);
        tv_shengfen_text = (TextView) findViewById(R.id.tv_shengfen_text);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_shenfeng_red = (TextView) findViewById(R.id.tv_shenfeng_red);
        ll_lable_switch = (LinearLayout) findViewById(R.id.ll_lable_switch);
        iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
        tv_publish.setOnClickListener(AceEnterActivity.this);

        tv_gaoshouxieyi.setOnClickListener(AceEnterActivity.this);

        iv_gs_voice = (SimpleDraweeView) findViewById(R.id.iv_gs_voice);
        iv_gs_video = (SimpleDraweeView) findViewById(R.id.iv_gs_video);
        rl_gs_voice = (RelativeLayout) findViewById(R.id.rl_gs_voice);
        rl_gs_voice = (RelativeLayout) findViewById(R.id.rl_gs_voice);
        rl_gs_video = (RelativeLayout) findViewById(R.id.rl_gs_video);
        rl_gs_enter = (RelativeLayout) findViewById(R.id.rl_gs_enter);
        rl_jg_enter = (RelativeLayout) findViewById(R.id.rl_jg_enter);

        rl_yingyezhizhao = (RelativeLayout) findViewById(R.id.rl_yingyezhizhao);
        v_line_1 = findViewById(R.id.v_line_1);
        v_line_2 = findViewById(R.id.v_line_2);
        iv_yingyezhizhao = (SimpleDraweeView) findViewById(R.id.iv_yingyezhizhao);
        iv_add6 = (ImageView) findViewById(R.id.iv_add6);
        ll_shenfenzheng = (LinearLayout) findViewById(R.id.ll_shenfenzheng);
        tv_gs = (TextView) findViewById(R.id.tv_gs);
        tv_jg = (TextView) findViewById(R.id.tv_jg);
        tv_voice_red = (TextView) findViewById(R.id.tv_voice_red);
        tv_voice_text = (TextView) findViewById(R.id.tv_voice_text);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tvdelete = (TextView) findViewById(R.id.delete);
        dragView = (RecyclerView) findViewById(R.id.dragView);

        rl_gs_voice.setOnClickListener(AceEnterActivity.this);
        rl_gs_video.setOnClickListener(AceEnterActivity.this);
        rl_yingyezhizhao.setOnClickListener(AceEnterActivity.this);
        rl_gs_enter.setOnClickListener(AceEnterActivity.this);
        rl_jg_enter.setOnClickListener(AceEnterActivity.this);

        taghint = LayoutInflater.from(mContext).inflate(R.layout.item_tag_hint, null, false);
        tv_text = (TextView) taghint.findViewById(R.id.tv_text);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        title.setText("填写资料");

        // The hint goes in first, so add finds it at child 0 and removes it.
        tags.addView(taghint);

        dialog = ToastUtils.showProgressDialog(this, "正在提交，请稍等");

        //本地资源的拖拽条目
        addimg = new ImageInfo();
        // The add tile is recognised by this resource path: onItemClick compares each tapped
        // item's path against it.
        addimg.path = "res:///2130903066";
        dragList.add(addimg);
        // Four columns, so the add tile and the at most three pictures fit in one row.
        dragView.setLayoutManager(new GridLayoutManager(BMapManager.getContext(), 4));
        imgadapter = new ImageAdapter(this, dragList);
        dragView.setAdapter(imgadapter);

        // DragCallBack works on the same dragList as the adapter, so moves and drag-deletes change
        // the list that setpic rebuilds.
        DragCallBack myCallBack = new DragCallBack(imgadapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);

        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only the add tile opens the album; taps on pictures do nothing. The album allows
                // three pictures and the checked list is cleared first, so each pick replaces the
                // grid's pictures instead of adding to them.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    Intent intent = new Intent(AceEnterActivity.this, LocalAlbum.class);
                    intent.putExtra("takepic", true);
                    intent.putExtra("TOTALCOUNT", 3);
                    startActivityForResult(intent, 1);
                    picType = 6;
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                /**
                 * 如果拖动的位置不是添加条目，可以拖动
                 */
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });
        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // The flag comes from DragCallBack and switches the strip between its
                // release-to-delete and drag-here prompts and colors.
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
                // The delete strip slides in when a drag starts and slides out when it ends.
                if (start) {
                    tvdelete.setVisibility(View.VISIBLE);
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(AceEnterActivity.this, R.anim.push_bottom_in));
                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(AceEnterActivity.this, R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            // Also drops the deleted grid item from pictures by matching URI, so the next rebuild
            // in setpic leaves it out, and from its upload slot (2, 3 or 5) or its server copy
            // (img2, img3 or img5), so it is neither uploaded nor sent again.
            @Override
            public void delete(int position) {
                String path = dragList.get(position).path;
                // Grid items hold URIs while the slots hold file paths, so the URI is converted
                // before the slot comparison.
                String file = Utils.getPathFromUri(AceEnterActivity.this, Uri.parse(path));
                for (int i = 0; pictures != null && i < pictures.size(); i++) {
                    if (dragList.get(position).path.equals(pictures.get(i).getOriginalUri())) {
                        pictures.remove(i);
                    }
                }
                for (int i = 2; i < imgurl.length; i++) {
                    if (imgurl[i] != null && imgurl[i].equals(file)) {
                        imgurl[i] = null;
                    }
                }
                // Server pictures are shown under the full URL from HttpManager.geturl, so the
                // path is compared against that form.
                if (path.equals(HttpManager.geturl(img2))) {
                    img2 = null;
                } else if (path.equals(HttpManager.geturl(img3))) {
                    img3 = null;
                } else if (path.equals(HttpManager.geturl(img5))) {
                    img5 = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching tabs changes only type, colors and labels; files already picked stay in
            // their slots.
            case R.id.rl_gs_enter://专家入驻
                tv_gs.setTextColor(getResources().getColor(R.color.common_ff7800));
                tv_jg.setTextColor(getResources().getColor(R.color.common_666666));
                v_line_1.setVisibility(View.VISIBLE);
                v_line_2.setVisibility(View.INVISIBLE);
                type = 0;
                switchText();
                break;
            case R.id.rl_jg_enter://机构入驻
                type = 1;
                switchText();
                tv_gs.setTextColor(getResources().getColor(R.color.common_666666));
                tv_jg.setTextColor(getResources().getColor(R.color.common_ff7800));
                v_line_1.setVisibility(View.INVISIBLE);
                v_line_2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_name_tips:
            case R.id.tv_name_tips2:
                // Both name tips open the same naming-rules page.
                WebViewActivity.StartH5(this, "http://www.vendor.example/app/html/mine/namingConvention.html");
                break;
            case R.id.rl_gs_icon:
                // Reuses the intent field. Clearing the picker helper and resetting count before
                // the pick lets setpic treat any returned picture as new. Cover picks pass takepic
                // false, unlike the other single-picture pickers.
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", false);
                intent.putExtra("TOTALCOUNT", 1);
                LocalImageHelper.getInstance().clear();
                count = 0;
                startActivityForResult(intent, 1);
                picType = 1;
                break;
            case R.id.rl_gs_voice:
                // A voice can be recorded once, as audiopath blocks a second attempt. Only
                // onaudioClick is overridden, and it starts the recorder under request code 2. The
                // local named dialog hides the progress dialog field inside this case.
                if (!TextUtils.isEmpty(audiopath)) {
                    XiaoshiApplication.Otoast("只能上传一条录音");
                    break;
                }
                picType = 4;
                ChooseMediaBoard dialog = new ChooseMediaBoard(this, new ChooseMediaBoard.ChooseListener() {
                    @Override
                    public void onaudioClick() {
                        super.onaudioClick();
                        Intent audio = new Intent(mContext, VoiceRecordActivity.class);
                        startActivityForResult(audio, 2);

                    }
                });
                dialog.show();
                break;
            case R.id.rl_gs_video:
                // Only one video is allowed. The take option starts the recorder with video true
                // under request code 1, the same code the album uses, so its result also goes
                // through setpic.
                if (isVideo) {
                    XiaoshiApplication.Otoast("只能上传一个视频");
                    break;
                }
                picType = 5;
                ChooseMediaBoard board = new ChooseMediaBoard(this, new ChooseMediaBoard.ChooseListener() {
                    @Override
                    public void ontakeClick() {
                        super.ontakeClick();
                        Intent video = new Intent(mContext, MediaRecorderActivity.class);
                        video.putExtra("video", true);
                        startActivityForResult(video, 1);
                    }
                });
                board.show();
                break;
            // The business license and the ID front both use picType 2, so they share slot 1 and
            // setpic shows the pick in both views. switchText shows the license tile only for type
            // 1 and the ID row only for type 0.
            case R.id.rl_yingyezhizhao:
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", true);
                intent.putExtra("TOTALCOUNT", 1);
                LocalImageHelper.getInstance().clear();
                count = 0;
                startActivityForResult(intent, 1);
                picType = 2;
                break;
            case R.id.iv_shenfenzheng_zheng:
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", true);
                intent.putExtra("TOTALCOUNT", 1);
                LocalImageHelper.getInstance().clear();
                count = 0;
                startActivityForResult(intent, 1);
                picType = 2;
                break;
            case R.id.iv_shenfenzheng_fan:
                intent.setClass(mContext, LocalAlbum.class);
                intent.putExtra("takepic", true);
                intent.putExtra("TOTALCOUNT", 1);
                LocalImageHelper.getInstance().clear();
                count = 0;
                startActivityForResult(intent, 1);
                // The ID back fills slot 2, which grid pictures also use; the ID row shows only
                // for type 0 and the grid only for type 1.
                picType = 3;
                break;
            case R.id.tv_add:
                add();
                break;

            case R.id.tv_gaoshouxieyi:
                WebViewActivity.StartH5(this, "http://www.vendor.example/app/html/mine/usageAgreement.html");
                break;
            case R.id.tv_publish:
                submit();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Relabels the form and toggles its sections for the current type. Type 0 shows the ID row and
     * voice tile and hides the license and picture grid. Type 1 does the reverse and shows both
     * red markers, in line with submit's extra license check for type 1. It also changes the
     * example text in the tag hint.
     */
    private void switchText() {
        if (type == 0) {
            tv_name_text.setText("专家名称");
            tv_content_text.setText("专家简介");
            tv_gs_icon_text.setText("专家头像");
            tv_shengfen_text.setText("身份信息 （可选）");
            tv_category.setText("专家分类");
            tv_voice_text.setText("语音介绍");
            et_name.setHint("请输入昵称");
            et_lable.setHint("请为自己添加专业标签");
            tv_text.setText("h5工程師");
            tv_hint.setText(getString(R.string.comment_hint));
            rl_yingyezhizhao.setVisibility(View.GONE);
            ll_shenfenzheng.setVisibility(View.VISIBLE);
            rl_gs_voice.setVisibility(View.VISIBLE);
            tv_shenfeng_red.setVisibility(View.GONE);
            tv_voice_red.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);
        } else {
            tv_name_text.setText("机构名称");
            tv_content_text.setText("机构简介");
            tv_gs_icon_text.setText("机构封面");
            tv_shengfen_text.setText("营业执照");
            tv_voice_text.setText("机构图片介绍");
            tv_category.setText("机构分类");
            et_name.setHint("请输入机构简称");
            et_lable.setHint("请为机构添加专业标签");
            tv_text.setText("税务筹划");
            tv_hint.setText(getString(R.string.comment_hint1));
            rl_yingyezhizhao.setVisibility(View.VISIBLE);
            tv_voice_red.setVisibility(View.VISIBLE);
            ll_shenfenzheng.setVisibility(View.GONE);
            rl_gs_voice.setVisibility(View.GONE);
            tv_shenfeng_red.setVisibility(View.VISIBLE);
            dragView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * resultCode is not checked. Request 1 covers the album and the video recorder and always runs
     * setpic, whose count guard keeps an empty or unchanged checked list from filling a slot.
     * Request 2 is the voice recorder and takes effect only when a path comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();

                break;
            case 2:
                if (data != null && data.hasExtra("path")) {
                    audiopath = data.getStringExtra("path");
                    // picType 4 maps to slot 3; the voice tile then shows a fixed resource image
                    // on the highlighted background.
                    if (picType == 4) {
                        imgurl[picType - 1] = audiopath;
                        iv_gs_voice.setImageURI("res:///2130903234");
                        iv_add2.setVisibility(View.GONE);
                        rl_gs_voice.setBackground(getResources().getDrawable(R.drawable.bg_ff7800_5_solid));
                    }
                }

                break;
        }
    }

    /**
     * Size of the checked list the last time it was applied. The list is cleared and this reset
     * before each single picture pick, so a result only counts as new when the list has grown past
     * this.
     */
    int count = 0;

    private void setpic() {
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        if (pictures != null && pictures.size() > 0 && pictures.size() > count) {
            if (picType == 1 || picType == 2 || picType == 3) {
                imgurl[picType - 1] = Utils.getPathFromUri(this, Uri.parse(pictures.get(pictures.size() - 1).getOriginalUri()));
                LocalImgurl[picType - 1] = pictures.get(pictures.size() - 1).getOriginalUri();
            }
            if (picType == 5) {
                imgurl[picType - 1] = pictures.get(pictures.size() - 1).getOriginalUri().replace("file://", "");
                Localvideo[0] = pictures.get(pictures.size() - 1).getThumbnailUri();
            }
            count = pictures.size();
        }
        // The previews are set outside the count guard, so a repeat call shows the already stored
        // URI again.
        if (picType == 1) {
            iv_gs_icon.setImageURI(LocalImgurl[picType - 1]);
            iv_add1.setVisibility(View.GONE);
        } else if (picType == 2) {
            iv_shenfenzheng_zheng.setImageURI(LocalImgurl[picType - 1]);
            iv_yingyezhizhao.setImageURI(LocalImgurl[picType - 1]);
            iv_add6.setVisibility(View.GONE);
        } else if (picType == 3) {
            iv_shenfenzheng_fan.setImageURI(LocalImgurl[picType - 1]);
        } else if (picType == 5) {
            if (Localvideo[0] != null) {
                iv_gs_video.setImageURI(Localvideo[0]);
            }
            isVideo = true;
            iv_video_play.setVisibility(View.VISIBLE);
            iv_add3.setVisibility(View.GONE);
        }
        if (picType == 6) {
            dragList.clear();
            dragList.add(addimg);
            //拿到本地图片列表，构建拖拽条目
            for (int i = 0; i < pictures.size(); i++) {
                ImageInfo info = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
                //添加到初始条目更前位置
                dragList.add(dragList.size() - 1, info);
            }

            // The list size counts the add tile, so 2 means one picture and 4 means three.
            // Pictures go to imgurl slots 2, 3 and 5, which skips slot 4, the video slot; the
            // slots are emptied first, so pictures of an earlier pick are not uploaded.
            imgurl[2] = imgurl[3] = imgurl[5] = null;
            if (dragList != null && dragList.size() > 0) {
                if (dragList.size() == 2) {
                    imgurl[2] = Utils.getPathFromUri(this, Uri.parse(dragList.get(0).path));
                }
                if (dragList.size() == 3) {
                    imgurl[2] = Utils.getPathFromUri(this, Uri.parse(dragList.get(0).path));
                    imgurl[3] = Utils.getPathFromUri(this, Uri.parse(dragList.get(1).path));
                }
                if (dragList.size() == 4) {
                    imgurl[2] = Utils.getPathFromUri(this, Uri.parse(dragList.get(0).path));
                    imgurl[3] = Utils.getPathFromUri(this, Uri.parse(dragList.get(1).path));
                    imgurl[5] = Utils.getPathFromUri(this, Uri.parse(dragList.get(2).path));
                }
            }
            //用拖拽容器加载数据
        }
        imgadapter.setimgs(dragList);
    }

    /**
     * Checks the name, the content and the agreement box first. When editing (id not 0) the
     * picture checks are skipped: with no new local file in any slot it posts at once with the
     * stored server URLs, otherwise it uploads first. New entries need a cover, and institutions
     * also a license, before the upload.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            if (type == 0) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入机构简称", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入不少于20个字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ckb_sure.isChecked()) {
            Toast.makeText(this, "请同意《云帆用户协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (id != 0) {
            boolean flag = true;
            // flag stays true only if all six slots are null.
            for (int i = 0; i < imgurl.length; i++) {
                if (imgurl[i] != null) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                getData();
            } else {
                uploadImgs();
            }
            return;
        }
        // imgurl[0] is the cover or avatar slot and imgurl[1] the license slot.
        if (imgurl[0] == null) {
            if (type == 0) {
                Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请上传机构封面", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (type == 1) {
            if (imgurl[1] == null) {
                Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        uploadImgs();
    }

    /**
     * Shows the progress dialog and passes the whole slot array, nulls included, to
     * HttpManager.uploadImgs. The reply is read as an array of entries, each with a type: type 1
     * entries are pictures matched to the img fields by file name, and types 2 and 3 go into
     * medias. After parsing, getData posts the form; a null array only dismisses the dialog, with
     * no message.
     */
    private void uploadImgs() {
        dialog.show();
        HttpManager.uploadImgs(imgurl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                XiaoshiApplication.Otoast("上传失败请重试");
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONArray array = HttpUtils.getArray(response);
                Logger.e("array:" + array);
                if (array != null) {
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry's own type, read into a local that hides the type field
                            // for the rest of the loop body.
                            int type = array.getJSONObject(i).getInt("type");
                            if (type == 1) {
                                String fname = array.getJSONObject(i).getString("fname");
                                // The text before the first dot picks the field: fname "3.jpg"
                                // yields "3" and fills img3, and "0", "1", "2" and "5" fill img,
                                // img1, img2 and img5. Names without a dot are skipped.
                                int _index = fname.indexOf(".");
                                if (_index > -1) {
                                    String img_index = fname.substring(0, _index);
                                    if (type == 0) {
                                        if (img_index.equals("0")) {
                                            img = array.getJSONObject(i).getString("url");
                                            Logger.e("img:" + img);
                                        } else if (img_index.equals("1")) {
                                            img1 = array.getJSONObject(i).getString("url");
                                            Logger.e("img1:" + img1);
                                        } else if (img_index.equals("2")) {
                                            img2 = array.getJSONObject(i).getString("url");
                                            Logger.e("img2:" + img2);
                                        }
                                    } else {
                                        if (img_index.equals("0")) {
                                            img = array.getJSONObject(i).getString("url");
                                            Logger.e("img:" + img);
                                        } else if (img_index.equals("1")) {
                                            img1 = array.getJSONObject(i).getString("url");
                                            Logger.e("img1:" + img1);
                                        } else if (img_index.equals("2")) {
                                            img2 = array.getJSONObject(i).getString("url");
                                            Logger.e("img2:" + img2);
                                        } else if (img_index.equals("3")) {
                                            img3 = array.getJSONObject(i).getString("url");
                                            Logger.e("img3:" + img3);
                                        } else if (img_index.equals("5")) {
                                            img5 = array.getJSONObject(i).getString("url");
                                            Logger.e("img5:" + img5);
                                        }
                                    }
                                }
                            } else if (type == 2 || type == 3) {
                                // 同类型的媒体只保留一条，已存在则替换
                                boolean flag = false;
                                // Example: if medias holds only a type 2 entry, a new type 3 entry
                                // is appended, while a new type 2 entry overwrites index 0.
                                for (int j = 0; j < medias.length(); j++) {
                                    if (medias.optJSONObject(j) != null && medias.getJSONObject(j).has("type")) {
                                        if (medias.getJSONObject(j).getInt("type") == type) {
                                            medias.put(j, array.getJSONObject(i));
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if (!flag) {
                                    medias.put(array.getJSONObject(i));
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A JSON error ends the loop early, yet getData still runs with whatever
                        // fields were filled before it.
                        e.printStackTrace();
                    }
                    getData();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the non-empty picture URLs into idcardimgs in the order img1, img2 and, for type 1,
     * img3 and img5, then posts the whole form. Empty fields are left out, so the array shrinks
     * instead of holding gaps: an institution with a license and one grid picture sends two URLs.
     * On code 200 the user info is refreshed and DataVerificationActivity replaces this screen.
     * Any other code, or a failed request, dismisses the dialog and shows a message.
     */
    private void getData() {
        idcardimgs = new JSONArray();
        if (type == 0) {
            if (!TextUtils.isEmpty(img1)) {
                idcardimgs.put(img1);
            }
            if (!TextUtils.isEmpty(img2)) {
                idcardimgs.put(img2);
            }
        } else {
            if (!TextUtils.isEmpty(img1)) {
                idcardimgs.put(img1);
            }
            if (!TextUtils.isEmpty(img2)) {
                idcardimgs.put(img2);
            }
            if (!TextUtils.isEmpty(img3)) {
                idcardimgs.put(img3);
            }
            if (!TextUtils.isEmpty(img5)) {
                idcardimgs.put(img5);
            }
        }

        String url = "https://app.vendor.example/skiller/addSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when the stored user info holds one.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("name", et_name.getText().toString().trim());
        request.add("content", et_content.getText().toString().trim());
        request.add("img", img);
        request.add("idcardimg", idcardimgs.toString());
        request.add("tag", tag.toString());
        // The key is spelled catagory, the same as the catagory field read back in
        // getSkillerIfoById.
        request.add("catagory", categoryid);
        request.add("medias", medias.toString());
        request.add("type", type);
        if (id != 0) {
            request.add("id", id);
        }
        // The request's string form is set as a JSON body, and the network-only cache mode means
        // no cached reply is ever returned.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // The dialog is not dismissed here: finish leads to onDestroy, which
                        // dismisses it if it is still showing.
                        DataDownload.getInstance(mContext).downloadUserinfo();
                        intent.setClass(mContext, DataVerificationActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.dismiss();
                        XiaoshiApplication.Otoast(msg);
                    }

                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onFailed(what, response);
                dialog.dismiss();
                XiaoshiApplication.Otoast("提交失败请重试");
            }
        });
    }


    /**
     * Fetches the category list. On failure it reports the network as unavailable and falls back
     * to the list stored under CATEGORY, or to the built-in default. A reply that yields no array
     * leaves the chips unchanged, and exceptions go to ExceptionUtils. It runs again after a
     * record loads so the stored category gets highlighted.
     */
    private void getcategory() {
        XTools.getCategory(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                    setdata(ValueStorage.getString(CATEGORY));
                } else {
                    setdata(category);
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONArray res = HttpUtils.getArray(response);
                    if (res != null) {
                        setdata(res.toString());
                    }

                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }

            }
        });
    }

    /**
     * Parses the list and rebuilds the category chips on the UI thread, since callers are network
     * callbacks. A list of one entry or none leaves the existing chips alone. Chips start at index
     * 2, so four entries give two chips. runOnUiThread called from the UI thread runs at once, so
     * the inner posts add chips in list order.
     */
    void setdata(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<Category> list = Category.arrayCategoryFromData(s);
                if (list.size() > 1) {
                    lcategry.removeAllViews();
                    for (int i = 2; i < list.size(); i++) {
                        final int finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String title = list.get(finalI).parentName;
                                final int id = list.get(finalI).parentId;
                                final TextView tv = new TextView(mContext);
                                tv.setText(title);
                                tv.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                                tv.setBackgroundResource(R.drawable.bg_gray_strok);
                                tv.setTextSize(14);
                                // Padding in pixels depends on title length: 72 per side for 2
                                // characters, 30 for 4, 10 for 5. Other lengths get 20 left and 10
                                // right, with 10 top and 20 bottom.
                                if (title.length() == 2) {
                                    tv.setPadding(72, 20, 72, 20);
                                } else if (title.length() == 4) {
                                    tv.setPadding(30, 20, 30, 20);

                                } else if (title.length() == 5) {
                                    tv.setPadding(10, 20, 10, 20);

                                } else {
                                    tv.setPadding(20, 10, 10, 20);
                                }

                                // The chip matching categoryid starts highlighted; this is how a
                                // loaded record's category shows.
                                if (categoryid == id) {
                                    tv.setTextColor(getResources().getColor(R.color.mastercolor));
                                    tv.setBackgroundResource(R.drawable.bg_master_solid);
                                }
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Every child is cast to TextView, so the category row
                                        // must hold only these chips.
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

    /**
     * Adds the typed label as a chip. The hint chip is removed first, even if the label is then
     * refused. Labels over 7 characters, counted before trimming, are refused. Empty labels do
     * nothing while fewer than three tags exist. Once three exist, any further attempt is refused
     * and the field cleared. Accepted labels go into tagslist and tag, and tapping a chip removes
     * it and rebuilds tag from tagslist.
     */
    private void add() {
        if (tags.getChildAt(0) == taghint) {
            tags.removeView(taghint);
        }
        if (et_lable.getText().length() > 7) {
            XiaoshiApplication.Otoast("标签长度不能大于7个字符");
        } else if (!TextUtils.isEmpty(et_lable.getText().toString().trim()) && tagslist.size() < 3) {

            final String s = et_lable.getText().toString().trim();
            //使用inflate(int resId, ViewGroup root, boolean attachToRoot)
            //resId 为需要加载的布局文件的id
            //root  为加载好布局的父容器（一般为ViewGroup），这里传的null
            //attachToRoot 是否将加载好的布局添加到父容器中去，传的false，自己添加到指定的容器中
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_text, null, false);
            ((TextView) (view.findViewById(R.id.tv))).setText(s);
            tags.addView(view);
            tagslist.add(s);
            et_lable.setText(null);
            tag.put(s);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tags.removeView(view);
                    // remove drops only the first equal text, so with duplicate labels each tap
                    // removes one entry.
                    tagslist.remove(s);
                    tag = new JSONArray();
                    for (int i = 0; i < tagslist.size(); i++) {
                        tag.put(tagslist.get(i));
                    }
                }
            });
        } else if (tagslist.size() == 3) {
            XiaoshiApplication.Otoast("最多添加3个标签");
            et_lable.setText(null);
        }
    }

    /**
     * Loads the record with the current id and fills the form for editing. The type switch is
     * hidden and the stored type applied. Text, cover, ID or license pictures, grid pictures,
     * voice and video tiles, tags and category are restored. The server URLs go into img to img5
     * and medias, so submit can resend them without new uploads. A non-200 code shows the message;
     * a reply without data changes nothing.
     */
    private void getSkillerIfoById() {
        String url = "https://app.vendor.example/skiller/getSkillerIfoById";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // Posts a MyEvent tagged loginSuccess on every 200 reply, before the data
                        // is checked.
                        EventBus.getDefault().post(new MyEvent(), "loginSuccess");
                        if (jsonObject.containsKey("data") && jsonObject.getJSONObject("data") != null) {
                            Skiller skiller = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Skiller.class);
                            ll_lable_switch.setVisibility(View.GONE);
                            type = skiller.type;
                            switchText();
                            et_name.setText(skiller.name);
                            et_content.setText(skiller.content);
                            // The preview uses the thumbnail URL, while img keeps the stored value
                            // that getData resends.
                            iv_gs_icon.setImageURI(HttpManager.getthumurl(skiller.img));
                            iv_add1.setVisibility(View.GONE);
                            img = skiller.img;
                            dragList.clear();
                            // Entries are read by position: 0 is img1, shown as both the ID front
                            // and the license. 1 is img2, the ID back and the first grid picture.
                            // 2 is img3 and 3 is img5, both added to the grid. For example, three
                            // URLs fill img1, img2 and img3 and give a grid of two pictures plus
                            // the add tile. More than four entries fill nothing.
                            if (skiller.idcardimgs != null && skiller.idcardimgs.size() > 0) {
                                if (skiller.idcardimgs.size() == 1) {
                                    img1 = skiller.idcardimgs.get(0);
                                    iv_shenfenzheng_zheng.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_yingyezhizhao.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_add6.setVisibility(View.GONE);
                                }
                                if (skiller.idcardimgs.size() == 2) {
                                    img1 = skiller.idcardimgs.get(0);
                                    iv_shenfenzheng_zheng.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_yingyezhizhao.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_add6.setVisibility(View.GONE);
                                    iv_shenfenzheng_fan.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(1)));
                                    img2 = skiller.idcardimgs.get(1);
                                    if (!TextUtils.isEmpty(img2)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img2));
                                        dragList.add(info);
                                    }
                                }
                                if (skiller.idcardimgs.size() == 3) {
                                    img1 = skiller.idcardimgs.get(0);
                                    iv_shenfenzheng_zheng.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_yingyezhizhao.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_add6.setVisibility(View.GONE);
                                    iv_shenfenzheng_fan.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(1)));
                                    img2 = skiller.idcardimgs.get(1);
                                    if (!TextUtils.isEmpty(img2)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img2));
                                        dragList.add(info);
                                    }
                                    img3 = skiller.idcardimgs.get(2);
                                    if (!TextUtils.isEmpty(img3)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img3));
                                        dragList.add(info);
                                    }

                                }
                                if (skiller.idcardimgs.size() == 4) {
                                    img1 = skiller.idcardimgs.get(0);
                                    iv_shenfenzheng_zheng.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_yingyezhizhao.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(0)));
                                    iv_add6.setVisibility(View.GONE);
                                    iv_shenfenzheng_fan.setImageURI(HttpManager.getthumurl(skiller.idcardimgs.get(1)));
                                    img2 = skiller.idcardimgs.get(1);
                                    if (!TextUtils.isEmpty(img2)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img2));
                                        dragList.add(info);
                                    }
                                    img3 = skiller.idcardimgs.get(2);
                                    if (!TextUtils.isEmpty(img3)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img3));
                                        dragList.add(info);
                                    }
                                    img5 = skiller.idcardimgs.get(3);
                                    if (!TextUtils.isEmpty(img5)) {
                                        ImageInfo info = new ImageInfo().setPath(HttpManager.geturl(img5));
                                        dragList.add(info);
                                    }

                                }
                            }
                            // The grid was cleared before loading, and the add tile goes in after
                            // the server pictures so it stays last.
                            dragList.add(addimg);
                            imgadapter.setimgs(dragList);

                            // Each stored media is rebuilt as a JSON object with fname, type, url
                            // and duration, plus thumbnail for type 3, so uploadImgs can later
                            // replace it by type. Type 2 lights up the voice tile and type 3 shows
                            // the video thumbnail.
                            if (skiller.media != null && skiller.media.size() > 0) {
                                medias = new JSONArray();
                                try {
                                    for (int i = 0; i < skiller.media.size(); i++) {
                                        org.json.JSONObject mediaJsonObject = new org.json.JSONObject();
                                        mediaJsonObject.put("fname", skiller.media.get(i).fname);
                                        mediaJsonObject.put("type", skiller.media.get(i).type);
                                        mediaJsonObject.put("url", skiller.media.get(i).url);
                                        mediaJsonObject.put("duration", skiller.media.get(i).duration);
                                        if (skiller.media.get(i).type == 2) {
                                            iv_gs_voice.setImageURI("res:///2130903234");
                                            iv_add2.setVisibility(View.GONE);
                                            rl_gs_voice.setBackground(getResources().getDrawable(R.drawable.bg_ff7800_5_solid));
                                        }
                                        if (skiller.media.get(i).type == 3) {
                                            iv_gs_video.setImageURI(HttpManager.getthumurl(skiller.media.get(i).thumbnail));
                                            iv_video_play.setVisibility(View.VISIBLE);
                                            iv_add3.setVisibility(View.GONE);
                                            mediaJsonObject.put("thumbnail", skiller.media.get(i).thumbnail);
                                        }
                                        medias.put(mediaJsonObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (skiller.tags != null && skiller.tags.size() > 0) {
                                // Tags come back as chips with the same tap-to-remove behavior as
                                // add, and empty texts get no chip. After the loop, tag is
                                // appended from tagslist.
                                tags.removeView(taghint);
                                for (int i = 0; i < skiller.tags.size(); i++) {
                                    final int y = i;
                                    final View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_text, null, false);
                                    if (!TextUtils.isEmpty(skiller.tags.get(y))) {
                                        ((TextView) view.findViewById(R.id.tv)).setText(skiller.tags.get(y));
                                        tags.addView(view);
                                        tagslist.add(skiller.tags.get(y));
                                    }
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tags.removeView(view);
                                            // The removal uses the loaded text at index y,
                                            // captured when the chip was made.
                                            tagslist.remove(skiller.tags.get(y));
                                            tag = new JSONArray();
                                            for (int i = 0; i < tagslist.size(); i++) {
                                                tag.put(tagslist.get(i));
                                            }
                                        }
                                    });

                                }
                                for (int i = 0; i < tagslist.size(); i++) {
                                    tag.put(tagslist.get(i));
                                }
                            }

                            // categoryid is set before getcategory runs again, so the rebuilt
                            // chips highlight the stored category.
                            categoryid = skiller.catagory;
                            getcategory();
                        }


                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }

                }
            }
        });
    }


    /**
     * Dismisses the shared dialog so it does not outlive the activity window. It also clears the
     * picker helper's checked items, which would otherwise outlive this screen because getInstance
     * returns a shared helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        LocalImageHelper.getInstance().getCheckedItems().clear();
    }

    @Override
    public String getPagename() {
        return null;
    }
}
