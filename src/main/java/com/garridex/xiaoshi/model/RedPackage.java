/*
 * Holds one red packet: a text id and title, an integer value, a phone, creation and expiry days
 * as text, and a chosen flag. All fields sit behind plain getters and setters.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 红包
 */
public class RedPackage implements Serializable {
    private String id;
    private String title;
    /**
     * An int, so a packet without the key reads 0.
     */
    private int value;
    private String phone;
    /**
     * Both days are text and are not parsed here.
     */
    private String createDay;
    private String expiredDay;
    /**
     * Whether the packet is the chosen one; null from the server counts as not chosen.
     */
    private Boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateDay() {
        return createDay;
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }

    public String getExpiredDay() {
        return expiredDay;
    }

    public void setExpiredDay(String expiredDay) {
        this.expiredDay = expiredDay;
    }

    public Boolean getChecked() {
        // The null check runs first and && short-circuits, so a null field returns false instead
        // of throwing on unboxing. For example, setChecked(null) followed by getChecked() gives
        // false, so the result never needs its own null check.
        return checked != null && checked;
    }

    public void setChecked(Boolean checked) {
        // Accepts null and stores it as given. The getter above maps it to false.
        this.checked = checked;
    }
}
