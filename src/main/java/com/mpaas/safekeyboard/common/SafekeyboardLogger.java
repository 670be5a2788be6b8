/*
 * Writes one info-level line per event, tagged TAG, that carries the event name and encryption
 * type.
 */
package com.mpaas.safekeyboard.common;

import android.util.Log;

/**
 * 安全键盘行为日志
 */
public final class SafekeyboardLogger {
    private static final String TAG = "mpaas_keyboard";

    private SafekeyboardLogger() {
    }

    public static void writeSuccessLog(String event, String encryptType) {
        Log.i(TAG, "event:" + event + " encryptType:" + encryptType);
    }
}
