/*
 * Hosts one ListFragment child in R.id.fragment and ties the activity's pull-to-refresh layout to
 * that child's refresh(). On view creation it reuses a ListFragment already held by the child
 * FragmentManager, as after recreation. Otherwise it adds a new one created with "-1" and
 * ListFragment.SKILLER. broadrefresh sends a "skillrefresh" broadcast.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.adapter.RefreshHeader;
import com.garridex.xiaoshi.base.BaseFragment;

public class SkillFragment extends BaseFragment {

    ListFragment fragment;
    SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skill, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh layout is looked up in the activity, not in this fragment's view, so the
        // activity layout must contain R.id.refresh.
        refreshLayout = (SmartRefreshLayout) getActivity().findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new RefreshHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // fragment is assigned later in this method, before any refresh gesture can occur;
                // the header closes after 2000 ms.
                fragment.refresh();
                refreshlayout.finishRefresh(2000);
            }

        });
        FragmentManager manager = getChildFragmentManager();
        // Reusing an existing child avoids stacking a second ListFragment into the same container.
        if (manager.findFragmentById(R.id.fragment) instanceof ListFragment) {
            fragment = (ListFragment) manager.findFragmentById(R.id.fragment);
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = ListFragment.newInstance("-1", ListFragment.SKILLER);
        fragment.setviewinit(false);
        transaction.add(R.id.fragment, fragment);
        // Unlike commit(), this doesn't throw when the host state has already been saved, but the
        // change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    void broadrefresh() {
        // Sends an implicit broadcast with action "skillrefresh" to any registered receiver.
        Intent it = new Intent();
        it.setAction("skillrefresh");
        getActivity().sendBroadcast(it);
    }

    @Override
    public String getPagename() {
        return "关注-达人";
    }
}
