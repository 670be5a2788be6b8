/*
 * Sends debug, error, info, verbose and warning messages to Android's Log, all under one fixed
 * TAG, so the app's output can be filtered by that single tag.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "易理货直销员端";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
