/*
 * Shows one paged, pull-to-refresh list of entries of a given type, fetched from a search endpoint
 * with a JSON body that can carry a keyword. The first load follows the pager's visibility hint,
 * or waits until onActivityCreated when the view is not built yet. After that, pulling down
 * reloads from page 1 and pulling up asks for the next page, each response being appended to aces.
 * A host can restart the list through refresh, with or without a new keyword. The adapter is
 * created on the first successful response and reused afterwards.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.AceAdapter2;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Ace;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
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

import org.json.JSONObject;

/**
 * 专家列表
 */
public class AceListFragment extends BaseFragment {
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    /**
     * 1-based page number for the next request; pull-up raises it before fetching, and every
     * refresh puts it back to 1.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Set from the arguments in onCreate and -1 without them; sent with every request and handed
     * to the adapter.
     */
    int type = -1;//1:企业，0:专家
    AceAdapter2 adapter;
    List<Ace> aces = new ArrayList<>();

    /**
     * Null until refresh(String) sets it; org.json removes a key put with a null value, so no
     * keywords field is sent then.
     */
    String keywords;//搜索词
    @Override
    public String getPagename() {
        return null;
    }

    /**
     * The type goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment, and onCreate reads it back from there.
     */
    public static AceListFragment newInstance(int type) {
        AceListFragment aceListFragment = new AceListFragment();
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
        // The listeners are attached before a postponed load runs; a load requested while the view
        // was missing starts here once.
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
     * Empties the list and restarts from page 1 with the new keyword; the adapter only sees the
     * change when the response arrives.
     */
    public void refresh(String keyword) {
        this.keywords = keyword;
        aces.clear();
        currentPage = 1;
        getData();
    }
    /**
     * Same restart, keeping whatever keyword was last set.
     */
    public void refresh() {
        aces.clear();
        currentPage = 1;
        getData();
    }

    /**
     * isGetData limits the visibility hint to one automatic load per instance; pendingGetData
     * marks that load as waiting for onActivityCreated.
     */
    boolean isGetData = false;
    boolean pendingGetData = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can be reported before onCreateView has run. The response handler uses
        // lv_list, which is only set in initView, so the load then waits for onActivityCreated.
        if (getUserVisibleHint() && !isGetData) {
            if (lv_list != null) getData();
            else pendingGetData = true;
            // Set even when the load was only postponed, so a later hint cannot queue a second
            // one.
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
                // The header closes after 1000 ms whether or not the response has come; the list
                // is emptied and the adapter notified first, so old rows vanish before page 1
                // reloads.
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
                // The page goes up before the request, e.g. from 2 to 3; an empty or failed reply
                // does not step it back.
                currentPage++;
                getData();
            }
        });
    }


    private void getData() {
        String url = HttpManager.xiaoshiApi + "/getSearchSkillerList" + HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        try {
            // Builds the body field by field; a JSON error is printed and the request is still
            // sent.
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            jsonObject.put("currentPage", currentPage);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("type", type);
            jsonObject.put("keywords", keywords);
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                // Fully qualified because org.json.JSONObject is imported for the request body.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {//返回安全
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//返回成功
                        // Here data is a flat array of entries; without it the list stays
                        // unchanged and no toast is shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            List<Ace> tempList = JSON.parseArray(jsonArray.toString(), Ace.class);
                            aces.addAll(tempList);
                            // The first successful page creates and attaches the adapter, and
                            // later pages reuse it with the same growing aces list and the type.
                            if (adapter == null) {
                                adapter = new AceAdapter2(getActivity());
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
                        // Any code other than 200 shows the server's msg as a toast.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
