package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 提现、支付记录
 * Filled by fastjson through the setters; names are the server keys.
 */
public class Withdraw implements Serializable {
    private String id;
    private String amount;
    private String createTime;
    private String payIcon;
    private String payName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayIcon() {
        return payIcon;
    }

    public void setPayIcon(String payIcon) {
        this.payIcon = payIcon;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }
}
