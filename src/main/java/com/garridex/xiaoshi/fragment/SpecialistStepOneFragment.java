/*
 * Collects a specialist's industry name, self-introduction and up to three short tags, and posts
 * them as the first application step. When created with a non-zero id, it first fetches that
 * record and fills the image, text fields and tag chips, so the same form edits an existing
 * record. Tags are kept twice: tagslist holds the strings and tag holds the JSON array that is
 * sent. Each removal rebuilds tag from tagslist so both keep the same order. Submitting checks
 * both text fields, posts the data, and on success reloads user info and posts an EventBus event
 * tagged "SpecialistStep".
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.data.DataDownload;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Skiller;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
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

import org.json.JSONArray;
import org.simple.eventbus.EventBus;

public class SpecialistStepOneFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_lable;
    private TextView tv_add;
    private SimpleDraweeView sv_img;
    private LinearLineWrapLayout tags;
    private EditText et_trade;
    private EditText et_introduce;
    private TextView tv_next;
   /**
    * Record id from the arguments; 0 means a new record, and any other value is fetched in
    * onCreate and sent with the submission. If the arguments lack an id key, getInt's default of
    * -1 is used, which also counts as non-zero.
    */
   int id;
    /**
     * Tag strings in chip order; removals search this list, and tag is rebuilt from it.
     */
    List<String> tagslist = new ArrayList<String>();
    /**
     * org.json array serialized into the "tag" field; add appends to it, while a removal replaces
     * it with a fresh array.
     */
    JSONArray tag = new JSONArray();
    /**
     * Stores id in the arguments bundle, which onCreate reads back.
     */
    public static SpecialistStepOneFragment newInstance(int id) {
        SpecialistStepOneFragment fragment = new SpecialistStepOneFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts in onCreate, and its callback writes to the views, so they must be
        // bound by the time the reply arrives.
        if (getArguments() != null && !getArguments().isEmpty()) {
            id = getArguments().getInt("id", -1);
            if (id != 0){
                getSkillerIfoById();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_specialist_one, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add:
                add();
                break;
            case R.id.tv_next:
                submit();
                break;
        }

    }

    /**
     * Checks run in order: first the six-character limit, then blank text and the three-tag cap.
     * For example, a seven-character entry only shows the limit toast and keeps the text in the
     * field.
     */
    private void add() {
        // Length is measured before trimming, so surrounding spaces count toward the six
        // characters.
        if (et_lable.getText().length() > 6){
            XiaoshiApplication.Otoast("标签长度不能大于6个字符");
        }else {
            // Adds only non-blank text, and only while fewer than three tags exist. For example,
            // with two tags, "red" becomes the third chip, and the next add hits the branch below.
            if (!TextUtils.isEmpty(et_lable.getText().toString().trim())&&tagslist.size()<3){
                // Declared final so the removal listener can capture it.
                final String s  =et_lable.getText().toString().trim();
                final View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_text, null, false);
                TextView tv =  (TextView) view.findViewById(R.id.tv);
                tv.setText(s);
                tags.addView(view);
                // tagslist and tag are appended together so the sent array matches the chips on
                // screen.
                tagslist.add(s);
                et_lable.setText(null);
                tag.put(s);
                // clicking a tag removes it and rebuilds the tag array
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tags.removeView(view);
                        // remove(Object) drops the first equal string; the array is then rebuilt
                        // from what remains, keeping the list's order.
                        tagslist.remove(s);
                        tag = new JSONArray();
                        for (int i = 0;i < tagslist.size();i++){
                            tag.put(tagslist.get(i));
                        }
                    }
                });
            }else if (tagslist.size() == 3){
                XiaoshiApplication.Otoast("最多添加3个标签");
                et_lable.setText(null);
            }
        }

    }

    private void initView(View view) {
        sv_img = (SimpleDraweeView) view.findViewById(R.id.sv_img);
        et_trade = (EditText) view.findViewById(R.id.et_trade);
        et_lable = (EditText) view.findViewById(R.id.et_lable);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        tags = (LinearLineWrapLayout)  view.findViewById(R.id.tags);
        et_introduce = (EditText) view.findViewById(R.id.et_introduce);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_add.setOnClickListener(this);
        tv_next.setOnClickListener(this);

    }
    /**
     * Only emptiness after trimming is checked for the industry name and the introduction; the
     * request is sent only when both pass.
     */
    private  void submit(){
        String trade = et_trade.getText().toString().trim();
        if (TextUtils.isEmpty(trade)){
            Toast.makeText(getContext(),"行业名称不能为空",Toast.LENGTH_SHORT).show();
        }else {
            String introduce = et_introduce.getText().toString().trim();
            if (TextUtils.isEmpty(introduce)){
                Toast.makeText(getContext(),"个人30-200字以内",Toast.LENGTH_SHORT).show();
            }else {
                getData();
            }
        }

    }
    /**
     * Sends the form fields plus the tag array; the callback does nothing on screen except show a
     * toast for a non-200 code.
     */
    private void getData() {
        String url = "https://app.sample-service.example/skiller/addSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("industryName",et_trade.getText().toString().trim());
        request.add("content",et_introduce.getText().toString().trim());
        // type is always sent as 0.
        request.add("type",0);
        // The array goes as its JSON text inside a string field, for example ["red","blue"].
        request.add("tag",tag.toString());
        // With id 0 no id field is sent; with id 5, the same call carries id 5.
        if (id != 0)
            request.add("id",id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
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
                        // Reloads the user info, then posts MyEvent(1) under the tag
                        // "SpecialistStep" for subscribers registered on that tag.
                        DataDownload.getInstance(mContext).downloadUserinfo();
                        EventBus.getDefault().post(new MyEvent(1),"SpecialistStep");
                    }else {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }
    /**
     * Loads the record for id and fills the form from it; only the success path is handled.
     */
    private void getSkillerIfoById() {
        String url = "https://app.sample-service.example/skiller/getSkillerIfoById";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("id",id);
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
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
                        // getJSONObject returns null when data is missing or null, which leaves
                        // the form untouched.
                        if ( jsonObject.getJSONObject("data")!= null){
                            // Re-parses data into a Skiller to read img, industryName, content and
                            // tags.
                            final Skiller skiller = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Skiller.class);
                            sv_img.setImageURI(HttpManager.getthumurl(skiller.img));
                            et_trade.setText(skiller.industryName);
                            et_introduce.setText(skiller.content);
                            if (skiller.tags != null&&skiller.tags.size()>0){
                                for (int i = 0;i < skiller.tags.size();i++){
                                     // The index is captured so the listener can look the tag up
                                     // in skiller.tags, which removals never change.
                                     final int index = i;
                                    final View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_text, null, false);
                                    // Empty tags get no chip and are left out of tagslist, though
                                    // the inflated view still gets a listener below.
                                    if (!TextUtils.isEmpty(skiller.tags.get(i))){
                                        TextView tv =  (TextView) view.findViewById(R.id.tv);
                                        tv.setText(skiller.tags.get(i));
                                        tags.addView(view);
                                        tagslist.add(skiller.tags.get(i));
                                    }
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tags.removeView(view);
                                            tagslist.remove(skiller.tags.get(index));
                                            tag = new JSONArray();
                                            for (int i = 0;i < tagslist.size();i++){
                                                tag.put(tagslist.get(i));
                                            }
                                        }
                                    });
                                }
                                // Appends every loaded tag to tag after anything already there, so
                                // the sent array includes them without another add.
                                for (int i = 0;i < tagslist.size();i++){
                                    tag.put(tagslist.get(i));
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
