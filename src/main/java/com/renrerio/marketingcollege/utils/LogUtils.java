/*
 * Thin wrappers over android.util.Log that apply a fixed module tag unless the caller supplies
 * one.
 */
package com.renrerio.marketingcollege.utils;

import android.util.Log;

/**
 * 学院模块日志
 */
public class LogUtils {

    private static final String TAG = "MarketCollege";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
