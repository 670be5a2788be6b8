/*
 * Two static helpers for the web container: showing a short toast from any thread, and reading the
 * status bar height.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * web容器的通用工具
 */
public class JSHMgUtils {

    /**
     * 显示提示，在非主线程调用时切到主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        // On the main thread the toast shows directly; from any other thread it is posted to the
        // main looper, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 状态栏高度（像素），取系统资源 status_bar_height，没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework defines no such dimension, and the check
        // below turns that into a height of 0 pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
