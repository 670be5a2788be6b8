/*
 * OkHttp interceptor that rebuilds each outgoing request with a JSON Content-Type and passes it
 * down the chain. When the app holds a non-empty access token, it also adds an Authorization
 * bearer header. Only whether a token is present is logged, never its value.
 */
package com.renrerio.marketingcollege.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.renrerio.marketingcollege.MarketCollage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @描述 header 内容拦截器
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder()
                .header("Content-Type", "application/json")
                .method(original.method(), original.body());
        if (!TextUtils.isEmpty(MarketCollage.getInstance().getAccessToken())) {
            // Without a token, the request goes out with no Authorization header at all.
            requestBuilder.header("Authorization", "bearer " + MarketCollage.getInstance().getAccessToken());
        }
        Log.d("HeaderToken", String.format("addHeaderInterceptor token present : %s",
                !TextUtils.isEmpty(MarketCollage.getInstance().getAccessToken())));
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
