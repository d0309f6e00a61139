/*
 * Shows one type of question as a paged list that is loaded from the server when its tab first
 * becomes visible. type comes from the arguments set in newInstance. setUserVisibleHint starts the
 * first load once, or sets pendingGetData when the view is not built yet. onActivityCreated
 * installs the refresh listeners and then runs any pending load. Pull-to-refresh clears rowsList
 * and reloads page 1, load-more asks for the next page, and each successful getData appends the
 * returned dataList rows to rowsList. Tapping a row opens AnswerQuestionsDetailsActivity with the
 * row's id and the type.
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
import com.garridex.xiaoshi.activity.AnswerQuestionsDetailsActivity;
import com.garridex.xiaoshi.adapter.AnswerQuestionsAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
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

public class AnswerQuestionsFragment extends BaseFragment {
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    AnswerQuestionsAdapter answerQuestionsAdapter;
    /**
     * Page requested next, starting at 1. Each request asks for pageSize rows.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Stays -1 when the fragment was created without a "type" argument. It is sent to the server
     * as "-1".
     */
    int type=-1;
    List<Rows> rowsList = new ArrayList<>();
    /**
     * Set once the first load has been started or deferred, so later visibility changes do not
     * load again.
     */
    boolean isGetData=false;
    /**
     * Records a first load asked for before the view existed. onActivityCreated runs it.
     */
    boolean pendingGetData=false;

    public static AnswerQuestionsFragment newInstance(int type) {
        AnswerQuestionsFragment aceListFragment = new AnswerQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        aceListFragment.setArguments(bundle);
        return aceListFragment;
    }
    @Override
    public String getPagename() {
        return null;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is read only when the arguments exist and are non-empty.
        if (getArguments() != null && !getArguments().isEmpty()) {
            type = getArguments().getInt("type", -1);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.frag_ace_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lv_list = view.findViewById(R.id.lv_list);
        srl_refresh=view.findViewById(R.id.srl_refresh);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        lv_list.setLayoutManager(linearLayoutManager);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The refresh listeners are set once the activity exists. The first load itself is
        // triggered from setUserVisibleHint, or from here when that came before the view.
        setData();
        if (pendingGetData) {
            pendingGetData = false;
            getData();
        }
    }

    private void setData(){
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //结束刷新动画
                refreshlayout.finishRefresh(1000);
                //把列表清空，下面从网络请求新的数据
                rowsList.clear();
                // The adapter is null until the first successful load creates it.
                if (answerQuestionsAdapter != null) {
                    answerQuestionsAdapter.notifyDataSetChanged();
                }
                //重置请求页数为1
                currentPage = 1;
                getData();
            }

        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(500);
                //每次加载，页数+1
                currentPage++;
                getData();
            }

        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null lv_list means onCreateView has not run yet, so the load is deferred instead of
        // started.
        if(getUserVisibleHint()&&!isGetData){
            if(lv_list!=null) getData();
            else pendingGetData=true;
            isGetData=true;
        }
    }

    private void getData() {
        String url = "https://api.qa-service.example/qa/listByType";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // The numbers are sent as strings, e.g. "1" and "10".
        request.add("currentPage", currentPage + "");
        request.add("pageSize", pageSize + "");
        request.add("type", type+"");
        request.setDefineRequestBody(request.toString(),"application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String str = response.get().getResult();
                Logger.e("请求成功：" + str);
                JSONObject jsonObject = JSON.parseObject(str);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONObject data= jsonObject.getJSONObject("data");
                    if (code == 200) {
                        // dataList is read only when code is 200. Any other code shows the
                        // server's msg and leaves the list as it was.
                        JSONArray jsonArray=data.getJSONArray("dataList");
                        if(jsonArray!=null){
                            List<Rows> listbean = JSON.parseArray(jsonArray.toString(),Rows.class);
                            // New rows are appended, so a refresh depends on onRefresh clearing
                            // rowsList first to avoid duplicates.
                            rowsList.addAll(listbean);
                            if (answerQuestionsAdapter == null) {
                                answerQuestionsAdapter = new AnswerQuestionsAdapter(getActivity());
                                // The adapter is given rowsList itself, so later appends show up
                                // after notifyDataSetChanged.
                                answerQuestionsAdapter.setRowsList(rowsList);
                                //给列表设置Adapter
                                lv_list.setAdapter(answerQuestionsAdapter);
                            } else {
                                //第一次显示以外的情况都走这个else更新数据源，然后刷新adapter
                                answerQuestionsAdapter.setRowsList(rowsList);
                                answerQuestionsAdapter.notifyDataSetChanged();
                            }
                            // The listener is set again after each load. Positions index rowsList,
                            // which is the same list the adapter shows.
                            answerQuestionsAdapter.setOnItemClickListener(new AnswerQuestionsAdapter.OnItemClickListener() {
                                @Override
                                public void onClick(int position) {
                                    if(rowsList!=null&&rowsList.size()>0){
                                        intent.setClass(mContext, AnswerQuestionsDetailsActivity.class);
                                        // The detail screen receives the tapped row's id and this
                                        // list's type.
                                        intent.putExtra("id", rowsList.get(position).getId());
                                        intent.putExtra("type",type);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
