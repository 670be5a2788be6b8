/*
 * Holds a reply whose data has an app code, start and end times and a week string. It extends the
 * shared response envelope and overrides getData with a DataBean return type, so callers read the
 * fields without a cast.
 */
package com.galdarix.ylh.marketing.college.bean;

import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;

import java.io.Serializable;

public class PlatformUpdatingBean extends BaseResponseBean {

    /**
     * This field is declared here, and only setData in this class assigns it.
     */
    private DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String appCode;
        /**
         * This class does not check that startDateTime comes before endDateTime; both are 0 when
         * unset.
         */
        private long endDateTime;
        private long startDateTime;
        private String week;

        public String getAppCode() {
            return appCode;
        }

        public long getEndDateTime() {
            return endDateTime;
        }

        public long getStartDateTime() {
            return startDateTime;
        }

        public String getWeek() {
            return week;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public void setEndDateTime(long endDateTime) {
            this.endDateTime = endDateTime;
        }

        public void setStartDateTime(long startDateTime) {
            this.startDateTime = startDateTime;
        }

        public void setWeek(String week) {
            this.week = week;
        }
    }
}
