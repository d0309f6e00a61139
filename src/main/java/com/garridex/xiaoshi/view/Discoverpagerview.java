/*
 * Builds a scrolling discovery page as a RelativeLayout. It inflates its layout, binds a banner, a
 * marquee and five list sections, and sends clicks to search, publish and detail activities. After
 * setactivity and then setfragmentmanager, six independent network loads run. Each answer replaces
 * or appends to a list field that the matching adapter shares, then shows or hides that section.
 * Pull-to-refresh clears those lists, notifies the adapters and starts the same six loads again. A
 * scroll listener fades in the top search bar's white background over the banner's height.
 */
package com.garridex.xiaoshi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.stx.xmarqueeview.XMarqueeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.AnswerQuestionsActivity;
import com.garridex.xiaoshi.activity.AnswerQuestionsDetailsActivity;
import com.garridex.xiaoshi.activity.CommonSearchActivity;
import com.garridex.xiaoshi.activity.OrganSearchActivity;
import com.garridex.xiaoshi.activity.PublicTransactionActivity;
import com.garridex.xiaoshi.activity.PublishRequirementActivity;
import com.garridex.xiaoshi.activity.TransactiondetailsActivity;
import com.garridex.xiaoshi.adapter.AnswerChannelAdapter;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.adapter.MarqueeViewAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.ResourceAdapter2;
import com.garridex.xiaoshi.adapter.TrainAdapter;
import com.garridex.xiaoshi.adapter.TransactionAdapter;
import com.garridex.xiaoshi.dialog.ShareSimpleDialog;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.item.ItemBinnerView;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.ItemType;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xrequirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.UserUtils;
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
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONException;

/**
 * Is used either from XML, through the AttributeSet constructor and the framework's
 * onFinishInflate call, or from code, through the FragmentManager constructor. Either way,
 * setactivity must be called before any click or network answer arrives, because every handler
 * starts activities through the activity field.
 */
public class Discoverpagerview extends RelativeLayout implements View.OnClickListener {

    public static final String CATEGORY = "category";

    ItemBinnerView discoverbinner;
    RelativeLayout rl_serach;
    ImageView iv_search;
    ImageView iv_share;
    RelativeLayout rl_answer;
    RecyclerView rcv_answer;
    RelativeLayout rl_zichanjiaoyi;
    ListView lv_zichanjiaoyi;
    private TextView tv_zichanjioahyi_more;
    private TextView tv_zichanfabu;
    private TextView tv_xuqiufabu;
    TextView tv_recommend;
    TextView tv_category;
    TextView tv_business;
    TextView tv_life;
    TextView tv_healthy;
    RelativeLayout rl_jigou;
    RecyclerView rcv_jigou;
    RelativeLayout rl_service;
    RecyclerView rcv_service;
    RelativeLayout rl_train;
    RecyclerView rcv_train;
    SmartRefreshLayout refresh;
    ObservableScrollView sv_root;
    RelativeLayout rl_gaoshoutoutiao;
    XMarqueeView marquee2;

