/*
 * Sends caught exceptions, with their stack trace, to the app log through L.e.
 */
package com.garridex.xiaoshi.utils;

/**
 * 捕获到的异常统一记录
 */
public class ExceptionUtils {
    public static void getException(Throwable e) {
        L.e(e);
    }
}
