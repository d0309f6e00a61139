/*
 * Shows a tab strip of categories, each backed by a ListFragment, inside a pull-to-refresh layout.
 * The category list comes from XTools.getCategory and is cached in ValueStorage under CATEGORY.
 * When the network is down or the request fails, the code falls back to that cache and then to a
 * built-in JSON list. setdata parses the list and queues all UI changes on the main thread: the
 * offscreen limit, one title and fragment per entry after the first, then an auto refresh. A
 * message with what 0 then tells the adapter the data changed, and on its first delivery it
 * attaches the adapter to the pager and the tab strip.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.adapter.TabPagerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.model.Category;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XTools;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.NetUtil;
import com.garridex.xiaoshi.utils.ValueStorage;
import com.garridex.xiaoshi.view.MyViewPager;
import com.garridex.xiaoshi.widget.PagerSlidingTabStrip;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

public class AttentionpagerFragement extends BaseFragment {
    MyViewPager viewPager;
    SmartRefreshLayout refreshLayout;
    TabPagerAdapter adapter;
    PagerSlidingTabStrip slidingTabLayout;
    /**
     * The handler uses the main looper, so network callbacks can hand pager and adapter work to
     * the UI thread through it.
     */
    private MyHandler myHandler = new MyHandler(this);
    int newPosition = 0;

    private class MyHandler extends Handler {
        WeakReference<Fragment> mActivityReference;

        MyHandler(Fragment fragment) {
            super(Looper.getMainLooper());
            mActivityReference = new WeakReference<Fragment>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {

            final Fragment fragment = mActivityReference.get();
            // Messages that arrive after the fragment has been garbage-collected are dropped.
            if (fragment != null) {

                switch (msg.what) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        // Only the first message attaches the adapter and binds the tab strip to
                        // the pager. Later messages only notify the adapter.
                        if (viewPager.getAdapter() == null) {
                            viewPager.setAdapter(adapter);
                            slidingTabLayout.setViewPager(viewPager);
                        }
                        break;
                }

            }

        }
    }


    /**
     * titles and fragments grow together, so index i in titles is the tab label for fragment i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_attentionpager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initview();
    }


    private void initview() {

        // Clearing stops a rebuilt view from adding a second set of tabs to the lists the fragment
        // keeps.
        fragments.clear();
        titles.clear();
        // These views are found through the activity, not this fragment's own view, so they must
        // already be in the activity's hierarchy when onViewCreated runs.
        refreshLayout = (SmartRefreshLayout) getActivity().findViewById(R.id.attentionrefresh);
        viewPager = (MyViewPager) getActivity().findViewById(R.id.attentionpager);

        refreshLayout.setRefreshHeader(new RefreshHeader(getActivity()));
        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refreshes the list behind the current tab, if there is one. The spinner is
                // closed after 1000 ms whether or not that refresh has finished.
                if (!fragments.isEmpty()) {
                    ((ListFragment) fragments.get(viewPager.getCurrentItem())).refresh();
                }
                refreshlayout.finishRefresh(1000);
            }
        });
        slidingTabLayout = (PagerSlidingTabStrip) getActivity().findViewById(R.id.attentiontablayout);

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                newPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (NetUtil.isNetworkAvailable(getActivity())) {
            getcategory();
        } else {
            // On this offline path setdata already sends message 0. The extra send only leads to
            // one more adapter notification.
            if (!TextUtils.isEmpty(ValueStorage.getString(CATEGORY))) {
                setdata(ValueStorage.getString(CATEGORY));
                myHandler.sendEmptyMessage(0);
            } else {

                setdata(category);
            }
        }
    }

    /**
     * The name of the extra used to define the apitype.
     */
    static final String EXTRA_APITYPE = "apitype";
    /**
     * The name of the extra used to define the title.
     */
    static final String EXTRA_TITLE = "title";

    private void getcategory() {


        XTools.getCategory(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
                // Uses the same fallback order as the offline path: the cached JSON first, then
                // the built-in list.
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
                    // With a null array nothing is cached and setdata is not called, so the pager
                    // stays without tabs.
                    if (res != null) {

                        ValueStorage.put(CATEGORY, res.toString());
                        setdata(res.toString());
                        myHandler.sendEmptyMessage(0);

                    }
                } catch (Exception e) {
                    ExceptionUtils.getException(e);

                }
            }
        });

    }

    public static final String CATEGORY = "category";
    /**
     * The built-in list has four entries with parentId 1 to 4. setdata skips the first, so this
     * gives three tabs.
     */
    String category = "[{\"childs\":null,\"parentId\":1,\"parentName\":\"推荐\"},{\"childs\":null,\"parentId\":2,\"parentName\":\"生活\"},{\"childs\":null,\"parentId\":3,\"parentName\":\"娱乐\"},{\"childs\":null,\"parentId\":4,\"parentName\":\"专业服务\"}]";

    /**
     * Sends a broadcast with action "skillrefresh" through the host activity.
     */
    void broadrefresh() {
        Intent it = new Intent();
        it.setAction("skillrefresh");
        getActivity().sendBroadcast(it);
    }

    /**
     * setdata may be called off the main thread, so every change to a view or to the lists is
     * posted to the main looper. A FIFO queue keeps these steps in the order they are called.
     */
    void setdata(String s) {
        final List<Category> list = Category.arrayCategoryFromData(s);
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps every page alive: n entries give a limit of n - 1. For the built-in list
                // that is 4 - 1 = 3 for three tabs, so no page is offscreen beyond the limit.
                viewPager.setOffscreenPageLimit(list.size() - 1);
            }
        });
        // Starts at 1, so entry 0 never becomes a tab. For the built-in list, tabs are made for
        // parentId 2, 3 and 4.
        for (int i = 1; i < list.size(); i++) {
            final int finalI = i;
            // If the fragment is no longer attached, no tabs are added for that entry.
            if (getActivity() != null) {


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String title = list.get(finalI).parentName;
                        titles.add(title);
                        // The numeric parentId is passed as a string together with the attention
                        // request type.
                        fragments.add(ListFragment.newInstance(list.get(finalI).parentId + "", ListFragment.GET_ATTENTION_REQUIREMENT));
                    }
                });

            }

        }

        // Posted after the tab additions, so the auto refresh runs once the fragments list is
        // filled and the refresh listener has a page to refresh.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
        myHandler.sendEmptyMessage(0);
    }


    @Override
    public String getPagename() {
        return "首页-关注";
    }
}
