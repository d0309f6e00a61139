/*
 * Shows a paged list of recharge or withdrawal records. getData posts uid, currentPage, pageSize
 * and type. It appends each reply's dataList to the shared withdraws list, which a single adapter
 * displays; the adapter is created on the first reply that has a dataList. Pull-to-refresh clears
 * the list and resets currentPage to 1 before fetching, while load-more advances currentPage
 * first. Tapping a row opens WithdrawDetailsActivity with this page's type and the row's id.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.WithdrawRecordAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.model.Withdraw;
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
 * 提现明细页面
 */
public class WithdrawRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private ImageView iv_more;
    /**
     * Starts as 1, so without a "type" extra the page lists recharge records. The value is sent
     * with every request and passed on to the detail page.
     */
    int type = 1;
    private ListView lv_list;
    WithdrawRecordAdapter withdrawRecordAdapter;
    /**
     * The one list that accumulates every loaded page. The adapter is given this same list, so
     * clearing it on refresh and calling notify empties the view.
     */
    List<Withdraw> withdraws = new ArrayList<>();
    /**
     * 1-based page number. After two load-mores it is 3, so the request sends currentPage 3 with
     * pageSize 10.
     */
    int currentPage = 1;
    int pageSize = 10;
    private SmartRefreshLayout srl_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_record);
        initView();
        setData();
        getData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (type == 1) {
            title.setText("充值明细");
        } else {
            title.setText("提现明细");
        }
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while no records are loaded. Otherwise position is used directly as
                // an index into withdraws.
                if(withdraws==null||withdraws.size()<=0){
                    return;
                }
                // The inherited intent is reused on every tap, so type and id are overwritten each
                // time before launch.
                intent.putExtra("type", type);
                intent.putExtra("id",withdraws.get(position).getId());
                intent.setClass(mContext, WithdrawDetailsActivity.class);
                startActivity(intent);
            }
        });
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is scheduled to close after 1000 ms whether or not the request has
                // replied.
                refreshlayout.finishRefresh(1000);
                // Old rows are dropped before page 1 is fetched, so the new first page is not
                // appended after stale entries.
                withdraws.clear();
                if (withdrawRecordAdapter != null) withdrawRecordAdapter.notifyDataSetChanged();
                currentPage = 1;
                getData();

            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // The page number is advanced before the request. It is not rolled back when a
                // reply fails or is empty, so the next load-more asks for the following page.
                currentPage += 1;
                getData();
            }
        });

    }


    private void getData() {
        String url = "https://app.example/wallet/paymentDetails";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("currentPage", currentPage);
        request.add("pageSize", pageSize);
        request.add("type", type);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Replies are appended in the order they arrive, with no check of which page they belong
        // to.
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
                        JSONObject dataobject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataobject.getJSONArray("dataList");
                        // A reply without dataList appends nothing and, on the first load, leaves
                        // the list without an adapter.
                        if (jsonArray != null) {
                            List<Withdraw> tempList = JSON.parseArray(jsonArray.toString(), Withdraw.class);
                            withdraws.addAll(tempList);

                            // The adapter is built once. Later pages reuse it with the same list
                            // and only notify it of the change.
                            if (withdrawRecordAdapter == null) {
                                withdrawRecordAdapter = new WithdrawRecordAdapter();
                                withdrawRecordAdapter.setList(withdraws);
                                lv_list.setAdapter(withdrawRecordAdapter);
                            } else {
                                withdrawRecordAdapter.setList(withdraws);
                                withdrawRecordAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A reply whose code is not 200 shows the server's msg as a toast and
                        // leaves the list unchanged.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        lv_list = (ListView) findViewById(R.id.lv_list);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public String getPagename() {
        return "提现记录";
    }
}
