/*
 * Reports whether the device manufacturer string is Xiaomi, which callers treat as running MIUI.
 */
package com.renrerio.marketingcollege.utils;

import android.os.Build;

/**
 * 手机信息
 */
public class PhoneInfo {

    /**
     * 是否MIUI手机
     * @return 是MIUI，返回true，否则返回false
     */
    public static boolean isMIUI() {
        // The match ignores case, so "Xiaomi" and "XIAOMI" both return true.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

}
