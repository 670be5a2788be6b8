package com.renrerio.mg.opsdk.webview;

/**
 * 原生回调H5：按H5消息的callbackId回传结果
 */
public interface MessageCallbackInterface {

    /**
     * @param responseId H5消息中的callbackId，为空时不回传
     * @param code       0 成功，其他为失败
     * @param msg        提示信息
     * @param data       结果数据（字符串，通常为JSON）
     */
    void callbackWithId(String responseId, int code, String msg, String data);
}
