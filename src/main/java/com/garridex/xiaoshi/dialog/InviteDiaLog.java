/*
 * Lets the user pick one of their requirements from a paged list and deliver it against the
 * deliverId given to the constructor. Loading posts uid, deliverId, currentPage and pageSize and
 * appends the reply's data.dataList to the requirements list, which both the adapter and the row
 * click handler read. The adapter is created on the first load and only refreshed afterwards.
 * Pull-to-refresh clears the list and returns to page 1, load-more advances the page. Tapping a
 * row marks it as the only checked one and stores its orderCode, which the publish button sends
 * through deliveRequirement.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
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
import com.garridex.xiaoshi.adapter.InviteAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Requirement;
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

public class InviteDiaLog extends Dialog implements View.OnClickListener {
    ListView lv_list;
    SmartRefreshLayout srl_refresh;
    /**
     * Accumulates every page loaded since the last refresh; refresh clears it in place rather than
     * replacing it.
     */
    List<Requirement> requirements =new ArrayList<>();
    InviteAdapter adapter;
    /**
     * Page sent with the next load, starting at 1; after two load-mores the request sends "3".
     */
    int currentPage =1;
    int pageSize =10;
    Context context;
    ImageView iv_close;
    TextView tv_publish;
    String deliverId;
    /**
     * Set by a row tap and kept across refreshes and load-mores until another row is tapped.
     */
    String orderCode;

    public InviteDiaLog(@NonNull Context context, String deliverId) {
        super(context, R.style.commonDialogAnim);
        this.context = context;
        this.deliverId = deliverId;
        setContentView(R.layout.dialog_invite);
        initView();
        setData();
        // setData runs before getData so the refresh, load-more and row listeners are in place
        // before the first page arrives.
        getData();
    }

    private void initView() {
        iv_close = findViewById(R.id.iv_close);
        srl_refresh = findViewById(R.id.srl_refresh);
        lv_list =findViewById(R.id.lv_list);
        tv_publish = findViewById(R.id.tv_publish);
        iv_close.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }

    private void setData() {
        srl_refresh.setRefreshHeader(new RefreshHeader(context));
        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header is closed after one second whether or not the reply has arrived yet.
                refreshlayout.finishRefresh(1000);
                // Clearing before reloading page 1 makes the new reply replace the list instead of
                // being appended to old rows.
                requirements.clear();
                currentPage =1;
                getData();
            }
        });
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter advances before the request, so the next load-more asks for the
                // following page even if this one returned nothing.
                refreshlayout.finishLoadmore(500);
                currentPage ++;
                getData();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(requirements!=null&&requirements.size()>0){
                    // Every row is unchecked and then the tapped row is checked, so each tap
                    // leaves exactly one checked row: tapping row 2 checks row 2 and sets
                    // currentNum to 2.
                    int currentNum=-1;
                    for(Requirement requirement:requirements){
                        requirement.setChecked(false);
                    }
                    if (currentNum == -1) {
                        requirements.get(position).setChecked(true);
                        currentNum = position;
                    } else {
                        if (currentNum == position) {
                            for(Requirement requirement:requirements){
                                requirement.setChecked(false);
                            }
                            currentNum = -1;
                        } else {
                            for(Requirement requirement:requirements){
                                requirement.setChecked(false);
                            }
                            requirements.get(position).setChecked(true);
                            currentNum = position;
                        }
                    }
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    // orderCode is taken from the row just checked, replacing any earlier pick.
                    orderCode = requirements.get(currentNum).orderCode;
                }
            }
        });
    }
    private void getData() {
        String url= "https://service.example/skiller/getDeliverRequirementByUid";
        StringRequest request = new StringRequest(url,
                RequestMethod.POST);
        // uid is sent only when the stored user info has a non-empty one.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        // Concatenation with an empty string turns a null deliverId into the text null;
        // deliveRequirement adds the field as it is.
        request.add("deliverId",""+ deliverId);
        request.add("currentPage",""+currentPage);
        request.add("pageSize",""+pageSize);
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode. ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject=JSON.parseObject(result);
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    // On code 200 the list sits under data.dataList; a missing dataList leaves the
                    // list and adapter unchanged.
                    JSONObject data=jsonObject.getJSONObject("data");
                    if(code==200){
                        JSONArray jsonArray =data.getJSONArray("dataList");
                        if(jsonArray!=null){
                            List<Requirement> tempList =JSON.parseArray(jsonArray.toString(),Requirement.class);
                            requirements.addAll(tempList);
                            // The first successful load builds and attaches the adapter; later
                            // loads hand it the same grown list and notify it.
                            if(adapter==null){
                                adapter = new InviteAdapter();
                                adapter.setRequirements(requirements);
                                lv_list.setAdapter(adapter);
                            }else {
                                adapter.setRequirements(requirements);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }

            }
        });
    }
    /**
     * Delivers the requirement chosen by the last row tap; the server pairs deliverId with
     * orderCode.
     */
    private void deliveRequirement() {
        String url= "https://service.example/skiller/deliveRequirement";
        StringRequest request = new StringRequest(url,
                RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("deliverId", deliverId);
        request.add("orderCode", orderCode);
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode. ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject=JSON.parseObject(result);
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    if(code==200){
                        XiaoshiApplication.Otoast("派单成功");
                        // Subscribers registered under the loginSuccess tag receive a fresh
                        // MyEvent after a successful delivery.
                        EventBus.getDefault().post(new MyEvent(),"loginSuccess");
                        dismiss();
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_publish:
                // Publishing is skipped while no requirements are loaded.
                if(requirements!=null&&requirements.size()>0){
                    deliveRequirement();
                }
                break;
        }
    }


}
