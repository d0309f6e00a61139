/*
 * Three public string constants whose values are the words path, key and capture.
 */
package com.garridex.xiaoshi.recorder.utils;

public class Constant {

    public static final String RECORD_VIDEO_PATH = "path";
    public static final String RECORD_VIDEO_KEY = "key";
    public static final String RECORD_VIDEO_CAPTURE = "capture";
}
