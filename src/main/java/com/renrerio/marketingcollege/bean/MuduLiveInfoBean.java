/*
 * Plain bean carrying a single live-status string with its getter and setter.
 */
package com.renrerio.marketingcollege.bean;

public class MuduLiveInfoBean {
    private String liveStatus;

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }
}
