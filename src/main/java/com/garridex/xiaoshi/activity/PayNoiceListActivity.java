/*
 * Shows the signed-in user's payment notices and loads more of them page by page, asking
 * Xmessage.getNoticeDetailsByUid for notice type "2". onCreate gives the adapter the same list
 * instance the activity fills, then load asks for page 1, and each pull-up asks for page + 1.
 * Success and failure both end in done, which moves to the main thread, appends the rows and moves
 * the page counter forward. The counter only moves when a page actually returned rows.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.PayNoiceAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Status;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.StatusBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 支付通知：the user's payment notices (type 2), 10 a page, with PayNoiceAdapter.
 */
public class PayNoiceListActivity extends BaseActivity {
    /**
     * The adapter holds this same instance through setAces, so rows appended here show up after
     * notifyDataSetChanged without passing the adapter a new list.
     */
    final List<Status> list = new ArrayList<>();
    /**
     * Network callbacks arrive off the main thread, so done posts through this handler and the
     * list and views are touched only on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    PayNoiceAdapter adapter;
    SmartRefreshLayout srl_refresh;
    View nodata;
    /**
     * The last page that returned rows; it starts at 1 because onCreate loads page 1 first.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_noice_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        ((TextView) findViewById(R.id.tv_title)).setText("支付通知");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = findViewById(R.id.tv_nodata);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayNoiceAdapter(this);
        adapter.setAces(list);
        recyclerview.setAdapter(adapter);
        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        // Only pull-up paging is enabled, so while the page is open the list only grows and is
        // never reloaded from the top.
        srl_refresh.setEnableRefresh(false);
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the page after the last non-empty one; if that page comes back empty,
                // page does not change and the next pull-up asks for the same page again.
                load(page + 1);
            }
        });
        load(1);
    }

    void load(final int p) {
        Xmessage.getNoticeDetailsByUid(UserInfo.getUserinfo().uid, "2", p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                // A failure still goes through done with null so the load-more spinner stops.
                done(p, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = HttpUtils.getObj(response);
                // A missing body or a missing "dataList" becomes null, which done treats the same
                // as a failure.
                JSONArray array = obj == null ? null : obj.optJSONArray("dataList");
                done(p, array == null ? null : JSON.parseArray(array.toString(), Status.class));
            }
        });
    }

    void done(final int p, final List<Status> got) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the spinner at once, whatever the result.
                srl_refresh.finishLoadmore(0);
                // Only a non-empty page moves the counter: after page 1, page 2 with 3 rows sets
                // page to 2, and an empty page 3 leaves it at 2.
                if (got != null && !got.isEmpty()) {
                    page = p;
                    list.addAll(got);
                    adapter.notifyDataSetChanged();
                }
                // The empty placeholder shows only when nothing has been loaded at all, so a
                // failed later page leaves the earlier rows on screen.
                nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public String getPagename() {
        return "支付通知";
    }
}
