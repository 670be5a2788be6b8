/*
 * Supplies the Android environment values that Ariver asks for. The application context comes from
 * LauncherApplicationAgent and the product version from H5Utils, while the platform, app name and
 * app group are fixed strings. The other methods write an error log under the
 * "MPEnvironmentService" tag and return null, 0 or false, or nothing in the case of openUrl.
 */
package com.mpaas.opensdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.lang.ref.WeakReference;

/**
 * 提供 Ariver 所需要的基本 Android 环境
 */
public class MPEnvironmentService implements RVEnvironmentService {
    @Override
    public Application getApplicationContext() {
        // The same launcher application context that MPKVStorageProxy uses to open its
        // SharedPreferences.
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    @Override
    public WeakReference<Activity> getTopActivity() {
        H5Log.e("MPEnvironmentService", "Unimplemented getTopActivity");
        return null;
    }

    @Override
    public int getLpid() {
        H5Log.e("MPEnvironmentService", "Unimplemented getLpid");
        return 0;
    }

    @Override
    public boolean isBackgroundRunning() {
        H5Log.e("MPEnvironmentService", "Unimplemented isBackgroundRunning");
        return false;
    }

    @Override
    public Resources getResources(String bundleName) {
        H5Log.e("MPEnvironmentService", "Unimplemented getResources");
        return null;
    }

    @Override
    public void openUrl(String url) {
        H5Log.e("MPEnvironmentService", "Unimplemented openUrl");
    }

    @Override
    public String extractAppIdFromUrl(String url) {
        H5Log.e("MPEnvironmentService", "Unimplemented extractAppIdFromUrl");
        return null;
    }

    @Override
    public String getProductVersion() {
        // The product version is whatever H5Utils reports for the container.
        return H5Utils.getVersion();
    }

    @Override
    public String convertPlatform(String platform) {
        H5Log.e("MPEnvironmentService", "Unimplemented convertPlatform");
        // Ignores its argument and returns "MP", the same value as defaultPlatform and getAppName.
        return "MP";
    }

    @Override
    public String defaultPlatform() {
        return "MP";
    }

    @Override
    public String getAppName() {
        return "MP";
    }

    @Override
    public String getAppGroup() {
        return "AriverApp";
    }

    @Override
    public String getAppExternalStoragePath() {
        H5Log.e("MPEnvironmentService", "Unimplemented getAppExternalStoragePath");
        return null;
    }

    @Override
    public String getAppLanguage() {
        H5Log.e("MPEnvironmentService", "Unimplemented getAppLanguage");
        return null;
    }

    @Override
    public String getProductId() {
        H5Log.e("MPEnvironmentService", "Unimplemented getProductId");
        return null;
    }

    @Override
    public String getAppRegion() {
        H5Log.e("MPEnvironmentService", "Unimplemented getAppRegion");
        return null;
    }

    @Override
    public String getAppCurrency() {
        H5Log.e("MPEnvironmentService", "Unimplemented getAppCurrency");
        return null;
    }

    @Override
    public int getAppLayoutDirection() {
        H5Log.e("MPEnvironmentService", "Unimplemented getAppLayoutDirection");
        return 0;
    }
}
