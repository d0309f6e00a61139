/*
 * Second step of an enrollment flow: it collects a contact name, phone number and email, checks
 * them, and saves them to the server. When the fragment is created with a nonzero id, onCreate
 * first fetches that record and fills the three fields once the response arrives. Tapping the next
 * button runs submit, which then calls getData. A successful save chains to skillertoExamine, and
 * only that call's success posts the event that moves the flow on. The id field is shared by the
 * lookup and the save request.
 */
package com.garridex.xiaoshi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Skiller;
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

import javax.net.ssl.SSLSocketFactory;

import org.simple.eventbus.EventBus;

public class AceEnterStepTwoFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_name, et_phone, et_email;
    private TextView tv_next;
    /**
     * Record id taken from the arguments. It stays 0 when no arguments were supplied, so no lookup
     * runs and no id is sent on save.
     */
    int id;

    /**
     * Stores the id in the argument bundle under "id", which onCreate reads back. Passing 0 gives
     * a blank form that saves without an id.
     */
    public static AceEnterStepTwoFragment newInstance(int id) {
        AceEnterStepTwoFragment aceListFragment = new AceEnterStepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        aceListFragment.setArguments(bundle);
        return aceListFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_actenter_two, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the three inputs and routes clicks on the next button to onClick.
     */
    private void initView(View v) {
        et_name = v.findViewById(R.id.et_name);
        et_phone = v.findViewById(R.id.et_phone);
        et_email = v.findViewById(R.id.et_email);
        tv_next = v.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
    }

    /**
     * Checks contact, then phone, then email, each after trimming. The first empty one shows its
     * own toast and stops, so one tap shows at most one message. The request is sent only when all
     * three are non-empty. For example, a name of "  " trims to empty and is rejected before the
     * phone is read.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getContext(), "电话不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String email = et_email.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getContext(), "邮箱为空", Toast.LENGTH_SHORT).show();
                } else {
                    //网络请求提交联系人资料
                    getData();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && !getArguments().isEmpty()) {
            // If the "id" key is absent, the value falls back to -1. Only 0 skips the lookup
            // below, so -1 still starts it.
            id = getArguments().getInt("id", -1);
            if (id != 0) {
                getSkillerIfoById();
            }
        }
    }

    @Override
    public String getPagename() {
        // Returns null, so this fragment supplies no page name.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled; a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * Fetches the record for id and fills the form with its contact, phone and mailbox. The uid is
     * attached only when it is non-empty.
     */
    private void getSkillerIfoById() {
        String url = "https://app.example/skiller/getSkillerIfoById";
        StringRequest mRequest = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            mRequest.add("uid", UserInfo.getUserinfo().uid);
        mRequest.add("id", id);
        // The body is built from mRequest.toString() with a JSON content type, so every parameter
        // must be added before this line.
        mRequest.setDefineRequestBody(mRequest.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        mRequest.setSSLSocketFactory(ssf);
        // ONLY_REQUEST_NETWORK bypasses the cache, so the form shows the server's current record.
        mRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // All three requests here use what = 0, and no listener branches on it.
        CallServer.getInstance().request(0, mRequest, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // If the result does not parse to an object, nothing happens and no toast is
                // shown.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//服务器反馈正常
                        // Fields are filled only for code 200 with a data object. When the
                        // response arrives, setText replaces anything the user has already typed.
                        if (jsonObject.getJSONObject("data") != null) {
                            Skiller skiller = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Skiller.class);
                            et_name.setText(skiller.contact);
                            et_phone.setText(skiller.phone);
                            et_email.setText(skiller.mailbox);
                        }
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });

    }
    /**
     * 提交联系人资料
     */
    private void getData() {
        String url = "https://app.example/skiller/addSkiller";
        StringRequest mRequest = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            mRequest.add("uid", UserInfo.getUserinfo().uid);
        // The id is sent only when it is nonzero, so a form opened without an id is submitted
        // without one.
        if (id != 0) {
            mRequest.add("id", id);
        }
        // The values are read and trimmed again here, the same way submit checked them.
        mRequest.add("contact", et_name.getText().toString().trim());
        mRequest.add("phone", et_phone.getText().toString().trim());
        mRequest.add("mailbox", et_email.getText().toString().trim());
        mRequest.setDefineRequestBody(mRequest.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        mRequest.setSSLSocketFactory(ssf);
        mRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, mRequest, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // The review request is made only after the save returns code 200. Any other code
                // toasts the server's msg and the flow stays on this step.
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//服务器反馈正常
                        //修改状态为待审核
                        skillertoExamine();
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });

    }

    /**
     * Asks the server to change the status of the current user's record. Only uid is sent, not id,
     * so the record is found by user.
     */
    private void skillertoExamine() {

        String url = "https://app.example/skiller/toExamine";
        StringRequest mRequest = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            mRequest.add("uid", UserInfo.getUserinfo().uid);
        mRequest.setDefineRequestBody(mRequest.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        mRequest.setSSLSocketFactory(ssf);
        mRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Code 200 posts MyEvent(2) tagged "SpecialistStep" on the default bus, where subscribers
        // for that tag receive it. Any other code only toasts msg.
        CallServer.getInstance().request(0, mRequest, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//服务器反馈正常
                        /**
                         * 通知切换到特殊技能步骤
                         * */
                        EventBus
                                .getDefault().post(new MyEvent(2), "SpecialistStep");
                    } else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });

    }

}
