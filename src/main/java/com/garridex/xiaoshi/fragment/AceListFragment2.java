/*
 * Shows one paged, pull-to-refresh list for a single tab of AceFragment2, which creates one
 * instance per tab with type 2, 1 or 0. Each request posts the paging values, the type and an
 * optional name filter to a list endpoint, and entries are read from data.dataList. The first load
 * follows the visibility hint, or waits until onActivityCreated when the view is not built yet.
 * Pull-down reloads from page 1, pull-up appends the next page, and refresh restarts with or
 * without a new name. Results build up in aces and are shown through a ResourceAdapter made on the
 * first success.
 */
package com.garridex.xiaoshi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.UserInfo;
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

/**
 * 专家列表
 */
public class AceListFragment2 extends BaseFragment {
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    /**
     * 1-based page for the next request; pull-up raises it first, and every refresh resets it to
     * 1.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Stays 0 only without arguments; onCreate sets -1 when the arguments hold other keys but no
     * type.
     */
    int type = 0;//1：企业，0:专家
    ResourceAdapter adapter;
    List<Ace> aces = new ArrayList<>();

    /**
     * Sent as the name parameter; null until refresh(String) sets it.
     */
    String name;//搜索词

    @Override
    public String getPagename() {
        return null;
    }

    /**
     * The type travels in the arguments Bundle so that it is restored when the framework recreates
     * the fragment.
     */
    public static AceListFragment2 newInstance(int type) {
        AceListFragment2 aceListFragment = new AceListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        aceListFragment.setArguments(bundle);
        return aceListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && !getArguments().isEmpty()) {
            type = getArguments().getInt("type", -1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached before a postponed first load is started here.
        setData();
        if (pendingGetData) {
            pendingGetData = false;
            getData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.frag_ace_list, null);
        initView(view);
        return view;
    }


    /**
     * Empties the list and restarts from page 1 with the new name; the adapter updates when the
     * response arrives.
     */
    public void refresh(String keyword) {
        this.name = keyword;
        aces.clear();
        currentPage = 1;
        getData();
    }
    /**
     * Same restart, keeping the last name.
     */
    public void refresh() {
        aces.clear();
        currentPage = 1;
        getData();
    }

    /**
     * isGetData allows one automatic load per instance; pendingGetData holds it until the view
     * exists.
     */
    boolean isGetData = false;
    boolean pendingGetData = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can fire before the view exists, and lv_list is used when the response arrives, so
        // the load then waits for onActivityCreated.
        if (getUserVisibleHint() && !isGetData) {
            if (lv_list != null) getData();
            else pendingGetData = true;
            // Set even when only postponed, so a second hint does not queue another load.
            isGetData = true;
        }
    }

    private void initView(View view) {
        lv_list = (RecyclerView) view.findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_list.setLayoutManager(linearLayoutManager);
    }


    private void setData() {
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes after 1000 ms regardless of the response; clearing and
                // notifying first removes old rows before page 1 reloads.
                refreshlayout.finishRefresh(1000);
                aces.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(500);
                // The page goes up before the request, e.g. 1 to 2, and is not stepped back on
                // failure.
                currentPage++;
                getData();
            }
        });
    }


    private void getData() {

        /** 创建请求 */
        String url = "https://app.example/skiller/getSkillerList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        // Paging values, the type and the name are added as request parameters; the body is then
        // set from the request's string form with a JSON content type.
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        request.add("type", type);
        request.add("name", name);

        request.setDefineRequestBody(request.toString(), "application/json");
        // the pager makes a page visible before its onCreate has set mContext
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(XiaoshiApplication.getInstance());
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {//返回安全
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//返回成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Entries sit in data.dataList; a missing array leaves the list unchanged
                        // and shows no toast.
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            aces.addAll(tempList);
                            // The first success creates and attaches the adapter; later pages
                            // reuse it with the same growing aces list.
                            if (adapter == null) {
                                adapter = new ResourceAdapter(getActivity());
                                adapter.setAces(aces);
                                adapter.setType(type);
                                lv_list.setAdapter(adapter);
                            } else {
                                adapter.setAces(aces);
                                adapter.setType(type);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any code other than 200 shows the server's msg.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
