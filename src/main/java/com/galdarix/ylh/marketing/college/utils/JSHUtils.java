/*
 * Static helpers for phone checks, package version lookup and the H5 cache flags.
 * clearWebViewCache is the one method that writes preferences. It keeps the last H5 version in its
 * own private file and, when the version changes, sets two flags in the default preferences.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;
import com.galdarix.ylh.marketing.college.ui.PlatformUpdatingActivity;
import com.renrerio.marketingcollege.utils.CommonUtils;

import java.util.regex.Pattern;

/**
 * 应用通用工具：手机号校验、版本信息、H5 缓存版本、平台维护页、FileProvider
 */
public class JSHUtils {

    private static final String SP_FILE = "market_college_data";
    private static final String H5_VERSION = "market_college_h5_version";
    /**
     * 默认 SharedPreferences 中的标记，CollegeWebViewActivity（clearMgopData 为 JSHMgWebViewActivity）读到后清除一次 WebView 缓存
     */
    private static final String CLEAR_COLLEGE_DATA = "clearCollegeData";
    private static final String CLEAR_MGOP_DATA = "clearMgopData";

    /**
     * Matches exactly 11 digits, the first being 1 and the second 3 to 9; a 10-digit string or one
     * starting with 12 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean judgePhoneNum(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package yields an empty name here, and getVersionCode then gives 0, instead of
        // throwing.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 服务端 H5 版本变化时记下新版本，并标记学院页与容器页各清除一次缓存
     */
    public static void clearWebViewCache(Context context, int h5Version) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // -1 is the default when nothing is stored, so the first call with any other version
        // records it and sets both flags. Calling again with the same number does nothing.
        if (sp.getInt(H5_VERSION, -1) == h5Version) {
            return;
        }
        // apply() saves asynchronously; reads through the same SharedPreferences object already
        // see the new values.
        sp.edit().putInt(H5_VERSION, h5Version).apply();
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean(CLEAR_COLLEGE_DATA, true).putBoolean(CLEAR_MGOP_DATA, true).apply();
    }

    public static void showPlatformUpdatingPage(Context context, PlatformUpdatingBean.DataBean data) {
        Intent intent = new Intent(context, PlatformUpdatingActivity.class);
        intent.putExtra("updateData", data);
        context.startActivity(intent);
    }

    public static String getJshFileProvider(Context context) {
        return CommonUtils.getJshFileProvider();
    }
}
