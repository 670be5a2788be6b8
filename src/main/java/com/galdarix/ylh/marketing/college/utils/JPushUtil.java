/*
 * Wraps JPushInterface in static calls. initJPush must run first: it stores the application
 * context rather than the caller's, and setTags returns without doing anything until that context
 * is set.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.content.Context;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：初始化、通知权限、按用户打标签
 */
public class JPushUtil {

    private static Context sContext;
    private static int sSequence;

    public static void initJPush(Context context) {
        sContext = context.getApplicationContext();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(sContext);
    }

    public static void requestPermission(Context context) {
        JPushInterface.requestPermission(context);
    }

    public static void setTags(String tag) {
        if (sContext == null) {
            return;
        }
        // Every call passes a fresh sequence number, starting with 1 on the first call.
        JPushInterface.setTags(sContext, ++sSequence, Collections.singleton(tag));
    }
}
