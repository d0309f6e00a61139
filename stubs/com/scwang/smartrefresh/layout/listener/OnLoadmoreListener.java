// Stand-in (replacement) for SmartRefreshLayout 1.x's listener.OnLoadmoreListener, written for
// this project: told when reaching the end of the content starts a load-more.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
