/*
 * Holds one cached requirement as plain fields with accessors. RequirementDao maps each field to
 * one REQUIREMENT column in declaration order, binding them into insert statements and filling
 * them back from cursor rows. RequirementDao.readEntity uses the no-argument constructor before
 * calling the setters.
 */
package com.garridex.xiaoshi.data.model;

/**
 * 本地缓存的需求 (首页需求列表). data holds the whole server object as JSON, media its media list.
 * <p>
 * Entity of the greenDAO table REQUIREMENT; id is the row key.
 */
public class Requirement {

    /**
     * Stays null until insert. RequirementDao leaves a null id unbound so SQLite assigns one, and
     * updateKeyAfterInsert then stores it here through setId.
     */
    private Long id;
    private String requirementId;
    /**
     * category, createTime and expireTime are primitives that match NOT NULL columns; when never
     * set they are stored as 0.
     */
    private int category;
    private String title;
    private String content;
    private long createTime;
    private long expireTime;
    private String headPortrait;
    private String orderCode;
    /**
     * rewards and rewardsValue are both strings, stored as TEXT with no numeric check.
     */
    private String rewards;
    private String rewardsValue;
    private String uid;
    private String userName;
    /**
     * media and data go to TEXT columns exactly as given; neither RequirementDao nor this class
     * parses them.
     */
    private String media;
    private String data;

    public Requirement() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getRewardsValue() {
        return rewardsValue;
    }

    public void setRewardsValue(String rewardsValue) {
        this.rewardsValue = rewardsValue;
    }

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

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
