/*
 * Holds two custom permission names, each prefixed with the app's package name.
 */
package com.garridex.xiaoshi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garridex.xiaoshi.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "com.garridex.xiaoshi.permission.RECEIVE_MSG";
    }
}
