// Stand-in (replacement) for NoHttp's com.yanzhenjie.nohttp.Binary, written for this project from
// its callers. They only test params with instanceof, so it is a marker for file parameters.
package com.yanzhenjie.nohttp;

public interface Binary {
}
