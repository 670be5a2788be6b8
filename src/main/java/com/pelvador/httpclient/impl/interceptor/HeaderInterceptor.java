/*
 * An OkHttp interceptor that copies every entry of the global config's public header map onto each
 * request before passing it down the chain.
 */
package com.pelvador.httpclient.impl.interceptor;

import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Map<String, String> map = OKHttpUtils.getConfig().getPubHeaders();
        Request.Builder requestBuilder = chain.request().newBuilder();
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                // addHeader appends, so a key the request already carries ends up with two values
                // rather than being replaced.
                requestBuilder.addHeader(key, map.get(key));
            }
        }
        return chain.proceed(requestBuilder.build());
    }
}
