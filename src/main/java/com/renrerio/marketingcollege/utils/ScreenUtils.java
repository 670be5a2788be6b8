/*
 * Returns the default display's size in pixels, either the full physical size or the area reported
 * to the app.
 */
package com.renrerio.marketingcollege.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * @param includeDecor true 为整个屏幕（含状态栏、导航栏），false 为应用可用区域
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Context context, boolean includeDecor) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (includeDecor) {
            // getRealMetrics includes the system bars. For example, a phone might report 1080x2340
            // here but 1080x2210 from getMetrics. Both follow the current rotation, so in
            // landscape the width is the longer side.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
