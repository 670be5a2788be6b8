/*
 * Receives a request's outcome as requestCode, status code and response text.
 */
package com.galdarix.ylh.marketing.college.request;

public interface HttpRequestCallBack {
    void onLoadData(int requestCode, int status, String result);
}
