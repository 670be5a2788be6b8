/*
 * Request body for the save-study-progress call, built by uploadStudyProgress. That method fills
 * the ids and sets both time fields to the presenter's report interval in seconds. It never
 * changes coursesType or liveType, so every report is sent with the defaults set here.
 */
package com.renrerio.marketingcollege.bean;

public class SaveStudyProgressParam {
    private String baseId;
    /**
     * Preset default sent unchanged unless a caller uses the setter.
     */
    private int coursesType = 2;
    /**
     * Preset default sent unchanged unless a caller uses the setter.
     */
    private int liveType = 5;
    private String sourceId;
    /**
     * Seconds claimed for one report period. The presenter always sets this equal to studyTime.
     */
    private long stayTime;
    private long studyTime;
    private String liveId;

    public String getBaseId() {
        return baseId;
    }

    public int getCoursesType() {
        return coursesType;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getLiveType() {
        return liveType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getStayTime() {
        return stayTime;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public void setCoursesType(int coursesType) {
        this.coursesType = coursesType;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }
}
