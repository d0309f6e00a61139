/*
 * Hosts three tabbed list pages ("关注", "企业", "专家") and one enrolment button whose target depends
 * on the current tab and on the user's registration state. setData runs once the activity exists
 * and builds the tab categories. It creates one AceListFragment2 per category and binds them to
 * the pager and tab strip; each page change then relabels or hides the button. Every onResume
 * calls isregisterSkiller, which stores status, id and type in fields that onClick reads to pick
 * the screen to open. Until that response arrives, type is null, so a click is handled as if the
 * user had never registered.
 */
package com.garridex.xiaoshi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.AceEnterActivityV2;
import com.garridex.xiaoshi.activity.DataVerificationActivity;
import com.garridex.xiaoshi.activity.ResourceMiddleActivity;
import com.garridex.xiaoshi.activity.SpecialistEnterActivity;
import com.garridex.xiaoshi.activity.VerifyFailActivity;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.view.MyViewPager;
import com.garridex.xiaoshi.widget.PagerSlidingTabStrip;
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
 * 专家列表
 */
public class AceFragment2 extends BaseFragment implements View.OnClickListener {


    private ImageView iv_sousou;
    private PagerSlidingTabStrip pstr_sliding;
    private TextView tv_ruzhu;
    private MyViewPager vp_page;
    /**
     * Index i of fragments is the page whose tab label is index i of titles; setData fills both in
     * category order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    TabPagerAdapter adapter;
    /**
     * Tab definitions in display order; each parentId is passed to its page as the list type.
     */
    List<Category> categories = new ArrayList<>();

    RelativeLayout rl_top;


    /**
     * Read in onClick: 0, 2, 4 and 5 let the user go on to an enrolment form, while any value
     * other than these and 1 or 3 makes a click do nothing.
     */
    int flag;//1:认证中，3:认证失败


    /**
     * Null when the server sent no type (or before any response), which onClick treats as never
     * registered; a non-null value limits enrolment to the matching tab.
     */
    Integer type;//0：专家，1：机构
    @Override
    public String getPagename() {
        return null;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from an enrolment or verification screen re-reads
        // the status before the next click.
        super.onResume();

        //获取是否注册等信息
        isregisterSkiller();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ace2, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the pager and tab strip found in initView already exist when
        // setData uses them.
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    private void initView(View view) {
        iv_sousou = (ImageView) view.findViewById(R.id.iv_sousou);
        iv_sousou.setOnClickListener(this);
        pstr_sliding = (PagerSlidingTabStrip) view.findViewById(R.id.pstr_sliding);
        tv_ruzhu = (TextView) view.findViewById(R.id.tv_ruzhu);
        tv_ruzhu.setOnClickListener(this);
        vp_page = (MyViewPager) view.findViewById(R.id.vp_page);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
    }

    /**
     * Categories are added with ids 2, 1, 0 in that order, so tab positions 0, 1, 2 carry parentId
     * 2, 1, 0; the position switch in onPageSelected relies on this order.
     */
    private void setData() {

        Category category1 = new Category();
        category1.parentId = 2;
        category1.parentName = "关注";
        Category category2 = new Category();
        category2.parentId = 1;
        category2.parentName = "企业";
        Category category3 = new Category();
        category3.parentId = 0;
        category3.parentName = "专家";

        categories.add(category1);
        categories.add(category2);
        categories.add(category3);

        for (int i = 0; i < categories.size(); i++) {
            titles.add(categories.get(i).parentName);
            fragments.add(AceListFragment2.newInstance(categories.get(i).parentId));
        }

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        vp_page.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every created page alive, so switching tabs
        // does not rebuild a page or drop its loaded list.
        vp_page.setOffscreenPageLimit(categories.size());
        // Attached after setAdapter, so the strip has pages and titles to show.
        pstr_sliding.setViewPager(vp_page);



        vp_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Position 0 has no enrolment action; positions 1 and 2 set the exact label text
                // that onClick compares against. This only fires on a change, so before the first
                // swipe the button keeps the state set by the layout.
                switch (position) {
                    case 0:
                        tv_ruzhu.setVisibility(View.GONE);
                        break;

                    case 1:
                        tv_ruzhu.setVisibility(View.VISIBLE);
                        tv_ruzhu.setText("企业入驻>");
                        break;
                    case 2:
                        tv_ruzhu.setVisibility(View.VISIBLE);
                        tv_ruzhu.setText("专家入驻>");
                        break;

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sousou:
                intent.putExtra("type", 1);
                intent.setClass(mContext, ResourceMiddleActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_ruzhu://点击入住
                // The enrolment logic runs only when toLoginActivity returns false; a true result
                // ends the click here.
                if (!UserUtils.toLoginActivity(getActivity())) {

                    if (type != null) {//如果注册过
                        // A registered user may only open the form matching their own type: the
                        // enterprise label needs type 1 and the expert label needs type 0, and a
                        // mismatch shows a toast instead. Example: flag 2 and type 0 on tab 1
                        // gives the "你已注册过专家" toast.
                        if (flag == 0 || flag == 4 || flag == 2 || flag == 5) {
                            if (tv_ruzhu.getText().equals("企业入驻>")) {
                                if (type == 1) {
                                    intent.setClass(mContext, AceEnterActivityV2.class);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                } else {
                                    XiaoshiApplication.Otoast("你已注册过专家");
                                }
                            } else if (tv_ruzhu.getText().equals("专家入驻>")) {
                                if (type == 0) {
                                    intent.setClass(mContext, SpecialistEnterActivity.class);
                                    intent.putExtra("id", id);
                                    startActivity(intent);
                                } else {
                                    XiaoshiApplication.Otoast("你已注册过企业");
                                }
                            }
                        } else if (flag == 1) {
                            // Status 1 opens the verification screen without passing an id.
                            intent.setClass(mContext, DataVerificationActivity.class);
                            startActivity(intent);
                        } else if (flag == 3) {
                            // Status 3 opens the failure screen with the server id attached.
                            intent.setClass(mContext, VerifyFailActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }

                    } else {
                        // With no type known, the form named by the current label opens directly;
                        // the id extra is 0 unless an earlier response set it.
                        if (tv_ruzhu.getText().equals("企业入驻>")) {
                            intent.setClass(mContext, AceEnterActivityV2.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else if (tv_ruzhu.getText().equals("专家入驻>")) {
                            intent.setClass(mContext, SpecialistEnterActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    }
                }


                break;


        }
    }


    /**
     * Server id from the last status response, 0 until one arrives or when it has no id; sent as
     * the "id" extra to the enrolment and failure screens.
     */
    int id;

    /**
     * 检查专家状态
     */
    private void isregisterSkiller() {

        /** 创建请求 */
        String url = "https://app.example/skiller/isregisterSkiller";
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // The uid is added only when non-empty, so a logged-out user sends none.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);
        // The body is the request's own string form, sent with a JSON content type.
        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network only, so a cached status can never drive onClick.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // The result is handled asynchronously, and the fields change only on parsable JSON with
        // code 200 and a non-null data object; any other reply keeps the previous flag, id and
        // type.
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, Response<Result<String>> response) {
                super.onSucceed(what, response);
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {//返回安全
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {//返回成功
                        if (jsonObject.containsKey("data")) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // getIntValue returns 0 for a missing "status" or "id", so flag
                                // and id fall back to 0. type stays nullable.
                                flag = data.getIntValue("status");
                                id = data.getIntValue("id");
                                type = data.getInteger("type");
                            }
                        }
                    }
                }
            }
        });
    }

}
