/*
 * Stand-in for the class SDK vendor's logger (com.pelvador.logmanager.L, not served): writes to
 * the Android log.
 */
package com.pelvador.logmanager;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
