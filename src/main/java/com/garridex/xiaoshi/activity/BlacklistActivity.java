/*
 * Shows the signed-in user's block list as a paged list, fetched from the server one page at a
 * time and appended to a single shared list that backs the adapter. onCreate binds the views,
 * wires the pull-to-refresh, load-more and row-click listeners, then fetches page 1. Refresh
 * clears the list and resets the page to 1 before fetching, while load-more advances the page and
 * fetches again, so each successful response is added after the rows already shown. Tapping a row
 * opens BlackSetActivity with that entry's avatar and blocked uid.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.BlackListAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Blacklist;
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

public class BlacklistActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private SmartRefreshLayout srl_refresh;
    private ImageView iv_more;
    private ListView lv_list;
    /**
     * 1-based page number sent as currentPage; only the refresh and load-more listeners change it.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Holds every row received since the last refresh; the adapter is given this same list, so a
     * clicked position indexes it directly.
     */
    List<Blacklist> blacklists = new ArrayList<Blacklist>();
    BlackListAdapter blackListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blacklist);
        initView();
        setData();
        getData();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(this);
        lv_list = (ListView) findViewById(R.id.lv_list);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
    }

    private void setData() {
        title.setText("黑名单");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Ends the header animation after a fixed 1000 ms instead of waiting for the
                // response.
                refreshlayout.finishRefresh(1000);

                // Cleared before the request so the list restarts from page 1 instead of
                // duplicating rows already loaded.
                blacklists.clear();
                currentPage=1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // No last-page check is made here; a page past the end returns an empty dataList,
                // which adds nothing.
                currentPage++;
                getData();
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click while the list is still empty, since the position is used
                // to index blacklists.
                if (blacklists!=null&&blacklists.size()>0){
                    intent.putExtra("isBlocked", 1);
                    intent.putExtra("headPortrait",blacklists.get(position).getHeadPortrait());
                    // The uid is turned into a String by concatenating it with "", so it travels
                    // as a String extra.
                    intent.putExtra("blockedUid",""+blacklists.get(position).getBlockeduid());
                    intent.setClass(mContext, BlackSetActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
    private void getData() {
        String url = "https://app.example/blackUser/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // operatoruid is added only when the stored uid is non-empty; otherwise the request
        // carries just the paging fields.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("operatoruid", UserInfo.getUserinfo().uid);
        }
        request.add("currentPage",""+currentPage);
        request.add("pageSize",""+pageSize);

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Skips the cache so every refresh or page load reads fresh data from the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

        // 添加到请求队列.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);

                // When parsing gives null, the response is ignored and the list is left as it was.
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (null != jsonObject) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Only code 200 appends rows; any other code shows the server's msg as a
                    // toast.
                    if(code==200){

                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (null != jsonArray) {
                            List<Blacklist> tempList = JSON.parseArray(jsonArray.toString(), Blacklist.class);
                            blacklists.addAll(tempList);
                            // The adapter is created on the first successful page; later pages
                            // reuse it and only call notifyDataSetChanged.
                            if (blackListAdapter == null) {
                                blackListAdapter = new BlackListAdapter();
                                blackListAdapter.setList(blacklists);
                                lv_list.setAdapter(blackListAdapter);
                            } else {
                                blackListAdapter.setList(blacklists);
                                blackListAdapter.notifyDataSetChanged();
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
    public String getPagename() {
        return "黑名单列表";
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has a case; clicks on the title and iv_more reach this switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }
}
