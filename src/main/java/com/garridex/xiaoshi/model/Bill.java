/*
 * Holds one wallet record. `price` is a `String`, while `operate` is an `int` and `createTime` a
 * `long`.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 我的钱包
 */
public class Bill implements Serializable {


    public String id;
    public String userName;
    public String price;
    public String dt;
    public String imgUrl;
    public String tradeUid;
    public int operate;
    public String orderCode;
    public long createTime;
}
