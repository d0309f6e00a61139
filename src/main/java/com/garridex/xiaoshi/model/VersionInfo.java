package com.garridex.xiaoshi.model;

import java.io.Serializable;
import java.util.List;

/**
 * 版本信息
 * status: 0 no update, otherwise an update is offered; isUpdate 1 means forced.
 */
public class VersionInfo implements Serializable {
    private int status;
    private int isUpdate;
    private String version;
    private String title;
    private List<String> updateDesc;
    private String updateUrl;
    private String upGradeUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(List<String> updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpGradeUrl() {
        return upGradeUrl;
    }

    public void setUpGradeUrl(String upGradeUrl) {
        this.upGradeUrl = upGradeUrl;
    }
}
