/*
 * Holds the server's fee tip and an order's `Requirement` detail, together with the same record
 * fields as `Bill`, so one response fills both.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * tips	服务器给出的托管费计算标准提示语，用户界面如需显示，直接显示该提示语
 * orderDetail	订单基本信息
 */

public class BillInfo implements Serializable {
    public String tips;
    public Requirement orderDetail;


    public String dt;
    public String userName;
    public String id;
    public String price;
    public String imgUrl;
    public String tradeUid;
    public int operate;
    public String orderCode;
    public long createTime;
}
