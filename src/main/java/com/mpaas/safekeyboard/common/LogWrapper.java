/*
 * Debug logging that is gated by a flag. init sets the flag from the application's FLAG_DEBUGGABLE
 * bit. Before init, or when ApplicationInfo is null, debug prints nothing.
 */
package com.mpaas.safekeyboard.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志封装：init 之后，仅在可调试的应用中输出 debug 日志
 */
public final class LogWrapper {
    /**
     * volatile, so a value written by init on one thread is seen by debug on others.
     */
    private static volatile boolean debuggable = false;

    private LogWrapper() {
    }

    public static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, msg);
        }
    }
}