    TextView tv_chuangyepeixun_more;
    TextView tv_jingxuanqifu_more;
    private TextView tv_xuqiu_more;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    /**
     * Is set only by setactivity. It is used for the banner, status bar colouring, adapters, SSL
     * factories and every startActivity call.
     */
    Activity activity;
    MainRecyclerAdapter mainRecyclerAdapter;
    FragmentManager fmmanager;
    /**
     * Is the scroll distance over which the search bar goes from clear to opaque white. It stays 0
     * until the first layout pass has measured the banner and the bar.
     */
    int mHeight;
    List<Category> list;
    String category = "[{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"},{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"},{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"},{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}]";
    /**
     * A single Intent is reused for every navigation. Extras put by an earlier click, such as "id"
     * or "type", stay on it for later launches unless a case overwrites them.
     */
    Intent intent = new Intent();
    /**
     * Holds the rows of the latest question-list answer. The horizontal list's click handler reads
     * its row by position from here at click time.
     */
    List<Rows> tempList = new ArrayList<>();
    /**
     * Holds the rows of the latest asset-list answer. The ListView item click handler reads it by
     * position when the click happens.
     */
    List<Rows> tempList2 = new ArrayList<>();
    /**
     * Holds the rows of the latest information answer that feed the marquee adapter.
     */
    List<Rows> tempList3 = new ArrayList<>();
    /**
     * Grows through addAll with each skiller answer. Only refresh empties it, and the organization
     * adapter is given this same list.
     */
    List<Ace> aces = new ArrayList<>();
    /**
     * Grows with each course answer in the same way as aces and is shared with the train adapter.
     */
    List<Ace> aces2 = new ArrayList<>();
    /**
     * Receives the parsed requirement items on the UI thread. The requirement adapter is built
     * over this very list, so clearing or adding to it changes what that list shows after a
     * notify.
     */
    List<ItemType> dataList = new ArrayList<ItemType>();
    List<View> views = new ArrayList<View>();

    /**
     * Starts at 5 and is overwritten by the "eachPage" value of each information answer. It is
     * passed to the marquee's setAdapter only when that adapter is first created.
     */
    int eachPage = 5;
    TransactionAdapter transactionAdapter;
    ResourceAdapter2 resourceAdapter;
    TrainAdapter trainAdapter;
    MarqueeViewAdapter marqueeViewAdapter;
    AnswerChannelAdapter answerChannelAdapter;
    UPMarqueeView up_view;
    Context context;

    /**
     * Builds the view in code, not from XML. The framework then never calls onFinishInflate, so
     * the constructor calls it itself to inflate the layout and bind the children.
     */
    public Discoverpagerview(Context context,FragmentManager fmmanager) {
        super(context);
        this.context = context;
        this.fmmanager = fmmanager;
        onFinishInflate();
    }

    /**
     * Handles XML inflation. The framework calls onFinishInflate after this returns, which
     * inflates view_discover and binds the views; fmmanager stays null until setfragmentmanager.
     */
    public Discoverpagerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflates view_discover into this view, which becomes its parent. initView must come
        // after this, since every findViewById in it looks for children added here.
        LayoutInflater.from(context).inflate(R.layout.view_discover, this);
        initView();
        super.onFinishInflate();
    }

    /**
     * Starts the first load of all sections and hands the activity to the banner. setactivity must
     * already have been called, or the banner, adapters and SSL factories receive null.
     */
    public void setfragmentmanager(FragmentManager fmmanager){
        this.fmmanager = fmmanager;
        discoverbinner.setactivity(activity);
        getQAList();
        hpInformationList();
        getAssetsList();
        getSkillerList();
        hpCourseList();
        getRequirementList();
    }

    public void setactivity(Activity activity){
        this.activity = activity;

    }


    /**
     * Binds every child view and attaches this view as their click listener. It then installs the
     * refresh header and listener, the one-time banner measurement and the scroll fade, and gives
     * each RecyclerView a layout manager. Without a layout manager a RecyclerView would show
     * nothing once its adapter is set.
     */
    private void initView() {
        refresh = findViewById(R.id.refresh);
        discoverbinner = findViewById(R.id.discoverbinner);
        rl_serach = findViewById(R.id.rl_serach);
        iv_search = findViewById(R.id.iv_search);
        iv_share = findViewById(R.id.iv_share);
        rcv_answer = findViewById(R.id.rcv_answer);
        rl_answer = findViewById(R.id.rl_answer);
        rl_zichanjiaoyi = findViewById(R.id.rl_zichanjiaoyi);
        lv_zichanjiaoyi = findViewById(R.id.lv_zichanjiaoyi);
        tv_zichanjioahyi_more = findViewById(R.id.tv_zichanjioahyi_more);
        tv_zichanfabu = findViewById(R.id.tv_zichanfabu);
        tv_xuqiufabu = findViewById(R.id.tv_xuqiufabu);
        tv_recommend = findViewById(R.id.tv_recommend);
        tv_category = findViewById(R.id.tv_category);
        tv_business = findViewById(R.id.tv_business);
        tv_life = findViewById(R.id.tv_life);
        tv_healthy = findViewById(R.id.tv_healthy);
        rcv_jigou = findViewById(R.id.rcv_jigou);
        rl_jigou = findViewById(R.id.rl_jigou);
        rcv_service = findViewById(R.id.rcv_service);
        rl_service = findViewById(R.id.rl_service);
        rl_train = findViewById(R.id.rl_train);
        rcv_train = findViewById(R.id.rcv_train);
        sv_root = findViewById(R.id.sv_root);
        rl_gaoshoutoutiao = findViewById(R.id.rl_gaoshoutoutiao);
        marquee2 = findViewById(R.id.marquee2);

        tv_chuangyepeixun_more = findViewById(R.id.tv_chuangyepeixun_more);
        tv_jingxuanqifu_more = findViewById(R.id.tv_jingxuanqifu_more);
        tv_xuqiu_more = findViewById(R.id.tv_xuqiu_more);

        iv_search.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        rl_answer.setOnClickListener(this);
        rl_zichanjiaoyi.setOnClickListener(this);
        tv_zichanjioahyi_more.setOnClickListener(this);
        tv_zichanfabu.setOnClickListener(this);
        tv_xuqiufabu.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_business.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        tv_life.setOnClickListener(this);
        tv_healthy.setOnClickListener(this);
        rl_jigou.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        rl_train.setOnClickListener(this);
        rl_gaoshoutoutiao.setOnClickListener(this);

        tv_chuangyepeixun_more.setOnClickListener(this);
        tv_jingxuanqifu_more.setOnClickListener(this);
        tv_xuqiu_more.setOnClickListener(this);

        refresh.setRefreshHeader(new RefreshHeader(context));
        // A pull calls refresh(), which clears all section lists and reissues the six requests.
        // The spinner is closed on a timer, not by the requests.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // refresh() is posted to the UI thread, where the lists the adapters show may be
                // changed. The header is told to finish after a fixed 1000 ms, whether or not the
                // section requests have returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
                refreshlayout.finishRefresh(1000);
            }
        });
        // Installs a second header after the first, this one with callbacks. While the header
        // animation runs, the search bar is made fully transparent; when it finishes, it goes back
        // to fully opaque.
        refresh.setRefreshHeader(new RefreshHeader(context, new RefreshHeader.HeadCallback() {
            @Override
            public void start() {
                rl_serach.setAlpha(0);
            }

            @Override
            public void finish() {
                rl_serach.setAlpha(1);
            }
        }));
        // Sizes are only known after layout, so the fade distance is computed in a global layout
        // callback instead of in initView.
        ViewTreeObserver viewTreeObserver = discoverbinner.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the height is computed once, on the first layout pass,
                // and not on every later one.
                discoverbinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, a 600 px banner under a 150 px search bar gives a 450 px fade
                // distance.
                mHeight = discoverbinner.getHeight() - rl_serach.getHeight();
            }
        });

        // Maps the vertical scroll offset t to the search bar's background alpha in three bands:
        // at or above the top, inside the fade distance, and past it.
        sv_root.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
            @Override
            public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
                // At the top, or pulled above it, the bar background is fully transparent and the
                // share icon uses its first image.
                if (t <= 0) {
                    rl_serach.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    StatusBarUtils.setWindowStatusBarColor(activity, R.color.half_transparent);
                    iv_share.setImageResource(R.mipmap.img_answer_share);
                } else if (t > 0 && t < mHeight) {
                    float scale = (float) t / mHeight;
                    float alpha = (255 * scale);
                    rl_serach.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                } else {
                    rl_serach.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    StatusBarUtils.setWindowStatusBarColor(activity, R.color.half_transparent);
                    iv_share.setImageResource(R.mipmap.img_demand_share);
                }
            }
        });
        // The question list scrolls sideways; the organization, requirement and course lists stack
        // vertically.
        LinearLayoutManager ms = new LinearLayoutManager(context);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv_answer.setLayoutManager(ms);
        LinearLayoutManager ms1 = new LinearLayoutManager(context);
        ms1.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_jigou.setLayoutManager(ms1);
        LinearLayoutManager ms2 = new LinearLayoutManager(context);
        ms2.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_service.setLayoutManager(ms2);
        LinearLayoutManager ms3 = new LinearLayoutManager(context);
        ms3.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_train.setLayoutManager(ms3);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the clicked view's id. Several ids share a case so that two controls open
        // the same screen with the same "type" extra.
        switch (v.getId()) {
            case R.id.iv_share:
                ShareSimpleDialog dialog = new ShareSimpleDialog(activity);
                dialog.show();
                break;
            case R.id.iv_search:
                // Sets "type" to 6 before the search page opens; the tv_category and tv_xuqiu_more
                // case launches the same target with the same value.
                intent.setClass(activity, CommonSearchActivity.class);
                intent.putExtra("type", 6);
                activity.startActivity(intent);
                break;
            case R.id.rl_answer:
            case R.id.tv_healthy:
                //问答频道
                intent.setClass(activity, AnswerQuestionsActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.tv_category:
            case R.id.tv_xuqiu_more:
                //需求搜索
                intent.setClass(activity, CommonSearchActivity.class);
                intent.putExtra("type", 6);
                activity.startActivity(intent);
                break;
            case R.id.tv_recommend:
            case R.id.tv_zichanjioahyi_more:
                //跳转到资产分类
                intent.setClass(activity, OrganSearchActivity.class);
                intent.putExtra("type", 2);
                activity.startActivity(intent);
                break;
            case R.id.tv_business:
            case R.id.tv_jingxuanqifu_more:
                //跳转到机构/达人
                intent.setClass(activity, OrganSearchActivity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
                break;
            case R.id.tv_life:
            case R.id.tv_chuangyepeixun_more:
                //跳转到课程
                intent.setClass(activity, CommonSearchActivity.class);
                intent.putExtra("type", 4);
                activity.startActivity(intent);
                break;
            case R.id.rl_gaoshoutoutiao:
                //跳转到信息
                intent.setClass(activity, CommonSearchActivity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
                break;
            case R.id.tv_zichanfabu:
                // Both publish buttons open their page only when UserUtils.toLoginActivity returns
                // false; when it returns true, nothing is launched from here.
                if (!UserUtils.toLoginActivity(activity)) {
                    intent.setClass(activity, PublicTransactionActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.tv_xuqiufabu:
                if (!UserUtils.toLoginActivity(activity)) {
                    intent.setClass(activity, PublishRequirementActivity.class);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Loads the marquee rows with a first page of 10. Success requires code 200 and a non-null
     * dataList; any other code shows the server's msg as a toast.
     */
    private void hpInformationList() {
        String url = "https://app.service-host.example/information/forIndex";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("pageSize", "10");
        request.add("currentPage", "1");
        // Sends the request's own string form as a JSON body in place of form fields, and attaches
        // the app's SSL socket factory before sending.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        // ONLY_REQUEST_NETWORK makes nohttp go to the network every time and skip its cache, so a
        // refresh always fetches fresh data.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A body that fastjson parses to null is ignored with no toast and no UI change.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        // Reads the server's page size before the adapter is made, so the first
                        // marquee adapter receives the value from this answer, not the default 5.
                        eachPage = data.getInteger("eachPage");
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            tempList3 = JSON.parseArray(jsonArray.toString(), Rows.class);
                            // The first answer creates the adapter and attaches it to the marquee.
                            // Later answers only pass the new list through setData, so eachPage is
                            // not applied again.
                            if (marqueeViewAdapter == null) {
                                marqueeViewAdapter = new MarqueeViewAdapter(tempList3, activity);
                                marquee2.setAdapter(marqueeViewAdapter, eachPage);
                            } else {
                                marqueeViewAdapter.setData(tempList3);
                            }
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Loads up to 10 question rows for the horizontal list. The user's uid is sent only when it is
     * non-empty, so a user without a uid is sent without that field.
     */
    private void getQAList() {
        String url = "https://app.service-host.example/qa/hpQaList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("pageSize", "10");
        request.add("currentPage", "1");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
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
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            tempList = JSON.parseArray(jsonArray.toString(), Rows.class);
                            // An empty result hides the horizontal list; rows show it again.
                            if (tempList!= null && tempList.size() == 0) {
                                rcv_answer.setVisibility(GONE);
                            } else {
                                rcv_answer.setVisibility(VISIBLE);
                            }
                            // Creates and attaches the adapter on the first answer. Later answers
                            // hand it the new list and notify it, keeping the same adapter on the
                            // RecyclerView.
                            if (answerChannelAdapter == null) {
                                answerChannelAdapter = new AnswerChannelAdapter(activity);
                                answerChannelAdapter.setRowsList(tempList);
                                rcv_answer.setAdapter(answerChannelAdapter);
                            } else {
                                answerChannelAdapter.setRowsList(tempList);
                                answerChannelAdapter.notifyDataSetChanged();
                            }
                        }
                        // Sets the item listener again on every successful answer. It reads
                        // tempList at click time, so a click always maps to the most recent rows.
                        answerChannelAdapter.setOnItemClickListener(new AnswerChannelAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (!UserUtils.toLoginActivity(activity)) {
                                    // Opens the detail screen for the clicked row's id with type
                                    // -1, but only when toLoginActivity returns false.
                                    intent.putExtra("id", tempList.get(position).getId());
                                    intent.setClass(activity, AnswerQuestionsDetailsActivity.class);
                                    intent.putExtra("type", -1);
                                    activity.startActivity(intent);
                                }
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
     * Loads the first 3 assets with status 1. Its visibility step hides or shows both the list and
     * its "more" link.
     */
    private void getAssetsList() {
        String url = "https://app.service-host.example/asset/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("pageSize", "3");
        request.add("currentPage", "1");
        request.add("status", "1");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(1, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            tempList2.clear();
                            // The field now points at the freshly parsed list, and the adapter is
                            // given that new list below.
                            tempList2 = JSON.parseArray(jsonArray.toString(), Rows.class);
                            if (tempList2!= null && tempList2.size() == 0) {
                                lv_zichanjiaoyi.setVisibility(GONE);
                                tv_zichanjioahyi_more.setVisibility(GONE);
                            } else {
                                lv_zichanjiaoyi.setVisibility(VISIBLE);
                                tv_zichanjioahyi_more.setVisibility(VISIBLE);
                            }
                            // Uses the same create-once-then-update pattern as the other sections,
                            // with setList and notifyDataSetChanged on a ListView adapter.
                            if (transactionAdapter == null) {
                                transactionAdapter = new TransactionAdapter();
                                transactionAdapter.setList(tempList2);
                                lv_zichanjiaoyi.setAdapter(transactionAdapter);
                            } else {
                                transactionAdapter.setList(tempList2);
                                transactionAdapter.notifyDataSetChanged();
                            }
                        }
                        // Reads tempList2 when the item is clicked, so the id comes from the
                        // latest answer. An id of 42, for example, is sent as the string "42".
                        lv_zichanjiaoyi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                intent.putExtra("id", "" + tempList2.get(position).getId());
                                intent.setClass(activity, TransactiondetailsActivity.class);
                                activity.startActivity(intent);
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
     * Loads the first 3 entries of type 1, with an empty name and the uid when present. Rows are
     * appended to aces, not replaced, so the list gets only one answer's rows only when refresh
     * has cleared it first.
     */
    private void getSkillerList() {
        String url = "https://app.service-host.example/skiller/getSkillerList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("pageSize", "3");
        request.add("currentPage", "1");
        request.add("type", "1");
        request.add("name", "");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(activity);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(2, request, new SimpleResponseListener<Result<String>>() {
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
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            // Appends rather than assigns, because the adapter already holds the
                            // aces list; a reassignment would leave the adapter showing the old
                            // list.
                            aces.addAll(tempList);
                            if (aces!= null && aces.size() == 0) {
                                rcv_jigou.setVisibility(GONE);
                                tv_jingxuanqifu_more.setVisibility(GONE);
                            } else {
                                rcv_jigou.setVisibility(VISIBLE);
                                tv_jingxuanqifu_more.setVisibility(VISIBLE);
                            }

                            // The adapter is always given aces and type 1, whether it is new or
                            // reused; reuse only adds notifyDataSetChanged.
                            if (resourceAdapter == null) {
                                resourceAdapter = new ResourceAdapter2(activity);
                                resourceAdapter.setAces(aces);
                                resourceAdapter.setType(1);
                                rcv_jigou.setAdapter(resourceAdapter);
                            } else {
                                resourceAdapter.setAces(aces);
                                resourceAdapter.setType(1);
                                resourceAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Loads requirement items through Xrequirement with the current uid and fixed arguments. On
     * failure it reports that the network is unavailable; on success it builds items off the UI
     * thread and hands them to the UI thread to show.
     */
    void getRequirementList() {
        Xrequirement.getRequirementList(UserInfo.getUserinfo().uid, 1, 2, "", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // Collects items in a local list during the OkHttp callback, which is not on the
                // UI thread. The shared dataList is only touched later inside runOnUiThread.
                final List<ItemType> loaded = new ArrayList<ItemType>();
                // Gets the response's JSON object through HttpUtils. If it is null, loaded stays
                // empty and the UI step still runs, which hides the "more" link when dataList is
                // also empty.
                org.json.JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    try {
                        // A missing or malformed dataList throws JSONException, which is passed to
                        // ExceptionUtils. Control then reaches the UI update with whatever items
                        // were built before the throw.
                        org.json.JSONArray array = obj.getJSONArray("dataList");
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                Requirement req = null;
                                try {
                                    req = Requirement.objectFromData(array.getJSONObject(i)
                                            .toString());
                                } catch (JSONException e) {
                                    ExceptionUtils.getException(e);
                                }

                                // One item that fails to parse ends the whole callback. The items
                                // parsed before it are dropped with the UI update below.
                                if (req == null) {
                                    return;
                                }
                                ItemType ti = new ItemType();
                                // Picks the row's view type from the requirement's media through
                                // ListFragment.getviewtype. The adapter item type is fixed to
                                // ITEM_REQUIREMENT2.
                                ti.viewtype = ListFragment.getviewtype(ti, req.media);
                                ti.type = MainRecyclerAdapter.ITEM_REQUIREMENT2;
                                ti.obj = req;

                                loaded.add(ti);
                            }
                        }
                    } catch (JSONException e) {
                        ExceptionUtils.getException(e);
                    }

                }
                // Requires activity to be set, since the UI update is posted through it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends, so answers add up until refresh clears dataList. The "more"
                        // link shows as soon as at least one item is present.
                        dataList.addAll(loaded);
                        if (dataList.size() == 0) {
                            tv_xuqiu_more.setVisibility(GONE);
                        } else {
                            tv_xuqiu_more.setVisibility(VISIBLE);
                        }
                        // Builds the adapter over dataList itself on the first answer. Later
                        // answers only notify it, because the list it holds has already changed in
                        // place.
                        if (mainRecyclerAdapter == null) {
                            mainRecyclerAdapter = new MainRecyclerAdapter(activity, dataList);
                            rcv_service.setAdapter(mainRecyclerAdapter);
                        } else {
                            mainRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the first 3 courses with an empty completeTitle into aces2, following the same append,
     * visibility and create-or-notify steps as getSkillerList.
     */
    private void hpCourseList() {
        String url = "https://app.service-host.example/course/hpCourseList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("pageSize", "3");
        request.add("currentPage", "1");
        request.add("completeTitle", "");
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(activity);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(3, request, new SimpleResponseListener<Result<String>>() {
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
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            // Appends to the list the train adapter holds; refresh is what empties
                            // it between loads.
                            aces2.addAll(tempList);
                            if (aces2!= null && aces2.size() == 0) {
                                rcv_train.setVisibility(GONE);
                                tv_chuangyepeixun_more.setVisibility(GONE);
                            } else {
                                rcv_train.setVisibility(VISIBLE);
                                tv_chuangyepeixun_more.setVisibility(VISIBLE);
                            }
                            // The first answer builds and attaches the adapter with type 1. Later
                            // answers pass it the same aces2 list again and notify it.
                            if (trainAdapter == null) {
                                trainAdapter = new TrainAdapter(activity);
                                trainAdapter.setAces(aces2);
                                trainAdapter.setType(1);
                                rcv_train.setAdapter(trainAdapter);
                            } else {
                                trainAdapter.setAces(aces2);
                                trainAdapter.setType(1);
                                trainAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }


    /**
     * Reloads the whole page. It asks the banner to update, empties the shared lists, notifies
     * each existing adapter and then reissues the six requests in the same order as
     * setfragmentmanager. The new data arrives later, section by section.
     */
    public void refresh() {
        discoverbinner.update("-1");
        // These lists are only ever appended to by their loaders, so they must be emptied here or
        // each refresh would add a second copy of the rows.
        aces.clear();
        aces2.clear();
        dataList.clear();

        // tempList2 is left as it is; the asset list keeps showing its rows until the new asset
        // answer replaces them. The marquee adapter is not notified here either.
        tempList.clear();
        tempList3.clear();
        // The adapters hold these same lists, so they are told of the clears at once, not only
        // when (and if) each section's answer comes.
        if (answerChannelAdapter != null) {
            answerChannelAdapter.notifyDataSetChanged();
        }
        if (resourceAdapter != null) {
            resourceAdapter.notifyDataSetChanged();
        }
        if (trainAdapter != null) {
            trainAdapter.notifyDataSetChanged();
        }
        if (mainRecyclerAdapter != null) {
            mainRecyclerAdapter.notifyDataSetChanged();
        }

        // Each request runs on its own, so the sections may fill in any order and a failed one
        // stays empty after the clears above.
        getQAList();
        hpInformationList();
        getAssetsList();
        getSkillerList();
        hpCourseList();
        getRequirementList();
    }
}
