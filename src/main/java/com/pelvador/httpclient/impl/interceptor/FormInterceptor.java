/*
 * OkHttp interceptor that rebuilds form bodies with the global public parameters appended and
 * leaves other bodies untouched.
 */
package com.pelvador.httpclient.impl.interceptor;

import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单请求追加全局公共参数
 */
public class FormInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        Map<String, String> pubParams = OKHttpUtils.getConfig().getPubParams();
        if (req.body() instanceof FormBody && pubParams != null && pubParams.size() > 0) {
            FormBody body = (FormBody) req.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < body.size(); i++) {
                // addEncoded copies the existing pairs as already encoded, so they are not encoded
                // twice; the new public pairs go through add, which encodes them.
                builder.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            // Existing keys are not replaced: a body of a=1 with a public a=2 sends a=1&a=2.
            for (String key : pubParams.keySet()) {
                builder.add(key, pubParams.get(key));
            }
            req = req.newBuilder().method(req.method(), builder.build()).build();
        }
        return chain.proceed(req);
    }
}
