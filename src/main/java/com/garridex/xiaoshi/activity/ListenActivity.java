/*
 * Lists the lessons of one course in a RecyclerView, with pull-to-refresh and load-more paging.
 * Intent extras fill isPay, courseId, brieflyTitle and courseCount; isPay picks both the title
 * prefix and which list endpoint getData calls. The fields currentPage and aces are shared by the
 * listeners and the response handler. A refresh empties aces and goes back to page 1. A load-more
 * moves on one page. Every successful page is appended to aces and handed to one adapter, created
 * on the first reply.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.garridex.xiaoshi.adapter.ListenAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseAppCompatActivity;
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

public class ListenActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private android.widget.RelativeLayout rl_search;
    private TextView tv_middle_title;
    private RecyclerView rcy_list;
    private SmartRefreshLayout srl_refresh;
    private ImageView iv_back;
    String url;
    ListenAdapter adapter;
    /**
     * Pages are counted from 1; refresh resets to 1 and load-more adds 1 before each request.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Left at 0 when the "isPay" extra is absent, which selects the trial title and the audition
     * list endpoint.
     */
    int isPay;
    /**
     * Stays 0 if the "courseId" extra is missing, and 0 is then sent to the server.
     */
    int courseId;
    String brieflyTitle;
    String courseCount;
    /**
     * Accumulates every page received since the last refresh; the adapter is given this same list.
     */
    List<Ace> aces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_listening);
        initView();
        setData();
        getData();

    }


    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        rcy_list = (RecyclerView) findViewById(R.id.rcy_list);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);

        iv_back.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("isPay")) {
            isPay = getIntent().getIntExtra("isPay", -1);
        }
        if (getIntent().hasExtra("courseId")) {
            courseId = getIntent().getIntExtra("courseId", -1);
        }
        if (getIntent().hasExtra("brieflyTitle")) {
            brieflyTitle = getIntent().getStringExtra("brieflyTitle");
        }
        if (getIntent().hasExtra("courseCount")) {
            courseCount = getIntent().getStringExtra("courseCount");
        }

        if (isPay == 0) {
            // For brieflyTitle "Math" and courseCount "12" the title reads 试听 《Math12讲》; the paid
            // branch below drops only the 试听 prefix.
            tv_middle_title.setText("试听 《" + brieflyTitle + courseCount + "讲》");
        } else {
            tv_middle_title.setText("《" + brieflyTitle + courseCount + "讲》");
        }


        rl_search.setVisibility(View.GONE);
        tv_middle_title.setVisibility(View.VISIBLE);
        rcy_list.setVisibility(View.VISIBLE);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_list.setLayoutManager(linearLayoutManager);

        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));

        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes after 1000 ms whatever the request does, so the spinner does
                // not wait for the reply.
                refreshlayout.finishRefresh(1000);
                // Clearing before resetting the page makes the next reply replace the list rather
                // than add to it.
                aces.clear();
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Like refresh, the footer closes on a fixed 500 ms delay, independent of the
                // request.
                refreshlayout.finishLoadmore(500);
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {

        if (isPay == 0) {
            url = "https://app.service.example/course/auditionList";
        } else {
            url = "https://app.service.example/course/purchaseList";
        }

        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The uid parameter is sent only when one is set, so signed-out requests go without it.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }

        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        request.add("courseId", courseId);

        // The request's own toString output becomes the body, sent with a JSON content type.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Always goes to the network, so a refresh never shows cached pages.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // fastjson's getIntValue yields 0 when "code" is missing, which then falls
                    // into the error branch with whatever msg holds.
                    int code = jsonObject.getIntValue("code");
                    //请求成功
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            // Lesson items sit at data.chapter.dataList in the reply.
                            JSONArray jsonArray = (data.getJSONObject("chapter")).getJSONArray("dataList");
                            if (jsonArray != null) {
                                List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                                // Appending rather than replacing is what lets load-more pages
                                // stack under earlier ones.
                                aces.addAll(tempList);
                                // The adapter is built once; later replies pass the same list
                                // again and only notify, so scroll position is kept.
                                if (adapter == null) {
                                    adapter = new ListenAdapter(ListenActivity.this);
                                    adapter.setAces(aces);
                                    adapter.setIsPay(isPay);
                                    rcy_list.setAdapter(adapter);
                                } else {
                                    adapter.setAces(aces);
                                    adapter.setIsPay(isPay);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                    } else {
                        // Any non-200 code shows the server's msg text as a toast, and the list is
                        // left unchanged.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
