/*
 * Holds a single OkHttpClient, built with HeaderInterceptor ahead of LoggingInterceptor and
 * 30-second timeouts, and a Gson-converting Retrofit on that client whose base URL comes from
 * MarketCollage's environment type. getInstance constructs the instance lazily under the class
 * lock, and construction runs init, so both objects are ready when it returns. Service proxies
 * come from build, and cancel and cancelAll stop calls through the same client's dispatcher. Every
 * field is static and shared until resetRetrofitManager clears it.
 */
package com.renrerio.marketingcollege.base.http;

import com.renrerio.marketingcollege.MarketCollage;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit Build OkHttpClient
 */
public class RetrofitManager {
    /**
     * These are static; resetRetrofitManager clears them, so the next instance builds its own.
     */
    private static RetrofitManager retrofitManager;
    /**
     * Reassigned on each init; reset leaves it, so it still names the earlier client until
     * getInstance builds a new instance.
     */
    private static OkHttpClient client;
    private static Retrofit retrofit;

    /**
     * 构造方法私有
     */
    private RetrofitManager() {
        init();
    }

    /**
     * 单例模式
     */
    public static RetrofitManager getInstance() {
        synchronized (RetrofitManager.class) {
            if (retrofitManager == null) {
                retrofitManager = new RetrofitManager();
            }
        }
        return retrofitManager;
    }

    /**
     * 对各种参数进行配置
     */
    private void init() {
        // Interceptors added this way run in order, so logging happens after HeaderInterceptor has
        // modified the request.
        client = new OkHttpClient.Builder()
                //设置自动添加token头
                .addInterceptor(new HeaderInterceptor())
                 .addInterceptor(new LoggingInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // -1 及未匹配的环境使用默认开发地址，1 为预发布，0 为生产
        String baseUrl = "http://study-dev.test-host.example/";
        if (MarketCollage.getInstance().getEnvType() != -1) {
            // 2 through 8 each select a separate test host; an unlisted value such as 9 leaves the
            // default dev address.
            if (MarketCollage.getInstance().getEnvType() == 2) {
                baseUrl = "http://study-dev2.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 3) {
                baseUrl = "http://meet3.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 4) {
                baseUrl = "http://study-dev4.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 5) {
                baseUrl = "http://study-dev5.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 6) {
                baseUrl = "http://study-dev6.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 7) {
                baseUrl = "http://study-dev7.test-host.example/";
            } else if (MarketCollage.getInstance().getEnvType() == 8) {
                baseUrl = "http://study-dev8.test-host.example/";
            }else if (MarketCollage.getInstance().getEnvType() == 1) {
                baseUrl = "https://study-pre.test-host.example/";
            }else if (MarketCollage.getInstance().getEnvType() == 0) {
                baseUrl = "https://study.prod-host.example/";
            }
        }
        // Built only while null: at the first getInstance and after each reset.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
    }

    /**
     * 获取Retrofit
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 创建对应的Service
     *
     * @param tag     标签（未使用）
     */
    public static <T> T build(Class<T> service, Object tag) {
        // Calls getInstance every time, so after a reset new services get the rebuilt Retrofit,
        // while proxies created before it keep the old base URL.
        return getInstance().getRetrofit().create(service);
    }

    /**
     * 创建对应的Service
     */
    public static <T> T build(Class<T> service) {
        return build(service, null);
    }

    /**
     * 取消对应tag的请求
     */
    public void cancel(Object tag) {
        // equals is called on tag, so it must not be null; queued calls are scanned before running
        // ones, and each whose request tag is equal is cancelled.
        Dispatcher dispatcher = client.dispatcher();
        synchronized (dispatcher) {
            //queued 等待执行的队列
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            //running 正在执行的队列
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 取消全部的请求
     */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    /**
     * 返回OkhttpClient
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 重置
     */
    public static void resetRetrofitManager() {
        // Clears the instance and its Retrofit, so the next getInstance runs init again with the
        // current environment's base URL and a new client.
        retrofitManager = null;
        // init only builds a Retrofit when this field is null, so it must be cleared here or the
        // previous base URL would remain.
        retrofit = null;
    }
}
