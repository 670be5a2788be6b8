/*
 * Static screen helpers for the web container: a translucent status bar through StatusBarCompat, a
 * gesture navigation check that reads two system settings, and the display's full real height.
 * Settings that are absent read as 0, which makes the gesture check false.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.app.Activity;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.githang.statusbar.StatusBarCompat;

/**
 * web容器的屏幕工具
 */
public class ScreenUtils {

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void enableTranslucentStatusBar(Activity activity) {
        StatusBarCompat.setTranslucent(activity.getWindow(), true);
    }

    /**
     * 系统是否使用全面屏手势导航（无导航栏）
     */
    public static boolean navigationGestureEnabled(Activity activity) {
        // 原生系统：navigation_mode 为 2 时是手势导航；MIUI：force_fsg_nav_bar 为 1
        return Settings.Secure.getInt(activity.getContentResolver(), "navigation_mode", 0) == 2
                || Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) == 1;
    }

    /**
     * 屏幕高度（像素，含状态栏和导航栏）
     */
    public static int getSceenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole display, without subtracting system decoration as
        // getMetrics may.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
