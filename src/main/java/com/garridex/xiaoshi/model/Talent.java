/*
 * Holds one 达人 entry: a text uid, name, head portrait, content, an integer count and a text follow
 * flag, all behind plain getters and setters.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 达人
 * isfollow is text, "1" meaning followed.
 */
public class Talent implements Serializable {
    /**
     * Text here, while Ace keeps uid as an int, so ids from the two beans need a conversion before
     * they are compared.
     */
    private String uid;
    private String userName;
    private String headPortrait;
    private String content;
    private int count;
    /**
     * Test it as "1".equals(isfollow), so a missing (null) value reads as not followed instead of
     * throwing on a method call.
     */
    private String isfollow;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }
}
