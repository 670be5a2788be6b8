/*
 * Rewrites every request to carry a JSON Content-Type header, adds no token header, and passes the
 * request on down the chain.
 */
package com.renrerio.marketingcollege.base.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不带 token 的请求头：只设置 JSON 内容类型
 */
public class NoTokenHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing Content-Type value rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("Content-Type", "application/json")
                .build();
        return chain.proceed(request);
    }
}
