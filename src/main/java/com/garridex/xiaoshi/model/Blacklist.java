/*
 * Describes one blocked-user entry through private fields with plain getters and setters that do
 * no checks. `uid` and `blockeduid` are separate `int` ids, and `isArbitrated` is an `int` flag.
 * `isBlocked` is held as a `String`.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 屏蔽的用户
 */
public class Blacklist implements Serializable {

    private String headPortrait;
    private int isArbitrated;
    /**
     * Unlike the `int` `isArbitrated`, this flag is text, so checks on it compare strings rather
     * than numbers.
     */
    private String isBlocked;
    private int uid;
    private String userName;
    private int blockeduid;

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setIsArbitrated(int isArbitrated) {
        this.isArbitrated = isArbitrated;
    }

    public int getIsArbitrated() {
        return isArbitrated;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public int getBlockeduid() {
        return blockeduid;
    }

    public void setBlockeduid(int blockeduid) {
        this.blockeduid = blockeduid;
    }
}
