// Stand-in (replacement) for SmartRefreshLayout 1.x's api.RefreshLayout, written for this project:
// what the listeners get to end a refresh or a load.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only the two finish methods. The library's RefreshLayout declares many more, such as
 * autoRefresh.
 */
public interface RefreshLayout {
    /** Ends a running refresh after the given delay in ms; the header springs back. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends a running load-more after the given delay in ms; the footer springs back. */
    RefreshLayout finishLoadmore(int delayed);
}
