/*
 * Wraps the course details body: its data key binds to one Data, whose course, chapter and isPay
 * fields hold the result.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 课程详情, the whole /course/details body: {"data":{"course":{...},"chapter":[...],"isPay":0}}
 */
public class BaseTrain implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
