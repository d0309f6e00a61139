/*
 * Collects a company introduction plus up to three short tags and posts them to the server. When
 * created with a non-zero id, it first loads the existing record and pre-fills the form, and the
 * same id goes out with both requests. tagslist mirrors the chips in the tags layout: addTag
 * appends to both, and tapping a chip removes it from both. A code-200 reply to the submit posts
 * MyEvent(1); any other code shows the server's msg.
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
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业入驻第一步：企业简介和专业标签（最多 3 个），保存后发 "SpecialistStep" 1 进入联系信息
 */
public class AceEnterStepOneFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_introduce;
    private EditText et_lable;
    private TextView tv_add;
    private LinearLineWrapLayout tags;
    private TextView tv_next;
    /**
     * 0 means no existing record, so nothing is pre-loaded, but the value is still sent with every
     * request.
     */
    int id;
    /**
     * Holds the tag texts in chip order, and its size enforces the three-tag limit. Duplicates are
     * allowed; remove(s) drops the first equal text, which keeps the contents consistent with the
     * chips even if it is not the tapped chip's own position.
     */
    List<String> tagslist = new ArrayList<>();

    public static AceEnterStepOneFragment newInstance(int id) {
        AceEnterStepOneFragment fragment = new AceEnterStepOneFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0 when the argument is missing.
            id = getArguments().getInt("id", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ace_enter_one, container, false);
        et_introduce = (EditText) view.findViewById(R.id.et_introduce);
        et_lable = (EditText) view.findViewById(R.id.et_lable);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        tags = (LinearLineWrapLayout) view.findViewById(R.id.tags);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_add.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // Runs on every view creation. The tagslist.isEmpty check in the response keeps a repeated
        // load from duplicating chips.
        if (id != 0) {
            getSkillerIfoById();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                String s = et_lable.getText().toString().trim();
                // Length is checked after trimming, and before the count: "abcdefg" (7) is
                // rejected with the length message even when three tags exist. Six characters
                // pass, and empty input is silently ignored.
                if (s.length() > 6) {
                    XiaoshiApplication.Otoast("标签长度不能大于6个字符");
                } else if (tagslist.size() >= 3) {
                    XiaoshiApplication.Otoast("最多添加3个标签");
                } else if (!TextUtils.isEmpty(s)) {
                    addTag(s);
                    et_lable.setText(null);
                }
                break;
            case R.id.tv_next:
                // Only the introduction is required; submitting with zero tags is allowed.
                if (TextUtils.isEmpty(et_introduce.getText().toString().trim())) {
                    Toast.makeText(getContext(), "企业简介不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
                break;
        }
    }

    /** 标签点一下删除 */
    private void addTag(final String s) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_text, null, false);
        ((TextView) view.findViewById(R.id.tv)).setText(s);
        tags.addView(view);
        tagslist.add(s);
        // The listener captures this chip and its text, so a tap removes exactly this view and one
        // matching list entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tags.removeView(view);
                tagslist.remove(s);
            }
        });
    }

    /**
     * Prefixes the path with the fixed host. uid is added only when non-empty, while id is always
     * added, 0 included.
     */
    private StringRequest request(String path) {
        StringRequest request = new StringRequest("https://api.example" + path, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
            request.add("uid", UserInfo.getUserinfo().uid);
        }
        request.add("id", id);
        return request;
    }

    private void send(StringRequest request, SimpleResponseListener<Result<String>> listener) {
        // The body is the request's own string form sent as JSON, so every parameter must be added
        // before send is called.
        request.setDefineRequestBody(request.toString(), "application/json");
        request.setSSLSocketFactory(MySSLSocketFactory.getSocketFactory(mContext));
        // Forces a network call so a cached reply is never shown.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // Every request uses what = 0; the listeners never look at it.
        CallServer.getInstance().request(0, request, listener);
    }

    private void getData() {
        StringRequest request = request("/skiller/addSkiller");
        request.add("content", et_introduce.getText().toString().trim());
        // Tags go out as one JSON-array string, e.g. ["a","b"]; an empty list gives "[]".
        request.add("tag", new JSONArray(tagslist).toString());
        send(request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                // A null parse result is dropped without any message to the user.
                if (jsonObject != null) {
                    if (jsonObject.getIntValue("code") == 200) {
                        EventBus.getDefault().post(new MyEvent(1), "SpecialistStep");
                    } else {
                        XiaoshiApplication.Otoast(jsonObject.getString("msg"));
                    }
                }
            }
        });
    }

    private void getSkillerIfoById() {
        send(request("/skiller/getSkillerIfoById"), new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                JSONObject jsonObject = JSON.parseObject(response.get().getResult());
                // All three checks must pass; otherwise the form is left unchanged.
                if (jsonObject != null && jsonObject.getIntValue("code") == 200 && jsonObject.getJSONObject("data") != null) {
                    Skiller skiller = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Skiller.class);
                    et_introduce.setText(skiller.content);
                    // Server tags are added only while no chips exist. Tags typed before the reply
                    // arrives therefore keep the loaded ones out.
                    if (skiller.tags != null && tagslist.isEmpty()) {
                        for (String s : skiller.tags) {
                            addTag(s);
                        }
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
