/*
 * Generic envelope for an API reply: a numeric code, a success flag, a payload of type T, an error
 * message and untyped info and warning lists, read and written through plain accessors. Only
 * getErrorMsg adds logic, falling back to a fixed retry-later message.
 */
package com.renrerio.marketingcollege.base.http.bean;

import android.text.TextUtils;

import java.util.List;

public class BaseResponseBean<T> {
    private int code;
    private T data;
    private String errorMsg;
    private List<?> infoMsgs;
    private boolean success;
    private List<?> warningMsgs;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        // Covers both null and empty, so callers never get null or an empty string back.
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

    public void setData(T data) {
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
