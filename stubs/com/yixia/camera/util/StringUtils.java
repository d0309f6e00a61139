// Stand-in for VCamera's StringUtils.
package com.yixia.camera.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
