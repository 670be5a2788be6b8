/*
 * Logs each outgoing request's method and URL. After the rest of the chain returns, it logs the
 * status code, the URL, the elapsed milliseconds and up to 64 KB of the body. The body is read
 * through peekBody, so the caller still receives an unread response.
 */
package com.renrerio.marketingcollege.base.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求地址、响应码、耗时与响应体（peekBody，不消耗响应）
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "MarketCollegeHttp";
    /**
     * Cap for peekBody: 64 * 1024 = 65536 bytes. Longer bodies appear truncated in the log.
     */
    private static final long MAX_LOG_BYTES = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // The nanoTime difference divided by 1,000,000 gives whole milliseconds, e.g. 250,400,000
        // ns is logged as 250ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(MAX_LOG_BYTES).string());
        return response;
    }
}
