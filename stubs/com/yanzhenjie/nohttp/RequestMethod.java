// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.RequestMethod, written for this
// project from its callers, which only ever send POST.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
