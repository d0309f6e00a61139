/*
 * Holds one picture, audio or video entry in five public fields. The no-argument constructor lets
 * reflective parsers create the object before filling those fields.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 图片、音频、视频
 * <p>
 * Public fields, named as the server's keys, so Gson, fastjson and MediaDeserializer fill them
 * directly.
 */
public class Media implements Serializable {
    /**
     * type: 1 图片, 2 音频, 3 视频
     */
    public int type;
    /**
     * Set for every type.
     */
    public String url;
    /**
     * Video cover; empty for pictures and audio.
     */
    public String thumbnail;
    /**
     * Shown as it comes, so it is kept as text.
     */
    public String duration;
    /**
     * Upload part name, "index.ext".
     */
    public String fname;

    public Media() {
    }
}
