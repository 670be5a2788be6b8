/*
 * Serializable holder for a user id, a live id, an enterprise id and a replay URL.
 */
package com.renrerio.marketingcollege.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * changing fields makes previously serialized instances unreadable.
 */
public class UploadStudyBean implements Serializable {

    /**
     * baseId : 用户id
     * eduId : 直播id
     * sourceId : 企业Id
     * url : 直播回放地址
     */

    private String baseId;
    private String eduId;
    private String sourceId;
    private String url;

    public String getBaseId() {
        return baseId;
    }

    public String getEduId() {
        return eduId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public void setEduId(String eduId) {
        this.eduId = eduId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
