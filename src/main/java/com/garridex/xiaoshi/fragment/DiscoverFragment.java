/*
 * Builds the discover page. It inflates its layout, makes the host activity's search bar open
 * SearchActivity, and hands the activity and this fragment's child fragment manager to
 * Discoverpagerview. It then sets the window status bar color.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.SearchActivity;
import com.garridex.xiaoshi.adapter.MainRecyclerAdapter;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.item.ItemBinnerView;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.view.Discoverpagerview;

public class DiscoverFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    ItemBinnerView discoverbinner;
    Toolbar toolbar;
    RecyclerView recyclerview;
    MainRecyclerAdapter adapter;
    SmartRefreshLayout refresh;
    AppBarLayout appbar;
    Discoverpagerview discoverpagerview;
    View top;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar is looked up in the activity, not in this fragment's view, so it must
        // exist in the host layout by the time onViewCreated runs.
        top=getActivity().findViewById(R.id.main_search_bar);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        discoverpagerview=(Discoverpagerview) view.findViewById(R.id.discoverview);
        discoverpagerview.setactivity(getActivity());
        // Passing getChildFragmentManager rather than the activity's manager ties any fragments
        // managed through it to this fragment's lifecycle.
        discoverpagerview.setfragmentmanager(getChildFragmentManager());
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.half_transparent);
    }

    @Override
    public String getPagename() {
        return "首页-发现";
    }
}
