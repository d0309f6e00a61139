/*
 * Shows a paged list of demand/order entries, filtered by a status value and by the user's role.
 * newInstance sets both type and orderType on the fields and in the arguments, and onCreate reads
 * them again from the arguments. The first load runs when the page first becomes visible. If the
 * view doesn't exist yet, pendingGetData defers that load to onActivityCreated. Later loads come
 * from pull-to-refresh, load-more, refresh() and the "OrderListRefresh" EventBus event, which each
 * reset or advance currentPage before getData. Each response appends to aces, which OrderAdapter
 * shares.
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
import com.garridex.xiaoshi.adapter.OrderAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.DataList;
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

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class OrderListFragment extends BaseFragment {

    private RecyclerView lv_list;
    OrderAdapter adapter;
    private SmartRefreshLayout srl_refresh;
    /**
     * 1-based page number; a refresh resets it to 1 and a load-more adds one.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Sent as "status"; becomes -1 if the arguments lack the "type" key.
     */
    int type = 0;
    /**
     * The list shared with OrderAdapter through setAces; it is cleared on each reset and extended
     * by each response.
     */
    List<DataList> aces = new ArrayList<>();
    /**
     * Makes the first visibility trigger load only once; the refresh event counts as that load.
     */
    boolean isGetData = false;
    /**
     * Set when the page became visible before lv_list existed; onActivityCreated performs that
     * load and clears the flag.
     */
    boolean pendingGetData = false;
    int orderType;//1: 按 uid 查询, 其他: 按 skillerId 查询

    /**
     * Both values go into the arguments so they can be restored, and onto the fields for the
     * early-visibility case described below.
     */
    public static OrderListFragment newInstance(int type, int orderType) {
        OrderListFragment aceListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("orderType", orderType);
        aceListFragment.setArguments(bundle);
        // the pager makes the page visible, and it loads, before onCreate reads the arguments
        aceListFragment.type = type;
        aceListFragment.orderType = orderType;
        return aceListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy; it lets the subscriber method
        // below receive events.
        EventBus.getDefault().register(this);
        if (getArguments() != null && !getArguments().isEmpty()) {
            // A missing key gives -1. For orderType, -1 selects the skillerId branch in getData.
            type = getArguments().getInt("type", -1);
        }
        if (getArguments() != null && !getArguments().isEmpty()) {
            orderType = getArguments().getInt("orderType", -1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
        // Consumes the deferred first load once. setData has already run, so the refresh listeners
        // exist when it starts.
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

    //刷新数据
    public void refresh() {
        // Starts again from page 1, so the response is appended to an emptied list.
        aces.clear();
        currentPage = 1;
        getData();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May fire before the view exists; the first load, which uses lv_list, then waits for
        // onActivityCreated.
        if (getUserVisibleHint() && !isGetData) {
            if (lv_list != null) getData();
            else pendingGetData = true;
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
                // The header closes after 1000 ms, independent of when the request finishes.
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
                // Each load-more asks for the next page, and its rows are appended after the
                // existing ones.
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        String url = "https://api.service.example/demand/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            // orderType 1 sends the user's id as "uid", and any other value sends it as
            // "skillerId". With an empty uid, neither is sent.
            if (orderType == 1) {
                request.add("uid", UserInfo.getUserinfo().uid);
            } else {
                request.add("skillerId", UserInfo.getUserinfo().uid);
            }
        }
        // Paging values and status are added as ints here.
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        request.add("status", type);
        request.setDefineRequestBody(request.toString(), "application/json");
        // the pager makes a page visible before its onCreate has set mContext
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(XiaoshiApplication.getInstance());
        request.setSSLSocketFactory(ssf); // Alway https.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);//强制请求网络数据并且不会缓存数据
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // If the result can't be parsed into an object, the response is ignored.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // Only reached for code 200; the rows are read from data.dataList.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                        if (jsonArray != null) {
                            // For example, a second page of 10 entries grows aces from 10 to 20.
                            List<DataList> tempList = JSON.parseArray(jsonArray.toString(), DataList.class);
                            aces.addAll(tempList);
                            // The first successful response creates and attaches the adapter;
                            // later ones pass the same list and orderType again and notify it.
                            if (adapter == null) {
                                adapter = new OrderAdapter(getActivity());
                                adapter.setAces(aces);
                                adapter.setOrderType(orderType);
                                lv_list.setAdapter(adapter);
                            } else {
                                adapter.setAces(aces);
                                adapter.setOrderType(orderType);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        // Any other code only shows the server's message. Rows and currentPage are
                        // left as they were.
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


    //刷新数据
    // posted from okhttp's threads too (OrderAdapter's delete): the rows change on the main thread
    @Subscriber(mode = ThreadMode.MAIN, tag = "OrderListRefresh")
    private void OrderListRefresh(MyEvent event) {
        // The adapter is told about the cleared list at once, so removed entries vanish before
        // page 1 arrives.
        aces.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentPage = 1;
        // Marks the first load as done, so a later first-visibility callback doesn't start a
        // second request.
        isGetData = true;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this instance after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
