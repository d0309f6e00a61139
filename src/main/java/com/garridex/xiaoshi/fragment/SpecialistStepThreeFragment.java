/*
 * Shows the user's education entries in a list and lets them add, edit or delete entries, then
 * submits the step for review. Entries are fetched the first time the page becomes visible, and
 * again after the editor returns RESULT_OK or a delete succeeds. Each fetch builds a new adapter
 * and new listeners. Adding and editing both open EducationalBgActivity through the base
 * fragment's shared intent with request code 0; an edit also passes the chosen entry as the
 * "dataList" extra. The next button asks the server to start review and, on code 200, posts event
 * 3 under the "SpecialistStep" tag.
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
import com.garridex.xiaoshi.activity.EducationalBgActivity;
import com.garridex.xiaoshi.adapter.EducationAdapter;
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

public class SpecialistStepThreeFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView lv_list;
    private TextView tv_add_experience;
    private TextView tv_next;
    EducationAdapter adapter;
    /**
     * Cleared after a successful delete, just before the list is fetched again.
     */
    List<DataList> tempList = new ArrayList<>();
    SureCancelDiaLog sureCancelDiaLog;

    /**
     * Server id of the entry chosen for deletion. The confirm handler sets it just before
     * enterpriseNotedelete reads it.
     */
    int id;

    /**
     * Guards the first fetch so only the first visible hint triggers it. Later refreshes come from
     * onActivityResult and from deletes.
     */
    boolean isGetData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_specialist_three, container, false);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it. The fetch runs the first time the page is
        // shown, not on later returns to it.
        if (getUserVisibleHint() && !isGetData){
            getData();
            isGetData = true;
        }
    }

    private void initView(View view) {
        lv_list = view.findViewById(R.id.lv_list);
        tv_add_experience = view.findViewById(R.id.tv_add_experience);
        tv_next = view.findViewById(R.id.tv_next);

        tv_add_experience.setOnClickListener(this);
        tv_next.setOnClickListener(this);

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
                //下一步
                skillertoExamine();
                break;
            case R.id.tv_add_experience:
                // Reuses the shared intent from the base fragment, without the "dataList" extra
                // an edit left on it, so the editor opens for a new entry.
                intent.removeExtra("dataList");
                intent.setClass(mContext,EducationalBgActivity.class);
                startActivityForResult(intent,0);

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit share request code 0, so any saved change, new or edited, triggers a full
        // refetch. A cancelled editor leaves the list as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            getData();
        }
    }

    /**
     * Posts the uid to the education list endpoint. On code 200 it rebuilds the adapter and its
     * click and long-click handlers from the returned array; any other code shows the server
     * message.
     */
    private void getData(){
        String url = "https://api.skillapp.example/skiller/education/list";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // With no stored uid the parameter is left out, but the request is still sent.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // The body is the request's string form taken at this moment, so parameters must be added
        // before this call to be part of it.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);

        // Always goes to the network, so a refetch after an edit or delete is never served from
        // cache.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // fastjson's getIntValue gives 0 when "code" is absent, which falls to the
                    // toast branch with whatever msg holds.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (code == 200) {
                        // This local list is captured by both listeners below, so a position from
                        // this adapter indexes the same list the adapter was given.
                        List<DataList> tempList = JSON.parseArray(data.toString(), DataList.class);
                        adapter = new EducationAdapter(getActivity());
                        adapter.setAces(tempList);
                        adapter.setType(1);
                        lv_list.setAdapter(adapter);
                        adapter.setOnItemClickListener(new EducationAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Uses the same shared intent as the add button. Putting
                                // "dataList" here is why the add path removes it first.
                                intent.setClass(mContext,EducationalBgActivity.class);
                                DataList dataList = tempList.get(position);
                                intent.putExtra("dataList",dataList);
                                startActivityForResult(intent,0);
                            }
                        });
                        adapter.setOnLongClickListener(new EducationAdapter.MyOnLongClickListener() {
                            @Override
                            public void OnItemLongClickListener(View view, int position) {
                                // Shows a confirmation dialog; nothing is deleted until its sure
                                // button is pressed.
                                sureCancelDiaLog = new SureCancelDiaLog(getActivity(),1);
                                sureCancelDiaLog.show();
                                sureCancelDiaLog.setSureCancelImpl(new SureCancelDiaLog.SureCancelImpl() {
                                    @Override
                                    public void btnSure(String content) {
                                        // The id must be stored before the call, because
                                        // enterpriseNotedelete reads the field and takes no
                                        // argument.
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
     * Submits the step for review with only the uid. On code 200 the event with value 3 is posted
     * under the "SpecialistStep" tag; otherwise the server message is toasted.
     */
    private void skillertoExamine(){
        String url = "https://api.skillapp.example/skiller/toExamine";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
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
                        EventBus.getDefault().post(new MyEvent(3),"SpecialistStep");
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
    
    /**
     * Deletes the entry whose server id is in the id field. On code 200 it clears the field list
     * and refetches, so the view matches the server.
     */
    private void enterpriseNotedelete(){
        String url = "https://api.skillapp.example/skiller/education/delete";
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
                        tempList.clear();
                        getData();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
}
