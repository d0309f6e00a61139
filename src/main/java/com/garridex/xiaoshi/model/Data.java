/*
 * Holds the fields of several detail bodies in one bean. Each response fills its own subset and
 * leaves the rest at Java defaults. Only getters exist, so code that builds a draft writes the
 * public fields directly. The ids come in both kinds: uid and userId are text, while status, type
 * and nextId are numbers.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 详情数据: 资产 (/asset/getAssetDetailById), 问答 (/qa/detailsById), 课程 (in BaseTrain), and the
 * draft of a transaction being published.
 * <p>
 * Public fields, because Gson (Requirement.objectFromDatas, drafts) and fastjson both fill them
 * and some callers read them directly; the getters are the ones callers use.
 */
public class Data implements Serializable {
    /**
     * uid and userId are text. A body without them leaves null, not 0, so compare them with equals
     * rather than ==.
     */
    public String uid;
    public String userName;
    public int skillerType;
    public String title;
    public String content;
    public String bidding;
    public String city;
    public int type;
    public List<Media> media;
    /**
     * millisecond timestamp as text
     */
    public String createTime;
    /**
     * -1 = 长期有效
     */
    public long expired;
    public String iconUrl;
    /**
     * 0: follow and quote buttons hidden, 2: 已关注, otherwise 未关注
     */
    public int isfollow;
    public String userId;
    public String orderNumber;
    public int status;
    public int total;
    public int nextId;
    /**
     * Filled only by the course details body. Other detail bodies leave course and chapter null.
     */
    public Course course;
    /**
     * Chapters here are DataList entries, which read courseId, chapterMp3, chapterCoverImg,
     * audition and studyNumber, rather than Chapter objects.
     */
    public List<DataList> chapter;
    public int isPay;

    public Data() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBidding() {
        return bidding;
    }

    public String getCity() {
        return city;
    }

    public List<Media> getMedia() {
        return media;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getExpired() {
        return expired;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getTotal() {
        return total;
    }

    public int getNextId() {
        return nextId;
    }

    public Course getCourse() {
        return course;
    }

    public List<DataList> getChapter() {
        return chapter;
    }

    public int getIsPay() {
        return isPay;
    }
}
