// Stand-in (replacement) for SmartRefreshLayout 1.x's api.RefreshKernel, written for this
// project. The layout hands one to its header in onInitialized; the app calls none of its members.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty in this stub. The library's RefreshKernel declares methods a header uses to drive the
 * layout.
 */
public interface RefreshKernel {
}
