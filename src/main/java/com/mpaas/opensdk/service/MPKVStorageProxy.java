/*
 * Stores Ariver key-value data in one private SharedPreferences file, "mp_tiny_storage", which the
 * constructor opens from the launcher's application context. Each app's keys are prefixed with its
 * appId, so one file holds every app's entries.
 */
package com.mpaas.opensdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * KV 存储的封装对象，使用 SharedPreferences 来实现
 */
public class MPKVStorageProxy implements KVStorageProxy {

    private SharedPreferences preferences;

    public MPKVStorageProxy() {
        this.preferences = LauncherApplicationAgent.getInstance().getApplicationContext().getSharedPreferences("mp_tiny_storage", Context.MODE_PRIVATE);
    }

    /**
     * Joins the two parts with an underscore: appId "1001" and key "token" give "1001_token".
     */
    private static String buildStorageKey(String appId, String key) {
        return appId + "_" + key;
    }

    @Override
    public void putString(String appId, String key, String value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(buildStorageKey(appId, key), value).apply();
    }

    @Override
    public String getString(String appId, String key) {
        // Returns null when the key was never stored or has been removed.
        return preferences.getString(buildStorageKey(appId, key), null);
    }

    @Override
    public void remove(String appId, String key) {
        preferences.edit().remove(buildStorageKey(appId, key)).apply();
    }

    @Override
    public void clear(String appId) {

    }
}
