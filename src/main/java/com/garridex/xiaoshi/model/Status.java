/*
 * Holds a generic entry with an id, category, content, time, price and a status name paired with
 * its number. Each of the lists that share the bean reads only the keys it sends, and the rest
 * stay null or 0. Everything is reached through plain getters and setters.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 状态、分类、资讯与付款通知的通用条目
 * createTime is a millisecond timestamp as text.
 */
public class Status implements Serializable {
    private int id;
    private String category;
    private String content;
    /**
     * Converting it with Long.valueOf throws NumberFormatException when the key is absent (null)
     * or not digits.
     */
    private String createTime;
    /**
     * Text, unlike the double price in DataList. It can be shown as sent but must be parsed before
     * arithmetic.
     */
    private String price;
    private String statusName;
    /**
     * The number behind statusName. An entry without it reads 0.
     */
    private int statusValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }
}
