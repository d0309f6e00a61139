/*
 * Holds one row of several list responses (people such as 达人, 专家 and 企业, plus courses and
 * chapters) in a single serializable bean. Each list fills only the keys it sends, and every other
 * field keeps its Java default: 0 for numbers, null for text and lists. The class has no logic.
 * Every field is reached through a plain getter and setter pair, and the list getters hand back
 * the stored list itself, so a caller that changes it changes the bean.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 达人、专家、企业, and course or chapter rows (/course/hpCourseList, chapter lists).
 * isfllow is the follow state as the lists read it (1 or 2); isDeliveredFlag 1 means the user has
 * a demand to deliver to this person; type 1 is 企业 in the expert lists, 0 大神 in the resource lists.
 */
public class Ace implements Serializable {
    /**
     * Both uid and id are kept. Whichever one a row's keys lack reads as 0, so a caller must know
     * which list the row came from before it trusts either as the identity.
     */
    private int uid;
    private int id;
    private String name;
    /**
     * img and imgurl are separate keys for an image, and a row may fill only one of them. The
     * other stays null, so code that shows a picture should check the one its list actually sends.
     */
    private String img;
    private String imgurl;
    private String content;
    /**
     * Null when the row has no tags key, so size() or a loop over it throws NullPointerException
     * unless it is checked first.
     */
    private List<String> tags;
    private int concernCon;
    private int appraiseCon;
    /**
     * A row without this key reads 0, which is neither of the two follow states (1 or 2) the lists
     * use.
     */
    private int isfllow;
    private int isDeliveredFlag;
    /**
     * A row without the key reads 0, the same value the resource lists use for 大神. Absence and 大神
     * cannot be told apart from this field alone.
     */
    private int type;
    private String category;
    private String hint;
    /**
     * A list of names here, while Rows keeps a field of the same name as one string. The two beans
     * do not accept the same JSON shape for this key.
     */
    private List<String> professionalFeaturesName;
    private String completeTitle;
    private String brieflyTitle;
    private String author;
    /**
     * The count is text and the price below is a number, so the two need different handling: parse
     * this one before doing arithmetic with it.
     */
    private String courseCount;
    /**
     * A binary double holds a price such as 0.1 only approximately. Format it for display rather
     * than printing the raw value.
     */
    private double courseMoney;
    /**
     * Cover pictures come as Media entries, not as a plain URL string. The list is null when the
     * row has no covers.
     */
    private List<Media> coverImg;
    private int purchaseCount;
    /**
     * A row without isPay reads 0.
     */
    private int isPay;
    private int isUpdate;
    private String chapter;
    private String chapterTitle;
    private List<Media> chapterCoverImg;
    private int courseId;
    private int studyNumber;
    private String biography;
    private String title;
    /**
     * A millisecond timestamp held as a number here, unlike the text createTime in Comments and
     * Status.
     */
    private long createTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getConcernCon() {
        return concernCon;
    }

    public void setConcernCon(int concernCon) {
        this.concernCon = concernCon;
    }

    public int getAppraiseCon() {
        return appraiseCon;
    }

    public void setAppraiseCon(int appraiseCon) {
        this.appraiseCon = appraiseCon;
    }

    public int getIsfllow() {
        return isfllow;
    }

    public void setIsfllow(int isfllow) {
        this.isfllow = isfllow;
    }

    public int getIsDeliveredFlag() {
        return isDeliveredFlag;
    }

    public void setIsDeliveredFlag(int isDeliveredFlag) {
        this.isDeliveredFlag = isDeliveredFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<String> getProfessionalFeaturesName() {
        return professionalFeaturesName;
    }

    public void setProfessionalFeaturesName(List<String> professionalFeaturesName) {
        this.professionalFeaturesName = professionalFeaturesName;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public List<Media> getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(List<Media> coverImg) {
        this.coverImg = coverImg;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(int purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public List<Media> getChapterCoverImg() {
        return chapterCoverImg;
    }

    public void setChapterCoverImg(List<Media> chapterCoverImg) {
        this.chapterCoverImg = chapterCoverImg;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
