/*
 * Shows a list of education entries fetched from the server and reports the picked entry to a
 * caller-supplied listener. The constructor inflates the layout, wires the cancel button and the
 * list's layout manager, then starts a single POST request. When the reply carries code 200, its
 * data array is parsed into DataList items, an EducationAdapter is built and attached, and a row
 * tap passes that row's name to the EducationImpl set through setEducationImpl and closes the
 * dialog. Any other code shows the reply's msg as a toast.
 */
package com.garridex.xiaoshi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.EducationAdapter;
import com.garridex.xiaoshi.model.DataList;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class EducationDialog extends Dialog implements View.OnClickListener {
    TextView tv_cancel;
    RecyclerView lv_list;
    int currentPage = 1;
    int pageSize = 10;
    EducationAdapter adapter;
    EducationImpl educationImpl;
    /**
     * Activity used for the layout manager, the SSL socket factory and the adapter.
     */
    Activity context;

    public EducationDialog(@NonNull Activity context) {
        super(context,R.style.commonDialogAnim);
        this.context =context;
        setContentView(R.layout.dialog_education);
        initView();
        // Data is requested once, from the constructor; the dialog has no refresh or paging path.
        getData();
    }

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        lv_list = findViewById(R.id.lv_list);
        tv_cancel.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        lv_list.setLayoutManager(linearLayoutManager);
    }

    private void getData() {
        String url= "https://service.example/skiller/education/select";
        StringRequest request = new StringRequest(url,
                RequestMethod.POST);
        // The body is the request's own string form, sent with a JSON content type.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(context);
        request.setSSLSocketFactory(ssf);
        // ONLY_REQUEST_NETWORK skips any cached response, so the list always reflects a live
        // reply.
        request.setCacheMode(CacheMode. ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result=response.get().getResult();
                Logger.e("请求成功："+result);
                JSONObject jsonObject=JSON.parseObject(result);
                // A reply that parses to null is dropped silently, with no toast and no list.
                if(jsonObject!=null){
                    int code=jsonObject.getIntValue("code");
                    String msg=jsonObject.getString("msg");
                    JSONArray data=jsonObject.getJSONArray("data");
                    if(code==200){
                        // tempList is captured by the row click handler below, so a tapped
                        // position indexes this same parsed list.
                        List<DataList> tempList=JSON.parseArray(data.toString(),DataList.class);
                        adapter = new EducationAdapter(context);
                        adapter.setAces(tempList);
                        adapter.setType(3);
                        lv_list.setAdapter(adapter);
                        adapter.setOnItemClickListener(new EducationAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // The listener is read at tap time, so setEducationImpl must have
                                // been called before any row is tapped.
                                educationImpl.setCode(tempList.get(position).getName());
                                dismiss();
                            }
                        });
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
    public void setEducationImpl(EducationImpl educationImpl){
        this.educationImpl =educationImpl;
    }
    /**
     * Callback that receives the picked entry's name string.
     */
    public interface EducationImpl{
        void setCode(String code);
    }

}
