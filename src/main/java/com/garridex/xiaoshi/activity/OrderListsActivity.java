/*
 * Shows one list of orders or postings as tabs, one tab for each status the server returns.
 * onCreate binds the views, then setData reads the type and tabType extras, then getData posts to
 * a URL chosen by type. When the reply's code is 200, each status in its data array becomes a tab
 * title and an OrderListFragment built from that status value and type. The tab at index tabType
 * is then selected. setData registers the activity with EventBus, and onDestroy unregisters it.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.fragment.OrderListFragment;
import com.garridex.xiaoshi.model.Status;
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

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 订单列表页
 */
public class OrderListsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_message;
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_search;
    private ImageView iv_clear;
    private RelativeLayout rl_search;
    private TabLayout tl_tab;
    private ViewPager vp_page;
    TabPagerAdapter tabPagerAdapter;
    List<Status> status = new ArrayList<>();
    /**
     * titles and fragments are filled in the same loop, so index i of each list belongs to the
     * same status and tab.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * 1 selects the posting title and endpoint. Any other value selects the order ones, including
     * 0 when the extra is missing.
     */
    int type;
    /**
     * Index of the tab to open first; it stays 0, the first tab, when the extra is missing.
     */
    int tabType;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_list);
        // The order matters: setData writes to tv_title, which initView found, and getData picks
        // its URL from the type that setData reads.
        initView();
        setData();
        getData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        vp_page = (ViewPager) findViewById(R.id.vp_page);

        iv_back.setOnClickListener(this);
    }

    private void setData() {
        // This registration is paired with the unregister in onDestroy, and the "OrderListRefresh"
        // subscriber below is reached through it.
        EventBus.getDefault().register(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }
        if (getIntent().hasExtra("tabType")) {
            tabType = getIntent().getIntExtra("tabType", -1);
        }
        if (type == 1) {
            tv_title.setText("我的发布");
        } else {
            tv_title.setText("我的订单");
        }
    }

    private void getData() {
        // type 1 requests the release category list; anything else requests the taking category
        // list.
        if (type == 1) {
            url = "https://api.platform.example/demand/myRealease/category/list";
        } else {
            url = "https://api.platform.example/demand/myTaking/category/list";
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // The cache is skipped, so each opening of the page asks the network for the current
        // status list.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                // If the parse gives null, as for an empty body, nothing follows and no tabs are
                // built.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // code is a field inside the JSON, not the HTTP status; any other value shows
                    // msg as a toast instead.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            // Each Status gives a tab title from getStatusName and a fragment
                            // filter from getStatusValue, so three statuses give three tabs in the
                            // server's order.
                            List<Status> tempList = JSON.parseArray(jsonArray.toString(), Status.class);
                            for (int i = 0; i < tempList.size(); i++) {
                                String title = tempList.get(i).getStatusName();
                                titles.add(title);
                                fragments.add(OrderListFragment.newInstance(tempList.get(i).getStatusValue(), type));
                            }
                            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
                            vp_page.setAdapter(tabPagerAdapter);
                            // The limit equals the tab count, so every page's fragment is kept
                            // alive while swiping; with three tabs, none is destroyed and rebuilt.
                            vp_page.setOffscreenPageLimit(tempList.size());
                            // Tabs take their titles from the adapter's page titles, so this must
                            // come after the adapter is attached.
                            tl_tab.setupWithViewPager(vp_page);
                        }
                        // This runs even when data is null. getTabAt returns null for an index out
                        // of range, such as -1 or a tabType past the last tab, and then the first
                        // tab stays selected.
                        TabLayout.Tab tab = tl_tab.getTabAt(tabType);
                        if (tab != null) {
                            tab.select();
                        }
                    } else {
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

    @Subscriber(tag = "OrderListRefresh", mode = ThreadMode.POST)
    private void OrderListRefresh(MyEvent event) {
    }


    @Override
    public void onClick(View v) {
        // initView gives this listener only to iv_back, so back is the one case handled.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
