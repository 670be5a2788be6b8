/*
 * Immutable failure record with a code, a prompt message and the server's request id, all fixed at
 * construction.
 */
package com.renrerio.marketingcollege.base.http.bean;

/**
 * 请求失败信息：错误码、提示语，以及服务端返回的 jsh-request-id（可为空）
 */
public class ErrorInfo {
    private final int code;
    private final String msg;
    private final String requestId;

    /**
     * Used when no request id is available; the id is stored as an empty string rather than null.
     */
    public ErrorInfo(int code, String msg) {
        this(code, msg, "");
    }

    public ErrorInfo(int code, String msg, String requestId) {
        this.code = code;
        this.msg = msg;
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return msg;
    }

    public String getRequestId() {
        return requestId;
    }
}
