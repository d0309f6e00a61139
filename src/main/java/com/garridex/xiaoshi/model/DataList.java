/*
 * Holds one entry of many unrelated lists in a single bean with the union of their keys. Any key a
 * list does not send stays at its Java default: 0 for numbers, null for text, lists and nested
 * beans. Classification entries nest: each big entry carries a smallList of further DataList
 * entries. Order entries hold two UserInfoBean objects for the publisher and the skilled user.
 * Everything is reached through plain getters and setters, and the list getters return the stored
 * lists themselves.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 列表条目, shared by several lists: orders (/demand/list, /demand/detail), work and
 * education entries, classifications (bigName with smallList), education levels (name) and course
 * chapters. Each list fills only its own keys.
 * Times read through Long.valueOf are millisecond timestamps as text; createTime, countDownTime
 * and currentTime are numbers.
 * orderStatus, payType (0 余额, 1 支付宝, 2 微信) and isReleaser (1 = I published the demand) are
 * numbers.
 */
public class DataList implements Serializable {
    /**
     * id is a number while demandId is text, so the two cannot be compared directly.
     */
    private int id;
    private String title;
    /**
     * A binary double: amounts such as 0.1 are held approximately, so format for display and avoid
     * exact equality on money.
     */
    private double price;
    /**
     * The order status as a number. An entry without it reads 0.
     */
    private int orderStatus;
    private String orderCode;
    private List<Media> media;
    /**
     * A number in milliseconds, unlike the text times below.
     */
    private long createTime;
    /**
     * expireTime, auditTime, payTime, refundTime and userConfirmTime are text. Long.valueOf on any
     * of them throws NumberFormatException when the key is absent (null) or not all digits, so
     * check before converting.
     */
    private String expireTime;
    private String auditTime;
    private String payTime;
    private String refundTime;
    private String userConfirmTime;
    /**
     * countDownTime and currentTime are plain longs. An entry without them reads 0, so check for 0
     * before doing arithmetic with them.
     */
    private long countDownTime;
    private long currentTime;
    private String demandId;
    /**
     * An entry without this key reads 0, the same as 余额, so a missing pay type looks like a
     * balance payment.
     */
    private int payType;
    /**
     * An entry without this key reads 0, so it counts as not published by the current user.
     */
    private int isReleaser;
    /**
     * Null on entries from lists that do not send user info. Check before reading the nested id,
     * image or name.
     */
    private UserInfoBean releaseUserInfo;
    private UserInfoBean skillerUserInfo;
    /**
     * school, major, education, startTime and endTime are used by education entries and are null
     * on every other kind.
     */
    private String school;
    private String major;
    private String education;
    private String startTime;
    private String endTime;
    /**
     * Used by education level entries. Other lists leave it null.
     */
    private String name;
    /**
     * corporateName, position and jobDetails belong to work entries.
     */
    private String corporateName;
    private String position;
    private String jobDetails;
    private String bigName;
    /**
     * Each small entry is itself a DataList with its own keys. It is null on entries that have no
     * children, so iterate only after a null check.
     */
    private List<DataList> smallList;
    /**
     * courseId, chapterMp3, chapterCoverImg, audition, studyNumber and biography are filled by
     * course chapter entries. A chapter without audition reads 0.
     */
    private int courseId;
    private List<Media> chapterMp3;
    private List<Media> chapterCoverImg;
    private int audition;
    private int studyNumber;
    private String biography;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getUserConfirmTime() {
        return userConfirmTime;
    }

    public void setUserConfirmTime(String userConfirmTime) {
        this.userConfirmTime = userConfirmTime;
    }

    public long getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getIsReleaser() {
        return isReleaser;
    }

    public void setIsReleaser(int isReleaser) {
        this.isReleaser = isReleaser;
    }

    public UserInfoBean getReleaseUserInfo() {
        return releaseUserInfo;
    }

    public void setReleaseUserInfo(UserInfoBean releaseUserInfo) {
        this.releaseUserInfo = releaseUserInfo;
    }

    public UserInfoBean getSkillerUserInfo() {
        return skillerUserInfo;
    }

    public void setSkillerUserInfo(UserInfoBean skillerUserInfo) {
        this.skillerUserInfo = skillerUserInfo;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getJobDetails() {
        return jobDetails;
    }

    public void setJobDetails(String jobDetails) {
        this.jobDetails = jobDetails;
    }

    public String getBigName() {
        return bigName;
    }

    public void setBigName(String bigName) {
        this.bigName = bigName;
    }

    public List<DataList> getSmallList() {
        return smallList;
    }

    public void setSmallList(List<DataList> smallList) {
        this.smallList = smallList;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public List<Media> getChapterMp3() {
        return chapterMp3;
    }

    public void setChapterMp3(List<Media> chapterMp3) {
        this.chapterMp3 = chapterMp3;
    }

    public List<Media> getChapterCoverImg() {
        return chapterCoverImg;
    }

    public void setChapterCoverImg(List<Media> chapterCoverImg) {
        this.chapterCoverImg = chapterCoverImg;
    }

    public int getAudition() {
        return audition;
    }

    public void setAudition(int audition) {
        this.audition = audition;
    }

    public int getStudyNumber() {
        return studyNumber;
    }

    public void setStudyNumber(int studyNumber) {
        this.studyNumber = studyNumber;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    /**
     * 需求发布者、技能者
     */
    public static class UserInfoBean implements Serializable {
        /**
         * Implements Serializable because DataList holds two of these in non-transient fields.
         * Java serialization of a DataList would otherwise throw NotSerializableException.
         */
        private int id;
        private String imgUrl;
        private String userName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
