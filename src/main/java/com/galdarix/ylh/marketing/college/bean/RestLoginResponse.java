/*
 * The shared result type for the sendVerifyCode, checkVerifyCode and restLogin calls in
 * CollegeApiService. It carries tokens, aid, user id, phone and terminal code. It also has its own
 * code, success flag and error message inside the outer response envelope.
 */
package com.galdarix.ylh.marketing.college.bean;

public class RestLoginResponse {

    private String accessToken;
    private String phone;
    private String refreshToken;
    private String restfulErrorMessage;
    /**
     * code and success are primitives, so when absent they read as 0 and false. Callers cannot
     * tell a missing value from a real one.
     */
    private int code;
    private String aid;
    private String userId;
    private boolean success;
    /**
     * This is the text form of the terminal code, which CheckVerifyCodeRequest sends as "3" by
     * default.
     */
    private String studyTerminalCode;

    public String getStudyTerminalCode() {
        return studyTerminalCode;
    }

    public void setStudyTerminalCode(String studyTerminalCode) {
        this.studyTerminalCode = studyTerminalCode;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRestfulErrorMessage() {
        return restfulErrorMessage;
    }

    public void setRestfulErrorMessage(String restfulErrorMessage) {
        this.restfulErrorMessage = restfulErrorMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
