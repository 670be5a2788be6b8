/*
 * Stand-in for JPush's JPushInterface (push SDK, not served): keeps the init state and the tags
 * given to it, and asks for the notification permission; nothing is sent to a push server.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean sInitialized;
    private static boolean sDebugMode;
    private static final Set<String> sTags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        synchronized (sTags) {
            sTags.clear();
            sTags.addAll(tags);
        }
    }

    public static Set<String> getTags() {
        synchronized (sTags) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(sTags));
        }
    }

    public static void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context instanceof Activity
                && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0x4A50);
        }
    }
}
