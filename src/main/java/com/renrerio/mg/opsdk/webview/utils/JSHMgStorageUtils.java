/*
 * Stores string values for H5 pages in one private SharedPreferences file, which all four static
 * methods reach through preferences(). Writes use apply(), so get sees a value at once in this
 * process while the write reaches disk asynchronously.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * H5本地存储，保存在web容器自己的SharedPreferences文件中，清空时不影响应用的其他配置
 */
public class JSHMgStorageUtils {

    private static final String STORAGE_NAME = "jsh_mg_op_storage";

    /**
     * The file is resolved through the application context, so any Context passed in reaches the
     * same file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String name, String value) {
        preferences(context).edit().putString(name, value).apply();
    }

    public static String get(Context context, String name) {
        // Returns null for a name that was never stored or has been removed.
        return preferences(context).getString(name, null);
    }

    public static void remove(Context context, String name) {
        preferences(context).edit().remove(name).apply();
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
