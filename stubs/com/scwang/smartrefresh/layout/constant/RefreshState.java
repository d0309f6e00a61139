// Stand-in (replacement) for SmartRefreshLayout 1.x's constant.RefreshState, written for this
// project: the states SmartRefreshLayout (the stand-in) passes through and reports to its header.
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer states than the library's RefreshState, which also has RefreshReleased and LoadReleased,
 * for instance.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    PullDownCanceled,
    Refreshing,
    RefreshFinish,
    PullToUpLoad,
    ReleaseToLoad,
    PullUpCanceled,
    Loading,
    LoadFinish
}
