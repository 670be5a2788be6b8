/*
 * Response of the account-info call. The presenter copies intervalTime into its report period,
 * which the timer reads as seconds.
 */
package com.renrerio.marketingcollege.bean;

public class UploadTimeBean {

    /**
     * intervalTime : 30
     * systemTime : 1595328259627
     */

    private long intervalTime;
    private long systemTime;

    /**
     * Becomes the presenter's intervalTime. For example, 30 makes the timer tick every 30 seconds
     * and each report claim 30 seconds.
     */
    public long getIntervalTime() {
        return intervalTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
