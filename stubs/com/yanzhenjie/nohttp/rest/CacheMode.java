// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.rest.CacheMode, written for this
// project from its callers. The replacement keeps no cache: every request asks the network.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    ONLY_REQUEST_NETWORK
}
