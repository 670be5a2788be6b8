/*
 * Stand-in for the mPaaS framework's LauncherApplicationAgent (platform host, not served): gives
 * the running Application and the micro-application context through which services are found.
 */
package com.alipay.mobile.framework;

import android.app.ActivityThread;
import android.app.Application;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public Application getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }
}
