/*
 * Two static thread targets: a main-looper Handler for UI callbacks, and a cached pool that
 * creates threads on demand for background work such as AsyncCall.
 */
package com.pelvador.httpclient.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换：主线程 Handler 与后台线程池
 */
public class ExecutorUtils {
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void postUiThread(Runnable runnable) {
        UI.post(runnable);
    }

    public static void postThread(Runnable runnable) {
        POOL.execute(runnable);
    }
}
