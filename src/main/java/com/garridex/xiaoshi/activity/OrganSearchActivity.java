/*
 * Lets the user choose a category from a two-level list and then opens the common search page for
 * it. onCreate binds the views, setData reads the type extra (1 大神, 2 资产), and getData posts to
 * the classification URL for that type. A code-200 reply fills tempList. The left list shows its
 * top-level entries, and the right grid shows the small list of one entry. A tap on the left swaps
 * the grid's data and stores the index in mPosition. A later grid tap combines mPosition with the
 * grid position to find the id sent to CommonSearchActivity.
 */
package com.garridex.xiaoshi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.OrganLeftAdapter;
import com.garridex.xiaoshi.adapter.OrganRightAdapter;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.eventbus.MyEvent;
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

import org.simple.eventbus.EventBus;

/**
 * 机构分类搜索页
 */
public class OrganSearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_search;
    private ImageView iv_clear;
    private RelativeLayout rl_search;
    private View v_line_one;
    private ListView lv_left;
    private GridView gv_right;
    /**
     * Defaults to 1 when the intent has no type extra.
     */
    int type = 1;//type为1代表大神，2代表资产
    OrganLeftAdapter organLeftAdapter;
    OrganRightAdapter organRightAdapter;
    /**
     * Holds the parsed top-level categories. getData replaces it rather than appending to it, and
     * both click handlers index into it.
     */
    List<DataList> tempList = new ArrayList<>();
    /**
     * Index of the top-level category whose small list the grid shows. It starts at 0, which
     * matches getData filling the grid first from tempList.get(0). So a grid tap at position 3
     * before any left tap sends tempList.get(0).getSmallList().get(3).getId().
     */
    int mPosition;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_organ_search);
        initView();
        // setData must run before getData because it sets type, and type decides the URL.
        setData();
        getData();
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        if (getIntent().hasExtra("type")){
            type = getIntent().getIntExtra("type",1);
        }
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores taps made before data arrives, while tempList is still
                // the empty initial list.
                if (tempList!=null&&tempList.size()>0){
                    // The same adapter instance is reused; only its data is swapped, and
                    // notifyDataSetChanged redraws the grid.
                    organRightAdapter.setDataLists(tempList.get(position).getSmallList());
                    organRightAdapter.notifyDataSetChanged();
                    // Broadcasts the selected index under the tag "positionchange" to any
                    // subscriber of that tag.
                    EventBus.getDefault().post(new MyEvent(position),"positionchange");
                    mPosition = position;
                }
            }
        });
        gv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tempList!=null&&tempList.size()>0){
                    // A grid tap sends a category id along with the search type, unlike the
                    // keyword search started from the search box.
                    if (type == 1){
                        intent.putExtra("type",5);//大神脑力分类
                    }else if (type ==2){
                        intent.putExtra("type",2);//资产分类
                    }
                    intent.setClass(mContext,CommonSearchActivity.class);
                    // The id is found in two steps: mPosition picks the top-level category, and
                    // the grid position picks the entry within its small list.
                    intent.putExtra("id",tempList.get(mPosition).getSmallList().get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {
        if (type==1){
            url = "https://api.platform.example/skiller/classification";
        }else if (type == 2){
            url = "https://api.platform.example/asset/classification";
        }
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Only onSucceed is overridden, so the lists are filled only when a reply arrives.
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
                    // As in the order list, code is a field inside the JSON; any other value shows
                    // msg as a toast.
                    if (code == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null){
                            tempList = JSON.parseArray(data.toString(),DataList.class);
                            // The null checks create each adapter only once, and getData is called
                            // only from onCreate, so both are set when the first reply arrives.
                            if (organLeftAdapter == null){
                                organLeftAdapter = new OrganLeftAdapter(OrganSearchActivity.this);
                                organLeftAdapter.setDataLists(tempList);
                                lv_left.setAdapter(organLeftAdapter);
                            }
                            if (organRightAdapter == null){
                                organRightAdapter = new OrganRightAdapter(OrganSearchActivity.this);
                                // The grid starts on the first category's small list, which
                                // matches mPosition's initial 0.
                                organRightAdapter.setDataLists(tempList.get(0).getSmallList());
                                gv_right.setAdapter(organRightAdapter);
                            }

                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        v_line_one = findViewById(R.id.v_line_one);
        lv_left = (ListView) findViewById(R.id.lv_left);
        gv_right = (GridView) findViewById(R.id.gv_right);

        // rl_search and et_search share one onClick case, so tapping the box or its container
        // opens the same search.
        iv_back.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        et_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_search:
            case R.id.et_search:
                // The search box is not edited here. Tapping it opens the common search page in
                // keyword mode for this page (5 大神, 2 资产), without the category of a grid click.
                intent.setClass(mContext,CommonSearchActivity.class);
                intent.putExtra("type",type == 2 ? 2 : 5);//通过关键字进行搜索
                intent.removeExtra("id");
                startActivity(intent);
                break;
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
