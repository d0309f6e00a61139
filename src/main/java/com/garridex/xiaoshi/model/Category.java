/*
 * Turns the category JSON array into Category objects with Gson. Each object holds a parent id, a
 * name and a nested list of children, which is null when the server sends null.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 * [{"childs":null,"parentId":1,"parentName":"推荐"}, ...]
 */
public class Category implements Serializable {
    public int parentId;
    public String parentName;
    public List<Category> childs;

    public Category() {
    }

    /**
     * Never returns null: bad or empty text gives an empty list, because callers read size() at
     * once.
     */
    public static List<Category> arrayCategoryFromData(String str) {
        List<Category> list = null;
        try {
            // The anonymous TypeToken subclass keeps the ArrayList<Category> element type at
            // runtime, which a plain class literal would lose to erasure.
            Type listType = new TypeToken<ArrayList<Category>>() {
            }.getType();
            list = new Gson().fromJson(str, listType);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        // Gson returns null for empty input and throws on malformed text. Both cases end here as a
        // new empty list.
        return list == null ? new ArrayList<Category>() : list;
    }
}
