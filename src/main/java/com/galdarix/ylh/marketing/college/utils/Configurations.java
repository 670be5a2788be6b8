/*
 * Reads and writes login and first-run flags in the private SharedPreferences file named by
 * SP_FILE: first-login state, saved account and password, login status, the remember-password
 * choice, the login method, and the guide and splash-guide flags. Every method opens the same file
 * from the given Context, so the getters and setters for one key share state across the app. Each
 * getter supplies its own default for a key that has never been written, and the setters use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package com.galdarix.ylh.marketing.college.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.ylh.marketing.college.ui.login.LoginPresenter;

public class Configurations {


    /**
     * All keys below live in this one file, so renaming it makes every getter return its default
     * again.
     */
    private static final String SP_FILE = "market_college_data";


    private static final String MARKET_COLLEGE_LOGIN_ACCOUNT = "market_college_login_account";

    private static final String MARKET_COLLEGE_LOGIN_PASSWORD = "market_college_login_password";

    /**
     * The key string itself is what is stored. If it changes, the old flag is no longer read and
     * isLoginFirst falls back to true for every user.
     */
    public static final String MARKET_COLLEGE_FIRST_LOGIN = "market_college_first_login_20210601";

    private static final String MARKET_COLLEGE_IS_LOGIN_STATUS = "market_college_is_login_status";

    final private static String MARKET_COLLEGE_REMEMBER_PASSWORD = "market_college_remember_password";


    public static final String MARKET_COLLEGE_LOGIN_WAY = "market_college_login_way";

    public static final String MARKET_COLLEGE_SHOW_GUIDE_VIEW = "market_college_show_guide_view";

    public static final String MARKET_COLLEGE_SHOWED_SPLASH_GUIDE = "market_college_showed_splash_guide";


    /**
     * Defaults to true, so a fresh install is treated as a first login until
     * setLoginFirst(context, false) is called.
     */
    public static boolean isLoginFirst(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(MARKET_COLLEGE_FIRST_LOGIN, true);
    }

    public static void setLoginFirst(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MARKET_COLLEGE_FIRST_LOGIN, isFirst);
        // apply() returns before the disk write finishes; a getter called right after still sees
        // the new value from memory.
        editor.apply();
    }

    public static void setMarketCollegeLoginAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MARKET_COLLEGE_LOGIN_ACCOUNT, account);
        editor.apply();
    }

    public static String getMarketCollegeLoginAccount(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getString(MARKET_COLLEGE_LOGIN_ACCOUNT, "");
    }

    /**
     * The password is written exactly as passed in, and getMarketCollegeLoginPassword returns that
     * same string, or "" if none was saved.
     */
    public static void setMarketCollegeLoginPassword(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MARKET_COLLEGE_LOGIN_PASSWORD, password);
        editor.apply();
    }


    public static String getMarketCollegeLoginPassword(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getString(MARKET_COLLEGE_LOGIN_PASSWORD, "");
    }


    public static void setMarketCollegeLoginStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MARKET_COLLEGE_IS_LOGIN_STATUS, status);
        edit.apply();
    }


    /**
     * Defaults to false, so without a prior write the user is reported as logged out.
     */
    public static boolean getMarketCollegeLoginStatus(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(MARKET_COLLEGE_IS_LOGIN_STATUS, false);
    }

    public static void rememberMarketCollegePassword(Context context, boolean isRemember) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MARKET_COLLEGE_REMEMBER_PASSWORD, isRemember);
        edit.apply();
    }


    public static boolean isRememberMarketCollegePassword(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(MARKET_COLLEGE_REMEMBER_PASSWORD, false);
    }

    /**
     * Stores any int as given; getLoginWay returns it unchanged.
     */
    public static void setLoginWay(Context context, int loginWay) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MARKET_COLLEGE_LOGIN_WAY, loginWay);
        editor.apply();
    }


    /**
     * Falls back to LoginPresenter.LOGIN_BY_PASSWORD when no login method has been saved.
     */
    public static int getLoginWay(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getInt(MARKET_COLLEGE_LOGIN_WAY, LoginPresenter.LOGIN_BY_PASSWORD);
    }

    /**
     * Defaults to true, so the guide view is reported as due until it is set to false.
     */
    public static boolean isShowGuideView(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(MARKET_COLLEGE_SHOW_GUIDE_VIEW, true);
    }

    /**
     * The isFirstEnter argument is stored directly as the show-guide flag read by isShowGuideView.
     */
    public static void setShowGuideView(Context context, boolean isFirstEnter) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MARKET_COLLEGE_SHOW_GUIDE_VIEW, isFirstEnter);
        editor.apply();
    }


    public static void setShowedSplashGuide(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MARKET_COLLEGE_SHOWED_SPLASH_GUIDE, isShow);
        editor.apply();
    }

    /**
     * Defaults to false, meaning the splash guide has not been shown yet.
     */
    public static boolean isShowedSplashGuide(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(MARKET_COLLEGE_SHOWED_SPLASH_GUIDE, false);
    }

}
