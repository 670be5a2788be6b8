/*
 * Stand-in for Nebula's log utility (host container, not served): writes to android.util.Log.
 */
package com.alipay.mobile.nebula.util;

import android.util.Log;

/**
 * Each method forwards to android.util.Log at the same level.
 */
public final class H5Log {
    private H5Log() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
