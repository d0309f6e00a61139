// Stand-in (replacement) for SmartRefreshLayout 1.x's listener.OnRefreshListener, written for this
// project: told when a pull-down (or autoRefresh) starts a refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
