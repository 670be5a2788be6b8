/*
 * Failure method shared by the result callbacks that extend it, each of which adds its own
 * onSuccess.
 */
package com.pelvador.classsdk.interfaces;

/**
 * 错误回调
 */
public interface ErrorCallback {
    void onError(int errorCode, String errorMsg);
}
