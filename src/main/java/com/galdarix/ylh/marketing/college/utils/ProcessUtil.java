/*
 * Finds the name of the process the code is running in by matching android.os.Process.myPid()
 * against ActivityManager's running app processes. It then treats the process as the main one when
 * that name equals the package name.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {
    /**
     * 获取当前进程名称
     *
     * @param context 上下文
     */
    public static String getCurrentProcessName(Context context) {
        // Uses the application context when one exists, so the system service lookup does not
        // depend on the caller's context.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // getRunningAppProcesses is called again for the loop. When the list is null or empty,
            // or no entry has this pid, the name stays "".
            if (activityManager.getRunningAppProcesses() != null && activityManager.getRunningAppProcesses().size() != 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                    }
                }
            }
        }
        return processName;
    }

    /**
     * 判断是否是主进程
     *
     * @param context 上下文
     */
    public static boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        // A null name counts as the main process. An empty name instead goes on to the
        // package-name comparison, which fails for a non-empty package name and returns false.
        if (currentProcessName == null) {
            return true;
        }
        return currentProcessName.equals(context.getPackageName());
    }
}
