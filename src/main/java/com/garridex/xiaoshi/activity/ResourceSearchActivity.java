/*
 * Runs a paged search and shows the results in a RecyclerView. The name, type and requestType
 * extras choose the query and which of two POST endpoints to call, and each successful page is
 * appended to the aces list. onCreate calls initView, setData and getData in that order, because
 * setData writes into et_search and wires the refresh layout, and getData reads the fields that
 * setData fills. Pull-to-refresh empties aces and restarts at page 1, while load-more advances
 * currentPage. Both call getData, whose callback appends the parsed page and then creates or
 * refreshes the adapter that matches requestType.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.garridex.xiaoshi.adapter.TrainAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class ResourceSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private ImageView iv_clear;
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    private ImageView iv_back;

    /**
     * Page numbers start at 1. Refresh resets the page to 1, and load-more increments it before
     * each request.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Sent only on requestType 1 requests and passed to ResourceAdapter. It stays 0 when the
     * caller sends no type extra.
     */
    int type = 0;
    /**
     * A value of 1 selects the skiller list endpoint and ResourceAdapter; any other value selects
     * the course endpoint and TrainAdapter. It stays 1 when the extra is absent.
     */
    int requestType = 1;
    String url;
    StringRequest request;
    /**
     * A single list that receives every page and is handed to whichever adapter is active.
     */
    List<Ace> aces = new ArrayList<>();
    ResourceAdapter adapter;
    TrainAdapter trainAdapter;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_resource_search);
        initView();
        setData();
        getData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
            /**
             * 0是专家,1是机构
             */
        }
        if (getIntent().hasExtra("requestType")) {
            // Logged so the chosen endpoint branch shows up in the logs.
            requestType = getIntent().getIntExtra("requestType", -1);
            Logger.e("requestType:" + requestType);
        }
        if (getIntent().hasExtra("name")) {
            name = getIntent().getStringExtra("name");
            // This only prefills the box; getData sends the name field, not the box text.
            et_search.setText(name);
        }

        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner closes on a fixed 1000 ms timer, not when the request returns. The
                // list is emptied and redrawn before page 1 is fetched, so old rows are not shown
                // alongside the new results.
                refreshlayout.finishRefresh(1000);
                aces.clear();
                // No adapter is attached until the first successful response, hence the null
                // check.
                if (lv_list.getAdapter() != null) {
                    lv_list.getAdapter().notifyDataSetChanged();
                }
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The footer closes after 500 ms regardless of the response. currentPage rises by
                // one per pull, for example from 1 to 2 for the second page of 10.
                refreshlayout.finishLoadmore(500);
                currentPage++;
                getData();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lv_list.setLayoutManager(linearLayoutManager);
    }

    private void initView() {

        et_search = (EditText) findViewById(R.id.et_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        lv_list = (RecyclerView) findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_search.setOnClickListener(this);
    }

    @Override
    public String getPagename() {
        return null;
    }

    private void getData() {
        // requestType 1 posts uid (only when non-empty), the paging values, type and name to the
        // skiller list. Any other value posts the paging values and name as completeTitle to the
        // course list.
        if (requestType == 1) {
            url = "https://api.appvendor.example/skiller/getSkillerList";
            request = new StringRequest(url, RequestMethod.POST);
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                request.add("uid", UserInfo.getUserinfo().uid);
            }
            request.add("currentPage", currentPage);
            request.add("pageSize", pageSize);
            request.add("type", type);
            request.add("name", name);
        } else {
            url = "https://api.appvendor.example/course/hpCourseList";
            request = new StringRequest(url, RequestMethod.POST);
            request.add("currentPage", currentPage);
            request.add("pageSize", pageSize);
            request.add("completeTitle", name);
        }
        // This runs after every parameter is added, so the body is whatever request.toString()
        // returns at this point, sent as application/json.
        request.setDefineRequestBody(request.toString(), "application/json");
        // Requests use the socket factory from MySSLSocketFactory and go straight to the network,
        // never to the cache.
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        // The what value is 0 because this screen issues only one kind of request. Only onSucceed
        // is overridden, so failures fall to the default listener.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A null parse result is skipped without any message.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 200 adds rows; any other code shows msg as a toast. A 200 response
                    // whose data has no dataList array adds nothing.
                    if (code == 200) {

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            // Pages are appended, so the second page of 10 takes aces from 10 to
                            // 20 entries.
                            aces.addAll(tempList);
                            if (requestType == 1) {
                                // The adapter is created and attached on the first page only.
                                // Later pages pass the list again and call notifyDataSetChanged.
                                if (adapter == null) {
                                    adapter = new ResourceAdapter(ResourceSearchActivity.this);
                                    adapter.setAces(aces);
                                    adapter.setType(type);
                                    lv_list.setAdapter(adapter);
                                } else {
                                    adapter.setAces(aces);
                                    adapter.setType(type);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (trainAdapter == null) {
                                    trainAdapter = new TrainAdapter(ResourceSearchActivity.this);
                                    trainAdapter.setAces(aces);
                                    // TrainAdapter is always given type 2, whatever type extra
                                    // arrived.
                                    trainAdapter.setType(2);
                                    lv_list.setAdapter(trainAdapter);
                                } else {
                                    trainAdapter.setAces(aces);
                                    trainAdapter.setType(2);
                                    trainAdapter.notifyDataSetChanged();
                                }
                            }

                        }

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
            // Both the back icon and a tap on the search field close this screen.
            case R.id.iv_back:
            case R.id.et_search:
                finish();
                break;


        }

    }
}
