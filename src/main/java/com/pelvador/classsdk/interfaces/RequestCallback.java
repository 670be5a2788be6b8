/*
 * For calls whose success carries no data; only the error path has values.
 */
package com.pelvador.classsdk.interfaces;

/**
 * 请求回调
 */
public interface RequestCallback extends ErrorCallback {
    void onSuccess();
}
