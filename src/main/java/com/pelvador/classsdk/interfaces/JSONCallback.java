/*
 * Hands back raw response text and leaves parsing to the caller; errors use onError.
 */
package com.pelvador.classsdk.interfaces;

/**
 * 请求回调，成功时返回数据的 JSON 文本
 */
public interface JSONCallback extends ErrorCallback {
    void onSuccess(String result);
}
