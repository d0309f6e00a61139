/*
 * Shows the profile page of the user whose id arrives in the intent's "id" extra. It fills the
 * header, the grid of professional features and the follow button from Xskill.getSkillerIndex, and
 * fills a paged RecyclerView of appraisal comments from Xcomment.getAppraiseList. Network
 * callbacks hand their results to the main thread through runOnUiThread, handler.post and the
 * UPDATA/GETNEWDATA messages. The loading, page and nodata fields are shared between those
 * callbacks and the handler so that one comment request is in flight at a time. Scrolling the
 * outer view fades the top bar from transparent to opaque white over mHeight pixels.
 */
package com.garridex.xiaoshi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.adapter.OtherAdapter2;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Comment;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Skiller;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xattention;
import com.garridex.xiaoshi.net.Xcomment;
import com.garridex.xiaoshi.net.Xskill;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.view.MyGridView;
import com.garridex.xiaoshi.view.ObservableScrollView;
import com.garridex.xiaoshi.view.ViewNoData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initView, and onClick picks the action
 * by view id.
 */
public class SkillerDetailActivity extends BaseActivity implements View.OnClickListener{
    ObservableScrollView sv_root;
    RelativeLayout rl_top;
    SimpleDraweeView iv_photo,iv_bg;
    TextView tv_name,tv_industry,tv_year;
    MyGridView otherGridView;
    RecyclerView recyclerview;
    ImageView ivedite,tv_back,iv_more;
    TextView tvedite,tv_content,tv_content2,tvattention,tv_more,tv_title;
    RelativeLayout rl_user;
    LinearLayout edite;
    private ImageView ivattention;
    private LinearLayout layout_attention,ll_industry,ll_jiesshao;
    private RelativeLayout rl_pingjia;
    private RelativeLayout rl_bottom;
    ViewNoData nodataview;
    MainRecyclerAdapter adapter;
    String id;
    /**
     * Holds the follow state currently shown; only setattention writes it, and onClick reads it to
     * choose between following and unfollowing.
     */
    boolean isAttentioned;
    /**
     * Set to true when a comment response carries no JSON object; while it is true, GETNEWDATA
     * asks for the same page again instead of advancing.
     */
    boolean nodata;
    /**
     * Written by network callbacks and read by the main-thread handler, hence volatile; it is true
     * from the start of a request until a failure, a null array or the UPDATA message clears it.
     */
    volatile boolean loading;
    LinearLayoutManager layoutManager;
    /**
     * Adapter position of the last visible row, refreshed on every scroll; when it equals
     * itemCount - 1 the list has reached its end.
     */
    private int lastVisibleItem = 0;
    Skiller skill;
    /**
     * One-based comment page number, sent with a page size of 10 in getdata.
     */
    int page=1;
    String headPortrait;
    int isBlocked;
    /**
     * Scroll distance in pixels over which the top bar fades in: background image height minus top
     * bar height, and 0 until the first layout pass.
     */
    int mHeight;
    /**
     * Message codes for handler: UPDATA refreshes the list, GETNEWDATA requests the next page.
     */
    static final int UPDATA = 0;
    static final int GETNEWDATA = 1;
    /**
     * Passed to getAppraiseList as text, so the default sends "-1".
     */
    int ordertype=-1;
    /**
     * Backing list of the comment adapter; items are only appended on the main thread through
     * handler.post.
     */
    public List<ItemType> dataList = new ArrayList<>();
    /**
     * Professional features from the profile response; it is replaced before the grid adapter is
     * built from it.
     */
    List<DataList> dataLists=new ArrayList<>();
    private TextView tv_zhuangjia;
    private TextView tv_jigou;
    /**
     * Image URLs handed to ImageBrowserActivity; it stays empty until the profile loads, then
     * holds the avatar thumbnail.
     */
    ArrayList<String> imgs=new ArrayList<>();
    ArrayList<String> photos=new ArrayList<>();
    OtherAdapter2 otherAdapter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skiller_detail);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        // finish() does not end this method, so initView still runs; with id null, getinfo skips
        // its request after its null check.
        if (getIntent().hasExtra("id"))
        {
            id=getIntent().getStringExtra("id");
        }else{
            XiaoshiApplication.Otoast("用户信息错误");
            finish();
        }
        initView();
    }
    private void initView(){
       ll_industry= (LinearLayout) findViewById(R.id.ll_industry);
       ll_jiesshao= (LinearLayout) findViewById(R.id.ll_jiesshao);
        rl_pingjia= (RelativeLayout) findViewById(R.id.rl_pingjia);
        recyclerview= (RecyclerView) findViewById(R.id.recyclerview);
        sv_root= (ObservableScrollView) findViewById(R.id.sv_root);
        rl_top= (RelativeLayout) findViewById(R.id.rl_top);
        nodataview= (ViewNoData) findViewById(R.id.nodata);
        iv_photo= (SimpleDraweeView) findViewById(R.id.iv_photo);
        iv_bg= (SimpleDraweeView) findViewById(R.id.iv_bg);
        iv_photo.setOnClickListener(this);
        iv_bg.setOnClickListener(this);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_industry= (TextView) findViewById(R.id.tv_industry);
        tv_year= (TextView) findViewById(R.id.tv_year);
        otherGridView= (MyGridView) findViewById(R.id.otherGridView);
        ivedite= (ImageView) findViewById(R.id.ivedite);
        tvedite= (TextView) findViewById(R.id.tvedite);
        edite= (LinearLayout) findViewById(R.id.edite);
        ivattention= (ImageView) findViewById(R.id.ivattention);
        tvattention= (TextView) findViewById(R.id.tvattention);
        layout_attention= (LinearLayout) findViewById(R.id.layout_attention);
        rl_user= (RelativeLayout) findViewById(R.id.rl_user);
        tv_content= (TextView) findViewById(R.id.tv_content);
        tv_content2= (TextView) findViewById(R.id.tv_content2);
        tv_more= (TextView) findViewById(R.id.tv_more);
        tv_back= (ImageView) findViewById(R.id.tv_back);
        tv_title= (TextView) findViewById(R.id.tv_title);
        iv_more= (ImageView) findViewById(R.id.iv_more);
        tv_jigou= (TextView) findViewById(R.id.tv_jigou);
        tv_zhuangjia= (TextView) findViewById(R.id.tv_zhuangjia);
        rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
        layout_attention.setOnClickListener(this);
        edite.setOnClickListener(this);
        tv_content.setOnClickListener(this);
        tv_content2.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_jigou.setOnClickListener(this);
        tv_zhuangjia.setOnClickListener(this);
        // The adapter reads dataList directly, so appended items only show after
        // notifyDataSetChanged in the UPDATA case.
        adapter = new MainRecyclerAdapter(this, dataList);
        layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // With 10 comments loaded and row 9 visible, 9 + 1 == 10 sends GETNEWDATA; an
                    // empty list gives -1 + 1 == 0, which also matches an item count of 0. The
                    // handler drops these requests while loading is true.
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (lastVisibleItem + 1 == adapter.getItemCount()) {
                    handler.sendEmptyMessage(GETNEWDATA);
                }
            }
        });
        // The listener removes itself on its first call so mHeight is measured once; for example,
        // a 600 px image under a 150 px bar gives 450.
        ViewTreeObserver viewTreeObserver = iv_bg.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = iv_bg.getHeight()-rl_top.getHeight();
            }
        });
        sv_root.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
            @Override
            public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
                    // Three bands: at or above the top the bar is transparent with light icons and
                    // no title; inside the fade range only the alpha changes; past it the bar is
                    // opaque with dark icons and the user's name.
                    if (t <= 0) {
                        rl_top.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        StatusBarUtils.setWindowStatusBarColor(SkillerDetailActivity.this, R.color.half_transparent);
                        tv_back.setImageResource(R.mipmap.icon_back);
                        iv_more.setImageResource(R.mipmap.img_more);
                        if (skill != null) {
                            tv_title.setText("");
                        }

                    } else if (t > 0 && t < mHeight) {
                        // For example, t = 225 with mHeight = 450 gives scale 0.5 and alpha 127.5,
                        // which the cast truncates to 127.
                        float scale = (float) t / mHeight;
                        float alpha = (255 * scale);
                        rl_top.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    } else {
                        rl_top.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        StatusBarUtils.setWindowStatusBarColor(SkillerDetailActivity.this, R.color.half_transparent);
                        tv_back.setImageResource(R.mipmap.img_demand_back);
                        iv_more.setImageResource(R.mipmap.img_zichan_more);
                        tv_title.setTextColor(getResources().getColor(R.color.common_333333));
                        if (skill != null) {
                            tv_title.setText(skill.userName);
                        }

                    }
                }
        });
        // The first comment page and the profile are requested together, and nothing orders their
        // responses.
        getdata(ordertype);
        getinfo();
    }
    private void  getdata(int ordertype){
        // Set before sending so that GETNEWDATA messages arriving during the request are ignored.
        loading = true;
        // Sends the signed-in user's uid, the viewed id, the order type, the current page and a
        // page size of 10.
        Xcomment.getAppraiseList(UserInfo.getUserinfo().uid, id, ordertype+"", page, 10, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loading = false;
                        XiaoshiApplication.netnotavailable();
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            JSONObject jsonObject=HttpUtils.getObj(response);
                            if (jsonObject!=null) {
                                JSONArray array=jsonObject.getJSONArray("dataList");
                                // This path clears loading and returns before UPDATA is sent.
                                // org.json's getJSONArray throws on a missing key instead, and the
                                // outer catch then falls through to UPDATA.
                                if (array == null) {
                                    loading = false;
                                    return;
                                }
                                // Any array counts as data, even an empty one, so the next
                                // GETNEWDATA moves on to the following page.
                                nodata=false;
                                final List<ItemType> items = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                            Comment data;
                            try {
                                // A bad or null entry is skipped alone; the rest of the page is
                                // still added.
                                data = Comment.objectFromData(array.getJSONObject(i).toString());
                                if (data == null) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                ExceptionUtils.getException(e);
                                continue;
                            }
                                ItemType ti = new ItemType();
                                ti.type = MainRecyclerAdapter.ITEM_COMMENT;
                                ti.obj = data;
                                items.add(ti);
                                }
                                // The append is posted to the same main-thread handler before
                                // UPDATA is sent below. Both are queued in order, so the list has
                                // grown when notifyDataSetChanged runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataList.addAll(items);
                                    }
                                });
                                setnodata(false);
                        } else {
                            nodata=true;
                            // The empty view appears only if no earlier page loaded anything; a
                            // failed later page leaves the shown comments in place.
                            if (dataList.size()<1){
                                setnodata(true);
                            }
                        }
                    }
                catch (Exception e){
                    ExceptionUtils.getException(e);
                }
                    // Reached on every path except the null-array return, and the UPDATA message
                    // clears loading.
                    handler.sendEmptyMessage(UPDATA);
            }
        });
    }
    /**
     * Can be called from a network thread, because the visibility change is moved onto the UI
     * thread.
     */
    void setnodata(final boolean no){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (no) {
                    nodataview.setVisibility(View.VISIBLE);
                } else {
                    nodataview.setVisibility(View.GONE);
                }
            }
        });
    }
    public void getinfo() {
        if (id!=null)
        {
            // On the user's own profile the edit button replaces the follow button and the more
            // menu.
            if (id.equals(UserInfo.getUserinfo().uid)){
                layout_attention.setVisibility(View.GONE);
                iv_more.setVisibility(View.GONE);
                edite.setVisibility(View.VISIBLE);
            }
            else {
                layout_attention.setVisibility(View.VISIBLE);
                edite.setVisibility(View.GONE);
                iv_more.setVisibility(View.VISIBLE);
            }
        Xskill.getSkillerIndex(id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    try {
                        // A parse error returns without touching the UI, so the page keeps its
                        // empty header.
                        skill = JSON.parseObject(obj.getJSONObject("user").toString(), Skiller.class);
                        // Features are optional; when the key is absent, dataLists keeps its
                        // previous contents.
                        if (obj.has("professionalFeatures")){
                            dataLists= JSON.parseArray(obj.getJSONArray("professionalFeatures").toString(),DataList.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_bg.setImageURI(HttpManager.getthumurl(skill.imgurl));
                            iv_photo.setImageURI(HttpManager.getthumurl(skill.imgurl));
                            imgs.add(HttpManager.getthumurl(skill.imgurl));
                            headPortrait=skill.imgurl;
                            tv_name.setText(skill.userName);
                            isBlocked=skill.isBlocked;
                            tv_content.setText(skill.content);
                            tv_content2.setText(skill.content);
                            tv_industry.setText(skill.industryName);
                            tv_year.setText("年限：" + skill.workingLife);
                            // Line counts are only valid after layout, so the check is posted to
                            // run afterwards; tv_more shows when tv_content has more than 5 lines.
                            tv_content2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tv_content.getLineCount()>5){
                                        tv_more.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        tv_more.setVisibility(View.GONE);
                                    }
                                }
                            });
                            // The grid adapter is built only on the first successful load, so
                            // later loads would not change the features shown.
                            if (otherAdapter2 == null) {
                                otherAdapter2 = new OtherAdapter2(SkillerDetailActivity.this);
                                otherAdapter2.setChannelList(dataLists);
                                otherGridView.setAdapter(otherAdapter2);
                            }
                            // An isfollow value of 2 shows the followed state; any other value
                            // shows the not-followed state.
                            if (skill.isfollow==2) {
                                setattention(true);
                            }  else {
                            setattention(false);
                            }
                            // For type 2 the comments, industry, feature grid and introduction are
                            // hidden, and the bottom bar shows only when viewing one's own
                            // profile.
                            if (skill.type==2){
                                rl_pingjia.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.GONE);
                                ll_industry.setVisibility(View.GONE);
                                otherGridView.setVisibility(View.INVISIBLE);
                                ll_jiesshao.setVisibility(View.GONE);
                            if (id.equals(UserInfo.getUserinfo().uid))
                             {
                            rl_bottom.setVisibility(View.VISIBLE);
                             }
                           else {
                            rl_bottom.setVisibility(View.GONE);
                             }
                            }
                        }
                    });
                }
            }
        });
        }


        }
    @Override
    public void onClick(View v) {
        // iv_photo, tv_content and tv_content2 are registered as well but have no case here, so
        // clicks on them do nothing.
        switch (v.getId()) {
            case R.id.iv_bg:
                // intent and mContext come from BaseActivity, and the same intent object is reused
                // by the other cases that call setClass.
                intent.setClass(mContext,
                        ImageBrowserActivity.class);
                intent.putStringArrayListExtra("PATHSLIST", imgs);
                intent.putExtra("CURRENT_ITEM", 0);
                startActivity(intent);
                break;
            case R.id.tv_back:
                finish();
                 break;
            case R.id.iv_more:
                // Passes the avatar path and block state captured by getinfo, which are null and 0
                // if the profile has not loaded.
                Intent it2 = new Intent(this, BlackSetActivity.class);
                it2.putExtra("headPortrait",headPortrait);
                it2.putExtra("blockedUid",id);
                it2.putExtra("isBlocked",isBlocked);
                startActivity(it2);
                break;
            case R.id.tv_jigou:
                intent.setClass(mContext, AceEnterActivityV2.class);
                startActivity(intent);
                break;
            case R.id.tv_zhuangjia:
                intent.setClass(mContext, SpecialistEnterActivity.class);
                startActivity(intent);
                break;
            case R.id.edite:
                // Opens the profile editor only when UserUtils.toLoginActivity returns false.
                if (!UserUtils.toLoginActivity(SkillerDetailActivity.this)) {
                    Intent it=new Intent(this,MyInfoActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.layout_attention:
                if (!UserUtils.toLoginActivity(SkillerDetailActivity.this)) {
                    // Requests the opposite of the state currently shown.
                    if (!isAttentioned) {
                        attention(true);
                    } else {
                        attention(false);
                    }
                }
                break;
            case R.id.tv_more:
                // Swaps which of the two copies of the introduction is visible, and expanding also
                // empties tv_more's label.
                if (tv_content.getVisibility()==View.VISIBLE){
                    tv_content.setVisibility(View.GONE);
                    tv_content2.setVisibility(View.VISIBLE);
                    tv_more.setText("");
                }
                else{
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content2.setVisibility(View.GONE);

                }
                break;
        }
    }
    private void attention(final boolean attention){
       // The target type is fixed at "2", and the attention flag chooses between follow and
       // unfollow.
       Xattention.modifyFocusStatus(UserInfo.getUserinfo().uid, id, "2", attention, new Callback() {
           @Override
           public void onFailure(Call call, IOException e) {
               XiaoshiApplication.netnotavailable();
           }

           @Override
           public void onResponse(Call call, Response response) {
               // Any non-null body counts as success; on failure or a null body the button keeps
               // its old state.
               String obj = HttpUtils.getString(response);
               if (obj != null) {
                   runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setattention(attention);
                        }
                    });
               }

           }
       });
    }
    /**
     * The only writer of isAttentioned; the bounce animation plays on every call, including the
     * one made when the profile loads.
     */
    void setattention(boolean attentioned){
        if (attentioned) {
            tvattention.setText("已关注");
            ivattention.setImageResource(R.mipmap.icon_unattention);
            tvattention.setTextColor(getResources().getColor(R.color.gray_keywords_light));
            isAttentioned = true;
        } else {
            tvattention.setText("加关注");
            ivattention.setImageResource(R.mipmap.icon_addattention);
            tvattention.setTextColor(getResources().getColor(R.color.mastercolor));
            isAttentioned = false;
        }
        tvattention.startAnimation(AnimationUtils.loadAnimation(
                SkillerDetailActivity.this, R.anim.scale_bounce));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Created while the activity is constructed on the main thread, so messages run on the main
     * looper and list changes and paging decisions happen on one thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新列表
                case UPDATA:
                    adapter.notifyDataSetChanged();
                    loading = false;
                    break;
                case GETNEWDATA:
                    // A request is already in flight, so this end-of-list signal is dropped.
                    if (loading) {
                        break;
                    }
                    // The page advances only if the last response carried data; after a nodata
                    // response the same page is requested again.
                    if (!nodata) {
                        page++;
                    }
                    getdata(ordertype);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public String getPagename() {
        return "个人主页";
    }


}
