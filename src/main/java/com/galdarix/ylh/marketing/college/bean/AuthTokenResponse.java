/*
 * Carries the aid and study terminal code returned by the authToken call, through plain getters
 * and setters.
 */
package com.galdarix.ylh.marketing.college.bean;

public class AuthTokenResponse {
    private String aid;
    private String studyTerminalCode;
    public String getAid() {
        return aid;
    }
    public String getStudyTerminalCode() {
        return studyTerminalCode;
    }
    public void setAid(String aid) {
        this.aid = aid;
    }
    public void setStudyTerminalCode(String terminalCode) {
        this.studyTerminalCode = terminalCode;
    }
}
