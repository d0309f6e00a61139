/*
 * Shows a search or tabbed list screen whose layout is chosen by the launching intent's "type"
 * extra, then fills it from the backend. For types 5 and 2 the activity pages through results
 * itself: each POST response is appended to a shared list (aces or tempList2) and one adapter is
 * rebound. Types 1 and 6 fetch a category list and build one tab fragment per category, while type
 * 4 builds two fixed tabs. The search box, pull-to-refresh and load-more all go through switchType
 * or the load-more switch, which reset or advance currentPage before requesting again.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.ResourceAdapter;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.adapter.TransactionAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.fragment.AceListFragment2;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.fragment.TopLineFragment;
import com.garridex.xiaoshi.fragment.TrainListFragment;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.model.Status;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.widget.PagerSlidingTabStrip;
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

public class CommonSearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rcy_list;
    private SmartRefreshLayout srl_refresh;
    private EditText et_search;
    private TabLayout tl_tab;
    private ViewPager vp_page;
    private ImageView iv_back;
    RelativeLayout rl_search;
    TransactionAdapter transactionAdapter;
    TabPagerAdapter tabPagerAdapter;
    ResourceAdapter resourceAdapter;
    private ImageView iv_clear;
    ImageView iv_search;
    private ListView lv_list;
    /**
     * One-based page index sent with each paged request; switchType resets it to 1 and load-more
     * increments it before fetching.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Read from the intent in setData; each stays 0 when its extra is absent, so no layout branch
     * matches and no professionalFeatures filter is sent.
     */
    int type, id;
    TextView tv_middle_title;
    PagerSlidingTabStrip pstr_sliding;
    /**
     * Accumulates every fetched page of type-5 results; cleared only by switchType, so load-more
     * appends to it.
     */
    List<Ace> aces = new ArrayList<>();
    /**
     * Accumulates every fetched page of type-2 rows; the list item click handler also indexes it
     * by position to find the clicked row's id.
     */
    List<Rows> tempList2 = new ArrayList<>();
    List<Category> list = new ArrayList<>();
    /**
     * Parallel to fragments: entry i is the tab title for fragment i, and both are passed together
     * to TabPagerAdapter.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * For type 6 every entry is a ListFragment, which is what lets load-more and switchType cast
     * the current page's fragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Only filled by the type-4 branch, which builds its two fixed categories here.
     */
    List<Category> categories = new ArrayList<>();
    private View v_line_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setData, because setData configures and reads the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_search);
        initView();
        setData();
    }


    /**
     * Looks up every view once; only the back and search icons are routed to onClick.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        iv_clear = findViewById(R.id.iv_clear);
        rcy_list = findViewById(R.id.rcy_list);
        lv_list = findViewById(R.id.lv_list);
        tl_tab = findViewById(R.id.tl_tab);
        v_line_two = findViewById(R.id.v_line_two);
        vp_page = findViewById(R.id.vp_page);
        srl_refresh = findViewById(R.id.srl_refresh);
        rl_search = findViewById(R.id.rl_search);
        iv_search = findViewById(R.id.iv_search);
        pstr_sliding = findViewById(R.id.pstr_sliding);
        tv_middle_title = findViewById(R.id.tv_middle_title);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    /**
     * Reads type and id, reveals the views that type uses and starts its first load, then wires
     * the search box and the refresh layout shared by all types.
     */
    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcy_list.setLayoutManager(linearLayoutManager);
        // The hasExtra checks keep type and id at 0 when the caller omits them.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", -1);
        }
        // Type 5 lists results in the RecyclerView and type 2 in the ListView; both start at page
        // 1.
        if (type == 5) {
            rcy_list.setVisibility(View.VISIBLE);
            getSkillerList();
        } else if (type == 2) {
            lv_list.setVisibility(View.VISIBLE);
            getAssetsList();
        } else if (type == 1) {
            // Type 1 turns off both pull gestures and swaps the search bar for a fixed title; its
            // content comes from tabs built in informationcategoryselect.
            srl_refresh.setEnableRefresh(false);
            srl_refresh.setEnableLoadmore(false);
            tv_middle_title.setVisibility(View.VISIBLE);
            tv_middle_title.setText("24小时精选");
            rl_search.setVisibility(View.GONE);
            tl_tab.setVisibility(View.VISIBLE);
            vp_page.setVisibility(View.VISIBLE);
            v_line_two.setVisibility(View.VISIBLE);
            informationcategoryselect();
        } else if (type == 6) {

            // Type 6 keeps pull gestures on; load-more and search are forwarded to the
            // ListFragment on the current tab.
            vp_page.setVisibility(View.VISIBLE);
            tl_tab.setVisibility(View.VISIBLE);
            v_line_two.setVisibility(View.VISIBLE);
            getcategory();

        } else if (type == 4) {
            // Type 4 needs no request: its two categories are built here, the first tab is a
            // TrainListFragment and the second an AceListFragment2 given parentId 0.
            srl_refresh.setEnableRefresh(false);
            srl_refresh.setEnableLoadmore(false);
            Category category1 = new Category();
            category1.parentId = 1;
            category1.parentName = "创业培训课";
            Category category2 = new Category();
            category2.parentId = 0;
            category2.parentName = "创业咨询";

            categories.add(category1);
            categories.add(category2);
            titles.add(categories.get(0).parentName);
            titles.add(categories.get(1).parentName);
            fragments.add(new TrainListFragment());
            fragments.add(AceListFragment2.newInstance(categories.get(1).parentId));
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
            vp_page.setAdapter(tabPagerAdapter);
            // With a limit of 2 both tab pages stay alive when switching between them.
            vp_page.setOffscreenPageLimit(categories.size());
            // This type uses the PagerSlidingTabStrip rather than tl_tab, and shows the search
            // icon that opens ResourceMiddleActivity.
            pstr_sliding.setViewPager(vp_page);
            rl_search.setVisibility(View.GONE);
            iv_search.setVisibility(View.VISIBLE);
            pstr_sliding.setVisibility(View.VISIBLE);
            vp_page.setVisibility(View.VISIBLE);
        }

        //设置搜索
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action hides the soft keyboard and reruns the search from
                // page 1; returning true consumes the action, any other action returns false so it
                // is handled normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    switchType();
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks whether the box holds text, e.g. typing one character
                // shows it and deleting it hides it again.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });

        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header is told to close after 1000 ms, independent of when the new request
                // actually returns.
                refreshlayout.finishRefresh(1000);
                switchType();
            }
        });

        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more is closed after 500 ms; types 2 and 5 then fetch the next page,
                // appended to what is shown.
                refreshlayout.finishLoadmore(500);
                // Types 1 and 4 disabled load-more in setData, so only 2, 5 and 6 have cases here.
                switch (type) {
                    case 2:
                        currentPage++;
                        getAssetsList();
                        break;
                    case 5:
                        currentPage++;
                        getSkillerList();
                        break;

                    case 6:

                        // Guards the window before the category request has built any tabs, when
                        // getCurrentItem has no fragment to index.
                        if (!fragments.isEmpty()) {
                            ((ListFragment) fragments.get(vp_page.getCurrentItem())).loadMore();
                        }

                        break;

                }

            }
        });
    }

    /**
     * Starts a fresh search: for types 5 and 2 the accumulated list is cleared and the page reset
     * to 1 so results replace rather than append; type 6 passes the search text to the current
     * tab; other types do nothing.
     */
    private void switchType() {
        switch (type) {
            case 5:
                aces.clear();
                currentPage = 1;
                getSkillerList();
                break;
            case 2:
                tempList2.clear();
                currentPage = 1;
                getAssetsList();
                break;
            case 6:
                // Only the visible tab is refreshed; other tabs keep their previous results.
                if (!fragments.isEmpty()) {
                    ((ListFragment) fragments.get(vp_page.getCurrentItem())).refresh(et_search.getText().toString());
                }
                break;

        }
    }

    /**
     * @description 24小时精选列表
     */
    private void informationcategoryselect() {
        // Posts with no parameters added; the response's data array supplies the tab list for type
        // 1.
        String url = "https://app.backend.example/information/category/select";
        StringRequest request = new StringRequest(url, RequestMethod.POST);

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network-only cache mode, so each load hits the server; every request in this screen uses
        // what 0.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A body that does not parse to an object is ignored; any code other than 200
                // shows the server's msg as a toast.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            // Each Status becomes one tab, titled by its category and showing a
                            // TopLineFragment for its id.
                            List<Status> tempList = JSON.parseArray(jsonArray.toString(), Status.class);
                            for (int i = 0; i < tempList.size(); i++) {
                                titles.add(tempList.get(i).getCategory());
                                fragments.add(TopLineFragment.newInstance(tempList.get(i).getId()));
                            }
                            // Keeping every tab offscreen-alive means swiping back never reloads a
                            // tab.
                            vp_page.setOffscreenPageLimit(tempList.size());
                            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
                            // Fewer than 5 tabs share the width (e.g. 4 is fixed); 5 or more
                            // scroll.
                            tl_tab.setTabMode(titles.size() < 5 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
                            vp_page.setAdapter(tabPagerAdapter);
                            // Linked after setAdapter so the TabLayout builds its tabs from the
                            // adapter's titles.
                            tl_tab.setupWithViewPager(vp_page);
                        }

                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }

                }
            }
        });
    }

    /**
     * Sends uid when the user has one, the search text as name when non-empty and id as
     * professionalFeatures when nonzero, plus paging and a fixed type of 1.
     */
    private void getSkillerList() {
        String url = "https://app.backend.example/skiller/getSkillerList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        if (!TextUtils.isEmpty(et_search.getText().toString())) {
            request.add("name", et_search.getText().toString());
        }
        if (id != 0) {
            request.add("professionalFeatures", id);
        }

        request.add("currentPage", "" + currentPage);
        request.add("pageSize", pageSize);
        request.add("type", 1);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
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

                    if (code == 200) {
                        // The rows sit under data.dataList rather than directly under data.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            // Appending keeps earlier pages: after page 2 the adapter holds 20
                            // rows when both pages were full.
                            aces.addAll(tempList);
                            // The adapter is created on the first successful response and
                            // afterwards only rebound to the same list and notified.
                            if (resourceAdapter == null) {
                                resourceAdapter = new ResourceAdapter(CommonSearchActivity.this);
                                resourceAdapter.setAces(aces);
                                resourceAdapter.setType(1);
                                rcy_list.setAdapter(resourceAdapter);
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
     * Requests asset rows with status "1", filtered by the search text as title when non-empty and
     * by id when nonzero.
     */
    private void getAssetsList() {
        String url = "https://app.backend.example/asset/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("pageSize", "" + pageSize);
        request.add("currentPage", "" + currentPage);
        request.add("status", "1");
        if (!TextUtils.isEmpty(et_search.getText().toString())) {
            request.add("title", et_search.getText().toString());
        }
        if (id != 0) {
            request.add("professionalFeatures", id);
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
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
                    // data is read before the code check; it is used only on the 200 path.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Rows> tempList = JSON.parseArray(jsonArray.toString(), Rows.class);
                            tempList2.addAll(tempList);
                            if (transactionAdapter == null) {
                                transactionAdapter = new TransactionAdapter();
                                transactionAdapter.setList(tempList2);
                                lv_list.setAdapter(transactionAdapter);
                            } else {
                                transactionAdapter.setList(tempList2);
                                transactionAdapter.notifyDataSetChanged();
                            }
                        }
                        // Re-registered on every successful page; the position indexes tempList2,
                        // and the row id is passed as a string extra to
                        // TransactiondetailsActivity.
                        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                intent.putExtra("id", tempList2.get(position).getId() + "");
                                intent.setClass(mContext, TransactiondetailsActivity.class);
                                startActivity(intent);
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
     * @description 获取分类列表
     */
    private void getcategory() {

        // The OkHttp callback runs off the main thread, so a network failure only reports
        // unavailability and a success hands the array to the UI thread before setdata touches
        // views.
        XTools.getCategory(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                try {
                    org.json.JSONArray res = HttpUtils.getArray(response);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            setdata(res.toString());
                        }
                    });

                } catch (Exception e) {

                    // Any exception while reading the response is passed to ExceptionUtils and no
                    // tabs are built.
                    ExceptionUtils.getException(e);
                }


            }
        });


    }

    /**
     * Builds the type-6 tabs: after dropping the first parsed category, each remaining one becomes
     * a ListFragment keyed by its parentId in GET_REQUIREMENT mode.
     */
    private void setdata(String s) {
        list = Category.arrayCategoryFromData(s);
        list.remove(0); //移除第一项

        vp_page.setOffscreenPageLimit(list.size());
        for (int i = 0; i < list.size(); i++) {
            int finalI = i;
            String title = list.get(finalI).parentName;

            titles.add(title);
            fragments.add(ListFragment.newInstance(list.get(finalI).parentId + "", ListFragment.GET_REQUIREMENT));
        }
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // The threshold here is 4: e.g. 5 parsed categories leave 4 tabs, which scroll, while 3
        // tabs would be fixed.
        tl_tab.setTabMode(titles.size() < 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        vp_page.setAdapter(tabPagerAdapter);
        tl_tab.setupWithViewPager(vp_page);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the search icon opens ResourceMiddleActivity with type 2 via the
        // reused intent field.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                intent.putExtra("type", 2);
                intent.setClass(mContext, ResourceMiddleActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
