/*
 * Shows a paged course list in a RecyclerView whose adapter reads the shared aces list directly.
 * Pull-to-refresh empties the list and reloads page 1; load-more advances currentPage and appends
 * the next page. The bought argument, read in onCreateView, chooses the endpoint and parameters in
 * getData and the empty-state text.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.TrainAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.UserInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表（创业培训课）：分页加载 /course/hpCourseList，点击进入课程详情；
 * 参数 bought 为 true 时列出当前用户已购的课程（/course/myCourseList）。
 */
public class TrainListFragment extends BaseFragment {
    private static final String EXTRA_BOUGHT = "bought";
    /**
     * false unless the fragment was created through bought(), since a missing Bundle counts as
     * false.
     */
    boolean bought;
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    private TextView tv_empty;
    /**
     * Starts at 1 and is raised before each load-more request; after two load-mores the request
     * asks for page 3.
     */
    int currentPage = 1;
    int pageSize = 10;
    TrainAdapter adapter;
    List<Ace> aces = new ArrayList<>();

    public static TrainListFragment bought() {
        TrainListFragment fragment = new TrainListFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_BOUGHT, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_train_list, container, false);
        lv_list = (RecyclerView) view.findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        bought = getArguments() != null && getArguments().getBoolean(EXTRA_BOUGHT);
        tv_empty.setText(bought ? R.string.n_no_bought_courses : R.string.n_no_courses);
        lv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrainAdapter(getActivity());
        // The adapter holds this same list instance, so clear or addAll on aces followed by
        // notifyDataSetChanged is what updates the screen.
        adapter.setAces(aces);
        adapter.setType(2);
        lv_list.setAdapter(adapter);
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner stops after a fixed delay whether or not the request has finished.
                refreshlayout.finishRefresh(1000);
                // Old rows are cleared before the reload so page 1 replaces them instead of being
                // appended after them.
                aces.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(500);
                currentPage++;
                getData();
            }
        });
        getData();
        return view;
    }

    private void getData() {
        StringRequest request = new StringRequest(bought ? "https://app.service-host.example/course/myCourseList"
                : "https://app.service-host.example/course/hpCourseList", RequestMethod.POST);
        // The bought list always sends uid, even when empty; the general list sends it only when
        // non-empty.
        if (bought || !TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        if (!bought) {
            // completeTitle is sent, as an empty string, only for the general list.
            request.add("completeTitle", "");
        }
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                // Skips the reply once the view is gone, so no destroyed view is touched.
                if (jsonObject == null || getView() == null) {
                    return;
                }
                if (jsonObject.getIntValue("code") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                    // A missing dataList leaves the list unchanged but still refreshes the adapter
                    // and the empty label.
                    if (jsonArray != null) {
                        aces.addAll(JSON.parseArray(jsonArray.toString(), Ace.class));
                    }
                    adapter.notifyDataSetChanged();
                    // For example, if the first page returns no items the empty text shows; once
                    // any item exists it is hidden.
                    tv_empty.setVisibility(aces.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public String getPagename() {
        return "课程列表";
    }
}
