/*
 * Shows a paged list of notes fetched from a server and lets the user delete one by long-pressing
 * it. The first load runs when the fragment first becomes visible. Later reloads come from
 * pull-to-refresh, load-more, a successful delete and a "noteRefresh" event. Every reload except
 * load-more clears aces, resets currentPage to 1 and calls getData. On success, getData appends
 * the returned page to aces and hands the list to the shared NoteAdapter. The fragment registers
 * with EventBus once its view is created and unregisters in onDestroy.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.PublicNoteActivity;
import com.garridex.xiaoshi.adapter.NoteAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Status;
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

/**
 * 商家笔记
 */

public class BusinessNoteFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout srl_refresh;
    private RecyclerView lv_list;

    /**
     * aces accumulates every page fetched since the last reset; adapter positions index into it,
     * which is how the delete confirmation finds a note's id.
     */
    List<Status> aces = new ArrayList<>();
    NoteAdapter adapter;
    /**
     * Set from aces just before enterpriseNotedelete runs, which sends it as the "id" field.
     */
    int id;
    SureCancelDiaLog sureCancelDiaLog;

    /**
     * Makes sure the visibility-triggered first load runs only once per fragment instance.
     */
    boolean isGetData = false;

    /**
     * 1-based page number; load-more increments it and every full reload sets it back to 1.
     */
    int currentPage = 1;
    int pageSize = 10;
    TextView tv_add_note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params in frag_note are not
        // resolved against container.
        View view = View.inflate(mContext, R.layout.frag_note, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroy so the noteRefresh subscriber can receive events
        // while the fragment lives.
        EventBus.getDefault().register(this);
    }

    private void initView(View view) {
        lv_list = (RecyclerView) view.findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) view.findViewById(R.id.srl_refresh);
        tv_add_note = (TextView) view.findViewById(R.id.tv_add_note);

        // The click is routed to this fragment's onClick, which switches on the view id.
        tv_add_note.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_list.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData uses srl_refresh, which initView assigned during onCreateView, so it must run
        // after the view exists.
        setData();
    }

    private void setData() {

        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));

        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh animation ends after a fixed 1000 ms delay, independent of when the
                // request returns.
                refreshlayout.finishRefresh(1000);
                // Clearing and notifying before the request makes the old rows disappear at once
                // instead of staying until the first page arrives.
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
                // Only the page advances here; getData appends the results, so with pageSize 10,
                // page 2 adds rows 11 to 20 after the first ten.
                refreshlayout.finishLoadmore(500);
                currentPage++;
                getData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment reports itself visible triggers a load; later
        // visibility changes don't reload.
        if (getUserVisibleHint() && !isGetData) {
            getData();
            isGetData = true;
        }
    }

    private void getData() {
        String url = "https://app.notes.example/enterpriseNote/select";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is added only when non-empty; otherwise the request goes out without it.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        // The body is request.toString() with a JSON content type, so the server receives the
        // added parameters in that string form rather than as form fields.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Bypasses any cache so every page comes from the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Only onSucceed is overridden, so a failed request leaves the list and currentPage
        // unchanged.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A result that doesn't parse to a JSON object yields null, and the response is
                // ignored.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // On code 200 the page's rows sit under data.dataList; if dataList is
                        // absent nothing is appended.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("dataList");
                        if (jsonArray != null) {
                            List<Status> tempList = JSON.parseArray(jsonArray.toString(),Status.class);
                            aces.addAll(tempList);
                            // The adapter is created on the first page that carries dataList;
                            // afterwards the same adapter gets the list again and is notified.
                            if (adapter == null) {
                                adapter = new NoteAdapter(getActivity());
                                adapter.setAces(aces);
                                lv_list.setAdapter(adapter);
                            } else {
                                adapter.setAces(aces);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        //长按弹出删除框
                        if (adapter != null) {
                            // The long-press listener is installed again after every successful
                            // load, replacing the previous one.
                            adapter.setOnLongClickListener(new NoteAdapter.MyOnLongClickListener() {
                                @Override
                                public void OnItemLongClickListener(View view, final int position) {
                                    sureCancelDiaLog = new SureCancelDiaLog(getActivity(), 1);
                                    sureCancelDiaLog.show();
                                    sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                        @Override
                                        public void btnSure(String content) {
                                            // position is the adapter position captured at
                                            // long-press time, used to look up the note in aces
                                            // when the user confirms.
                                            id = aces.get(position).getId();
                                            enterpriseNotedelete();
                                            sureCancelDiaLog.dismiss();
                                        }
                                    });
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

    /**
     * 删除
     */
    private void enterpriseNotedelete() {
        // Sends uid and id the same way getData sends its paging fields. On code 200 the list is
        // rebuilt from page 1, so the deleted note disappears and the later rows shift up. Any
        // other code shows the server's msg as a toast.
        String url = "https://app.notes.example/enterpriseNote/delete";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        //重新请求数据
                        aces.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        currentPage = 1;
                        getData();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    //收到noteRefresh事件时刷新当前页面数据
    @Subscriber(mode = ThreadMode.POST, tag = "noteRefresh")
    private void noteRefresh(MyEvent event) {
        // Same reset as pull-to-refresh but without the animation; ThreadMode.POST runs it on the
        // thread that posted the event.
        aces.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentPage = 1;
        getData();
    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_note:
                // intent is not declared in this class, so it is inherited from BaseFragment;
                // setClass retargets it at PublicNoteActivity on each click.
                intent.setClass(mContext, PublicNoteActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onViewCreated so the bus stops delivering to this
        // instance.
        EventBus.getDefault().unregister(this);
    }
}
