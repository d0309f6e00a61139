/*
 * Shows one question's details and a paged list of its answers. onCreate binds the views, reads
 * the "id" and "type" extras, then sends two POST requests. The detail request fills the title,
 * time, answer count and first image. The answer-list request appends each page to rowsList, which
 * the adapter and the item-click handler share. Load-more moves to the next page. The share button
 * swaps id for the next question's id and reloads both requests from page 1. An OK result from the
 * answer screen reloads the list from page 1.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.AceAnswerAdapter;
import com.garridex.xiaoshi.adapter.AnswerAceAdapter;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.model.Comments;
import com.garridex.xiaoshi.model.Data;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.view.ListViewForScrollView;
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
 * 问题详情
 */
public class AnswerQuestionsDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private SmartRefreshLayout srl_refresh;
    private ListViewForScrollView lv_ace_answer;
    private SimpleDraweeView sdv_photo;
    private TextView tv_title, tv_top_title, tv_time, tv_answer_num;
    private RelativeLayout rl_answer, rl_ask, rl_share;
    /**
     * id is sent with both requests, and the share button can replace it; type is sent only with
     * the detail request.
     */
    int id, userId, skillerType, type;
    String shareUrl, shareTitle, shareContent, title;
    public int nextId;
    /**
     * The last parsed detail response; it stays null until the first detail request succeeds, and
     * the share button reads its next id.
     */
    Data data;
    AnswerAceAdapter adapter1;
    /**
     * Created on the first answer page that arrives, then reused for later pages.
     */
    AceAnswerAdapter adapter2;
    boolean isattention;

    /**
     * The order matters: views must be bound before setData touches srl_refresh, and setData must
     * read id before either request sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer_questions_details);
        initView();
        setData();
        getData();
        getQACommentsById();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        iv_back.setOnClickListener(this);

        srl_refresh = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        lv_ace_answer = (ListViewForScrollView) findViewById(R.id.lv_ace_answer);
        sdv_photo = (SimpleDraweeView) findViewById(R.id.sdv_photo);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_answer_num = (TextView) findViewById(R.id.tv_answer_num);
        rl_ask = (RelativeLayout) findViewById(R.id.rl_ask);
        rl_ask.setOnClickListener(this);
        rl_answer = (RelativeLayout) findViewById(R.id.rl_answer);
        rl_answer.setOnClickListener(this);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
    }

    private void setData() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        tv_title.setText("全部问答");

        // The hasExtra guard and the default of the current id leave id at 0 when the extra is
        // absent.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", id);
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }

        // Only pull-up load-more is enabled; pull-to-refresh stays off.
        srl_refresh.setEnableRefresh(false);
        srl_refresh.setRefreshHeader(new RefreshHeader(mContext));
        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The loading indicator closes after 1000 ms whether or not the response has
                // arrived. The page counter then moves on, e.g. from 1 to 2, so page 2's rows are
                // appended.
                refreshlayout.finishLoadmore(1000);
                currentPage++;
                getQACommentsById();
            }
        });
    }

    /**
     * 获取问题详情
     */
    private void getData() {
        StringRequest request = new StringRequest("https://app.example/qa/detailsById", RequestMethod.POST);

        // uid is added only when it is non-empty, so signed-out requests carry just id and type.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        request.add("id", id);
        request.add("type", type);
        // The request's own string form becomes the body and is labelled application/json.
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);

        // The cache is bypassed, so each call goes to the network.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The what value 0 marks the detail request; the answer list uses 1.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    // getIntValue yields 0 when "code" is missing, which takes the toast branch.
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");

                    if (code == 200) {
                        if (jsonObject.getJSONObject("data") != null) {
                            data = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Data.class);
                            shareTitle = data.getTitle();
                            tv_top_title.setText(data.getTitle());
                            // createTime must be a numeric string, since Long.valueOf parses it
                            // before it is formatted.
                            tv_time.setText(TimeUtil.convertShortTime(Long.valueOf(data.getCreateTime())));
                            // For example, a total of 5 gives "全部5条回答".
                            tv_answer_num.setText("全部" + data.getTotal() + "条回答");

                            // Only the first media item is shown, as a thumbnail URL built by
                            // HttpManager; with no media the image is hidden.
                            if (data.getMedia() != null && data.getMedia().size() > 0) {
                                sdv_photo.setVisibility(View.VISIBLE);
                                sdv_photo.setImageURI(HttpManager.getthumurl(data.getMedia().get(0).url));
                            } else {
                                sdv_photo.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // On a non-200 code the server message is toasted and the views keep their
                        // earlier contents.
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * 获取问答列表
     */
    private void getQACommentsById() {
        String url = "https://app.example/qa/answerList";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        // Paging values go out as strings; page numbers start at 1 with 10 rows each.
        request.add("currentPage", currentPage + "");
        request.add("pageSize", pageSize + "");
        request.add("id", id + "");
        request.setDefineRequestBody(request.toString(), "application/json");

        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);

        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(1, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    // data is read before the code check but used only on code 200.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        // A missing data object or dataList leaves the list and its click handler
                        // unchanged.
                        JSONArray jsonArray = data != null ? data.getJSONArray("dataList") : null;
                        if (jsonArray != null) {
                            List<Comments> tempList = JSON.parseArray(jsonArray.toString(), Comments.class);

                            // Pages accumulate here; each reset path clears rowsList and sets
                            // currentPage to 1 before it requests again. An empty page adds
                            // nothing, although the page counter has already advanced.
                            rowsList.addAll(tempList);
                            // The adapter always gets the same rowsList reference, so after the
                            // first page notifyDataSetChanged is enough to show appended rows.
                            if (adapter2 == null) {
                                adapter2 = new AceAnswerAdapter(AnswerQuestionsDetailsActivity.this);
                                adapter2.setList(rowsList);
                                lv_ace_answer.setAdapter(adapter2);
                            } else {
                                adapter2.setList(rowsList);
                                adapter2.notifyDataSetChanged();
                            }

                            // The listener is set again for every page and replaces the previous
                            // one; position indexes straight into rowsList.
                            lv_ace_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                                    if (rowsList != null && rowsList.size() > 0) {
                                        intent.setClass(mContext, WebViewActivity.class);
                                        // The web view loads the answer URL with the uid appended,
                                        // while the share URL keeps the bare answer URL.
                                        intent.putExtra("url", rowsList.get(position).getUrl() + UserInfo.getUserinfo().uid);// 追加用户uid
                                        intent.putExtra("shareUrl", rowsList.get(position).getUrl());
                                        // The share title is the question title taken from the
                                        // detail response.
                                        intent.putExtra("shareTitle", shareTitle);
                                        intent.putExtra("shareContent", rowsList.get(position).getContentStr());
                                        startActivity(intent);
                                    }
                                }
                            });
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Asking starts the screen in mode 1 and does not wait for a result.
            case R.id.rl_ask:
                intent.putExtra("type", 1);
                intent.setClass(mContext, AnswerAndQuestionsActivity.class);
                startActivity(intent);
                break;
            // Answering passes mode 2 and the question id, and waits on request code 0, which
            // onActivityResult handles.
            case R.id.rl_answer:
                intent.putExtra("type", 2);
                intent.putExtra("id", id);
                intent.setClass(mContext, AnswerAndQuestionsActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_share:/*nextId*/
                // If the detail has not loaded yet, id stays the same and the current question is
                // simply reloaded.
                if (data != null) {
                    id = data.getNextId();
                }
                // The list is cleared and the page reset first, so the new question's answers
                // don't land after the old ones.
                rowsList.clear();
                currentPage = 1;
                getQACommentsById();
                // Both requests run independently, so the detail and the list can arrive in either
                // order.
                getData();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only RESULT_OK reloads the list from page 1; the detail, including the answer
                // count, is not fetched again.
                if (resultCode == Activity.RESULT_OK) {
                    rowsList.clear();
                    currentPage = 1;
                    getQACommentsById();
                }
                break;
            default:
                break;
        }
    }

    /**
     * currentPage is 1-based; load-more increments it and both reset paths set it back to 1.
     */
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Holds every answer loaded so far for the current question, shared with adapter2 and the
     * item-click handler.
     */
    List<Comments> rowsList = new ArrayList<>();
    ArrayList<String> photos = new ArrayList<>();
}
