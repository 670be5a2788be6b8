/*
 * Request body for the verify code check. It holds the phone number, the code the user entered and
 * a study terminal code.
 */
package com.galdarix.ylh.marketing.college.bean;

public class CheckVerifyCodeRequest {
    private String studyTerminalCode;
    private String verifyCode;
    private String phone;

    public CheckVerifyCodeRequest() {
        // The constructor sets the terminal code to "3", so callers only set phone and verifyCode.
        // setStudyTerminalCode can still replace it.
        this.studyTerminalCode = "3";
    }

    public String getStudyTerminalCode() {
        return studyTerminalCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getPhone() {
        return phone;
    }


    public void setStudyTerminalCode(String studyTerminalCode) {
        this.studyTerminalCode = studyTerminalCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
