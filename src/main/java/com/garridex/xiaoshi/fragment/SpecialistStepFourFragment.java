/*
 * Shows when the user's specialist application was submitted. The first time the page becomes
 * visible, setUserVisibleHint sends one POST carrying the user's uid. The success callback reads
 * submitTime from the response's data object, formats it with TimeUtil, and writes it into the
 * submit-time label. If no non-zero time arrives, the label shows the current time instead. A
 * non-200 code shows the server's message as a toast.
 */
package com.garridex.xiaoshi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import javax.net.ssl.SSLSocketFactory;

public class SpecialistStepFourFragment extends BaseFragment {
    private TextView tv_submit_time;
    /**
     * Set after the first visible request so later visibility changes do not send it again; it
     * lasts as long as this fragment instance.
     */
    boolean isGetData;
    /**
     * Milliseconds value from the server; it stays 0 when data has no submitTime key, and 0
     * selects the current-time fallback below.
     */
    long submitTime;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_specialist_four, container, false);
        initView(view);
        return view;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // load the data only the first time the page becomes visible
        if (getUserVisibleHint()){
            if (!isGetData){
                isregisterSkiller();
                isGetData = true;
            }
        }
    }

    private void initView(View view) {
        tv_submit_time = (TextView) view.findViewById(R.id.tv_submit_time);

    }
    /**
     * The callback writes to tv_submit_time, so initView must have bound it before a reply
     * arrives.
     */
    private void isregisterSkiller() {
        String url = "https://app.sample-service.example/skiller/isregisterSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        // The body is the request's own string form sent with a JSON content type, rather than
        // plain form fields.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so the displayed time never comes from a cached reply.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // fastjson's parseObject returns null for an empty body; in that case no label is
                // set and no toast appears.
                if (jsonObject != null) {
                    // getIntValue gives 0 when code is missing, which leads into the toast branch
                    // with a possibly null msg.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        if (jsonObject.containsKey("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                if (data.containsKey("submitTime")){
                                    submitTime  = data.getLong("submitTime");
                                }
                                // no submit time from the server: show the current time
                                if (submitTime == 0){
                                    tv_submit_time.setText(TimeUtil.convertShortTime(System.currentTimeMillis()));
                                }else {
                                    tv_submit_time.setText(TimeUtil.convertShortTime(submitTime));
                                }

                            }
                        }
                    }else {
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
}
