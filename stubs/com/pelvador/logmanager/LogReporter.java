/*
 * Stand-in for the class SDK vendor's log reporter (com.pelvador.logmanager.LogReporter, not
 * served): writes each collection to the Android log and sends nothing.
 */
package com.pelvador.logmanager;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class LogReporter {
    private static final String TAG = "LogReporter";
    private static LogReporter instance;

    private String err;

    public static synchronized LogReporter getInstance() {
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }

    public void init(Context context, Object config, String sdkVersion, int platform, String appKey, String extra) {
        Log.d(TAG, "init sdk " + sdkVersion + " app key " + appKey);
    }

    public void onCollection(String key, JSONObject data) {
        Log.d(TAG, "collection " + key + " " + data);
    }

    public void onCollection(String key, boolean ok, Object extra) {
        Log.d(TAG, "collection " + key + (ok ? " ok" : " failed " + err));
    }

    public void setErr(String err) {
        this.err = err;
    }
}
