/*
 * Shows a one-list screen whose content is chosen by the intent's "type" extra; only type 1 loads
 * anything, and it shows a work-history list. onCreate first looks up the views in initView, then
 * setData reads "type" and "uid", sets up the list and, for type 1, calls getData. getData posts
 * the uid as a JSON body. On a code-200 reply it builds a fresh WorkExperienceAdapter from the
 * "data" array; any other code shows the server message as a toast.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.WorkExperienceAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.DataList;
import com.garridex.xiaoshi.utils.StatusBarUtils;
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
 * Clicks reach onClick below, which is registered only on the back arrow in initView.
 */
public class CommonSingleListActivity extends BaseActivity implements View.OnClickListener{


    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView lv_list;
    private SmartRefreshLayout srl_refresh;
    /**
     * Stays null until the first code-200 reply, and a new instance replaces it on each successful
     * load.
     */
    WorkExperienceAdapter workExperienceAdapter;

        List<DataList> dataLists = new ArrayList<>();
        int page = 10;
        int pageSize = 1;
        /**
         * Stays null when the intent has no "uid" extra, and is then passed to the request as it
         * stands.
         */
        String uid;
        /**
         * Stays 0 unless the intent carries "type"; only the value 1 matches a case in setData.
         */
        int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_single_list);
        initView();
        // Must follow initView, since setData calls methods on the views that initView looks up.
        setData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        lv_list.setLayoutManager(linearLayoutManager);
        if (getIntent().hasExtra("type")){
            type=getIntent().getIntExtra("type",0);
        }
        if (getIntent().hasExtra("uid")){
            uid=getIntent().getStringExtra("uid");
        }

        // Any type other than 1 matches no case, so the title stays unset and the list stays
        // empty.
        switch (type){

            case 1:
                // Both pull gestures are off, so the work list is fetched only once per screen.
                srl_refresh.setEnableLoadmore(false);
                srl_refresh.setEnableRefresh(false);
                tv_title.setText("工作经历");
                getData();
                break;
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title= findViewById(R.id.tv_title);
        lv_list = findViewById(R.id.lv_list);
        srl_refresh = findViewById(R.id.srl_refresh);
        iv_back.setOnClickListener(this);
    }

    //获取工作经历
    private void getData() {
        String url = "https://api.example/skiller/work/list";
        StringRequest request=new StringRequest(url, RequestMethod.POST);
        request.add("uid",uid);
        // The body is built from request.toString() after uid is added, so every parameter must be
        // added before this line.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Skips any cached copy, so each open of the screen hits the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Only onSucceed is overridden, so a failed request leaves the screen unchanged.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = HttpUtils.parseObject(result);
                // When HttpUtils.parseObject yields null, the reply is dropped and nothing is
                // shown.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (code==200) {
                        // A missing "data" array becomes an empty list, so a code-200 reply with
                        // no data still installs an empty adapter.
                        List<DataList> tempList = data == null ? new ArrayList<DataList>() : JSON.parseArray(data.toString(), DataList.class);
                        workExperienceAdapter = new WorkExperienceAdapter(CommonSingleListActivity.this);
                        workExperienceAdapter.setAces(tempList);
                        workExperienceAdapter.setType(3);
                        lv_list.setAdapter(workExperienceAdapter);
                    } else {
                        // Shows the server's msg for any code other than 200.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // The back arrow is the only view with this listener; it closes the screen.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
