/*
 * Carries one list item's fields; per the inline note `type` 0 means other and 1 course. `obj`
 * holds an untyped payload that callers must cast.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemType implements Serializable {
    public int res;
    public String title;
    public int type;// 0:other;1:course;

    public int viewtype;

    public String msg;
    public int count;
    public String categotyid;
    public int model;

    public String time;
    public long timelong;

    public ArrayList<Media> medias;
    public Object obj;
}
