/*
 * SharedPreferences key names for the stored refresh and access tokens.
 */
package com.renrerio.marketingcollege.utils;

/**
 * Desc:SharedPreferences 的 Key.
 */
public class SharedPreferenceExtraKeys {
    public static final String REFRESH_TOKEN_KEY = "refresh_token_key";
    public static final String ACCESS_TOKEN_KEY = "access_token_key";
}
