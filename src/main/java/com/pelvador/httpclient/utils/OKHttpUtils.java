/*
 * Turns IVHRequest objects into OkHttp requests and lazily builds one shared OkHttpClient. It also
 * holds the global config that the built-in interceptors and the logger read. buildRequest picks a
 * form body when form params are non-null and a JSON body otherwise. The client is cached after
 * the first createOkClient call, so the config's extra interceptors are fixed at that point. A
 * later setConfig still changes what the header and JSON interceptors and the logger read, because
 * they fetch the config on each request.
 */
package com.pelvador.httpclient.utils;

import android.util.Log;

import com.pelvador.httpclient.core.IVHRequest;
import com.pelvador.httpclient.core.VHGlobalConfig;
import com.pelvador.httpclient.impl.interceptor.FormInterceptor;
import com.pelvador.httpclient.impl.interceptor.HeaderInterceptor;
import com.pelvador.httpclient.impl.interceptor.JsonInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class OKHttpUtils {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * In seconds; applied to connect, read and write alike.
     */
    private static final long timeout = 15;
    /**
     * Starts as a default-built config, so the interceptors can read it before any setConfig call.
     */
    private static VHGlobalConfig config = new VHGlobalConfig.Builder().build();

    static OkHttpClient okHttpClient = null;
    static List<Interceptor> interceptors = new ArrayList<>();

    static {
        interceptors.add(new FormInterceptor());
        interceptors.add(new HeaderInterceptor());
        interceptors.add(new JsonInterceptor());
    }

    private static Request buildFormRequest(IVHRequest req) {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> params = req.getFormParams();

        // A null or empty map still posts an empty form body.
        if (!(params == null || params.size() <= 0)) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        FormBody formBody = builder.build();
        // Per-request headers go on here; HeaderInterceptor later appends the public headers on
        // top.
        Request.Builder requestBuilder = new Request.Builder().url(req.getUrl()).post(formBody);
        if (req.getHeader() != null && req.getHeader().size() > 0) {
            for (String key : req.getHeader().keySet()) {
                requestBuilder.addHeader(key, req.getHeader().get(key));
            }
        }
        return requestBuilder.build();
    }

    private static Request buildJsonRequest(IVHRequest req) {
        RequestBody body = RequestBody.create(JSON, req.getPostJson());
        Request.Builder requestBuilder = new Request.Builder().url(req.getUrl()).post(body);
        if (req.getHeader() != null && req.getHeader().size() > 0) {
            for (String key : req.getHeader().keySet()) {
                requestBuilder.addHeader(key, req.getHeader().get(key));
            }
        }
        return requestBuilder.build();
    }

    public static Request buildRequest(IVHRequest req) {
        // A non-null but empty map still selects the form path; only null selects JSON.
        if (req.getFormParams() != null)
            return buildFormRequest(req);
        else
            return buildJsonRequest(req);
    }

    public static OkHttpClient createOkClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // With a null config, log lines are silently dropped.
                if (config == null) {
                    return;
                }
                if (config.logEnable()) {
                    Log.e(config.getLogTag(), message);
                }
                if (config.getCallback() != null) {
                    // The tag is always passed as an empty string.
                    config.getCallback().log("", message);
                }
            }
        });
        // BODY level logs request and response lines, headers and full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        // Interceptors run in the order added: Form, Header, Json, then the config's own. Logging
        // comes last, so it records the request after the body rewrite and the added headers.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        if (config.getInterceptors() != null) {
            for (Interceptor interceptor : config.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
        }
        builder.addInterceptor(loggingInterceptor);
        // Cached for every later call; config changes after this point do not alter the
        // interceptor list or the timeouts.
        okHttpClient = builder.build();
        return okHttpClient;
    }

    public static VHGlobalConfig getConfig() {
        return config;
    }

    public static void setConfig(VHGlobalConfig newConfig) {
        config = newConfig;
    }
}
