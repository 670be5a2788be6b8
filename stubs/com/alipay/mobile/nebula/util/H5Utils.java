/*
 * Stand-in for Nebula's utilities (host container, not served): the app context, the providers the
 * host sets by interface name, typed reads of a bridge call's parameters with defaults, and the
 * app's debug flag and version.
 */
package com.alipay.mobile.nebula.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets the context from LauncherApplicationAgent, keeps providers in a concurrent map where a null
 * provider removes the name, and reads bridge parameters leniently: a value of the wrong type, a
 * null object or an unparsable string yields the default, while getInt also parses numeric
 * strings.
 */
public final class H5Utils {
    private static final Map<String, Object> providers = new ConcurrentHashMap<>();

    private H5Utils() {
    }

    public static Context getContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    public static void setProvider(String name, Object provider) {
        if (provider == null) {
            providers.remove(name);
        } else {
            providers.put(name, provider);
        }
    }

    public static Object getProvider(String name) {
        return providers.get(name);
    }

    public static String getString(JSONObject param, String key) {
        return getString(param, key, "");
    }

    public static String getString(JSONObject param, String key, String defaultValue) {
        Object value = param == null ? null : param.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getBoolean(JSONObject param, String key, boolean defaultValue) {
        Object value = param == null ? null : param.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInt(JSONObject param, String key) {
        return getInt(param, key, 0);
    }

    public static int getInt(JSONObject param, String key, int defaultValue) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static JSONObject getJSONObject(JSONObject param, String key, JSONObject defaultValue) {
        Object value = param == null ? null : param.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        return defaultValue;
    }

    public static boolean isDebug() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersion() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
