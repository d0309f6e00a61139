/*
 * Shows a paged list of Blacklist records, fetched by POST from the blackUser/list endpoint, in a
 * ListView inside a SmartRefreshLayout. onCreate binds the views, wires pull-to-refresh and
 * load-more, then requests the first page. Both gestures change the shared currentPage before
 * calling getData. The response callback then either replaces or extends the shared blacklists
 * list that the adapter shows, so the adapter is created once and afterwards only notified. A
 * reply whose code is not 200 shows the server's msg as a toast.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.BlackListAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Blacklist;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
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

public class TransactionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private ListView lv_list;
    private SmartRefreshLayout srl_refresh;
    BlackListAdapter adapter;
    /**
     * Filled in place by the response callback and handed to the adapter when the adapter is first
     * created.
     */
    List<Blacklist> blacklists = new ArrayList<Blacklist>();
    /**
     * Page number starting at 1, reset by refresh and incremented by load-more. The callback reads
     * it when the reply arrives, not when the request was sent, to choose between replace and
     * append.
     */
    int currentPage = 1;
    int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer_ranking);
        // initView must run first because setData attaches listeners to srl_refresh. getData then
        // loads page 1.
        initView();
        setData();
        getData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        lv_list = (ListView) findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        back.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Schedules the end of the refresh animation one second later, whether or not the
                // request has answered by then.
                refreshlayout.finishRefresh(1000);
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // After the first load currentPage is 1. A swipe up makes it 2, requests rows 11
                // to 20 with pageSize 10, and the callback appends them.
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        String url = HttpManager.xiaoshiApi+"/blackUser/list"+ HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            // uid is sent only when it is non-empty. Otherwise the body carries just the paging
            // fields.
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            jsonObject.put("currentPage", currentPage);
            jsonObject.put("pageSize", pageSize);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            // If building the JSON throws, the trace is printed, no body is set, and the request
            // below is still sent.
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so each page reflects the server rather than a cached reply.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功："+result);
                // A null parse result skips the update entirely, leaving the list and adapter as
                // they were.
                com.alibaba.fastjson.JSONObject jsonObject0 = JSON.parseObject(result);
                if(jsonObject0 != null){
                    int code = jsonObject0.getIntValue("code");
                    String msg = jsonObject0.getString("msg");
                    if(code == 200){
                        com.alibaba.fastjson.JSONArray jsonArray = jsonObject0.getJSONArray("data");
                        // A missing data array also leaves the rows unchanged, even on page 1.
                        if(jsonArray != null){
                            // Page 1 (the first load or a refresh) replaces the rows shown; each
                            // load-more page is appended after them.
                            if (currentPage == 1) {
                                blacklists.clear();
                            }
                            blacklists.addAll(JSON.parseArray(jsonArray.toString(), Blacklist.class));
                            // The adapter is built on the first successful reply. Later replies
                            // only notify it, because the list it was given has been mutated in
                            // place.
                            if (adapter == null) {
                                adapter = new BlackListAdapter();
                                adapter.setList(blacklists);
                                lv_list.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
