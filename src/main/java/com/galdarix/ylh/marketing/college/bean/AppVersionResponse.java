/*
 * Holds an app version check reply. It has a status envelope made of a code, a success flag and an
 * error message, plus a list of version entries and untyped info and warning lists. The class has
 * no logic and is filled and read only through its setters and getters. It and its nested entry
 * type are Serializable, so the whole tree can go through Java serialization. The wildcard lists
 * then need serializable elements, or writing fails with NotSerializableException.
 */
package com.galdarix.ylh.marketing.college.bean;

import java.io.Serializable;
import java.util.List;

public class AppVersionResponse implements Serializable{

    /**
     * The class does not keep code and success in step. A reply missing these keys leaves code at
     * 0 and success at false.
     */
    private int code;
    private String errorMsg;
    private boolean success;
    /**
     * A reply may carry zero or more version entries. getData returns this same list, or null if
     * it was never set.
     */
    private List<DataBean> data;
    private List<?> infoMsgs;
    private List<?> warningMsgs;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<?> getInfoMsgs() {
        return infoMsgs;
    }

    public void setInfoMsgs(List<?> infoMsgs) {
        this.infoMsgs = infoMsgs;
    }

    public List<?> getWarningMsgs() {
        return warningMsgs;
    }

    public void setWarningMsgs(List<?> warningMsgs) {
        this.warningMsgs = warningMsgs;
    }

    /**
     * One version record from the reply. Its int and long fields read as 0 and its String fields
     * as null when not set.
     */
    public static class DataBean implements Serializable {

        private long createTime;
        private String downloadUrl;
        private int h5Version;
        private int id;
        private String systemVersion;
        private long updateTime;
        /**
         * versionCode is an int, so two entries order numerically.
         */
        private int versionCode;
        private String versionDescInfo;
        /**
         * This is a String, not a boolean, so callers must compare its text; this class defines no
         * accepted values.
         */
        private String versionMandatoryUpgrade;
        /**
         * versionNum is text, so text order differs from version order: "1.0.9" sorts after
         * "1.0.17" because '9' is greater than '1'.
         */
        private String versionNum;
        /**
         * versionStatus is a plain int with no constants defined here.
         */
        private int versionStatus;

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public int getH5Version() {
            return h5Version;
        }

        public void setH5Version(int h5Version) {
            this.h5Version = h5Version;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSystemVersion() {
            return systemVersion;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionDescInfo() {
            return versionDescInfo;
        }

        public void setVersionDescInfo(String versionDescInfo) {
            this.versionDescInfo = versionDescInfo;
        }

        public String getVersionMandatoryUpgrade() {
            return versionMandatoryUpgrade;
        }

        public void setVersionMandatoryUpgrade(String versionMandatoryUpgrade) {
            this.versionMandatoryUpgrade = versionMandatoryUpgrade;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }

        public int getVersionStatus() {
            return versionStatus;
        }

        public void setVersionStatus(int versionStatus) {
            this.versionStatus = versionStatus;
        }
    }
}
