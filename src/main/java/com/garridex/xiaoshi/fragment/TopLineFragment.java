/*
 * Shows one category of Status records as a paged vertical list with pull-to-refresh and
 * load-more. The category id comes from newInstance, is kept in both the field and the arguments
 * bundle, and onCreate reads it back from the bundle. getData posts currentPage, pageSize and
 * categoryId. On a code-200 reply it appends the parsed dataList rows to the shared aces list,
 * creating the TopLineAdapter over that list on the first reply and notifying it on later ones.
 * The first page is requested once, when the fragment first becomes visible; refresh returns to
 * page 1 and load-more moves to the next page.
 */
package com.garridex.xiaoshi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.garridex.xiaoshi.adapter.TopLineAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Status;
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

public class TopLineFragment extends BaseFragment {

    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    /**
     * Page number counted from 1 and sent as currentPage; refresh and pull-to-refresh set it back
     * to 1, and load-more increments it.
     */
    int currentPage = 1;
    int pageSize = 10;
    int type = 0;
    TopLineAdapter adapter;
    String title;
    /**
     * Holds the rows of every page loaded since the last reset, in arrival order; the adapter is
     * handed this same list.
     */
    List<Status> aces = new ArrayList<>();

    public static TopLineFragment newInstance(int type) {
        TopLineFragment aceListFragment = new TopLineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        aceListFragment.setArguments(bundle);
        // The pager may ask for the first page before onCreate reads the arguments.
        aceListFragment.type = type;
        return aceListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // With a non-empty bundle a missing key gives -1; with no bundle, the value set by
        // newInstance (or 0) stays.
        if (getArguments() != null && !getArguments().isEmpty()) {
            type = getArguments().getInt("type", -1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData needs srl_refresh, which initView sets during onCreateView, and
        // onActivityCreated runs after onCreateView.
        setData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.frag_ace_list, null);
        initView(view);
        return view;
    }

    @Override
    public String getPagename() {
        return null;
    }

    public void refresh() {
        // The cleared list is redrawn only when the new page arrives and getData notifies the
        // adapter.
        aces.clear();
        currentPage = 1;
        getData();
    }

    /**
     * Set after the first visibility-driven load, so later visibility changes do not request the
     * first page again.
     */
    boolean isGetData = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && !isGetData) {
            getData();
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
                // Ends the refresh animation after a fixed 1000 ms, whether or not the request has
                // finished.
                refreshlayout.finishRefresh(1000);
                aces.clear();
                // Notifying at once empties the visible list; adapter is still null if no reply
                // has arrived yet.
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
                // The page advances before the request, so after page 1 the first load-more asks
                // for page 2.
                currentPage++;
                getData();

            }
        });
    }

    private void getData() {
        String url = "https://api.service.example/information/hpInformationList";
        final StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        request.add("categoryId", type);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Goes to the network every time; no cached reply is used.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A body that does not parse to an object skips all updates.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // Rows sit under data.dataList; if dataList is absent, the list is left
                        // unchanged.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Status> tempList = JSON.parseArray(jsonArray.toString(), Status.class);
                            // Appending keeps earlier pages, so each load-more grows the list.
                            aces.addAll(tempList);
                            // The first reply creates the adapter and attaches it; later replies
                            // pass the same list again and redraw.
                            if (adapter == null) {
                                adapter = new TopLineAdapter(getActivity());
                                adapter.setAces(aces);
                                lv_list.setAdapter(adapter);
                            } else {
                                adapter.setAces(aces);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any other code shows the server's msg as a toast and leaves the list as
                        // it was.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
