/*
 * Counterpart of the reply envelope with the same code, success flag, error message and info and
 * warning lists, but with data held as a plain Object, so any payload shape is kept without a type
 * parameter. Only getErrorMsg has logic.
 */
package com.renrerio.marketingcollege.base.http.bean;

import android.text.TextUtils;

import java.util.List;

public class ErrorResponse {
    private int code;
    private Object data;
    private String errorMsg;
    private List<?> infoMsgs;
    private boolean success;
    private List<?> warningMsgs;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getErrorMsg() {
        // A null or empty message is replaced by a fixed retry-later text, so this getter never
        // yields null or an empty string.
        if (TextUtils.isEmpty(errorMsg)){
            return "网络不给力,请稍后重试";
        }
        return errorMsg;
    }

    public List<?> getInfoMsgs() {
        return infoMsgs;
    }

    public List<?> getWarningMsgs() {
        return warningMsgs;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setInfoMsgs(List<?> infoMsgs) {
        this.infoMsgs = infoMsgs;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setWarningMsgs(List<?> warningMsgs) {
        this.warningMsgs = warningMsgs;
    }
}
