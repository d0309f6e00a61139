/*
 * Holds one course's details in private fields. Each field has a plain getter and setter with no
 * checks or conversion. Cover images, course images and the outline are lists of `Media`. Text
 * fields stay `String` even where they hold counts, such as `courseCount`, while `courseMoney` is
 * a `double` and `createTime` a `long`. It is `Serializable`, so an instance can be written out
 * whole.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程信息
 *
 */
public class Course implements Serializable{
    private int id;
    private String nickName;
    private String author;
    private String authorBrief;
    private String phone;
    /**
     * The `Media` lists are stored and returned as the same reference. A caller that edits a
     * returned list changes this `Course`, and a list never set stays null.
     */
    private List<Media> coverImg;
    private List<Media> courseImg;
    private String biography;
    private String completeTitle;
    private String brieflyTitle;
    /**
     * `courseCount` is text, unlike the `int` counters `purchaseCount` and `readCount`, so it must
     * be parsed before any arithmetic.
     */
    private String courseCount;
    /**
     * Held as a `double`, while the price fields of `Bill` and `PayMessage` are `String`s, so
     * mixing them needs a conversion.
     */
    private double courseMoney;
    private String crowd;
    private String courseIntroduce;
    private List<Media> courseOutline;
    /**
     * Needs a `long`: a value the size of the samples elsewhere in the package, such as
     * 1494347546742, is far above the `int` maximum of 2147483647.
     */
    private long createTime;
    private String subscription;
    private int purchaseCount;
    private int status;
    private int readCount;
    private String courseUrl;

    public String getCourseUrl() {
        return courseUrl;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public List<Media> getCourseOutline() {
        return courseOutline;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show through
     * `getCourseOutline`.
     */
    public void setCourseOutline(List<Media> courseOutline) {
        this.courseOutline = courseOutline;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<Media> getCoverImg() {
        return coverImg;
    }

    /**
     * Like the other list setters, it accepts null, and `getCoverImg` then returns null.
     */
    public void setCoverImg(List<Media> coverImg) {
        this.coverImg = coverImg;
    }

    public List<Media> getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(List<Media> courseImg) {
        this.courseImg = courseImg;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getCompleteTitle() {
        return completeTitle;
    }

    public void setCompleteTitle(String completeTitle) {
        this.completeTitle = completeTitle;
    }

    public String getBrieflyTitle() {
        return brieflyTitle;
    }

    public void setBrieflyTitle(String brieflyTitle) {
        this.brieflyTitle = brieflyTitle;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    public double getCourseMoney() {
        return courseMoney;
    }

    public void setCourseMoney(double courseMoney) {
        this.courseMoney = courseMoney;
    }

    public String getCourseIntroduce() {
        return courseIntroduce;
    }

    public void setCourseIntroduce(String courseIntroduce) {
        this.courseIntroduce = courseIntroduce;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(int purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getAuthorBrief() {
        return authorBrief;
    }

    public void setAuthorBrief(String authorBrief) {
        this.authorBrief = authorBrief;
    }
}
