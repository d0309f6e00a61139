/*
 * Describes one suggested user for the personal space through private fields with plain getters
 * and setters that do no checks. Counts and ids are `int`s, `isShow` is an `int` flag, and `tags`
 * is a list of `String`s. It is `Serializable`, so an instance can be written out whole.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 个人空间可能感兴趣的人(封装的数据)
 */
public class Recommend implements Serializable {

    private int appraiseCon;
    private int concernCon;
    private String iconUrl;
    private String introduce;
    private int isShow;
    private String nickName;
    /**
     * The tags list is stored and returned as the same reference. Edits through `getTags` change
     * this object, and an unset list is null.
     */
    private List<String> tags;
    private int userId;

    public void setAppraiseCon(int appraiseCon) {
        this.appraiseCon = appraiseCon;
    }

    public int getAppraiseCon() {
        return appraiseCon;
    }

    public void setConcernCon(int concernCon) {
        this.concernCon = concernCon;
    }

    public int getConcernCon() {
        return concernCon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * `isShow` is an `int` flag rather than a boolean, so callers compare it to a number.
     */
    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }


    public int getIsShow() {
        return isShow;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to it show through `getTags`.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

}
