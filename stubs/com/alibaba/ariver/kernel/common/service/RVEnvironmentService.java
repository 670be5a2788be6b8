/*
 * Stand-in for Ariver's environment service interface (Ariver kernel, not served).
 */
package com.alibaba.ariver.kernel.common.service;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import java.lang.ref.WeakReference;

public interface RVEnvironmentService {
    Application getApplicationContext();

    WeakReference<Activity> getTopActivity();

    int getLpid();

    boolean isBackgroundRunning();

    Resources getResources(String bundleName);

    void openUrl(String url);

    String extractAppIdFromUrl(String url);

    String getProductVersion();

    String convertPlatform(String platform);

    String defaultPlatform();

    String getAppName();

    String getAppGroup();

    String getAppExternalStoragePath();

    String getAppLanguage();

    String getProductId();

    String getAppRegion();

    String getAppCurrency();

    int getAppLayoutDirection();
}
