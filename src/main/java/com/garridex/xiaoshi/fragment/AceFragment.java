/*
 * Shows the expert section screen: a profile header whose texts and visibility follow the user's
 * expert-registration state, a search box, and a tab strip with one AceListFragment page per
 * category. On activity creation, setData builds an empty TabPagerAdapter over the shared
 * fragments and titles lists. getcategory then fetches the categories, falling back to the stored
 * or built-in JSON on failure, and setdata fills those lists on the UI thread and posts message 0
 * to MyHandler, which attaches the adapter the first time. onResume and the loginSuccess event
 * call isregisterSkiller, whose response sets id and flag and redraws the header; onClick reads
 * those two fields to pick the next activity.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LightType;
import com.guideview.style.CenterBottomStyle;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.activity.AceEnterActivity;
import com.garridex.xiaoshi.activity.DataVerificationActivity;
import com.garridex.xiaoshi.activity.SkillerDetailActivity;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.UserUtils;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyViewPager;
import com.garridex.xiaoshi.widget.LinearLineWrapLayout;
import com.garridex.xiaoshi.widget.PagerSlidingTabStrip;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AceFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rl_search;
    private LinearLayout ll_fans;
    private LinearLayout ll_tags;
    private RelativeLayout rl_status;

    private TextView tv_name;
    private TextView tv_fans;
    private TextView tv_appraise;
    private TextView tv_intro;
    private TextView tv_status;
    private TextView tv_msg_count;

    private EditText et_search;
    private TextView tv_gaoshouruzhu;
    private MyViewPager vp_page;
    private PagerSlidingTabStrip pstr_sliding;
    private SimpleDraweeView head;

    private LinearLineWrapLayout llw_tags;

    TabPagerAdapter adapter;
    /**
     * Created when the fragment is constructed, so it exists before any category callback posts to
     * it; it is bound to the main looper, so message 0 always touches the pager and tab strip on
     * the UI thread.
     */
    private MyHandler myHandler = new MyHandler(this);

    AppBarLayout appbar;
    /**
     * Registration state from the last successful isregisterSkiller response, 0 until one arrives;
     * the header update handles 0 to 3, and onClick additionally sends 4 to the entry screen with
     * id 0.
     */
    int flag; //0:可以入驻
    /**
     * Server record id from the same response; onClick passes it as the "id" extra for flags 0, 2
     * and 3.
     */
    int id;
    GuideViewHelper helper1;
    /**
     * 分类
     */
    public static final String CATEGORY = "category";

    /**
     * Built-in fallback, used by setdata only when the request fails and nothing is stored under
     * CATEGORY; each entry's parentName becomes a tab title and its parentId goes to
     * AceListFragment.newInstance.
     */
    String category = "[{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"},{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"},{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"},{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}]";


    /**
     * Index-aligned with titles: setdata appends one entry to each inside the same runnable, and
     * the adapter holds these same list objects, so notifyDataSetChanged makes it pick up the
     * additions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    //第一步 实例化 view对象
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_ace, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData must run before getcategory: it creates the adapter that message 0 later passes
        // to setAdapter and notifyDataSetChanged, and a category callback could post that message
        // as soon as the request finishes.
        setData();
        getcategory();
        showTips();
        // Registration here is paired with unregister in onDestroy, so login events reach this
        // fragment for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request answers asynchronously, so its header update can arrive after the reset
        // below has run.
        isregisterSkiller();
        // When isLoginActivity is true, the header is forced into the guest layout: the fan, tag,
        // intro and count views are hidden and the name and status texts are replaced.
        if (UserUtils.isLoginActivity(getActivity())) {
            ll_fans.setVisibility(View.GONE);
            ll_tags.setVisibility(View.GONE);
            tv_intro.setVisibility(View.GONE);
            tv_msg_count.setVisibility(View.GONE);
            tv_name.setText("未登录");
            head.setImageURI(Uri.parse("res:///2130903433"));
            // This text contains the phrase that onClick tests for, so tapping it enters the entry
            // flow after the login check.
            tv_status.setText("专家/企业入驻  》");
            tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_ff7800));
        }
    }


    private void initView(View view) {
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setOnClickListener(this);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        rl_status = (RelativeLayout) view.findViewById(R.id.rl_status);
        rl_search.setOnClickListener(this);
        tv_gaoshouruzhu = (TextView) view.findViewById(R.id.tv_gaoshouruzhu);
        tv_gaoshouruzhu.setOnClickListener(this);
        pstr_sliding = (PagerSlidingTabStrip) view.findViewById(R.id.pstr_sliding);
        vp_page = (MyViewPager) view.findViewById(R.id.vp_page);
        head = (SimpleDraweeView) view.findViewById(R.id.head);//头像
        ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);//评价和粉丝
        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

        tv_name = (TextView) view.findViewById(R.id.tv_name);//名称
        tv_name.setOnClickListener(this);
        tv_fans = (TextView) view.findViewById(R.id.tv_fans);
        tv_fans.setOnClickListener(this);
        tv_appraise = (TextView) view.findViewById(R.id.tv_appraise);//评价
        tv_appraise.setOnClickListener(this);
        llw_tags = (LinearLineWrapLayout) view.findViewById(R.id.tags);
        tv_intro = (TextView) view.findViewById(R.id.tv_intro);//简介
        tv_intro.setOnClickListener(this);
        tv_status = (TextView) view.findViewById(R.id.tv_status);//信息状态
        tv_status.setOnClickListener(this);
        tv_msg_count = (TextView) view.findViewById(R.id.tv_msg_count);
        tv_msg_count.setOnClickListener(this);
        head.setOnClickListener(this);
    }

    /**
     * 创建适配器, 设置搜索和翻页监听
     */
    private void setData() {
        fragments.clear();
        titles.clear();
        // The child fragment manager is used because the pages are nested inside this fragment;
        // the adapter is not attached to vp_page here, as MyHandler does that once categories
        // exist.
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed (returns true); any other action returns
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // fragments stays empty until setdata's runnables have run; the query goes
                    // only to the visible page, e.g. with the third tab selected, fragments.get(2)
                    // is refreshed with the trimmed text.
                    if (!fragments.isEmpty()) {
                        ((AceListFragment) fragments.get(vp_page.getCurrentItem())).refresh(et_search.getText().toString().trim());
                    }

                    return true;
                }
                return false;
            }
        });
        pstr_sliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the first tab (position 0) calls UserUtils.toLoginActivity; its
                // boolean result is ignored here, unlike in onClick.
                if (position == 0) {
                    UserUtils.toLoginActivity(getActivity());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 网络请求到 数据之后 再更新界面
     */
    private void getcategory() {
        // Fills the tabs from one of three sources, in order: the fresh server array, the stored
        // copy, or the built-in category string.
        XTools.getCategory(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                // A failed request prefers the array stored by the last success; only when that is
                // empty are the built-in categories shown.
                if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                    setdata(ValueStorage.getString(CATEGORY));
                    myHandler.sendEmptyMessage(0);
                } else {
                    setdata(category);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONArray res = HttpUtils.getArray(response);
                    // Only a non-null array is stored and shown; a null result or a thrown
                    // exception leaves the tabs unchanged.
                    if (res != null) {
                        ValueStorage.put(CATEGORY,res.toString());
                        setdata(res.toString());
                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);
                }
            }
        });
    }

    void setdata(String s) {
        // Setting the offscreen limit to the category count keeps every page alive; with the four
        // built-in categories, the limit is 4.
        final List<Category> list = Category.arrayCategoryFromData(s);
        vp_page.setOffscreenPageLimit(list.size());
        for (int i = 0; i < list.size(); i++) {
            final int finalI = i;
            // Each index is copied into finalI for the runnable; if the fragment is no longer
            // attached (getActivity is null), that category is not added.
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = list.get(finalI).parentName;
                        titles.add(title);
                        fragments.add(AceListFragment.newInstance(list.get(finalI).parentId));
                    }
                });
            }
        }
        // Both runOnUiThread and this handler post to the main thread's queue, so message 0 is
        // handled only after the runnables posted above have added their titles and fragments.
        myHandler.sendEmptyMessage(0);

    }

    //首次进入时显示引导图片
    private void showTips() {
        // The first-run flag defaults to true and is cleared only in onDismiss, so the guide
        // reappears on later visits until it has been dismissed once.
        if (ValueStorage.getBoolean("first_in_ace", true)) {
            ImageView iv1 = new ImageView(getActivity());
            iv1.setImageResource(R.mipmap.img_gs_gs);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv1.setLayoutParams(params);
            // Highlights rl_status, the header status area, with a rectangle and dim alpha 150,
            // placing iv1 below it with the given offsets.
            helper1 = new GuideViewHelper(getActivity())
                    .addView(rl_status, new CenterBottomStyle(iv1, -180, 10))
                    .type(LightType.Rectangle)
                    .alpha(150).autoNext()
                    .onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void dismiss() {
                            ValueStorage.put("first_in_ace", false);
                        }
                    });
            helper1.postShow();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_status:
                // Only the enrol prompt text, set for flag 0 and for the logged-out header, passes
                // this check; the texts set for flags 1 to 3 do not contain the phrase, so taps on
                // them do nothing.
                if (tv_status.getText().toString().contains("专家/企业入驻")) {
                    // A true result from toLoginActivity ends handling of the tap before any
                    // activity is started.
                    if (UserUtils.toLoginActivity(getActivity())) return;

                    if (flag == 0) {
                        intent.setClass(mContext, AceEnterActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else if (flag == 1) {
                        intent.setClass(mContext, DataVerificationActivity.class);
                        startActivity(intent);
                    } else if (flag == 2) {
                        intent.setClass(mContext, AceEnterActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else if (flag == 3) {
                        intent.setClass(mContext, AceEnterActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else if (flag == 4) {
                        intent.setClass(mContext, AceEnterActivity.class);
                        intent.putExtra("id", 0);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.head://头像
                // Opens the current user's own detail page, passing their uid as the "id" extra
                // once the login check passes.
                if (UserUtils.toLoginActivity(getActivity())) return;
                intent.setClass(mContext, SkillerDetailActivity.class);
                intent.putExtra("id", UserInfo.getUserinfo().uid);
                startActivity(intent);

                break;
        }
    }

    /*判断是否注册高手
       参数 uid: 用户id, 返回 data 中含 id, flag, name, img, tags 等
   */
    private void isregisterSkiller() {
        // Asks the server whether the current user is registered as an expert; the reply drives
        // the header and the id and flag fields used by onClick.
        String url = HttpManager.xiaoshiApi + "/skiller/isregisterSkiller" + HttpManager.apiversion;
        StringRequest request = new StringRequest(url, RequestMethod.POST);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The uid is only added when it is non-empty, so a user without a uid sends an empty
            // JSON object.
            if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid)) {
                jsonObject.put("uid", UserInfo.getUserinfo().uid);
            }
            Logger.e("jsonObject.toString()：" + jsonObject.toString());
            request.setDefineRequestBodyForJson(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(mContext);
        request.setSSLSocketFactory(ssf);
        // Network-only mode means the registration state is never taken from a cached response.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<Result<String>> response) {
                super.onSucceed(what, response);
                // The reply can arrive after the fragment has detached; returning here avoids
                // calling getResources on a null activity.
                if (getActivity() == null) return;
                String result = response.get().getResult();
                Logger.e("请求成功：" + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    jsonObject.getString("msg");
                    // Only code 200 with a data object updates the fields and header; any other
                    // reply leaves the previous state displayed.
                    if (code == 200) {
                        if (jsonObject.containsKey("data")) {
                            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
                            id = data.getInteger("id");
                            flag = data.getInteger("flag");
                            // Parsed for every flag, but the tags are used only in the flag 2
                            // branch.
                            List<String> tags = JSON.parseArray(data.getJSONArray("tags").toJSONString(), String.class);
                            tv_name.setText(data.getString("name"));
                            head.setImageURI(HttpManager.getthumurl(data.getString("img")));
                            if (flag == 0) {
                                tv_status.setText("专家/企业入驻  》");
                                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_ff7800));
                                ll_fans.setVisibility(View.GONE);
                                ll_tags.setVisibility(View.GONE);
                                tv_intro.setVisibility(View.GONE);
                                tv_msg_count.setVisibility(View.GONE);
                            } else if (flag == 1) {
                                tv_status.setText("审核中...");
                                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_999999));
                                ll_fans.setVisibility(View.GONE);
                                ll_tags.setVisibility(View.GONE);
                                tv_intro.setVisibility(View.GONE);
                                tv_msg_count.setVisibility(View.GONE);
                            } else if (flag == 2) {
                                ll_fans.setVisibility(View.VISIBLE);
                                ll_tags.setVisibility(View.VISIBLE);
                                tv_intro.setVisibility(View.VISIBLE);
                                tv_msg_count.setVisibility(View.VISIBLE);
                                // Counts are appended to the label prefixes, e.g. a concernCon of
                                // 12 gives the fans label followed by 12.
                                tv_fans.setText("粉丝：" + data.getInteger("concernCon"));
                                tv_appraise.setText("评价：" + data.getInteger("appraiseCon"));
                                tv_msg_count.setText(data.getInteger("invitedAmount") + "");
                                tv_intro.setText("简介： " + data.getString("content"));
                                tv_status.setText("新派单");
                                tv_status.setTextColor(getActivity().getResources().getColor(R.color.common_999999));
                                // Cleared first because this runs on every resume and on every
                                // login event; without it, each call would add the tags again.
                                llw_tags.removeAllViews();
                                for (int i = 0; i < tags.size(); i++) {
                                    // Each tag becomes a white 14sp TextView; LinearLineWrapLayout
                                    // handles placing them.
                                    String s = tags.get(i).trim();
                                    TextView textView = new TextView(getActivity());
                                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                                    textView.setTextSize(14);
                                    textView.setText(s);
                                    llw_tags.addView(textView);
                                }
                            } else if (flag == 3) {
                                tv_status.setText("审核中...");
                                tv_status.setTextColor(getActivity().getResources().getColor(R.color.mastercolor));
                                ll_fans.setVisibility(View.GONE);
                                ll_tags.setVisibility(View.GONE);
                                tv_intro.setVisibility(View.GONE);
                                tv_msg_count.setVisibility(View.GONE);
                            }
                        }

                    }
                }

            }
        });
    }

    /**
     * Delivered on the posting thread (ThreadMode.POST) for events tagged "loginSuccess": after a
     * login, the visible list page reloads and the header is refreshed.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "loginSuccess")
    private void aceAttentionEvent(MyEvent event) {
        if (!fragments.isEmpty()) {
            ((AceListFragment) fragments.get(vp_page.getCurrentItem())).refresh();
        }
        isregisterSkiller();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class MyHandler extends Handler {
        /**
         * A weak reference lets a queued message skip its work once the fragment has been
         * collected; handleMessage checks the referent before touching views.
         */
        WeakReference<Fragment> mActivityReference;

        MyHandler(Fragment activity) {
            super(Looper.getMainLooper());
            mActivityReference = new WeakReference<Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Only the first message attaches the adapter, binds the tab strip and
                        // selects index 1, the second category; later messages just notify the
                        // adapter of new pages.
                        if (vp_page.getAdapter() == null) {
                            vp_page.setAdapter(adapter);
                            pstr_sliding.setViewPager(vp_page);
                            vp_page.setCurrentItem(1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    @Override
    public String getPagename() {
        return null;
    }
}
