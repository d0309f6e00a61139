/*
 * Holds one answer to a question: the answerer's id, nickname and icon, the answer text, a url and
 * the creation time, all behind plain getters and setters.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 问答的回答
 * createTime is a millisecond timestamp as text.
 */
public class Comments implements Serializable {
    /**
     * A primitive, so an answer without this key reads 0 rather than null.
     */
    private int userId;
    private String nickName;
    private String iconUrl;
    private String contentStr;
    /**
     * Kept as text. Turning it into a number with Long.valueOf throws NumberFormatException when
     * the key is absent (null) or holds anything but digits.
     */
    private String createTime;
    private String url;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
