/*
 * Holds one cached chat-list entry as plain fields with getters and setters and no logic: each
 * setter stores its argument unchanged and each getter returns it. The no-argument constructor
 * lets a greenDAO entity be created empty and then filled field by field.
 */
package com.garridex.xiaoshi.data.model;

/**
 * 本地缓存的会话 (消息列表). cid is the server chat id; data holds the whole server object as JSON.
 * <p>
 * Entity of the greenDAO table CHAT; id is the row key.
 */
public class Chat {

    /**
     * A boxed Long, so null can mean the object has no row key yet. The numeric fields below are
     * primitives and read as 0 until set.
     */
    private Long id;
    private String cid;
    /**
     * createTimestap and lastTime are plain longs; nothing here fixes their unit or keeps them in
     * order relative to each other.
     */
    private long createTimestap;
    private String from;
    private String to;
    private String headPortrait;
    private String lastBody;
    private long lastTime;
    private String orderCode;
    private String orderStatus;
    private String requirementId;
    /**
     * status and statusName are separate fields; setting one never updates the other.
     */
    private int status;
    private String statusName;
    private String title;
    /**
     * Stored exactly as given; nothing here keeps it non-negative or in step with the cached
     * messages.
     */
    private int unReaderCount;
    private String userId;
    private String userNick;
    /**
     * A separate copy from the typed fields, so changing a field such as title does not rewrite
     * this JSON, and changing the JSON does not update the fields.
     */
    private String data;

    public Chat() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getCreateTimestap() {
        return createTimestap;
    }

    public void setCreateTimestap(long createTimestap) {
        this.createTimestap = createTimestap;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getLastBody() {
        return lastBody;
    }

    public void setLastBody(String lastBody) {
        this.lastBody = lastBody;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnReaderCount() {
        return unReaderCount;
    }

    public void setUnReaderCount(int unReaderCount) {
        this.unReaderCount = unReaderCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
