/*
 * Drives a form for publishing a new requirement or editing an existing one: title, description,
 * price, deadline, city, one category chip and a draggable four-column grid of images, video and a
 * voice recording. Media chosen in the album, recorder or voice screens come back through
 * onActivityResult, and setpic rebuilds dragList from the server entries in medias, the items
 * checked in LocalImageHelper and audiopath, keeping the add tile last. Publishing validates the
 * form, copies medias into sendmedias and starts up to three parallel uploads. Each upload
 * callback clears its flag and appends the returned entries, and createRequirement submits only
 * once every flag is down. An unfinished form can be kept as a draft in ValueStorage; onCreate
 * reads it and initdata applies it and removes the draft keys.
 */
package com.garridex.xiaoshi.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LightType;
import com.guideview.style.CenterBottomStyle;
import com.guideview.style.CenterTopStyle;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.DataSelectActivity;
import com.garridex.xiaoshi.activity.PublicTransactionActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.dialog.SureDialog;
import com.garridex.xiaoshi.dialog.SureDialog2;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.utils.Utils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.utils.ViewUtils;
import com.garridex.xiaoshi.widget.ChooseMediaBoard;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.garridex.xiaoshi.widget.LoginDialog;
import com.garridex.xiaoshi.widget.ToastUtils;
import com.garridex.xiaoshi.widget.dragrecyclerview.ImageInfo;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.DragCallBack;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.ImageAdapter;
import com.garridex.xiaoshi.widget.fulldragrecyclerview.OnDragTouchClickListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.city.PickCityActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PublishFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class PublishFragment extends BaseFragment implements View.OnClickListener {
    /**
     * ValueStorage key for the category JSON from the server; the cached copy is drawn when the
     * network is unavailable or the category request fails.
     */
    public static final String CATEGORY = "category";
    private static final String FIRST_IN_PUBLISH = "first_in_publish";

    RecyclerView dragView;
    private ItemTouchHelper itemTouchHelper;
    private GridLayoutManager mManager;

    LinearLineWrapLayout lcategry;
    EditText content;
    /**
     * The add tile. Cells are told apart from it only by comparing paths, in onItemClick and
     * setpic.
     */
    ImageInfo addimg;
    ImageView iv_public_close;
    EditText ettitle;
    TextView help;
    TextView publish;
    TextView time;
    TextView tv_title;
    TextView tv_tips;
    TextView tv_right;
    TextView tv_reward_explain;
    TextView location;
    ImageView iv_back;
    RelativeLayout choosetime;
    RelativeLayout chooselocation;
    /**
     * Draft restored from the "publishdata" key; onActivityCreated applies it only when no
     * requirement was passed in.
     */
    Requirement localdata;
    RelativeLayout rl_tips;
    GuideViewHelper helper1;//发布页面验证提示
    GuideViewHelper helper2;//发布页面验证提示
    LinearLayout editelayout;
    LinearLayout layoutdown;
    RelativeLayout helpview;
    EditText price;
    Dialog dialog;
    /**
     * Selected category id, sent as a string by createRequirement. setdata highlights the chip
     * whose parentId equals it, and setnodata resets it to 2.
     */
    int categoryid = 2;
    /**
     * Local file paths of the images that go to the single batch upload; rebuilt on every publish
     * attempt.
     */
    List<String> imgurl = new ArrayList();
    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams dragp;
    /**
     * Backing list shared by ImageAdapter and DragCallBack, so drags and deletes change the same
     * list that setpic and upload read. setpic orders it as video, recording, images, add tile.
     */
    List<ImageInfo> dragList = new ArrayList<>();
    /**
     * Built-in category JSON, used only when there is no network and no cached copy. setdata skips
     * its first entry.
     */
    String category = "[" +
            "{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"}," +
            "{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"}," +
            "{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"}," +
            "{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}" +
            "]";
    /**
     * The requirement being edited, if any. When it is non-null, createRequirement calls the edit
     * request with its requirementId instead of the create request.
     */
    Requirement data;
    /**
     * Location sent with the requirement. The city picker writes its result under "city"; initdata
     * replaces the whole object with the requirement's address.
     */
    JSONObject address = new JSONObject();
    /**
     * Media already stored on the server, one JSON object each: type 1 is an image read from
     * "url", type 2 audio read from "url", and type 3 a video read from "thumbnail".
     */
    JSONArray medias = new JSONArray();
    /**
     * Deadline sent as the expiry argument: the picker's text, the formatted expireTime of an
     * edited requirement, or "-1" for the long-term choice.
     */
    String datapic;
    /**
     * Local video file picked for upload in the current publish attempt; its callbacks set it back
     * to null whether the upload succeeds or fails.
     */
    String upvideopath;
    /**
     * Local path of the single voice recording. It is saved with the draft, and onaudioClick
     * refuses a second one while it is set.
     */
    String audiopath;
    String upaudiopath;
    //是否在避免相同的上传数据去上传，互斥防止
    boolean imguploading = false;
    boolean videouploading = false;
    boolean audiouploading = false;
    /**
     * Written from network callback threads and read in the shared handler, hence volatile; upload
     * resets it to false at the start of each attempt.
     */
    volatile boolean uploadfailed = false;
    /**
     * Media list actually submitted: a copy of medias plus every entry returned by the uploads of
     * this attempt.
     */
    JSONArray sendmedias;
    /**
     * Host listener told when the form is finished with (emptied, saved or discarded); onDetach
     * clears it.
     */
    publishCallback callback;
    /**
     * True while the grid holds a video. While set, the recorder and album are asked not to offer
     * video, and TOTALCOUNT shrinks by one.
     */
    boolean hasvideo;
    /**
     * pictures holds the local items read from LocalImageHelper by setpic and initdata;
     * localpictures holds the draft list restored from "publishpics".
     */
    private List<LocalImageHelper.LocalFile> pictures, localpictures;
    private ImageAdapter mAdapter;
    private TextView tvdelete;

    public PublishFragment() {
        // Required empty public constructor
    }


    /**
     * The requirement travels as a Serializable argument under "data", and onCreate reads it back;
     * a null requirement makes the form create a new one.
     */
    public static PublishFragment newInstance(Requirement data) {
        PublishFragment fragment = new PublishFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each draft key is read only if present. initdata later consumes and removes the keys, so
        // a draft is applied once.
        if (getArguments() != null) {
            data = (Requirement) getArguments().getSerializable("data");
        }
        if (ValueStorage.getString("publishdata") != null) {
            localdata = Requirement.objectFromData(ValueStorage.getString("publishdata").toString());
        }
        if (ValueStorage.getString("publishpics") != null) {
            // The anonymous TypeToken subclass keeps the generic ArrayList<LocalFile> type that
            // Gson needs, since a plain class literal would lose the element type.
            Type listType = new TypeToken<ArrayList<LocalImageHelper.LocalFile>>() {
            }.getType();
            localpictures = new Gson().fromJson(ValueStorage.getString("publishpics").toString(), listType);
        }

        if (ValueStorage.getString("audiopath") != null) {
            audiopath = ValueStorage.getString("audiopath");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 is treated as the location permission request, and only the first
            // grant result is checked.
            case 0:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    XiaoshiApplication.Otoast("获取位置权限被拒绝，请打开位置权限后重试");
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTips();

        // A requirement argument takes priority over a saved draft. This runs after onViewCreated,
        // so the views exist and dragList already holds the add tile.
        if (data != null) {
            initdata(data);
        } else {
            if (localdata != null) {
                initdata(localdata);
            }
        }

    }

    private void showTips() {
        // The guides appear until the second guide's dismissal stores false under
        // "first_in_public"; leaving during the first guide shows them again next time.
        if (ValueStorage.getBoolean("first_in_public", true)) {
            ImageView iv1 = new ImageView(getActivity());
            iv1.setImageResource(R.mipmap.img_public_title);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv1.setLayoutParams(params);

            ImageView iv2 = new ImageView(getActivity());
            iv2.setImageResource(R.mipmap.img_public_recompense);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv2.setLayoutParams(params2);

            ImageView iv3 = new ImageView(getActivity());
            iv3.setImageResource(R.mipmap.img_public_time);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iv3.setLayoutParams(params2);

            // The first guide highlights the edit area with its image below it, and its dismissal
            // shows helper2. helper2 is assigned later in this same call, so it is set before the
            // user can dismiss the first guide.
            helper1 = new GuideViewHelper(getActivity())
                    .addView(getActivity().findViewById(R.id.editelayout), new CenterBottomStyle(iv1, 10))
                    .type(LightType.Rectangle)
                    .alpha(150)
                    .autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            helper2.show();
                        }
                    });
            helper1.postShow();

            // The second guide steps through the reward row and then the bottom layout (autoNext).
            // Only its dismissal records that the guides have been seen.
            helper2 = new GuideViewHelper(getActivity())
                    .addView(getActivity().findViewById(R.id.ll_recompense), new CenterTopStyle(iv2, 10))
                    .addView(getActivity().findViewById(R.id.layoutdown), new CenterTopStyle(iv3, 10))
                    .type(LightType.Rectangle)
                    .alpha(150)
                    .autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            ValueStorage.put("first_in_public", false);
                        }
                    });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addimg = new ImageInfo();
        // Fixed resource-style path that identifies the add tile; only its equality with other
        // cell paths matters to this class.
        addimg.path = "res:///2130903166";
        // Created once and reused: upload shows it, and the upload and submit callbacks dismiss
        // it.
        dialog = ToastUtils.showProgressDialog(getActivity(), "正在提交，请稍等");
        dragView = (RecyclerView) view.findViewById(R.id.dragView);
        lcategry = (LinearLineWrapLayout) view.findViewById(R.id.lcategry);
        content = (EditText) view.findViewById(R.id.content);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        iv_public_close = (ImageView) view.findViewById(R.id.iv_public_close);
        rl_tips = (RelativeLayout) view.findViewById(R.id.rl_tips);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        chooselocation = (RelativeLayout) view.findViewById(R.id.chooselocation);
        choosetime = (RelativeLayout) view.findViewById(R.id.choosetime);
        layoutdown = (LinearLayout) view.findViewById(R.id.layoutdown);
        editelayout = (LinearLayout) view.findViewById(R.id.editelayout);
        ettitle = (EditText) view.findViewById(R.id.ettitle);
        price = (EditText) view.findViewById(R.id.price);
        // The shared decimal watcher constrains what can be typed into the price field.
        price.addTextChangedListener(ViewUtils.decimalwatcher);
        tvdelete = (TextView) view.findViewById(R.id.delete);
        publish = (TextView) view.findViewById(R.id.tvpublish);
        time = (TextView) view.findViewById(R.id.time);
        help = (TextView) view.findViewById(R.id.help);
        helpview = (RelativeLayout) view.findViewById(R.id.helpview);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_reward_explain = (TextView) view.findViewById(R.id.tv_reward_explain);
        location = (TextView) view.findViewById(R.id.location);

        helpview.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        help.setOnClickListener(this);
        iv_public_close.setOnClickListener(this);
        tv_reward_explain.setOnClickListener(this);
        publish.setOnClickListener(this);
        choosetime.setOnClickListener(this);
        chooselocation.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_tips.setSelected(true);
        // Category source, in order of preference: the network, then the cached JSON under
        // CATEGORY, then the built-in string.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            getcategory();
        } else {
            if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                setdata(ValueStorage.getString(CATEGORY));
            } else {
                setdata(category);
            }
        }
        // The grid starts with only the add tile, laid out four cells per row.
        dragList.add(addimg);
        mAdapter = new ImageAdapter(getActivity(), dragList);
        mManager = new GridLayoutManager(getContext(), 4);
        dragView.setLayoutManager(mManager);
        dragView.setAdapter(mAdapter);


        DragCallBack myCallBack = new DragCallBack(mAdapter, dragList);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(dragView);
        dragView.addOnItemTouchListener(new OnDragTouchClickListener(dragView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Only a tap on the add tile opens the media chooser; taps on other cells do
                // nothing here.
                if (dragList.get(vh.getAdapterPosition()).path.equals(addimg.path)) {
                    new ChooseMediaBoard(getActivity(), new ChooseMediaBoard.ChooseListener() {
                        @Override
                        public void ontakeClick() {
                            super.ontakeClick();
                            Intent record = new Intent(getActivity(), MediaRecorderActivity.class);
                            // The recorder is told whether video is allowed: false once a video is
                            // already in the grid. Its result returns as request code 1, the same
                            // as the album's.
                            record.putExtra("video", !hasvideo);
                            startActivityForResult(record, 1);

                        }

                        @Override
                        public void onalubmClick() {
                            super.onalubmClick();
                            Intent intent = new Intent(getActivity(), LocalAlbum.class);
                            if (hasvideo) {
                                intent.putExtra("video", false);
                            } else {
                                intent.putExtra("all", true);
                            }
                            // The album limit counts the video and the recording against nine
                            // slots; with both present it is 9 - 1 - 1 = 7.
                            intent.putExtra("TOTALCOUNT", 9 - (hasvideo ? 1 : 0) - (TextUtils.isEmpty(audiopath) ? 0 : 1));
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onaudioClick() {
                            super.onaudioClick();
                            if (TextUtils.isEmpty(audiopath)) {
                                Intent audio = new Intent(getActivity(), VoiceRecordActivity.class);
                                // Request code 2 makes onActivityResult store the returned "path"
                                // in audiopath.
                                startActivityForResult(audio, 2);
                            } else {
                                XiaoshiApplication.Otoast("只能上传一条录音");
                            }

                        }
                    }).show();
                }


            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The last position holds the add tile, so long-pressing it does not start a drag;
                // any other cell does.
                if (vh.getLayoutPosition() != dragList.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });
        myCallBack.setDragListener(new DragCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
                // Switches the delete strip's text and colour while a dragged cell is over it
                // (delete true) or away from it.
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
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));

                } else {
                    tvdelete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
                    tvdelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void delete(int position) {
                // Keeps the side lists in step with the cell being removed, matched by path. A
                // path equal to audiopath is the recording, a path containing "http" is server
                // media, and anything else is a local pick.
                if (!TextUtils.isEmpty(audiopath) && dragList.get(position).path.equals(audiopath)) {
                    audiopath = null;
                } else {
                    // medias is rebuilt without the entries whose thumbnail URL equals the cell's
                    // path. Images match on "url" and videos on "thumbnail", and dropping a type 3
                    // entry also clears hasvideo.
                    if (dragList.get(position).path.contains("http")) {
                        if (medias != null) {
                            JSONArray temp = medias;
                            medias = new JSONArray();
                            for (int i = 0; i < temp.length(); i++) {
                                try {
                                    String url = "";
                                    if (temp.getJSONObject(i).getInt("type") == 1) {
                                        url = temp.getJSONObject(i).getString("url");
                                    } else if (temp.getJSONObject(i).getInt("type") == 3) {
                                        url = temp.getJSONObject(i).getString("thumbnail");
                                    }
                                    if (!dragList.get(position).path.equals(HttpManager.getthumurl(url))) {
                                        medias.put(temp.getJSONObject(i));
                                    }
                                    if (dragList.get(position).path.equals(HttpManager.getthumurl(url)) && temp.getJSONObject(i).getInt("type") == 3) {
                                        hasvideo = false;
                                    }
                                } catch (JSONException e) {
                                    ExceptionUtils.getException(e);
                                }
                            }
                        }
                    } else {
                        // A local item is removed from the draft list by original URI. It is
                        // removed from pictures by original URI or, for videos, by thumbnail URI,
                        // and a removed item with a duration clears hasvideo.
                        if (localpictures != null && localpictures.size() > 0) {
                            for (int i = 0; i < localpictures.size(); i++) {
                                if (dragList.get(position).path.equals(localpictures.get(i).getOriginalUri())) {
                                    if (localpictures.get(i).getDuration() != null) {
                                        hasvideo = false;
                                    }
                                    localpictures.remove(i);
                                }
                            }

                        }
                        for (int i = 0; i < pictures.size(); i++) {
                            if ((dragList.get(position).thumbnail != null && dragList.get(position).thumbnail.equals(pictures.get(i).getThumbnailUri())) || dragList.get(position).path.equals(pictures.get(i).getOriginalUri())) {
                                if (pictures.get(i).getDuration() != null) {
                                    hasvideo = false;
                                }
                                pictures.remove(i);
                            }
                        }
                    }
                }
            }
        });
        // Sets the header text and hides the right-hand header action.
        setData();
    }

    private void setData() {
        tv_title.setText("需求发布");
        tv_right.setVisibility(View.GONE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the album or recorder, 2 the voice recorder, 3 the date picker, 101
        // the city picker, and 500 a reset that also needs resultCode 500.
        switch (requestCode) {
            //相册或视频录制带回的数据
            case 1:
                // Marks the picker result as accepted before setpic reads the checked items from
                // the same helper.
                LocalImageHelper.getInstance().setResultOk(true);
                setpic();
                break;
            //录音结果带回数据
            case 2:
                if (data != null) {
                    if (data.hasExtra("path")) {
                        audiopath = data.getStringExtra("path");
                        setpic();
                    }
                } else {
                    // With no result intent, this returns before super.onActivityResult is
                    // reached; cases 3 and 101 do the same.
                    return;
                }
                break;
            case 3:
                if (data != null) {
                    if (data.hasExtra("date")) {
                        datapic = data.getStringExtra("date");
                        time.setText(datapic);
                        // The long-term choice keeps its label on screen but is sent as "-1". This
                        // path returns early, so super.onActivityResult is skipped.
                        if (datapic.equals("长期有效")) {
                            datapic = "-1";
                            return;
                        }
                    }
                } else {
                    return;
                }
                break;
            case 101:
                if (data != null) {
                    if (data.hasExtra("address")) {
                        try {
                            // The picked city overwrites only the "city" key; any other keys
                            // copied in by initdata stay in the address.
                            address.put("city", data.getStringExtra("address"));
                            location.setText(data.getStringExtra("address"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A result without an address clears only the label; the address JSON
                        // keeps any earlier city.
                        location.setText("");
                    }
                } else {
                    return;
                }
                break;
            case 500:
                if (resultCode == 500) {
                    setnodata();
                }
                break;
        }
        // Reached only by the cases that break rather than return.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getcategory() {
        // Both callbacks run on OkHttp threads. setdata posts its work to the category layout, so
        // the drawing still happens on the UI thread.
        XTools.getCategory(new Callback() {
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
                        // A successful list is cached before it is drawn, so later offline visits
                        // reuse it. A null array leaves the categories already drawn and the cache
                        // unchanged.
                        ValueStorage.put(CATEGORY, res.toString());
                        setdata(res.toString());
                    }

                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        });
    }

    /**
     * Always posts to lcategry, so it may be called from the network thread. The first entry (推荐)
     * is skipped, and nothing is drawn unless there are at least two.
     */
    void setdata(String s) {
        lcategry.post(new Runnable() {
            @Override
            public void run() {
                // The inner runOnUiThread calls run immediately because this Runnable is already
                // on the UI thread, so the chips are added in list order.
                final List<Category> list = Category.arrayCategoryFromData(s);
                if (list.size() > 1) {
                    lcategry.removeAllViews();

                    for (int i = 1; i < list.size(); i++) {
                        final int finalI = i;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String title = list.get(finalI).parentName;
                                final int id = list.get(finalI).parentId;
                                final TextView tv = new TextView(getActivity());
                                tv.setText(title);
                                tv.setTextColor(getResources().getColor(R.color.common_bdbdbd));
                                tv.setBackgroundResource(R.drawable.bg_gray_strok);
                                tv.setTextSize(14);
                                // Padding is in pixels and depends on the title length: 2
                                // characters get 72 on each side, 4 get 30, 5 get 10, and any
                                // other length gets left 20, top 10, right 10, bottom 20.
                                if (title.length() == 2) {
                                    tv.setPadding(72, 20, 72, 20);
                                } else if (title.length() == 4) {
                                    tv.setPadding(30, 20, 30, 20);
                                } else if (title.length() == 5) {
                                    tv.setPadding(10, 20, 10, 20);
                                } else {
                                    tv.setPadding(20, 10, 10, 20);
                                }
                                if (categoryid == id) {
                                    tv.setTextColor(getResources().getColor(R.color.mastercolor));
                                    tv.setBackgroundResource(R.drawable.bg_master_solid);
                                }

                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The click first resets every child to the plain style
                                        // and then highlights this chip. The cast holds because
                                        // setdata removes all views before adding only TextViews.
                                        for (int i = 0; i < lcategry.getChildCount(); i++) {
                                            ((TextView) lcategry.getChildAt(i)).setTextColor(getResources().getColor(R.color.common_bdbdbd));
                                            lcategry.getChildAt(i).setBackgroundResource(R.drawable.bg_gray_strok);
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
     * Rebuilds the grid from scratch. For example, one server image, one local video and a
     * recording give [video, recording, image, add tile]: images are inserted just before the add
     * tile, videos at the front, and the recording at index 1 when a video exists, otherwise at
     * index 0.
     */
    private void setpic() {
        dragList.clear();
        dragList.add(addimg);
        if (medias != null) {

            for (int i = 0; i < medias.length(); i++) {
                try {
                    if (medias.getJSONObject(i).getInt("type") == 1) {
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("url"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 3) {
                        hasvideo = true;
                        dragList.add(0, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                    } else if (medias.getJSONObject(i).getInt("type") == 2) {
                        dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.geturl(medias.getJSONObject(i).getString("url"))).setMedia(2));
                    }
                } catch (JSONException e) {
                    ExceptionUtils.getException(e);
                }
            }
        }
        // Local picks are read again from the helper on every rebuild, so the helper's checked
        // items are the source of truth for local media.
        pictures = LocalImageHelper.getInstance().getCheckedItems();
        for (int i = 0; i < pictures.size(); i++) {
            ImageInfo info = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
            if (pictures.get(i).getDuration() != null) {
                hasvideo = true;
                dragList.add(0, info.setThumbnail(pictures.get(i).getThumbnailUri()));
            } else {
                dragList.add(dragList.size() - 1, info);
            }
        }
        if (!TextUtils.isEmpty(audiopath)) {
            dragList.add(hasvideo ? 1 : 0, new ImageInfo().setPath(audiopath).setMedia(2));
        }
        // Hands the rebuilt list to the adapter so the grid redraws.
        mAdapter.setimgs(dragList);
    }

    /**
     * Pushes the bottom layout down by one image height per extra grid row. With 6 entries, (6 -
     * 1) / 4 = 1 extra row; when removing, (6 - 2) / 4 = 1, and with 5 entries (5 - 2) / 4 = 0.
     */
    private void setmargin(boolean remove) {
        try {
            int count;
            if (remove) {
                count = (dragList.size() - 2) / 4;
            } else {
                count = (dragList.size() - 1) / 4;
            }
            count = count < 0 ? 0 : count;
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.margindrag) + getResources().getDimensionPixelOffset(R.dimen.dragimg) * count;
            layoutdown.setLayoutParams(params);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared upload result handler. Returned media objects are appended to sendmedias, a copy of
     * medias made when publishing starts, and the requirement is then submitted unless an upload
     * failed. createRequirement itself waits until every upload flag is cleared.
     */
    class uploadcallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XiaoshiApplication.Otoast("上传失败请重试");
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // A response that does not parse to an array is handled as a failed upload: the
            // failure flag is set and no submit follows from this attempt.
            final JSONArray array = HttpUtils.getArray(response);
            if (array != null) {
                if (sendmedias != null) {
                    // Each returned media object is appended to the attempt's list, so the batch
                    // image upload can add several entries in one response.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            sendmedias.put(array.getJSONObject(i));
                        } catch (JSONException e) {
                            ExceptionUtils.getException(e);
                        }
                    }
                } else {
                    sendmedias = array;
                }
                // Every finished upload calls this; only the call made after the last flag has
                // cleared actually sends the request, and none is sent once an upload has failed.
                if (!uploadfailed) {
                    createRequirement(sendmedias);
                }
            } else {
                uploadfailed = true;
                XiaoshiApplication.Otoast("上传失败请重试");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Checks the form in order and shows only the first failing rule; the title needs at least 6
     * characters. Once everything passes, the progress dialog is shown and then dismissed by the
     * upload or submit callbacks. The answers wait for the lock until every upload has been
     * started and flagged.
     */
    synchronized void upload() {
        if (TextUtils.isEmpty(ettitle.getText().toString())) {
            XiaoshiApplication.Otoast("请填写标题");
        } else if (ettitle.getText().toString().length() < 6) {
            XiaoshiApplication.Otoast("标题需大于6个字");
        } else if (TextUtils.isEmpty(content.getText().toString())) {
            XiaoshiApplication.Otoast("请填写内容描述");
        } else if (TextUtils.isEmpty(time.getText().toString())) {
            XiaoshiApplication.Otoast("请选择截止时间");
        } else if (TextUtils.isEmpty(price.getText().toString())) {
            XiaoshiApplication.Otoast("请填写价格");
        } else {
            // The dialog is shown and the failure flag and media list are reset before any upload
            // starts, so each attempt starts from the server media alone.
            dialog.show();
            uploadfailed = false;
            // This is a copy, so upload results never alter medias, which setpic and delete go on
            // reading.
            sendmedias = new JSONArray();
            for (int i = 0; medias != null && i < medias.length(); i++) {
                sendmedias.put(medias.opt(i));
            }
            imgurl.clear();
            // The last cell is the add tile and is excluded.
            for (int i = 0; i < dragList.size() - 1; i++) {
                // media already on the server (an edited requirement's) stay in medias as they are
                if (dragList.get(i).path.contains("http")) {
                    continue;
                }
                if (dragList.get(i).thumbnail != null) {
                    // A local video path has a scheme prefix that is cut off at the first colon:
                    // for example, "file:/storage/v.mp4" becomes "/storage/v.mp4". Only one video
                    // path is kept per attempt.
                    upvideopath = dragList.get(i).path.split(":")[1];
                } else if (dragList.get(i).media == 2) {
                    upaudiopath = dragList.get(i).path;
                } else {
                    String uri = dragList.get(i).path;
                    //如果是网络图片就不上传
                    if (!uri.contains("http")) {
                        String path;
                        // File URIs are cut at the colon in the same way; other URIs, such as
                        // content URIs, are resolved to a file path by Utils.getPathFromUri.
                        if (uri.contains("file"))
                            path = uri.split(":")[1];
                        else path = Utils.getPathFromUri(getActivity(), Uri.parse(uri));

                        imgurl.add(path);
                    }
                }
            }
            // With nothing local to upload, the form is submitted once with medias, and this call
            // passes the flag check.
            if (TextUtils.isEmpty(upvideopath) && TextUtils.isEmpty(upaudiopath) && imgurl.size() == 0) {
                createRequirement(medias);//不上传文件 仅请求一次服务器
            }
            if (!TextUtils.isEmpty(upvideopath)) {
                // Each flag is set before its request starts and cleared in both callbacks before
                // the shared handler runs; the answers run one at a time (they come on separate
                // threads), so only the last upload to finish sees all three flags down and submits.
                videouploading = true;
                // The file is sent through uploadvideo, and the returned media objects feed the
                // shared handler.
                uploadvideo(upvideopath, new uploadcallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        uploadfailed = true;
                        videouploading = false;
                        upvideopath = null;
                        super.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        synchronized (PublishFragment.this) {
                            videouploading = false;
                            upvideopath = null;
                            super.onResponse(call, response);
                        }
                    }
                });
            }
            if (!TextUtils.isEmpty(upaudiopath)) {
                audiouploading = true;
                // The recording is sent through the same uploadvideo request as a video.
                uploadvideo(upaudiopath, new uploadcallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        uploadfailed = true;
                        audiouploading = false;
                        upaudiopath = null;
                        super.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        synchronized (PublishFragment.this) {
                            audiouploading = false;
                            upaudiopath = null;
                            super.onResponse(call, response);
                        }
                    }
                });
            }
            if (imgurl.size() > 0) {
                imguploading = true;
                // All images go in one batch request, so a single response carries every uploaded
                // image entry.
                HttpManager.uploadImgs(imgurl, new uploadcallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        uploadfailed = true;
                        imguploading = false;
                        super.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        synchronized (PublishFragment.this) {
                            imguploading = false;
                            super.onResponse(call, response);
                        }
                    }
                });
            }
        }
    }

    void uploadvideo(String path, Callback callback) {
        // Wraps the local path in a File for the upload request; callback receives the server's
        // answer.
        XTools.uploadvideo(new File(path), callback);
    }

    void createRequirement(JSONArray medias) {
        // While any upload is still running, this returns without sending. The remaining callbacks
        // call it again, so only the call made when all three flags are down submits.
        if (!imguploading && !videouploading && !audiouploading) {
            if (data == null) {
                // The category id is sent as a string, and datapic carries the deadline as it was
                // picked, or "-1".
                Xrequirement.createRequirements(UserInfo.getUserinfo().uid, "" + categoryid, datapic, ettitle.getText().toString(), price.getText().toString(), content.getText().toString(), address, medias, responese);
            } else {
                // The edit call adds the edited requirement's id and passes a fixed 2 as an extra
                // argument.
                Xrequirement.editRequirements("" + data.requirementId, UserInfo.getUserinfo().uid, "" + categoryid, datapic, ettitle.getText().toString(), price.getText().toString(), content.getText().toString(), address, medias, 2, responese);
            }
        }

    }

    /**
     * Shared by the create and edit requests, and dismisses the progress dialog in both outcomes.
     * On a parsed object it shows a confirmation dialog whose callback finishes the activity;
     * nothing is shown if the fragment has lost its activity.
     */
    Callback responese = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            XiaoshiApplication.netnotavailable();
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (dialog != null) {
                dialog.dismiss();
            }
            JSONObject obj = HttpUtils.getObj(response);
            final Activity activity = getActivity();
            if (obj != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SureDialog2 sureDialog2 = new SureDialog2(getActivity(), 2,"");
                        sureDialog2.SetDataImpl(new SureDialog2.SetDataImpl() {
                            @Override
                            public void setData(String data) {
                                getActivity().finish();

                            }
                        });
                        sureDialog2.show();
                    }
                });
            }
        }
    };

    /**
     * Fills the form from an edited requirement or a draft, then appends its media to dragList
     * before the add tile. Any error is caught as a whole, so a partly filled form can remain.
     */
    private void initdata(Requirement data) {
        try {
            content.setText(data.content);
            ettitle.setText(data.title);
            price.setText(data.rewardsValue);
            // Only an expireTime above 1 is formatted; values of 1 or less leave the deadline
            // empty, so it must be picked again before publishing.
            if (data.expireTime > 1) {
                time.setText(Utils.DiffTimeYMDHM(data.expireTime));
                datapic = time.getText().toString();
            }
            location.setText(data.address == null ? "" : data.address.info);
            categoryid = data.category;
            try {
                if (data.media != null) {
                    // The Gson round trip turns the model's media list into the JSONArray form
                    // that setpic, delete and upload read.
                    medias = new JSONArray(new Gson().toJson(data.media));
                }
                address = new JSONObject(new Gson().toJson(data.address));
            } catch (JSONException e) {
                ExceptionUtils.getException(e);
            }
            // Draft picks are placed ahead of the items currently checked in the helper.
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
                            // Server videos use their thumbnail URL as the path and as the
                            // thumbnail, matching the thumbnail check in upload and delete.
                            dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))).setThumbnail(HttpManager.getthumurl(medias.getJSONObject(i).getString("thumbnail"))));
                        } else if (medias.getJSONObject(i).getInt("type") == 2) {
                            dragList.add(dragList.size() - 1, new ImageInfo().setPath(HttpManager.geturl(medias.getJSONObject(i).getString("url"))).setMedia(2));
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }
                }
            }
            for (int i = 0; i < pictures.size(); i++) {
                ImageInfo info = new ImageInfo().setPath(pictures.get(i).getOriginalUri());
                if (pictures.get(i).getDuration() != null) {
                    hasvideo = true;
                    dragList.add(dragList.size() - 1, info.setThumbnail(pictures.get(i).getThumbnailUri()));
                } else {

                    dragList.add(dragList.size() - 1, info);
                }
            }
            if (!TextUtils.isEmpty(audiopath)) {
                // The recording is appended just before the add tile.
                dragList.add(dragList.size() - 1, new ImageInfo().setPath(audiopath).setMedia(2));
            }
            mAdapter.setimgs(dragList);
            // The draft keys are removed once applied, so the draft is not restored on the next
            // visit.
            ValueStorage.remove("publishdata");
            ValueStorage.remove("publishpics");
            ValueStorage.remove("audiopath");
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
    }

    public void setnodata() {
        // Runs on the UI thread because it can be called from non-UI callbacks. It clears the
        // form, resets the draft keys to empty strings, tells the host and rebuilds the grid.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ValueStorage.put("publishdata", "");
                    ValueStorage.put("publishpics", "");
                    ValueStorage.put("audiopath", "");
                    ettitle.setText("");
                    content.setText("");
                    audiopath = null;
                    hasvideo = false;
                    medias = new JSONArray();
                    if (pictures != null) {
                        // Removing a list from itself empties it.
                        pictures.removeAll(pictures);
                    }
                    if (localpictures != null) {
                        localpictures.removeAll(localpictures);
                    }
                    time.setText("");
                    price.setText("");
                    location.setText("");
                    if (callback != null) {
                        callback.onsuccess();
                    }
                    if (dragList != null) {
                        dragList.clear();
                    }
                    categoryid = 2;
                    address = new JSONObject();
                    dragList.add(addimg);
                    // setpic runs after the state is cleared, so the grid is rebuilt from the
                    // emptied state; the helper's checked items are cleared only afterwards.
                    setpic();

                    LocalImageHelper.getInstance().clear();
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host listener here keeps later dialog or network callbacks from notifying a
        // host the fragment has left.
        callback = null;
    }

    public void setpublishcallback(publishCallback callback) {
        this.callback = callback;
    }

    /**
     * Single notification that the form has been finished with; callers pass an implementation
     * through setpublishcallback.
     */
    public interface publishCallback {
        void onsuccess();
    }

    /**
     * Login success may arrive off the UI thread, so upload is posted to it because it reads the
     * views and shows the dialog.
     */
    LoginDialog.LoginListener listener = new LoginDialog.LoginListener() {
        @Override
        public void onSuccess() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    };

    /**
     * Hides the help overlay if it is open. Otherwise an empty form notifies the host, a form with
     * a title or description asks whether to save, and a form holding only media returns false
     * without a dialog; every other case returns true.
     */
    public boolean backpress() {
        boolean back = true;
        if (helpview.getVisibility() == View.VISIBLE) {
            helpview.setVisibility(View.GONE);
        } else {
            // Empty means no title, no description and only the add tile in the grid.
            if (ettitle.getText().toString().isEmpty() && content.getText().toString().isEmpty() && dragList.size() < 2) {
                if (callback != null) {
                    callback.onsuccess();
                }
                back = true;
            } else if (!ettitle.getText().toString().isEmpty() || !content.getText().toString().isEmpty()) {
                tosave();
            } else {
                back = false;
            }
        }
        return back;
    }

    void tosave() {
        // Saving writes the draft keys that onCreate reads; cancelling clears the form through
        // setnodata. Both then notify the host.
        ToastUtils.customDialog(getActivity(), true, "是否需要保存？", null, false, new ToastUtils.CustomDialogClickListener() {
            @Override
            public void onOkClicked() {
                super.onOkClicked();
                if (callback != null) {
                    callback.onsuccess();
                }
                if (content == null || ettitle == null) {
                    return;
                }
                Requirement data = new Requirement();
                data.content = content.getText().toString();
                data.title = ettitle.getText().toString();
                try {
                    // The price is stored as text, and only when it is non-empty.
                    if (!price.getText().toString().isEmpty()) {
                        data.rewardsValue = price.getText().toString();
                    }
                } catch (NumberFormatException e) {
                    ExceptionUtils.getException(e);
                }

                Requirement.Address add = new Requirement.Address();
                // Only the visible location label is stored, not the address JSON, so a restored
                // draft has just the info field.
                add.info = location.getText().toString();
                data.address = add;
                data.category = categoryid;
                ValueStorage.put("publishdata", new Gson().toJson(data));
                // pictures is saved as JSON; onCreate reads it back into localpictures with a
                // TypeToken.
                ValueStorage.put("publishpics", new Gson().toJson(pictures));
                if (!TextUtils.isEmpty(audiopath)) {
                    ValueStorage.put("audiopath", audiopath);
                }
                // The helper's checked items are cleared after they have been written into the
                // draft, so the album starts empty next time.
                LocalImageHelper.getInstance().getCheckedItems().clear();
            }

            @Override
            public void onCancelClicked() {
                super.onCancelClicked();
                setnodata();
                if (callback != null) {
                    callback.onsuccess();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // The inherited intent object is reused, and setClass retargets it before each
                // start.
                intent.setClass(getActivity(), PublicTransactionActivity.class);
                startActivity(intent);

                break;
            case R.id.iv_back:
                backpress();
                break;
            case R.id.iv_public_close:
                rl_tips.setVisibility(View.GONE);
                break;
            case R.id.chooselocation:
                intent.setClass(getActivity(), PickCityActivity.class);
                // Request code 101 makes onActivityResult read the "address" extra.
                startActivityForResult(intent, 101);
                break;
            case R.id.choosetime:
                intent.setClass(mContext, DataSelectActivity.class);
                // Request code 3 makes onActivityResult read the "date" extra.
                startActivityForResult(intent, 3);
                break;
            case R.id.tvpublish:
                // upload runs only when UserUtils.toLoginActivity returns false; otherwise no
                // publish happens from this tap.
                if(!UserUtils.toLoginActivity(getActivity())) {
                    upload();
                }

                break;
            case R.id.helpview:
                helpview.setVisibility(View.GONE);
                break;
            case R.id.help:
                helpview.setVisibility(View.VISIBLE);
                helpview.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
                break;
            case R.id.tv_reward_explain:
                // Shows the reward explanation, dialog type 1.
                SureDialog dialog = new SureDialog(getActivity(), 1);
                dialog.show();
                break;
        }
    }

    @Override
    public String getPagename() {
        // Page name reported to the base fragment.
        return "首页-发布";
    }
}
