/*
 * Parses one review JSON object into public fields. Parsing goes through a Gson instance that
 * routes every Media element through MediaDeserializer instead of Gson's default field mapping.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * 评价
 * {"content":"...","createTime":1492866638687,"headPortrait":"...","userName":"...","media":[...]}
 */
public class Comment implements Serializable {
    public String content;
    public long createTime;
    public String headPortrait;
    public String userName;
    public List<Media> media;

    /**
     * Media goes through MediaDeserializer, so a media entry that is not an object becomes null.
     */
    public static Comment objectFromData(String str) {
        // A new Gson is built on every call, so the adapter registration applies only to this one
        // parse.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .create();
        return gson.fromJson(str, Comment.class);
    }
}
