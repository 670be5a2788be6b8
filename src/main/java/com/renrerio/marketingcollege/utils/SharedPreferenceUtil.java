/*
 * Reads and writes one private preferences file through the MarketCollage singleton's context. The
 * typed SharedPreferences method is chosen from the runtime class of the value being written or
 * the default being read. A key must be read with a default of the type it was written as;
 * otherwise SharedPreferences throws ClassCastException, e.g. when reading an Integer-written key
 * with a Long default.
 */
package com.renrerio.marketingcollege.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrerio.marketingcollege.MarketCollage;

/**
 * SharedPreferences 存取，值的类型由默认值（读）或值本身（写）决定。
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "market_college_share_data";

    private static SharedPreferences getSp() {
        return MarketCollage.getInstance().getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double or a bean, is stored as its toString() text, e.g. 1.5
            // becomes "1.5". Storing null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() writes to disk asynchronously, but the in-memory value is visible to getData at
        // once.
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        SharedPreferences sp = getSp();
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A String, null or any other default reads as a string, so the caller must cast the
        // Object result. A null default returns null for a missing key.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
