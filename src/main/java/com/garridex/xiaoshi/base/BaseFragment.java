/*
 * Base fragment that records whether it is shown to the user and reports page starts and ends to
 * MobclickAgent from setUserVisibleHint rather than from resume and pause, which fits fragments
 * paged by a ViewPager. Network listeners are registered against the host activity.
 */
package com.garridex.xiaoshi.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.receiver.NetChangeReceiver;

public abstract class BaseFragment extends Fragment {
    /**
     * Set at construction and again in onCreate, both times to the application instance.
     */
    protected Context mContext = XiaoshiApplication.getInstance();
    protected View baseView;
    protected Intent intent;
    /**
     * fragment是否显示状态
     */
    public boolean isVisibleToUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = new Intent();
        mContext = XiaoshiApplication
                .getInstance();
    }

    //网络监听
    public void addNetChangeListener(NetChangeReceiver.NetChangeListener key) {
        // getActivity() is null before attach and after detach, so call this only while attached.
        NetChangeReceiver.addNetChangeListener(getActivity(), key);
    }

    public void deleteNetChangeListener(NetChangeReceiver.NetChangeListener key) {
        NetChangeReceiver.deleteNetChangeListener(key);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A true hint sends onPageStart and a false one onPageEnd, both under getPagename().
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(getPagename()); // 统计页面
        } else {
            MobclickAgent.onPageEnd(getPagename());
        }
    }

    public abstract String getPagename();
}
