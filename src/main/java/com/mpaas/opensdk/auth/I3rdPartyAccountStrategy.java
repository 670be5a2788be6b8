/*
 * Account contract for a third-party login: init, check or end the session, read cached auth JSON,
 * or run a blocking login.
 */
package com.mpaas.opensdk.auth;

import android.content.Context;

/**
 * 第三方账号（淘宝）的登录策略
 */
public interface I3rdPartyAccountStrategy {

    void init(Context context);

    boolean isLogin();

    void logout(Context context);

    /**
     * @return 缓存的授权数据（JSON），未登录时为 null
     */
    String getCacheAuthData();

    /**
     * 阻塞直到登录流程结束
     */
    LoginResult login();
}
