/*
 * response receives a VHNetResponse; onFailure also carries the exception, as AsyncCall passes it.
 */
package com.pelvador.httpclient.core;

/**
 * 异步请求回调，在主线程调用
 */
public interface IVHNetCallback {
    void response(VHNetResponse response);

    void onFailure(VHNetResponse response, Exception e);
}
