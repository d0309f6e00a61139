/*
 * Carries one list entry: id, title, text, media, creation time, bidding, city, a single
 * professional feature name, a status name and a type. Every field sits behind a plain getter and
 * setter. Entries without a key keep Java defaults: 0 for id, type and createDate, null for text
 * and lists.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资产交易、问答列表条目
 * createDate is a millisecond timestamp.
 */
public class Rows implements Serializable {
    private int id;
    private String title;
    private String content;
    /**
     * Null when the entry has no media key. Check it before reading the first picture.
     */
    private List<Media> media;
    /**
     * A long in milliseconds. An entry without it reads 0, which a date formatter would show as
     * the epoch start.
     */
    private long createDate;
    /**
     * Text, shown as sent. It must be parsed before any comparison by amount.
     */
    private String bidding;
    private String city;
    /**
     * A single string here, while Ace holds a list under the same name. The two beans do not
     * accept the same JSON shape for this key.
     */
    private String professionalFeaturesName;
    private String statusName;
    /**
     * An entry without this key reads 0.
     */
    private int type;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getBidding() {
        return bidding;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProfessionalFeaturesName() {
        return professionalFeaturesName;
    }

    public void setProfessionalFeaturesName(String professionalFeaturesName) {
        this.professionalFeaturesName = professionalFeaturesName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
