/*
 * Shows a paged list of transaction rows for one status value, with pull-to-refresh and load-more.
 * The status passed to newInstance is read back in onCreate. onCreateView builds the RecyclerView,
 * and onActivityCreated wires the refresh listeners and loads page 1 if the page is visible.
 * setUserVisibleHint covers pages that become visible later, and isGetData keeps that first load
 * to one. getData POSTs the uid, page, page size and status, then appends the parsed rows to
 * rowsList, which the adapter shares; tapping a row opens TransactionOrderActivity with that row's
 * id.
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
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.TransactionOrderActivity;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.TransactionAdapter2;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Rows;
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

public class MyTransactionListFragment extends BaseFragment {

    private RecyclerView lv_list;
    TransactionAdapter2 answerQuestionsAdapter;
    private SmartRefreshLayout srl_refresh;
    /**
     * 1-based page number sent with each request; each refresh resets it to 1 and each load-more
     * advances it by one.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Sent as the "status" parameter; it stays -1 when no "type" argument was given.
     */
    int status = -1;
    /**
     * The single list shared with the adapter: responses append to it and refreshes clear it, so
     * the adapter always shows this list's current content.
     */
    List<Rows> rowsList = new ArrayList<>();
    /**
     * Set by whichever first-visibility path loads first, so the initial load happens only once.
     */
    boolean isGetData = false;

    /**
     * Puts the type under the "type" key, which onCreate reads back into status.
     */
    public static MyTransactionListFragment newInstance(int type) {
        MyTransactionListFragment aceListFragment = new MyTransactionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        aceListFragment.setArguments(bundle);
        return aceListFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && !getArguments().isEmpty()) {
            status = getArguments().getInt("type", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout parameters from the XML are not
        // applied.
        View view = View.inflate(mContext, R.layout.frag_ace_list, null);
        initView(view);
        return view;

    }

    private void initView(View view) {
        lv_list = (RecyclerView) view.findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        lv_list.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs srl_refresh from initView, so it can only run after onCreateView.
        setData();
        // When the page is not yet visible, as with a page the pager keeps off-screen, the first
        // load waits for setUserVisibleHint.
        if (getUserVisibleHint() && !isGetData) {
            getData();
            isGetData = true;
        }

    }

    private void setData() {
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes after 1000 ms whatever the request's outcome.
                refreshlayout.finishRefresh(1000);
                // Old rows are removed and the adapter is told at once, so stale rows don't stay
                // on screen while page 1 is being fetched.
                rowsList.clear();
                if (answerQuestionsAdapter != null) {
                    answerQuestionsAdapter.notifyDataSetChanged();
                }
                currentPage = 1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(500);
                // The page number is advanced before the request and rolled back when the request
                // fails or returns an error code.
                currentPage++;
                getData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView; the first load then waits for onActivityCreated.
        if (getUserVisibleHint() && !isGetData && lv_list != null) {
            getData();
            isGetData = true;
        }

    }

    private void getData() {
        String url = "https://api.service.example/asset/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The uid is only sent when it is non-empty; without it the request carries only the
        // paging fields and status.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("currentPage", currentPage + "");
        request.add("pageSize", pageSize + "");
        request.add("status", status + "");
        // Sets the body from the request's string form with a JSON content type, in addition to
        // the added parameters.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf); // Alway https.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);//强制请求网络数据并且不会缓存数据
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // If the result can't be parsed into an object, the response is ignored: no rows,
                // no toast and no page rollback.
                JSONObject jsonObject = HttpUtils.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // data is read for every code, but it is only used in the 200 branch.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        JSONArray jsonArray = data.getJSONArray("dataList");
                        if (jsonArray != null) {
                            // The page's rows are appended, not swapped in; for example, a second
                            // page of 10 rows grows the list from 10 to 20.
                            List<Rows> tempList = JSON.parseArray(jsonArray.toString(), Rows.class);
                            rowsList.addAll(tempList);
                            // The first successful response creates the adapter and attaches it;
                            // later ones reuse it with the same list and only notify it.
                            if (answerQuestionsAdapter == null) {
                                answerQuestionsAdapter = new TransactionAdapter2(getActivity());
                                answerQuestionsAdapter.setRowsList(rowsList);
                                lv_list.setAdapter(answerQuestionsAdapter);
                            } else {
                                answerQuestionsAdapter.setRowsList(rowsList);
                                answerQuestionsAdapter.notifyDataSetChanged();
                            }
                            // The listener is set again after each success; it reads rowsList at
                            // tap time, so position maps to the row currently shown.
                            answerQuestionsAdapter.setOnItemClickListener(new TransactionAdapter2.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    intent.setClass(mContext, TransactionOrderActivity.class);
                                    intent.putExtra("id", "" + rowsList.get(position).getId());
                                    startActivity(intent);
                                }
                            });

                        }
                    } else {
                        // Rolls back a load-more that returned an error code; page 1 is never
                        // lowered. For example, a load-more from 2 to 3 that fails goes back to 2.
                        if (currentPage > 1) currentPage--;
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<Result<String>> response) {
                super.onFailed(what, response);
                // A network failure gets the same rollback but no message to the user.
                if (currentPage > 1) currentPage--;
            }
        });
    }

    @Override
    public String getPagename() {
        // Returns no page name.
        return null;
    }
}
