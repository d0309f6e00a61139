/*
 * Holds one cached chat message as plain fields with accessors and no validation. Identifiers come
 * in several independent strings (mid, msgidClient, msgidServer, chatListId) alongside the numeric
 * row key id. None of them is derived from another, so each must be set on its own. The
 * no-argument constructor plus setters let an instance be built empty and filled one field at a
 * time.
 */
package com.garridex.xiaoshi.data.model;

/**
 * 本地缓存的聊天消息. msgidClient is the IM uuid; msgType is TEXT, PICTURE, AUDIO or VIDEO (or the
 * server's numeric code); data holds the whole source object as JSON.
 * <p>
 * Entity of the greenDAO table MESSAGE; id is the row key.
 */
public class Message {

    /**
     * A boxed Long, so null can mean the message has no row key yet.
     */
    private Long id;
    private String mid;
    private String chatListId;
    private String msgidClient;
    private String msgidServer;
    /**
     * A String, so both the named types and a numeric code fit. Code that compares it has to
     * accept whichever form was stored.
     */
    private String msgType;
    /**
     * msgTimestamp and msgDate are kept separately; setting one never derives or updates the
     * other.
     */
    private long msgTimestamp;
    private long msgDate;
    private String body;
    private String attach;
    private String ext;
    private String fromAccount;
    private String fromClientType;
    private String fromDeviceId;
    private String to;
    /**
     * A primitive int, so it reads as 0 when never set.
     */
    private int status;
    private String requirementId;
    private String antispam;
    private String convType;
    private String customApnsText;
    private String customSafeFlag;
    private String eventType;
    private String tMembers;
    private String resendFlag;
    private String data;

    public Message() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChatListId() {
        return chatListId;
    }

    public void setChatListId(String chatListId) {
        this.chatListId = chatListId;
    }

    public String getMsgidClient() {
        return msgidClient;
    }

    public void setMsgidClient(String msgidClient) {
        this.msgidClient = msgidClient;
    }

    public String getMsgidServer() {
        return msgidServer;
    }

    public void setMsgidServer(String msgidServer) {
        this.msgidServer = msgidServer;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getMsgTimestamp() {
        return msgTimestamp;
    }

    public void setMsgTimestamp(long msgTimestamp) {
        this.msgTimestamp = msgTimestamp;
    }

    public long getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(long msgDate) {
        this.msgDate = msgDate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromClientType() {
        return fromClientType;
    }

    public void setFromClientType(String fromClientType) {
        this.fromClientType = fromClientType;
    }

    public String getFromDeviceId() {
        return fromDeviceId;
    }

    public void setFromDeviceId(String fromDeviceId) {
        this.fromDeviceId = fromDeviceId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(String requirementId) {
        this.requirementId = requirementId;
    }

    public String getAntispam() {
        return antispam;
    }

    public void setAntispam(String antispam) {
        this.antispam = antispam;
    }

    public String getConvType() {
        return convType;
    }

    public void setConvType(String convType) {
        this.convType = convType;
    }

    public String getCustomApnsText() {
        return customApnsText;
    }

    public void setCustomApnsText(String customApnsText) {
        this.customApnsText = customApnsText;
    }

    public String getCustomSafeFlag() {
        return customSafeFlag;
    }

    public void setCustomSafeFlag(String customSafeFlag) {
        this.customSafeFlag = customSafeFlag;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Field tMembers is exposed as getTMembers/setTMembers. Java Beans introspection derives the
     * property name TMembers from these accessors, not tMembers, because the name begins with two
     * capitals.
     */
    public String getTMembers() {
        return tMembers;
    }

    public void setTMembers(String tMembers) {
        this.tMembers = tMembers;
    }

    public String getResendFlag() {
        return resendFlag;
    }

    public void setResendFlag(String resendFlag) {
        this.resendFlag = resendFlag;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
