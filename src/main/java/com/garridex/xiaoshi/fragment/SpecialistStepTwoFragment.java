/*
 * Shows the user's work-experience entries in a list with add, edit and delete, then moves the
 * flow on to the next step. The list is fetched the first time the page becomes visible, and again
 * after WorkExperienceActivity returns RESULT_OK or a delete succeeds. Each fetch replaces
 * tempList and builds a new adapter and new listeners. Add and edit both launch the editor through
 * the base fragment's shared intent with request code 0; edit also passes the chosen entry as
 * "dataList". The next button makes no server call and only posts event 2 under the
 * "SpecialistStep" tag.
 */
package com.garridex.xiaoshi.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.garridex.xiaoshi.activity.WorkExperienceActivity;
import com.garridex.xiaoshi.adapter.WorkExperienceAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.dialog.SureCancelDiaLog;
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

public class SpecialistStepTwoFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView lv_list;
    private TextView tv_add_experience;
    private TextView tv_next;
    WorkExperienceAdapter adapter;
    SureCancelDiaLog sureCancelDiaLog;
    /**
     * Holds the list from the latest fetch. The listeners index into it by adapter position at
     * click time, so it must stay the list the adapter was given.
     */
    List<DataList> tempList = new ArrayList<>();

    /**
     * Server id of the entry chosen for deletion. It is set in the confirm handler right before
     * enterpriseNotedelete reads it.
     */
    int id;

    /**
     * Makes only the first visible hint start a fetch. Later refreshes come from onActivityResult
     * and from deletes.
     */
    boolean isGetData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_specialist_two, container, false);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checks the stored hint after super has set it, so the list loads on the first showing
        // only.
        if (getUserVisibleHint() && !isGetData){
            getData();
            isGetData = true;
        }
    }

    private void initView(View view) {
        lv_list = view.findViewById(R.id.lv_list);
        tv_add_experience = view.findViewById(R.id.tv_add_experience);
        tv_next = view.findViewById(R.id.tv_next);

        tv_next.setOnClickListener(this);
        tv_add_experience.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        lv_list.setLayoutManager(linearLayoutManager);
    }

    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next:
               // 下一步
               EventBus.getDefault().post(new MyEvent(2),"SpecialistStep");
                break;
            case R.id.tv_add_experience:

                // Drops any "dataList" left on the shared intent by an earlier edit, so the editor
                // opens empty.
                intent.removeExtra("dataList");
                intent.setClass(mContext,WorkExperienceActivity.class);
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved add or edit, both with request code 0, reloads the whole list. A cancelled
        // editor changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            getData();
        }
    }

    /**
     * Posts the uid to the work list endpoint. On code 200 it replaces tempList and rebuilds the
     * adapter and its handlers; any other code shows the server message.
     */
    private void getData(){
        String url = "https://api.skillapp.example/skiller/work/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }

        // The body is the request's string form at this point, so the uid must already be added.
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
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (code == 200) {
                        // Replaces the field rather than filling it, so the listeners below, which
                        // read tempList when clicked, see the new list.
                        tempList = JSON.parseArray(data.toString(), DataList.class);
                        adapter = new WorkExperienceAdapter(getActivity());
                        adapter.setAces(tempList);
                        adapter.setType(1);
                        lv_list.setAdapter(adapter);
                        adapter.setOnItemClickListener(new WorkExperienceAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Uses the shared intent again; the "dataList" extra put here
                                // marks the launch as an edit.
                                intent.setClass(mContext,WorkExperienceActivity.class);
                                DataList dataList = tempList.get(position);
                                intent.putExtra("dataList",dataList);
                                startActivityForResult(intent,0);
                            }
                        });
                        adapter.setOnLongClickListener(new WorkExperienceAdapter.MyOnLongClickListener() {
                            @Override
                            public void OnItemLongClickListener(View view, int position) {
                                sureCancelDiaLog = new SureCancelDiaLog(getActivity(),1);
                                sureCancelDiaLog.show();
                                sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                    @Override
                                    public void btnSure(String content) {
                                        // Must run before enterpriseNotedelete, which takes the id
                                        // from this field.
                                        id = tempList.get(position).getId();
                                        enterpriseNotedelete();
                                        sureCancelDiaLog.dismiss();
                                    }
                                });
                            }
                        });
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
    
    /**
     * Deletes the entry named by the id field. On code 200 it clears the list, redraws, and
     * refetches, so the view matches the server.
     */
    private void enterpriseNotedelete(){
        String url = "https://api.skillapp.example/skiller/work/delete";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // Added before the body is built on the next line, so the id is included in it.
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
                        // Clears and redraws before the refetch, which then replaces both the list
                        // and the adapter.
                        tempList.clear();
                        adapter.notifyDataSetChanged();
                        getData();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
